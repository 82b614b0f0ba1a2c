package app.web;

import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.PluginCall;

import org.json.JSONObject;

/**
 * Runs JavaScript in the page by loading a javascript: URL on the UI thread.
 */
public class JsExecutor {
    private final HybridWebView webView;
    private final HybridInterface hybridInterface;

    public JsExecutor(HybridWebView webView, HybridInterface hybridInterface) {
        this.webView = webView;
        this.hybridInterface = hybridInterface;
    }

    public void evaluate(final String js) {
        hybridInterface.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + js);
            }
        });
    }

    /**
     * Hands a plugin's answer to the page's callback. A kept NO_RESULT tells the page nothing: the
     * callback waits for the later answer.
     */
    public void runCommand(PluginCall pluginCall, String callbackId) {
        if (pluginCall.getStatus() == PluginCall.Status.NO_RESULT && pluginCall.getKeepCallback()) {
            return;
        }
        evaluate("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (pluginCall.getStatus() == PluginCall.Status.OK) + "," + pluginCall.getStatus().ordinal() + ",["
                + pluginCall.getMessage() + "]," + pluginCall.getKeepCallback() + ");");
    }
}
