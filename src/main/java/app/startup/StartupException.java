package app.startup;

import annotation.LimitedTo;
import annotation.NeverNull;

/**
 * Unchecked wrapper. StartupManager rethrows discovery errors and every initializer failure as
 * this, so callers need not declare checked exceptions.
 */
@LimitedTo(LimitedTo.Audience.LIBRARY)
public final class StartupException extends RuntimeException {

    /**
     * Creates an instance of {@link StartupException}
     */
    public StartupException(@NeverNull String message) {
        super(message);
    }

    /**
     * Creates an instance of {@link StartupException}
     */
    public StartupException(@NeverNull Throwable throwable) {
        super(throwable);
    }

    /**
     * Creates an instance of {@link StartupException}
     */
    public StartupException(@NeverNull String message, @NeverNull Throwable throwable) {
        super(message, throwable);
    }
}
