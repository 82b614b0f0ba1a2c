package jp.quatenex.common.android.notice.model;

import java.util.Locale;

/**
 * Server phase of the notice hosts.
 */
public enum c_2 {
    ALPHA, BETA, REAL, SANDBOX;

    /**
     * An unknown or empty name gives REAL.
     */
    public static c_2 safetyValueOf(String name) {
        for (c_2 phase : values()) {
            if (phase.name().equals(name == null ? "" : name.toUpperCase(Locale.US))) {
                return phase;
            }
        }
        return REAL;
    }
}
