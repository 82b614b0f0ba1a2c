package network;

/**
 * Connection reuse settings of a ClientPool: at most maxIdleConnections kept, each for
 * keepAliveDurationMs. It counts the connections opened through the pools that share it.
 */
public class CacheConfig {
    public final int maxIdleConnections;
    public final long keepAliveDurationMs;
    public int connectionCount = 0;

    public CacheConfig(int maxIdleConnections, long keepAliveDurationMs) {
        this.maxIdleConnections = maxIdleConnections;
        this.keepAliveDurationMs = keepAliveDurationMs;
    }

    public synchronized void connectionOpened() {
        connectionCount++;
    }

    public synchronized int getConnectionCount() {
        return connectionCount;
    }
}
