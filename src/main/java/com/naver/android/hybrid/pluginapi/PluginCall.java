/*
 * Holds one plugin answer. Each constructor turns its message into JavaScript text: quoted for
 * strings, JSON text for arrays and objects, digits for ints. keepCallback starts false, and it
 * must be set before the call is sent, because CallbackContext reads it when it sends.
 */
package com.naver.android.hybrid.pluginapi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to one plugin call: a status, a message encoded as JavaScript, and whether the page
 * keeps its callback for later answers.
 */
public class PluginCall {
    public enum Status { NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR }

    private final Status status;
    private final String message;
    private boolean keepCallback = false;

    public PluginCall(Status status) {
        // A status-only answer uses the status name as its message, e.g. INVALID_ACTION, which is
        // then quoted as a string.
        this(status, status.name());
    }

    public PluginCall(Status status, String message) {
        this.status = status;
        // JSONObject.quote gives a quoted, escaped string literal; a null message becomes the bare
        // literal null.
        this.message = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginCall(Status status, JSONArray message) {
        this.status = status;
        // Arrays and objects go in as their JSON text, without quotes.
        this.message = message.toString();
    }

    public PluginCall(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public PluginCall(Status status, int message) {
        this.status = status;
        this.message = Integer.toString(message);
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }
}
