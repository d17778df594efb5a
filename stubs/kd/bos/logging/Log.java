// Stand-in for the host platform's Log (kd.bos): logger with {} placeholders; a Throwable given last is logged as the cause.
package kd.bos.logging;

public interface Log {

    boolean isDebugEnabled();

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String format, Object... args);
}
