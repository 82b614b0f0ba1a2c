package app.util;

/**
 * Dotted version strings such as "1.2.3".
 */
public final class VersionComparator {

    /**
     * Keeps the first parts of a version: truncate("4.4.2.1", 2) gives "4.4". Null gives "".
     */
    public static String truncate(String version, int parts) {
        if (version == null) {
            return "";
        }
        String[] items = version.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length && i < parts; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * Compares the first parts numerically, a missing or non-numeric part counting as 0. Returns
     * a negative number, 0 or a positive number as v1 is lower, equal or higher.
     */
    public static int compare(String v1, String v2, int parts) {
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < parts; i++) {
            int x = toNumber(a, i);
            int y = toNumber(b, i);
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static int toNumber(String[] items, int i) {
        if (i >= items.length) {
            return 0;
        }
        try {
            return Integer.parseInt(items[i].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
