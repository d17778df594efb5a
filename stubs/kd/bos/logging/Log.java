// Stand-in for the host platform's Log (kd.bos): logger with {} placeholders.
package kd.bos.logging;

public interface Log {

    boolean isDebugEnabled();

    void debug(String format, Object... args);

    void info(String message);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void warn(String message, Throwable t);

    void error(String format, Object... args);

    void error(String message, Throwable t);
}
