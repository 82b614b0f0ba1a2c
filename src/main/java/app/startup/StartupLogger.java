/*
 * Static helpers log startup errors and info under one fixed tag. DEBUG is a constant false that
 * callers can test before logging.
 */
package app.startup;

import android.util.Log;

import androidx.annotation.RestrictTo;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class StartupLogger {

    public static final String TAG = "StartupLogger";
    public static final boolean DEBUG = false;

    /**
     * Logs an error message
     */
    public static void logError(@NonNull String message, @Nullable Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /**
     * Logs an informational message.
     */
    public static void logInfo(@NonNull String message) {
        Log.i(TAG, message);
    }
}
