package app.res;

import android.content.Context;

import notice.AppContext;

/**
 * Texts of the notice screens by key, from the app's string resources "notice_<key>"
 * (res/values/notice.xml). An unknown key gives the key itself.
 */
public final class NoticeStrings {

    public static final String PREFIX = "notice_";

    public static String getString(String key) {
        Context context = AppContext.getContext();
        int id = context.getResources().getIdentifier(PREFIX + key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
