package app.net;

import java.util.Locale;

/**
 * Utility methods for BCP 47 language tag generation from {@link java.util.Locale}.
 */
public final class LocaleTags {
    
    /**
     * Joins the primary language and an optional subtag with '-'.
     * The region parameter is not used.
     * @param preferredLanguage Such as "en", "id", "az". See {@link java.util.Locale#getLanguage()}
     * @param subtagOrNull Appended after the language if not empty, e.g. "Hans" or "Hant".
     * @param rfc5646region Such as "us", "ru". See {@link java.util.Locale#getCountry()}
     * @return the joined tag, or empty string if the language is empty
     */
    public static String joinLocaleTag(String preferredLanguage, String subtagOrNull, String rfc5646region) {
        if (StringUtils.isEmpty(preferredLanguage)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(10);
        // order is important
        sb.append(preferredLanguage);
        // A null or empty subtag leaves just the language, e.g. "en". The region argument never
        // appears in the result.
        if (StringUtils.isNotEmpty(subtagOrNull)) {
            sb.append('-');
            sb.append(subtagOrNull);
        }
        return sb.toString();
    }
    
    /**
     * Generate BCP 47 language tag from {@link java.util.Locale}.
     * @return the language, with a script subtag for Chinese;
     * empty string if the locale or its language is missing
     * @see #joinLocaleTag(String, String, String)
     */
    public static String toLocaleTag(Locale loc) {
        if (loc == null) {
            return "";
        }
        String primary = loc.getLanguage();
        if (StringUtils.isEmpty(primary)) {
            return "";
        }
        if ("in".equals(primary)) {
            // Bahasa Indonesia
            // Java returns the obsolete "in" ISO 639-1 code instead of "id"
            primary = "id";
        }
        String special = null;
        // Chinese gets a script subtag. No country, or the country of Locale.SIMPLIFIED_CHINESE,
        // gives "zh-Hans"; any other country, e.g. TW, gives "zh-Hant".
        if ("zh".equals(primary)) {
            String country = loc.getCountry();
            if (StringUtils.isEmpty(country) 
                    || Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)) {
                special = "Hans";
            } else {
                special = "Hant";
            }
        }
        // The region is dropped for every language: en_US yields "en", and in_ID yields "id".
        return joinLocaleTag(primary, special, null);
    }

    /**
     * The locale's region in lower case, such as "us"; empty string if the locale or its region
     * is missing.
     */
    public static String toCountryCode(Locale loc) {
        if (loc == null) {
            return "";
        }
        return loc.getCountry().toLowerCase(Locale.US);
    }
    
}
