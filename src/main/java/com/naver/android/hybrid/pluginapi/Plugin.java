package com.naver.android.hybrid.pluginapi;

import com.naver.android.hybrid.HybridWebView;

import org.json.JSONException;

import app.web.JsonArrayReader;

/**
 * A native service the page reaches through _cordovaNative.exec. PluginEntry creates it by class
 * name with the no-argument constructor, then calls initialize.
 */
public abstract class Plugin {
    public HybridWebView webView;

    public void initialize(HybridInterface hybridInterface, HybridWebView webView) {
        this.webView = webView;
    }

    /**
     * Runs one action. The answer goes to the page through the environment; returning false
     * reports the action as invalid.
     */
    public abstract boolean execute(String action, JsonArrayReader args, CallbackContext environment) throws JSONException;
}
