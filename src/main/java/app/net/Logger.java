/*
 * Wraps android.util.Log under one fixed tag, so callers pass only the message; log and warn
 * accept any object and send a Throwable to the overloads that print its stack trace.
 */
package app.net;

import android.util.Log;

/**
 * Tagged logger of the notice SDK, writing to android.util.Log.
 */
public class Logger {

    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Logs at info level; a Throwable serves both as the text, through toString, and as the trace.
     */
    public void log(Object message) {
        if (message instanceof Throwable) {
            Log.i(tag, String.valueOf(message), (Throwable) message);
        } else {
            Log.i(tag, String.valueOf(message));
        }
    }

    public void debug(String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * A Throwable is logged as tag plus stack trace with no extra text; anything else as its
     * string value.
     */
    public void warn(Object message) {
        if (message instanceof Throwable) {
            Log.w(tag, (Throwable) message);
        } else {
            Log.w(tag, String.valueOf(message));
        }
    }

    public void warn(String message, Throwable e) {
        Log.w(tag, message, e);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
