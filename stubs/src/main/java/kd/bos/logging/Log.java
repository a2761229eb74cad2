// Stand-in of the platform's log: writes to stderr, with {} filled in.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        write("INFO", msg, args);
    }

    public void warn(String msg, Object... args) {
        write("WARN", msg, args);
    }

    public void error(String msg, Object... args) {
        write("ERROR", msg, args);
    }

    private void write(String level, String msg, Object[] args) {
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(" - ");
        String text = String.valueOf(msg);
        int used = 0;
        int at;
        while ((at = text.indexOf("{}")) >= 0 && used < args.length) {
            sb.append(text, 0, at).append(args[used++]);
            text = text.substring(at + 2);
        }
        sb.append(text);
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            sb.append(" | ").append(args[args.length - 1]);
        }
        System.err.println(sb);
    }
}
