package jp.quatenex.common.android.notice.model;

/**
 * A link split by UrlRouter: type and value of a "lan://type?value=..." link, or the scheme and
 * the rest after "scheme:" (param) of any other scheme link.
 */
public class LanSchemePair {

    public String type;
    public String value;
    public String scheme;
    public String param;

    /**
     * The link this pair stands for: scheme:param for a scheme pair, else the value.
     */
    public String getUrl() {
        if (scheme != null) {
            return scheme + ":" + param;
        }
        return value;
    }
}
