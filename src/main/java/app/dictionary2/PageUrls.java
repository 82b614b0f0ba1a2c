package app.dictionary2;

/**
 * Addresses of pages of the downloaded web resources.
 */
public class PageUrls {
    public static final String HOME_URL_FORMAT = "/dict.html#/%s/home-background?first=%s&ts=%s";

    /**
     * The current dictionary's home page, first load.
     */
    public static String getHomeUrl() {
        return AppUtils.getWebResUrl() + "html" + String.format(HOME_URL_FORMAT, AppUtils.getCurrentDict(), "true", System.currentTimeMillis());
    }
}
