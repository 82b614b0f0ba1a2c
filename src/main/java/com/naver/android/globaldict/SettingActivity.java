/*
 * Shows a stack of settings pages, one per child of a ViewAnimator, each holding a title header
 * and a HybridWebView. addPage shows the child after the current one, reusing it if it exists or
 * inflating it if not, and loads a URL built from the web resource base, "html" and a suffix.
 * onBackPressed steps back one child and reloads it. On the first page it leaves the activity,
 * bringing MainActivity forward when fromDictsManager is set. The first page's suffix comes from
 * the launch intent and is loaded again on return from DictsManagerActivity and in onNewIntent.
 * finishWithUrlSuffix hands a suffix back to MainActivity or to the caller.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.noticeboard.CustomHelpBoardActivity;
import com.naver.android.globaldict.noticeboard.CustomNoticeBoardActivity;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import tracking.ActivityTracker;

import java.util.concurrent.ExecutorService;

import app.dictionary2.AppUtils;
import app.dictionary2.Logger;

import app.config.DictionaryConfig;

import app.notice.BoardCache;
import app.notice.NoticeConfig;

/**
 * Setting Activity
 */
@SuppressLint("Registered")
public class SettingActivity extends SpeechBaseActivity implements HybridInterface {

    public static final String EXTRA_PAGE_TITLE = "SETTING_PAGE_TITLE";
    public static final String EXTRA_URL_SUFFIX_TAG = "SETTING_PAGE_URL_SUFFIX_TAG";
    public static final String EXTRA_URL_SUFFIX = "URL_SUFFIX";
    /**
     * Serves both as the request code for DictsManagerActivity and as the result code passed to
     * setResult.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Child index equals page depth; the displayed child is the current page.
     */
    public ViewAnimator pageAnimator;
    /**
     * Suffix of the root page (child 0), read from EXTRA_URL_SUFFIX_TAG in onCreate.
     */
    public String urlSuffix;
    /**
     * Set in onNewIntent when DictsManagerActivity relaunches this activity; changes how
     * finishWithUrlSuffix and onBackPressed leave.
     */
    public boolean fromDictsManager = false; // from DictsManagerActivity
    /**
     * Self reference set in onCreate and used as the context for page animations.
     */
    public SettingActivity settingActivity;

    @Override
    public HybridWebView getWebView() {
        // Hybrid calls therefore reach the page now on screen, not the root page.
        int currentActivePageIndex = pageAnimator.getDisplayedChild();
        HybridWebView wv = (HybridWebView) pageAnimator.getChildAt(currentActivePageIndex).findViewById(
                R.id.setting_page_webview);

        return wv;
    }

    /**
     * 원래의 activity 로 돌아감. fromDictsManager 인 경우는 urlSuffix 를 MainActivity 로 전달하고, fromDictsManager 이 아니면 setResult 에 전달
     */
    public void finishWithUrlSuffix(String urlSuffix) {
        // REORDER_TO_FRONT brings an existing MainActivity forward, with the suffix as an extra;
        // otherwise the suffix goes back as this activity's result.
        if (this.fromDictsManager) {

            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mainActivityIntent.putExtra("INTENT_FROM_WHICH_ACTIVITY", SettingActivity.class.getSimpleName());
            mainActivityIntent.putExtra(EXTRA_URL_SUFFIX, urlSuffix);

            startActivity(mainActivityIntent);

        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_URL_SUFFIX, urlSuffix);

            setResult(REQUEST_CODE, resultIntent);
        }

        finish();
    }

    public void goBack() {
        this.onBackPressed();
    }

    /**
     * 새로운 페이지를 컨테이너에 추가 주의) url_prefix 가 아니라 url_suffix
     * <p/>
     * customTitle 에 타이틀의 모든 속성이 포함됨
     */
    public void addPage(final String urlSuffix, final CustomTitle customTitle, final boolean isAnimated) {
        boolean newPageCreated = false;

        int pageCount = pageAnimator.getChildCount();
        // With no children the current index is -1, so the first call from onCreate builds child
        // 0. With children 0..2 and child 1 shown, next is 2 and the existing child is reused.
        int currentActivePageIndex = (pageCount > 0) ? pageAnimator.getDisplayedChild() : -1;
        int nextActivePageIndex = currentActivePageIndex + 1;

        View childView = pageAnimator.getChildAt(nextActivePageIndex);
        if (childView == null) {
            // Inflated with attachToRoot false and then inserted at the exact index, so page order
            // matches depth.
            childView = getLayoutInflater().inflate(R.layout.setting_page_item, pageAnimator, false);
            pageAnimator.addView(childView, nextActivePageIndex);
            newPageCreated = true;
        }

        TextView customTitleText = (TextView) childView.findViewById(R.id.customtitle_header_title_name);
        ImageView customTitlePrevBt = (ImageView) childView.findViewById(R.id.customtitle_header_left_btn_iv);
        ImageView customTitleNextBt = (ImageView) childView.findViewById(R.id.customtitle_header_right_btn_iv);

        customTitleText.setText(customTitle.getTitle());

        String customTitlePrevBtType = customTitle.getLeftButtonType(); // 0:menu, 1:previous
        String customTitleNextBtType = customTitle.getRightButtonType(); // 0:none, 1:more, 2:share

        customTitlePrevBt.setTag(customTitlePrevBtType);
        customTitleNextBt.setTag(customTitleNextBtType);

        // CustomTitle's previous button icon
        if (customTitlePrevBtType.equals("0")) { // menu type
            customTitlePrevBt.setImageResource(R.drawable.bt_menu);
        } else if (customTitlePrevBtType.equals("1")) { // previous type
            customTitlePrevBt.setImageResource(R.drawable.bt_back);
        }
        switch (customTitleNextBtType) {
            case "0": // none
                customTitleNextBt.setVisibility(View.INVISIBLE);
                break;
            case "1": // more
                customTitleNextBt.setVisibility(View.VISIBLE);
                customTitleNextBt.setImageResource(R.drawable.bt_more);
                break;
            case "2": // share
                customTitleNextBt.setVisibility(View.VISIBLE);
                customTitleNextBt.setImageResource(R.drawable.bt_share);
                break;
        }

        HybridWebView wv = (HybridWebView) childView.findViewById(R.id.setting_page_webview);
        // The suffix is appended right after "html" with no separator added.
        String url = AppUtils.getWebResUrl() + "html" + urlSuffix;
        // The delayed load applies only to a newly inflated page with TTS on; reused pages load at
        // once.
        if(newPageCreated && DictionaryConfig.IS_TTS_ENABLED) AppUtils.loadUrlDelayed(wv, url, this.getActivity());
        else wv.loadUrl(url);

        // Without animation, whatever animations were set last stay in effect, for example
        // left_in/right_out after a back step.
        if (isAnimated) {
            pageAnimator.setInAnimation(settingActivity, R.anim.right_in);
            pageAnimator.setOutAnimation(settingActivity, R.anim.left_out);
        }

        pageAnimator.setDisplayedChild(nextActivePageIndex);
    }

    public void openDictsManager() {
        Intent dictsManagerIntent = new Intent(this, DictsManagerActivity.class);
        dictsManagerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The result comes back through onActivityResult with REQUEST_CODE.
        startActivityForResult(dictsManagerIntent, REQUEST_CODE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void openHelpBoard() {
        // Each board opener sets the board activity class and restores the cached timestamp under
        // its own key ("help" or "notice").
        NoticeConfig.setServiceClass(CustomHelpBoardActivity.class);
        BoardCache.restoreTimestamp("help");
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void openNoticeBoard() {
        NoticeConfig.setServiceClass(CustomNoticeBoardActivity.class);
        BoardCache.restoreTimestamp("notice");
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for this request reloads the root page, not the displayed one, with
        // AppUtils.appendTimestamp applied to the root suffix.
        if (requestCode == REQUEST_CODE) {
            int currentActivePageIndex = 0;
            HybridWebView wv = (HybridWebView) pageAnimator.getChildAt(currentActivePageIndex).findViewById(
                    R.id.setting_page_webview);
            String url = AppUtils.getWebResUrl() + "html" + AppUtils.appendTimestamp(this.urlSuffix);
            wv.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        int currentActivePageIndex = pageAnimator.getDisplayedChild();
        // if page stack is not empty, return to before page
        if (currentActivePageIndex > 0) {
            int prevActivePageIndex = currentActivePageIndex - 1;
            View prevPage = pageAnimator.getChildAt(prevActivePageIndex);
            HybridWebView prevWebView = (HybridWebView) prevPage.findViewById(R.id.setting_page_webview);
            if (prevWebView != null) {
                // The root page is rebuilt from urlSuffix; deeper pages reload their own current
                // URL, both through AppUtils.appendTimestamp.
                String prevUrl = !(prevActivePageIndex == 0) ? prevWebView.getUrl() : (AppUtils.getWebResUrl()
                        + "html" + this.urlSuffix);
                prevWebView.loadUrl(AppUtils.appendTimestamp(prevUrl));
            }
            pageAnimator.setInAnimation(settingActivity, R.anim.left_in);
            pageAnimator.setOutAnimation(settingActivity, R.anim.right_out);

            // Later children are not removed; the next addPage reuses them.
            pageAnimator.setDisplayedChild(prevActivePageIndex);
        } else {// if return to main screen

            // From the first page: return to MainActivity when reached from the dicts manager,
            // otherwise default back handling.
            if (this.fromDictsManager) { // return to MainActivity

                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mainActivityIntent.putExtra("INTENT_FROM_WHICH_ACTIVITY", SettingActivity.class.getSimpleName());

                startActivity(mainActivityIntent);

                finish();
            } else {

                super.onBackPressed();

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("Task ID is : " + getTaskId());
        // Registers this activity with the application instance.
        GlobalDictApplication.getInstance().addActivity(this);
        settingActivity = this;

        setContentView(R.layout.setting_activity);

        // initialize child views
        pageAnimator = (ViewAnimator) findViewById(R.id.setting_activity_va);

        // initialize variable
        Intent launchIntent = getIntent();
        urlSuffix = launchIntent.getStringExtra(EXTRA_URL_SUFFIX_TAG);
        // Note the two keys: the suffix arrives under EXTRA_URL_SUFFIX_TAG but leaves under
        // EXTRA_URL_SUFFIX.
        CustomTitle customTitle = (CustomTitle) launchIntent.getParcelableExtra(EXTRA_PAGE_TITLE);
        // title 이 없이 호출된 경우 기본 타이틀을 사용
        if (customTitle == null) {
            // Default title is "Setting" with a back button and no right button.
            customTitle = new CustomTitle();
            customTitle.setTitle("Setting");
            customTitle.setLeftButtonType("1");
            customTitle.setRightButtonType("0");
        }

        // The root page is added without animation and becomes child 0.
        addPage(this.urlSuffix, customTitle, false);
    }

    public void onCustomTitleHeaderLeftBtnClick(View v) {
        onBackPressed();
    }

    /**
     * Right header button clicks do nothing here.
     */
    public void onCustomTitleHeaderRightBtnClick(View v) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String flag = intent.getStringExtra("INTENT_FROM_WHICH_ACTIVITY");
        // Only a relaunch tagged with DictsManagerActivity's simple name sets fromDictsManager; it
        // is never cleared here.
        if (flag != null && flag.equals(DictsManagerActivity.class.getSimpleName())) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            this.fromDictsManager = true;
        }

        // reload the first page

        HybridWebView customWebView = (HybridWebView) pageAnimator.getChildAt(0).findViewById(R.id.setting_page_webview);
        // Child 0 is reloaded whichever page is displayed, delayed when TTS is on.
        String url = AppUtils.getWebResUrl() + "html" + this.urlSuffix;
        if(!DictionaryConfig.IS_TTS_ENABLED) customWebView.loadUrl(url);
        else AppUtils.loadUrlDelayed(customWebView, url, this.getActivity());
    }

    @Override
    public void onPause() {
        // Pause and resume call the application's onCleanup and onSetupComplete in turn.
        super.onPause();
        ((GlobalDictApplication) getApplication()).onCleanup();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((GlobalDictApplication) getApplication()).onSetupComplete();
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityTracker.getInstance(this).onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.getInstance(this).onActivityStop(this);
    }
    
	@Override
    public Activity getActivity() {
		return this;
	}

    @Override
    public Object sendMessage(String type, Object value) {
        // Messages get no handling here and the result is always null; getExecutor likewise
        // returns null.
        return null;
    }

    @Override
    public ExecutorService getExecutor() {
        return null;
    }
}
