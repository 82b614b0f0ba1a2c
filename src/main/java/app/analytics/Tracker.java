/*
 * Contract for a tracker that sends timestamped hits, flushes, closes and exposes its EventStore.
 */
package app.analytics;

public interface Tracker {
    void close();

    void flush();

    EventStore getStore();

    void sendHit(long timestamp, String hit);
}
