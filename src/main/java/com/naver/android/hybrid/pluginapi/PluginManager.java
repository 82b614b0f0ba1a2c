package com.naver.android.hybrid.pluginapi;

import com.naver.android.hybrid.HybridWebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

import app.web.JsonArrayReader;

/**
 * Finds the plugin a service name stands for, creating it on first use, and runs its actions.
 */
public class PluginManager {
    /** The registry: the service name the page passes to exec, and the plugin class. */
    private static final String[][] PLUGINS = {
            {"AutoCompletePlugin", "com.naver.android.globaldict.jsplugin.AutoCompletePlugin"},
            {"CommonUtilPlugin", "com.naver.android.globaldict.jsplugin.CommonUtilPlugin"},
            {"GlobalDictWordCardDBManager", "com.naver.android.globaldict.jsplugin.GlobalDictWordCardDBManager"},
            {"LoginUtilPlugin", "com.naver.android.globaldict.jsplugin.LoginUtilPlugin"},
    };

    private final HashMap<String, PluginEntry> entries = new HashMap<String, PluginEntry>();
    private final HybridWebView webView;
    private final HybridInterface hybridInterface;

    public PluginManager(HybridWebView webView, HybridInterface hybridInterface) {
        this.webView = webView;
        this.hybridInterface = hybridInterface;
        for (String[] plugin : PLUGINS) {
            entries.put(plugin[0], new PluginEntry(plugin[0], plugin[1], false));
        }
    }

    /**
     * Runs the action on the calling thread. An unknown service, an action the plugin rejects and
     * bad arguments are answered with an error status.
     */
    public void exec(String service, String action, String callbackId, JSONArray args) {
        CallbackContext environment = new CallbackContext(callbackId, webView);
        Plugin plugin = null;
        synchronized (this) {
            PluginEntry entry = entries.get(service);
            if (entry != null) {
                plugin = entry.getPlugin(webView, hybridInterface);
            }
        }
        if (plugin == null) {
            environment.sendPluginResult(new PluginCall(PluginCall.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, new JsonArrayReader(args), environment)) {
                environment.sendPluginResult(new PluginCall(PluginCall.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            environment.sendPluginResult(new PluginCall(PluginCall.Status.JSON_EXCEPTION));
        }
    }

    /**
     * Drops the plugin instances; the next call creates new ones.
     */
    public synchronized void clearPlugins() {
        for (PluginEntry entry : entries.values()) {
            entry.plugin = null;
        }
    }

    public Object sendMessage(String id, Object data) {
        return hybridInterface.sendMessage(id, data);
    }
}
