/*
 * Stand-in for the personalization layer's debug switch, which no registry serves.
 * A category is switched on when the system property "debug.<category>" is "on" or "true",
 * or when the classpath file debug.properties names it the same way. The category is the
 * class name or the string given to getInstance. Output goes to System.out, and only while the
 * category is on.
 */
package com.bea.p13n.util.debug;

import java.io.InputStream;
import java.util.Properties;

public class Debug {
    private static final Properties settings = new Properties();

    static {
        try (InputStream in = Debug.class.getClassLoader().getResourceAsStream("debug.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (Exception e) {
            // no settings file: every category stays off
        }
    }

    /** True when this category was switched on when it was created. */
    public final boolean ON;

    private final String category;

    private Debug(String category) {
        this.category = category;
        this.ON = isSwitchedOn(category);
    }

    public static Debug getInstance(Class<?> clazz) {
        return new Debug(clazz.getName());
    }

    public static Debug getInstance(String category) {
        return new Debug(category);
    }

    private static boolean isSwitchedOn(String category) {
        String value = System.getProperty("debug." + category, settings.getProperty("debug." + category));
        return value != null && (value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true"));
    }

    public boolean isOn() {
        return ON;
    }

    /** Reads the switch again, so a category can be turned on while the program runs. */
    public boolean isDebugOnDynamic() {
        return isSwitchedOn(category);
    }

    public void out(String message) {
        if (!ON) {
            return;
        }
        System.out.println("[" + category + "] " + message);
    }

    public void out(Object message) {
        out(String.valueOf(message));
    }

    public void out(String message, Object value) {
        out(message + value);
    }

    public void out(Throwable throwable) {
        out("", throwable);
    }

    public void out(String message, Throwable throwable) {
        if (!ON) {
            return;
        }
        out(message);
        throwable.printStackTrace(System.out);
    }

    public void here() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        out("here: " + (stack.length > 1 ? stack[1] : "?"));
    }
}
