/*
 * Writes app log messages to the Android log under one tag. Each level method turns a null message
 * into the text "null" and passes it to one shared Printer. The Printer reads the log switch from
 * AppConfig once, and its level methods print nothing while the switch is off. When it is on, each
 * line is prefixed with the file, line and method of the code that called Logger, found from the
 * current thread's stack. logError is the exception: it writes the raw message at error level
 * whatever the switch says.
 */
package app.dictionary2;

import android.util.Log;

public class Logger {

    private static final String LOG_FORMAT = "%s#%s -> %s() : %s";
    private static final String NULL_TEXT = "null";
    private static final String LOG_TAG = "LINE_DICTIONARY";
    /**
     * Created during Logger's static initialization, so AppConfig must be able to answer
     * isLogEnabled by the time any Logger method first runs.
     */
    final static private Printer printer = new Printer();

    public static void debug(Object message) {
        if (message != null)
            printer.debug(message.toString());
        else
            printer.debug(NULL_TEXT);
    }

    public static void error(Object message) {
        if (message != null)
            printer.error(message.toString());
        else
            printer.error(NULL_TEXT);
    }

    public static void info(Object message) {
        if (message != null)
            printer.info(message.toString());
        else
            printer.info(NULL_TEXT);
    }

    public static void verbose(Object message) {
        if (message != null)
            printer.verbose(message.toString());
        else
            printer.verbose(NULL_TEXT);
    }

    public static void warning(Object message) {
        if (message != null)
            printer.warning(message.toString());
        else
            printer.warning(NULL_TEXT);
    }

    public static void logError(Object message) {
        if (message != null)
            printer.logError(message.toString());
        else
            printer.logError(NULL_TEXT);
    }

    private static class Printer {

        private boolean enabled = false;

        public Printer() {
            // Read only once here, so later changes to the config setting never reach this
            // Printer.
            enabled = AppConfig.getInstance().isLogEnabled();
        }

        public void debug(String message) {
            if (enabled) {
                StackTraceElement caller = getCallerElement();
                Log.d(LOG_TAG, String.format(LOG_FORMAT, caller.getFileName(), caller.getLineNumber(),
                        caller.getMethodName(), message));
            }
        }

        public void error(String message) {
            if (enabled) {
                StackTraceElement caller = getCallerElement();
                Log.e(LOG_TAG, String.format(LOG_FORMAT, caller.getFileName(), caller.getLineNumber(),
                        caller.getMethodName(), message));
            }
        }

        /**
         * Index 5 is tied to the exact call depth from the caller through Logger's level method,
         * the Printer method and this one. Adding or removing a layer in that chain makes the
         * prefix name the wrong frame.
         */
        private StackTraceElement getCallerElement() {
            return Thread.currentThread().getStackTrace()[5];
        }

        public void info(String message) {
            if (enabled) {
                StackTraceElement caller = getCallerElement();
                Log.i(LOG_TAG, String.format(LOG_FORMAT, caller.getFileName(), caller.getLineNumber(),
                        caller.getMethodName(), message));
            }
        }

        public void verbose(String message) {
            if (enabled) {
                StackTraceElement caller = getCallerElement();
                Log.v(LOG_TAG, String.format(LOG_FORMAT, caller.getFileName(), caller.getLineNumber(),
                        caller.getMethodName(), message));
            }
        }

        public void warning(String message) {
            if (enabled) {
                StackTraceElement caller = getCallerElement();
                Log.w(LOG_TAG, String.format(LOG_FORMAT, caller.getFileName(), caller.getLineNumber(),
                        caller.getMethodName(), message));
            }
        }

        /**
         * Skips both the enabled check and the caller prefix, so these messages are written even
         * when logging is turned off.
         */
        public void logError(String message) {
            Log.e(LOG_TAG, message);
        }
    }
}
