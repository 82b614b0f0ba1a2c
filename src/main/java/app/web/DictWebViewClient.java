package app.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.android.globaldict.PageErrorPopupActivity;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import app.dictionary2.AppUtils;
import app.dictionary2.NclickLogger;

/**
 * When a page of the downloaded web resources fails to load, reports it and opens the error popup
 * (request code RESULT_ERROR; MainActivity then fetches the web resources again).
 */
public class DictWebViewClient extends WebViewClient {
    private final HybridInterface hybridInterface;

    public DictWebViewClient(HybridInterface hybridInterface) {
        this.hybridInterface = hybridInterface;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (failingUrl != null && failingUrl.startsWith("file:")) {
            NclickLogger.reportPageNotFound(Boolean.toString(AppUtils.fileExists(AppUtils.getWebResUrl())), Integer.toString(errorCode));
            Activity activity = hybridInterface.getActivity();
            activity.startActivityForResult(new Intent(activity, PageErrorPopupActivity.class), PageErrorPopupActivity.RESULT_ERROR);
        }
    }
}
