package app.startup;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

/**
 * Unchecked wrapper. StartupManager rethrows discovery errors and every initializer failure as
 * this, so callers need not declare checked exceptions.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class StartupException extends RuntimeException {

    /**
     * Creates an instance of {@link StartupException}
     */
    public StartupException(@NonNull String message) {
        super(message);
    }

    /**
     * Creates an instance of {@link StartupException}
     */
    public StartupException(@NonNull Throwable throwable) {
        super(throwable);
    }

    /**
     * Creates an instance of {@link StartupException}
     */
    public StartupException(@NonNull String message, @NonNull Throwable throwable) {
        super(message, throwable);
    }
}
