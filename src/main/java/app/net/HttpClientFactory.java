package app.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import app.util.NoticeLog;

/**
 * Factory for HTTP connection managers, scheme registries and User-Agent strings.
 */
public final class HttpClientFactory {    

    public static volatile String userAgent;

    /**
     * Returns the default User-Agent, built once and then cached.
     * 
     * @return default User-Agent, or empty string if appName is empty
     */
    public static String getUserAgent(Context context, String appName) {
        // An empty name returns "" without touching the cache. The first non-empty call fixes the
        // value for the process, and later calls ignore their appName and context.
        if (StringUtils.isEmpty(appName)) {
            return "";
        }
        String ua = userAgent;
        if (ua != null) {
            return ua;
        }
        // Unlocked: concurrent first calls may both build a value, and the last write wins.
        ua = buildUserAgent(context, appName);
        return userAgent = ua;
    }
    
    /**
     * Generate default User-Agent
     * @return default User-Agent, or empty string if appName is empty
     */
    public static String buildUserAgent(Context context, String appName) {
        if (StringUtils.isEmpty(appName)) {
            return "";
        }
        Locale loc = context.getResources().getConfiguration().locale;
        String appVer;
        // If the package lookup fails, the version falls back to "1.0". A null versionName is
        // appended as the text "null".
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVer = pi.versionName;
        } catch (Exception e) {
            NoticeLog.logger.warn(e);
            appVer = "1.0";
        }
        String ua = formatUserAgent(appName, appVer, Build.VERSION.RELEASE, loc, Build.MODEL, Build.ID);
        return ua;
    }
    
    /**
     * Example: "Demo", "2.1", "4.4", en_US, "M1", "B1" gives "Demo/2.1 (Linux; U; Android 4.4;
     * en-US; M1 Build/B1)". A locale with no country yields "en-".
     */
    public static String formatUserAgent(String appName,
            String appVer,
            String osVersionName,
            Locale loc,
            String model,
            String deviceBuild) {
        // format: "AppName/AppVer (Linux; U; Android OSVersion; language-COUNTRY; Model Build/BuildId)"
        return new StringBuilder(128)
        .append(appName)
        .append('/')
        .append(appVer)
        .append(" (Linux; U; Android ")
        .append(osVersionName)
        .append("; ")
        .append(loc.getLanguage())
        .append('-')
        .append(loc.getCountry())
        .append("; ")
        .append(model)
        .append(" Build/")
        .append(deviceBuild)
        .append(')')
        .toString();
    }
    
    
    public static ClientConnectionManager createThreadSafeConnManager(HttpParams params) {
        SchemeRegistry schemeRegistry = createSchemeRegistry();
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return manager;
    }
    
    public static SocketFactory createSocketFactory() {
        SocketFactory sf = new CompatSslSocketFactory();
        return sf;
    }
    
    /**
     * Each call builds a fresh registry with a new CompatSslSocketFactory. Ports 80 and 443 are
     * used when a URL gives none.
     */
    public static SchemeRegistry createSchemeRegistry() {
        SchemeRegistry reg = new SchemeRegistry();
        reg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        reg.register(new Scheme("https", createSocketFactory(), 443));
        return reg;
    }
    
    /**
     * Creates an instance of {@link SingleClientConnManager}.
     * Like all direct use of {@link ClientConnectionManager}, be sure to release
     * connections back to the pool.
     */
    public static ClientConnectionManager createSingleConnManager(HttpParams params) {
        SchemeRegistry reg = createSchemeRegistry();
        return new SingleClientConnManager(params, reg);
    }
    
}
