package app.dictionary2;

import java.net.URI;

/**
 * Server addresses and build phase. Every address derives from one setting, the system property
 * "globaldict.server": the base URL of the dictionary server (default http://127.0.0.1:8765). It
 * is read on every call, so a run can point the app at another server before a request.
 */
public class AppConfig {

    public static final String SERVER_PROPERTY = "globaldict.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";
    /**
     * "dev", "stg" or "real"; this build is the release.
     */
    public static final String PHASE = "real";

    public static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The server base URL without a trailing "/".
     */
    public String getServerUrl() {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    public String getServerHost() {
        return URI.create(getServerUrl()).getHost();
    }

    /**
     * The server port; 80 when the URL names none.
     */
    public int getServerPort() {
        int port = URI.create(getServerUrl()).getPort();
        return port < 0 ? 80 : port;
    }

    /**
     * The crash-log collector, a TCP sink for JSON lines rather than an HTTP service, listens on
     * the server's host at the server's port + 1 (127.0.0.1:8766 by default), so the one setting
     * names it too.
     */
    public String getLogCollectorHost() {
        return getServerHost();
    }

    public int getLogCollectorPort() {
        return getServerPort() + 1;
    }

    /**
     * Dictionary API: autocomplete, study and pronunciation info.
     */
    public String getBaseUrl() {
        return getServerUrl();
    }

    /**
     * Example search and notice API.
     */
    public String getApiBaseUrl() {
        return getServerUrl();
    }

    /**
     * Address the shared client pings.
     */
    public String getApiUrl() {
        return getServerUrl();
    }

    /**
     * The resource manifest: versions, sizes and checksums of the web and dictionary zips.
     */
    public String getResourceUrl() {
        return getServerUrl() + "/resource/config";
    }

    /**
     * Where recorded pronunciations are posted for scoring.
     */
    public String getUploadUrl() {
        return getServerUrl() + "/pronunciation/score";
    }

    public String getPhase() {
        return PHASE;
    }

    public boolean isDevMode() {
        return getPhase().equals("dev");
    }

    public boolean isDebugMode() {
        return !getPhase().equals("real");
    }

    public boolean isLogEnabled() {
        return isDebugMode();
    }

    /**
     * Keeps a copy of each recorded pronunciation on the device.
     */
    public boolean isSaveWavEnabled() {
        return isDebugMode();
    }
}
