// Stand-in for the host platform's LogFactory (kd.bos): loggers over java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }

        @Override
        public void debug(String format, Object... args) {
            log(Level.FINE, format, args);
        }

        @Override
        public void info(String format, Object... args) {
            log(Level.INFO, format, args);
        }

        @Override
        public void warn(String format, Object... args) {
            log(Level.WARNING, format, args);
        }

        @Override
        public void error(String format, Object... args) {
            log(Level.SEVERE, format, args);
        }

        private void log(Level level, String format, Object... args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable thrown = null;
            int n = args == null ? 0 : args.length;
            if (n > 0 && args[n - 1] instanceof Throwable) {
                thrown = (Throwable) args[n - 1];
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int used = 0;
            String text = String.valueOf(format);
            int at;
            while ((at = text.indexOf("{}", from)) >= 0 && used < n) {
                sb.append(text, from, at).append(toText(args[used++]));
                from = at + 2;
            }
            sb.append(text.substring(from));
            LogRecord record = new LogRecord(level, sb.toString());
            record.setLoggerName(logger.getName());
            record.setThrown(thrown);
            logger.log(record);
        }

        private static String toText(Object arg) {
            if (arg instanceof Object[]) {
                return java.util.Arrays.deepToString((Object[]) arg);
            }
            return String.valueOf(arg);
        }
    }
}
