/*
 * Answers the page's JavaScript alert and confirm calls with native AlertDialogs built on the
 * activity that the HybridInterface supplies. Both callbacks pass through showDialog, which ties
 * the dialog's buttons and its cancel to the JsResult. showDialog returns true, so the WebView
 * waits for that result instead of showing its own box.
 */
package app.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

/**
 * Shows the page's alert and confirm boxes as the activity's own dialogs.
 */
public class DialogWebChromeClient extends WebChromeClient {
    private final HybridInterface hybridInterface;

    public DialogWebChromeClient(HybridInterface hybridInterface, HybridWebView webView) {
        this.hybridInterface = hybridInterface;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        return showDialog(message, result, false);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        return showDialog(message, result, true);
    }

    /**
     * withCancel adds a Cancel button for confirm, while alert gets only OK; every way out of the
     * dialog answers the JsResult with confirm or cancel.
     */
    private boolean showDialog(String message, final JsResult result, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(hybridInterface.getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
        }
        // Back or a touch outside answers as cancel, so the page never waits for good.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        builder.show();
        // Returning true tells the WebView that this client shows the box itself and will call
        // confirm or cancel on result later.
        return true;
    }
}
