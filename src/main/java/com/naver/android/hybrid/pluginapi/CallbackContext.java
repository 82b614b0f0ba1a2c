/*
 * Sends a plugin's answer back to the page. Each send or put method wraps its message in an OK
 * PluginCall and passes it to sendPluginResult, which hands it to the web view together with the
 * callback id. The finished flag is shared state guarded by the object's lock, and it decides
 * whether a later answer is still delivered.
 */
package com.naver.android.hybrid.pluginapi;

import com.naver.android.hybrid.HybridWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dictionary2.Logger;

/**
 * The page's callback for one plugin call. It answers once, or several times while each answer
 * keeps the callback.
 */
public class CallbackContext implements PluginResult {
    private final String callbackId;
    private final HybridWebView webView;
    private boolean finished = false;

    public CallbackContext(String callbackId, HybridWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginCall pluginCall) {
        // The lock makes checking and setting finished one step for concurrent senders; the web
        // view call runs outside it.
        synchronized (this) {
            if (finished) {
                Logger.debug("callback " + callbackId + " has already been answered");
                return;
            }
            // An answer that does not keep the callback is the last one; any later answer is only
            // logged.
            finished = !pluginCall.getKeepCallback();
        }
        webView.executeCommand(pluginCall, callbackId);
    }

    public void sendArray(JSONArray message) {
        sendPluginResult(new PluginCall(PluginCall.Status.OK, message));
    }

    public void sendResult(JSONArray message) {
        sendArray(message);
    }

    public void sendObject(JSONObject message) {
        sendPluginResult(new PluginCall(PluginCall.Status.OK, message));
    }

    public void sendInt(int message) {
        sendPluginResult(new PluginCall(PluginCall.Status.OK, message));
    }

    @Override
    public void putString(String message) {
        sendPluginResult(new PluginCall(PluginCall.Status.OK, message));
    }

    @Override
    public void putArray(JSONArray message) {
        sendArray(message);
    }

    @Override
    public void putInt(int message) {
        sendInt(message);
    }
}
