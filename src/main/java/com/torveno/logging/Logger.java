/*
 * Static logging on android.util.Log whose public methods differ only in the priority, optional
 * source and optional throwable they hand to write. write alone decides whether a line is emitted,
 * from the enabled and releaseMode switches and the lowest level, then builds the text and prints
 * it as one Log.println call under the current tag. configure changes only the shared static tag,
 * level and enabled values, so it affects every later call from any thread.
 */
package com.torveno.logging;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one logger, on android.util.Log. Nothing is written until {@link #enabled} is set;
 * {@link #releaseMode} drops debug-level output, and {@link #configure(String)} sets the tag and
 * the lowest level written from the text of assets/logging.json.
 */
public final class Logger {
    /**
     * False by default, so until a caller or configure turns it on, every method writes nothing.
     */
    public static boolean enabled;
    public static boolean releaseMode;

    private static String tag = "DailyPodcast";
    /**
     * Lowest priority written; Log's priorities rise from VERBOSE to ERROR, so with DEBUG only
     * VERBOSE calls are dropped.
     */
    private static int level = Log.DEBUG;

    private Logger() {
    }

    /**
     * Reads "enabled", "tag" and "level" (verbose, debug, info, warn or error); keys that are
     * missing keep their current values, and text that is not JSON changes nothing.
     */
    public static void configure(String json) {
        try {
            JSONObject config = new JSONObject(json);
            enabled = config.optBoolean("enabled", enabled);
            tag = config.optString("tag", tag);
            // An absent level yields the empty string, which falls to default and keeps the
            // current level; lower-casing lets "WARN" match "warn".
            switch (config.optString("level", "").toLowerCase()) {
                case "verbose": level = Log.VERBOSE; break;
                case "debug": level = Log.DEBUG; break;
                case "info": level = Log.INFO; break;
                case "warn": level = Log.WARN; break;
                case "error": level = Log.ERROR; break;
                default: break;
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, so nothing was changed; this line goes
            // straight to Log, regardless of enabled and level.
            Log.w(tag, "Logger.configure: not JSON: " + e.getMessage());
        }
    }

    private static void write(int priority, Object source, String message, Throwable error) {
        // Example: with level WARN, an INFO call (4 < 5) is dropped; with releaseMode set, DEBUG
        // and VERBOSE calls are dropped even when level is VERBOSE.
        if (!enabled || priority < level || (releaseMode && priority <= Log.DEBUG)) {
            return;
        }
        // A null message becomes the text "null" rather than throwing.
        String text = String.valueOf(message);
        if (source != null) {
            // A String source is used as the prefix as given; any other object contributes its
            // class's simple name, giving lines like "Player: started".
            text = (source instanceof String ? source : source.getClass().getSimpleName()) + ": " + text;
        }
        if (error != null) {
            text = text + '\n' + Log.getStackTraceString(error);
        }
        Log.println(priority, tag, text);
    }

    public static void log(String message) {
        write(Log.INFO, null, message, null);
    }

    public static void log(String message, Throwable error) {
        write(Log.INFO, null, message, error);
    }

    public static void log(Object source, String message) {
        write(Log.INFO, source, message, null);
    }

    public static void debug(String message) {
        write(Log.DEBUG, null, message, null);
    }

    public static void d(String message) {
        write(Log.DEBUG, null, message, null);
    }

    public static void info(String message) {
        write(Log.INFO, null, message, null);
    }

    public static void info(String message, Throwable error) {
        write(Log.INFO, null, message, error);
    }

    public static void warn(String message) {
        write(Log.WARN, null, message, null);
    }

    public static void error(String message) {
        write(Log.ERROR, null, message, null);
    }

    public static void error(String message, Throwable error) {
        write(Log.ERROR, null, message, error);
    }

    public static void error(Object source, String message, Throwable error) {
        write(Log.ERROR, source, message, error);
    }

    public static void e(String message) {
        write(Log.ERROR, null, message, null);
    }

    public static void e(String message, Throwable error) {
        write(Log.ERROR, null, message, error);
    }

    /**
     * The throwable's own toString serves as the message, so its class and message precede the
     * stack trace.
     */
    public static void e(Throwable error) {
        write(Log.ERROR, null, String.valueOf(error), error);
    }

    public static void logError(String message) {
        write(Log.ERROR, null, message, null);
    }

    public static void logException(String message, Throwable error) {
        write(Log.ERROR, null, message, error);
    }
}
