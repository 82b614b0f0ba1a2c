/* Stand-in for the sign-in SDK (an outside sign-in service; no real sign-in happens). */
package lib.neoid.sdk.core.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.nhn.android.neoid.ui.NeoIdInAppBrowserActivity;

/** Hides the close bar while the soft keyboard takes a quarter of the screen or more. */
public class InAppBrowserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final NeoIdInAppBrowserActivity activity;
    private final View contentView;

    public InAppBrowserLayoutListener(NeoIdInAppBrowserActivity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    @Override
    public void onGlobalLayout() {
        int rootHeight = contentView.getRootView().getHeight();
        boolean keyboardShown = rootHeight - contentView.getHeight() > rootHeight / 4;
        NeoIdInAppBrowserActivity.getToolbar(activity).setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
    }
}
