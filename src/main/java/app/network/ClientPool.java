package app.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import network.CacheConfig;

/**
 * Opens HTTP connections with this pool's timeouts; connections are kept alive and reused by the
 * platform's HTTP stack. A timeout of 0 leaves the connection's default.
 */
public class ClientPool {
    public long connectTimeoutMs = 0;
    public long readTimeoutMs = 0;
    public CacheConfig cacheConfig;

    public HttpURLConnection openConnection(URL url) throws IOException {
        // Characters outside ASCII (a Thai query) go UTF-8 percent-encoded, as the platform's stack sends them.
        try {
            url = new URL(new URI(url.toString()).toASCIIString());
        } catch (URISyntaxException e) {
            // an address that is no URI is opened as it is
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connectTimeoutMs > 0) {
            connection.setConnectTimeout((int) connectTimeoutMs);
        }
        if (readTimeoutMs > 0) {
            connection.setReadTimeout((int) readTimeoutMs);
        }
        if (cacheConfig != null) {
            cacheConfig.connectionOpened();
        }
        return connection;
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        connectTimeoutMs = unit.toMillis(timeout);
    }

    public void setReadTimeout(long timeout, TimeUnit unit) {
        readTimeoutMs = unit.toMillis(timeout);
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }
}
