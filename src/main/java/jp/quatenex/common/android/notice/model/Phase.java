package jp.quatenex.common.android.notice.model;

import java.util.Locale;

/**
 * Server phase of the notice hosts.
 */
public enum Phase {
    ALPHA, BETA, REAL, SANDBOX;

    /**
     * An unknown or empty name gives REAL.
     */
    public static Phase safetyValueOf(String name) {
        for (Phase phase : values()) {
            if (phase.name().equals(name == null ? "" : name.toUpperCase(Locale.US))) {
                return phase;
            }
        }
        return REAL;
    }
}
