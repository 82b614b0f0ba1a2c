/*
 * Abstract limiter whose subclasses handle release, reset, enabling and limit changes.
 */
package app.analytics;

public abstract class Limiter {
	public abstract void release();
    public abstract void reset();
    public abstract void setEnabled(boolean enabled);
    public abstract void setLimit(int limit);
}
