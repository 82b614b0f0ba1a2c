/*
 * Shows a help web page under a custom header and puts a progress overlay on screen while each
 * page loads. addTopBar inflates the header and the overlay and caches the activity's content
 * root. The ProgressWebClient returned by createWebViewClient then attaches the overlay to that
 * root when a page starts and detaches it when the page finishes or fails. Those callbacks use
 * progressView and contentView, so addTopBar must have set them before the first page starts.
 */
package com.naver.android.globaldict.noticeboard;

import android.annotation.SuppressLint;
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

@SuppressLint("Registered")
public class CustomHelpBoardActivity extends NoticeWebActivity {
    /**
     * Created in addTopBar and moved in and out of contentView by ProgressWebClient. It is null
     * until addTopBar runs.
     */
    public RelativeLayout progressView;
    public ViewGroup contentView;
    public class ProgressWebClient extends NoticeWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            contentView.removeView(progressView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Adding a view that already has a parent throws IllegalStateException. This check
            // stops a second page start before a finish from attaching the overlay twice.
            if (progressView.getParent() == null) {
                contentView.addView(progressView);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,  String description,  String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Removing the overlay on failure stops a failed load from leaving it up.
            // ViewGroup.removeView does nothing if the overlay is already detached.
            contentView.removeView(progressView);
        }
    }

    @Override
    public void addTopBar(LinearLayout layout) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Full width, with a fixed height that AppUtils.dpToPx computes from 60.
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getApplicationContext(), 60));

        // Inflated against layout only to get matching layout params. It is not attached here but
        // added on the next lines with contentLp.
        FrameLayout top = (FrameLayout) inflater.inflate(R.layout.noticeboard_custom_header,layout,false);
        TextView title = (TextView)top.findViewById(R.id.custom_header_title);
        title.setText(R.string.notice_help_header_title);
        layout.addView(top,contentLp);

        progressView = (RelativeLayout)inflater.inflate(R.layout.noticeboard_progressbar_view,layout,false);
        // android.R.id.content is the root of the activity's content area, so the overlay added
        // there sits over the header and the page.
        contentView = (ViewGroup)findViewById(android.R.id.content);
    }

    @Override
    public NoticeWebViewClient createWebViewClient() {
        return new ProgressWebClient();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the left_in/right_out pair applies to the transition
        // that call starts.
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    public void onHeaderBackBtnClick(View view){
        onBackPressed();
    }
}
