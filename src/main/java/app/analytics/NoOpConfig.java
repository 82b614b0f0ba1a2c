/*
 * Config that always reports itself disabled and returns a new NoOpHandle for both sessions and
 * stores, ignoring the string argument.
 */
package app.analytics;

public class NoOpConfig implements Config {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public ConfigHandle createSession(String str) {
        return new NoOpHandle();
    }

    @Override
    public ConfigHandle createStore(String str) {
        return new NoOpHandle();
    }
}
