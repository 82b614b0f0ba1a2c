/*
 * Keeps one process-wide ClientPool and CacheConfig, built once in the static initializer, and a
 * base URL that getInstance parses from AppConfig the first time it creates the holder; the
 * instance methods only read or adjust these shared statics.
 */
package app.dictionary2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import network.CacheConfig;
import app.network.ClientPool;

public class ApiClientHolder {
    public static volatile ApiClientHolder instance = null;

    public static ClientPool client;

    public static CacheConfig cacheConfig;

    static {
        client = new ClientPool();
        int maxNum = 10;
        // 5 * 60 * 1000 evaluates to 300000, passed to CacheConfig as its second argument beside
        // maxNum 10.
        long maxSize = 5 * 60 * 1000;
        cacheConfig = new CacheConfig(maxNum, maxSize);
        baseUrl = null;
        client.setCacheConfig(cacheConfig);
    }

    public static URL baseUrl;

    public static ApiClientHolder getInstance() {
        if (instance == null) {
            synchronized (ApiClientHolder.class) {
                if (instance == null) {
                    try {
                        // On a malformed URL the exception is only printed, so baseUrl stays null
                        // and getBaseUrl returns null.
                        baseUrl = new URL(AppConfig.getInstance().getApiUrl());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                instance = new ApiClientHolder();
            }
        }
        return instance;
    }

    public ClientPool getClient() {
        // Timeouts are set again on every call, 15000 ms to connect and 10000 ms to read, on the
        // one shared pool.
        client.setConnectTimeout(15000L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(10000L, TimeUnit.MILLISECONDS);
        return client;
    }

    public int getCacheSize() {
        return client.getCacheConfig().getConnectionCount();
    }

    public URL getBaseUrl() {
        return baseUrl;
    }
}
