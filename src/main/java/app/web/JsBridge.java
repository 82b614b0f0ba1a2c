package app.web;

import android.webkit.JavascriptInterface;

import com.naver.android.hybrid.pluginapi.PluginCall;
import com.naver.android.hybrid.pluginapi.PluginManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The object the page sees as _cordovaNative. Answers go back through JsExecutor, not through
 * the return value.
 */
public class JsBridge {
    private final PluginManager pluginManager;
    private final JsExecutor jsExecutor;

    public JsBridge(PluginManager pluginManager, JsExecutor jsExecutor) {
        this.pluginManager = pluginManager;
        this.jsExecutor = jsExecutor;
    }

    /**
     * @param args the arguments as JSON array text
     */
    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String args) {
        try {
            pluginManager.exec(service, action, callbackId, new JSONArray(args));
        } catch (JSONException e) {
            jsExecutor.runCommand(new PluginCall(PluginCall.Status.JSON_EXCEPTION), callbackId);
        }
        return "";
    }
}
