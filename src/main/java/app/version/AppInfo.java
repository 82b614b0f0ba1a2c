package app.version;

import java.util.Map;

/**
 * The app section of the notice API reply: the latest version and where to get it.
 */
public class AppInfo {

    public String version;
    public String versionCode;
    public String marketAppLink;
    public String marketBrowserLink;
    public String marketShortUrl;
    public Map<String, String> extras;

    public String getLatestVersion() {
        return version;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "AppInfo [version=" + version + ", versionCode=" + versionCode + ", marketAppLink=" + marketAppLink + "]";
    }
}
