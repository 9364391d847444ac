/* Stand-in for the platform class kd.bos.logging.LogFactory: logs to standard error with "{}" filled in. */
package kd.bos.logging;

/**
 * Here debug drops every message and isDebugEnabled is always false, unlike the platform log,
 * whose enabled levels follow its configuration.
 */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            public void debug(String message, Object... args) {
            }

            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            public void error(Throwable e) {
                write("ERROR", String.valueOf(e));
            }

            public boolean isDebugEnabled() {
                return false;
            }

            private void write(String level, String message, Object... args) {
                StringBuilder sb = new StringBuilder(level).append(' ').append(type.getSimpleName()).append(": ");
                int from = 0;
                int argIndex = 0;
                int at;
                while ((at = message.indexOf("{}", from)) >= 0 && argIndex < args.length) {
                    sb.append(message, from, at).append(args[argIndex++]);
                    from = at + 2;
                }
                sb.append(message.substring(from));
                // 末尾多出的异常参数一并打印
                if (argIndex < args.length && args[args.length - 1] instanceof Throwable) {
                    sb.append(" ").append(args[args.length - 1]);
                }
                System.err.println(sb);
            }
        };
    }
}
