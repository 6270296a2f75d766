/*
 * Stand-in of the host platform: a logger writing to stderr, so that stdout keeps the results. Each
 * argument fills the next "{}" (or its "{n}") of the message, or is appended after it.
 */
package kd.bos.logging;

import java.util.regex.Matcher;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        write("WARN", message, args);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    private void write(String level, String message, Object... args) {
        String text = message;
        for (int i = 0; i < args.length; i++) {
            String arg = String.valueOf(args[i]);
            if (text.contains("{" + i + "}")) {
                text = text.replace("{" + i + "}", arg);
            } else if (text.contains("{}")) {
                text = text.replaceFirst("\\{\\}", Matcher.quoteReplacement(arg));
            } else {
                text += " | " + arg;
            }
        }
        System.err.println(level + " " + name + ": " + text);
    }
}
