package com.naver.android.hybrid.pluginapi;

import org.json.JSONArray;

/**
 * The answers CommonUtilPluginMethodProxy gives to the page; CallbackContext sends them.
 */
public interface PluginResult {
    void putString(String message);

    void putArray(JSONArray message);

    void putInt(int message);
}
