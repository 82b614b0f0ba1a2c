/*
 * Shows the notice board web page under a custom header and overlays a progress view while each
 * page loads. addTopBar inflates the header and the overlay and caches the content root. The
 * ProgressWebClient from createWebViewClient adds the overlay to that root on page start and
 * removes it on finish or error, so it depends on addTopBar running first. Leaving uses a
 * left_in/right_out transition.
 */
package com.naver.android.globaldict.noticeboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.notice.NoticeWebActivity;

import com.naver.android.globaldictenth.R;

import app.dictionary2.AppUtils;

public class CustomNoticeBoardActivity extends NoticeWebActivity {
    public RelativeLayout progressView;
    public ViewGroup contentView;

    public class ProgressWebClient extends NoticeWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            contentView.removeView(progressView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A view can have only one parent, so the overlay is added only while it is detached.
            // This covers a page that starts before the previous one finishes.
            if (progressView.getParent() == null) {
                contentView.addView(progressView);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Detaching on error as well as on finish keeps the overlay from staying up after a
            // failed load.
            contentView.removeView(progressView);
        }
    }

    @Override
    public void addTopBar(LinearLayout layout) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getApplicationContext(), 60));

        // attachToRoot is false, so the header gets layout params from layout but is added
        // explicitly below with a 60-based height from AppUtils.dpToPx.
        FrameLayout top = (FrameLayout) inflater.inflate(R.layout.noticeboard_custom_header, layout, false);

        TextView title = (TextView)top.findViewById(R.id.custom_header_title);
        title.setText(R.string.notice_boader_header_title);
        layout.addView(top, contentLp);

        progressView = (RelativeLayout) inflater.inflate(R.layout.noticeboard_progressbar_view, layout, false);
        // The overlay goes on the activity's content root, so it covers the whole content area.
        contentView = (ViewGroup)findViewById(android.R.id.content);
    }

    @Override
    public NoticeWebViewClient createWebViewClient() {
        return new ProgressWebClient();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Delegates to onBackPressed so that leaving through the header also plays the exit animation.
     */
    public void onHeaderBackBtnClick(View view) {
        onBackPressed();
    }
}
