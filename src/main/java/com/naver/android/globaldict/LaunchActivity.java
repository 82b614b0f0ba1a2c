/*
 * Startup screen that decides whether web resources must be downloaded before MainActivity opens.
 * onCreate launches straight away when the stored installed version matches and the
 * download-complete flag is set; otherwise it asks WebResourceChecker for resource info, which
 * comes back on mainHandler as message 256 and leads to checkDownloadState. checkDownloadState
 * then launches, starts a forced update, or shows the dictionary selector. Dialog choices come
 * back on launchHandler, and download progress arrives as messages 257, 258 and 264. The tag on
 * progressStatus records which step a click on the shared button belongs to, and prepareAndLaunch
 * syncs cookies, opens MainActivity and finishes this activity.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;

import app.config.DictionaryConfig;
import app.dictionary2.AppConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.dictionary2.NclickLogger;
import app.dictionary2.NetworkDialogs;
import app.dictionary2.NetworkUtils;
import app.dictionary2.SafeHandler;
import app.dictionary2.WebResourceChecker;

import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.util.NcikuDictJni;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import tracking.ActivityTracker;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HybridInterface only nominally: getActivity returns this activity, while getExecutor
 * and sendMessage return null.
 */
@SuppressLint("Registered")
public class LaunchActivity extends AppCompatActivity implements HybridInterface {
    // tags of progressStatus
    public static final int DOWNLOAD_MSG = 273;
    /**
     * Set once a download has begun, so a further button click matches neither branch of
     * onLaunchingPageDownloadBtnClick and does nothing until message 264 changes the tag.
     */
    public static final int REENTRANT_MSG = 546;
    /**
     * Set by message 264 when the progress area is showing; the next button click then opens
     * MainActivity.
     */
    public static final int DOWNLOAD_COMPLETE_MSG = 819;

    /**
     * The first %s is the current dictionary and the second is System.currentTimeMillis(), so each
     * load gets a distinct URL; at time 1700000000000 the tail reads
     * "...walkthrough?type=downloadpage&ts=1700000000000".
     */
    public static final String WALKTHROUGH_URL_FORMAT = "/dict.html#/%s/walkthrough?type=downloadpage&ts=%s";

    public Context context;

    public ViewAnimator walkthroughAnimator; //하단 레이아웃 설명 전환

    public RelativeLayout downloadProcessor;
    public HybridWebView walkthroughWebView;

    public RelativeLayout downloadSelector;
    public LinearLayout downloadSelectorDicts;

    public RelativeLayout progressArea;
    public TextView progressStatus;

    /**
     * Filled by message 256 and later narrowed (filterLatestResources, or supportedDictTypes cut
     * down to the chosen dictionary) before it is passed to WebResourceChecker.check.
     */
    public JSONObject config;
    /**
     * Index i here matches index i of dictRadioButtons and the Integer tag of that button, which
     * is how the checked button is mapped back to a dictionary type.
     */
    public JSONArray supportedDictTypes;

    public ProgressBar progressBar;
    public TextView progressPercentage;

    public ArrayList<RadioButton> dictRadioButtons = new ArrayList<RadioButton>();
    /**
     * Total from message 257; it is the divisor for the percentage shown in message 258.
     */
    public int maxProgress;

    /**
     * True between onPause and onResume; while true, error messages finish the activity instead of
     * showing a dialog.
     */
    public boolean paused = false;
    /**
     * Cleared when checkDownloadState starts a download itself, so message 264 then launches
     * directly instead of waiting for a button click.
     */
    public boolean webResUpdatable = true;


    // handles config loading, download progress and download errors
    public SafeHandler mainHandler = new SafeHandler(new Handler.Callback() {
        // Every message is reported as handled by returning true; unknown codes are ignored.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 256: // config loaded
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof JSONObject) {
                        config = (JSONObject) obj;

                        // Only a non-empty config is cached as JSON text under CONFIG_CACHE_TAG.
                        String currJson = config.toString();
                        if (config.length() >0 && currJson.length() >0) {
                            GlobalDictApplication.getInstance().getPreferencesEditor().putString("CONFIG_CACHE_TAG", currJson);
                            GlobalDictApplication.getInstance().getPreferencesEditor().commit();
                        }
                    }
                    // Runs even when obj was not a JSONObject, leaving config as it was (null on a
                    // first start), which checkDownloadState treats as a network error when a
                    // download is needed.
                    checkDownloadState();
                    break;
                case 257: // number of files to download
                    maxProgress = (Integer) msg.obj;

                    progressArea.setVisibility(View.VISIBLE);
                    progressBar.setMax(maxProgress);
                    break;
                case 258: // download progress
                    int progress = (int) msg.obj;

                    progressBar.setProgress(progress);

                    // Example: progress 37 of maxProgress 50 gives 0.74, formatted in the default
                    // locale as something like "74%".
                    NumberFormat percentage = NumberFormat.getPercentInstance();
                    percentage.setMinimumFractionDigits(0);
                    String percent = percentage.format((double)progress / (double)maxProgress);
                    progressPercentage.setText(percent);
                    break;
                case 264: // resources installed
                    NclickLogger.logCcClick("dtd.end");
                    // When the progress area is visible and the download was started from the
                    // selector, the user is asked to press the button; otherwise MainActivity
                    // opens at once.
                    if (progressArea.getVisibility() == View.VISIBLE && webResUpdatable) {
                        // update the stored app version
                        int currAppVersion = AppUtils.getVersionCode(context);
                        // Recording the version makes needsResourceDownload return false on the
                        // next start.
                        if (AppUtils.getInstalledAppVersionCode() != currAppVersion) AppUtils.setInstalledAppVersionCode(currAppVersion);

                        progressStatus.setTag(DOWNLOAD_COMPLETE_MSG);
                        progressStatus.setText(getResources().getString(R.string.launch_activity_download_start));
                    } else {
                        prepareAndLaunch();
                    }
                    break;
                case 259: // network error
                    // launchHandler is handed to the dialog, so its choice arrives there as 512,
                    // 513 or 515.
                    if (! paused) NetworkDialogs.showNetworkErrorDialog(context, launchHandler);
                    else LaunchActivity.this.finish();
                    break;
                case 265: // load walkthrough page
                    String walkthroughUrl = AppUtils.getWebResUrl() + "html" + String.format(LaunchActivity.WALKTHROUGH_URL_FORMAT, AppUtils.getCurrentDict(), System.currentTimeMillis());
                    // With the feature on, the page loads with whatever WebViewClient is already
                    // attached, so this branch does not switch the animator itself.
                    if (AppUtils.isFeatureOn()) {
                        walkthroughWebView.loadUrl(walkthroughUrl);
                    } else {
                        // Once the walkthrough page finishes, the animator moves to child 1 with
                        // the right_in animation.
                        walkthroughWebView.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) {
                                walkthroughAnimator.setDisplayedChild(1);
                                walkthroughAnimator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // switch to compatible mode and reload
                            if (errorCode == ERROR_FILE_NOT_FOUND || errorCode == ERROR_UNKNOWN) {
                                SharedPreferences.Editor edit = GlobalDictApplication.getAppContext().getSharedPreferences(AppUtils.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                                edit.putBoolean("IS_COMPATIBLE_MODE", true);
                                edit.apply();
                                if( !DictionaryConfig.IS_TTS_ENABLED ){
                                    DictionaryConfig.IS_TTS_ENABLED = true;
                                    AppUtils.loadUrlDelayed(walkthroughWebView, walkthroughUrl, getActivity());
                                } else {
                                    DictionaryConfig.IS_TTS_ENABLED = true;
                                }
                            }
                        } });
                        walkthroughWebView.loadUrl(walkthroughUrl);
                    }
                    break;
                // Cases 261 to 263 follow the same pattern as 259: a dialog while visible, finish
                // while paused.
                case 261:
                    if (! paused) NetworkDialogs.showSdcardFullDialog(context, launchHandler);
                    else LaunchActivity.this.finish();
                    break;
                case 262:
                    if (! paused) NetworkDialogs.showSdcardInUseDialog(context, launchHandler);
                    else LaunchActivity.this.finish();
                    break;
                case 263:
                    if (! paused) NetworkDialogs.showMd5FailedDialog(context, launchHandler);
                    else LaunchActivity.this.finish();
                    break;
            }
            return true;
        }
    });


    // handles the results of the dialogs
    public SafeHandler launchHandler = new SafeHandler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 512: // finish
                    LaunchActivity.this.finish();
                    break;
                case 513: // confirm
                    // For this package with an installed version below 140, the stored download
                    // list, the cnen_dbRes_autoComplete record and the cnen dbRes folder are
                    // removed before the check runs, so that data is fetched again.
                    if (AppUtils.getPackageName2().equals("com.naver.android.globaldict") && AppUtils.getInstalledAppVersionCode() < 140) {
                        SharedPreferences.Editor editor = GlobalDictApplication.getInstance().getPreferencesEditor();
                        editor.remove("DOWNLOAD_DICT_LIST_TAG");
                        editor.commit();

                        String wordCatalogFileName = "cnen_dbRes_autoComplete";
                        SharedPreferences.Editor edit = GlobalDictApplication.getAppContext().getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                        edit.remove(wordCatalogFileName);
                        edit.apply();

                        // delete already existing dbRes data
                        String destFile = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "dbRes" + File.separator + "cnen";
                        File destFolder = new File(destFile);
                        if (destFolder.exists()) AppUtils.deleteRecursively(destFolder);
                    }
                    // Progress and result messages from the check return to mainHandler as codes
                    // 257, 258, 264 or the error codes.
                    WebResourceChecker.check(config, mainHandler, true, false);
                    break;
                case 515:
                    prepareAndLaunch();
                    break;
            }
            return true;
        }
    });

    /**
     * Keeps the rows' radio buttons mutually exclusive by hand: the button whose Integer tag
     * equals the clicked view's tag is checked, and every other one is unchecked.
     */
    private class DownloadDictRadioButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Iterator<RadioButton> iterator = dictRadioButtons.iterator();
            while (iterator.hasNext()) {
                RadioButton rb = iterator.next();
                if (rb.getTag().equals(v.getTag())) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
            }
        }
    }

    /**
     * Example: installed version 160 with the complete flag set takes the first branch; version
     * 145 with the flag set takes the stored-version check on cssImgRes and jsHtmlRes; version
     * 130, or a flag that is false, goes to the selector.
     */
    public final void checkDownloadState() {
        SharedPreferences sp = GlobalDictApplication.getAppContext().getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);
        boolean isWebResAllDownloaded = sp.getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false);
        int currAppVersion = AppUtils.getInstalledAppVersionCode();
        boolean isResourceDownloadNeeded = ! isWebResAllDownloaded || currAppVersion < 140;
        boolean isIphoneK = currAppVersion < 150;


        if (!isResourceDownloadNeeded && !isIphoneK) {
            // A network type of 0 is handled like no network further down; without a network or
            // config, message 264 launches with the resources already stored, unless the progress
            // area is already showing.
            if (NetworkUtils.getNetworkType() != 0 && config != null) {
                config = WebResourceChecker.filterLatestResources(config, true);
                Logger.debug("config content is : " + config.toString());

                // A forced update shows the processor, hides the status text and clears
                // webResUpdatable, so that completion launches directly.
                if (config.optBoolean("isLatestWebResShouldBeForceUpdate", false)) {
                    WebResourceChecker.check(config, mainHandler, true, false);
                    downloadProcessor.setVisibility(View.VISIBLE);
                    progressStatus.setVisibility(View.GONE);
                    webResUpdatable = false;
                } else {
                    prepareAndLaunch();
                }
            } else {
                mainHandler.sendEmptyMessage(264);
            }
        } else {
            // Types 1 and 2 continue; type 0 shows the network error dialog; any other value
            // finishes the activity.
            switch( NetworkUtils.getNetworkType() ){
                case 1 :
                case 2 :
                    if (config != null) {
                        // Reached only when resources are complete but the installed version is
                        // below 150; both stored resource versions must meet their minimums,
                        // otherwise a download starts.
                        if( !isResourceDownloadNeeded && isIphoneK ){
                            int cssImgRes = sp.getInt("_webRes_cssImgRes", 0);
                            int jsHtmlRes = sp.getInt("_webRes_jsHtmlRes", 0);
                            if( cssImgRes >= 130 && jsHtmlRes >= 150 ){
                                mainHandler.sendEmptyMessage(264);
                            } else {
                                WebResourceChecker.check(config, mainHandler, true, false);
                                downloadProcessor.setVisibility(View.VISIBLE);
                                progressStatus.setVisibility(View.GONE);
                                webResUpdatable = false;
                            }
                        } else {
                            showDictSelector();
                        }
                    } else {
                        NetworkDialogs.showNetworkErrorDialog(context, launchHandler);
                    }
                    break;
                case 0 :
                    NetworkDialogs.showNetworkErrorDialog(context, launchHandler);
                    break;
                default:
                    finish();
            }
        }
    }

    /**
     * If supportedDictTypes is missing, the JSONException is printed and the field keeps its
     * previous value, so with a null field neither path shows anything.
     */
    public final void showDictSelector() {
        try {
            JSONArray dictTypes = config.getJSONArray("supportedDictTypes");
            supportedDictTypes = dictTypes;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dictType = config.optString("defaultDictType", "");
        // Single-dictionary path: defaultDictType is non-empty and at most one type is listed
        // (length 0 or 1).
        if (dictType.length()>0 && supportedDictTypes != null && supportedDictTypes.length() < 2){
            // only one dictionary: download it directly
            AppUtils.setCurrentDict(dictType);
            downloadProcessor.setVisibility(View.VISIBLE);
            progressStatus.setTag(REENTRANT_MSG);
            progressStatus.setText("");

            List<String> typeContent = new ArrayList<String>();
            typeContent.add(dictType);
            try {
                // config now lists only the default dictionary before it goes to the download
                // check.
                config.put("supportedDictTypes", new JSONArray(typeContent));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            walkthroughWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    walkthroughAnimator.setDisplayedChild(1);
                    walkthroughAnimator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
                }
            });
            NumberFormat nf;
            // Bytes become megabytes with at most two decimals: 157286400 / 1048576 = 150 gives "
            // (150MB)", and 3670016 gives " (3.5MB)"; a size of 0 or less leaves the suffix empty.
            long dbResSize = AppUtils.getDbResUnzipSize(config);
            String tmp = "";
            if (dbResSize > 0) {
                nf = new DecimalFormat("#.##");
                tmp = " (" + nf.format((double) dbResSize / 1048576.0D) + "MB)";
            }
            // Avoids showing a dialog over an activity that is already finishing.
            if (!isFinishing()) {
                NetworkDialogs.showWifiDialog(context, launchHandler, tmp);
            }
        } else {
            if( supportedDictTypes != null && supportedDictTypes.length() >0){
                // one selector item per supported dictionary
                for (int i = 0; i < supportedDictTypes.length(); i++) {
                    try {
                        View newItem = LayoutInflater.from(context).inflate(R.layout.launch_activity_download_selector_item, downloadSelectorDicts, false);
                        TextView title = newItem.findViewById(R.id.download_selector_title);
                        TextView description = newItem.findViewById(R.id.download_selector_description);
                        TextView newBanner = newItem.findViewById(R.id.new_banner_tv);
                        RadioButton radioButton = newItem.findViewById(R.id.download_selector_dicts_RB);
                        dictRadioButtons.add(radioButton);

                        radioButton.setTag(i);
                        radioButton.setOnClickListener(new LaunchActivity.DownloadDictRadioButtonClickListener());

                        // String resources are looked up by name, such as
                        // "<type>_download_selector_title", for each listed type.
                        int titleResId = this.getResources().getIdentifier(supportedDictTypes.getString(i) + "_download_selector_title", "string", this.getPackageName());
                        int descResId = this.getResources().getIdentifier(supportedDictTypes.getString(i) + "_download_selector_description", "string", this.getPackageName());

                        title.setText(getString(titleResId));
                        description.setText(getString(descResId));

                        if (i == 0) newBanner.setVisibility(View.VISIBLE);

                        downloadSelectorDicts.addView(newItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The first row starts checked, so the button normally has a selection.
                if (dictRadioButtons.size() > 0) dictRadioButtons.get(0).setChecked(true);

                // DOWNLOAD_MSG makes the next button click start the download for the checked
                // dictionary.
                progressStatus.setTag(DOWNLOAD_MSG);
                progressArea.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True whenever the stored installed version differs from the running version code, for
     * example right after an update; onCreate combines it with the download-complete flag.
     */
    public final boolean needsResourceDownload() {
        int currAppVersion = AppUtils.getVersionCode(context);
        boolean isAppUpdated = AppUtils.getInstalledAppVersionCode() != currAppVersion;
        return isAppUpdated;
    }

    /**
     * The version is stored first, so later starts skip the download check.
     */
    public final void openMainActivity() {
        int currAppVersion = AppUtils.getVersionCode(context);
        if (AppUtils.getInstalledAppVersionCode() != currAppVersion) AppUtils.setInstalledAppVersionCode(currAppVersion);

        Intent intent = new Intent(context, MainActivity.class);

        Uri data = getIntent().getData();
        if(data != null) {
            String pageType = data.getQueryParameter("launchingPage");
            String sharingUrl = data.getQueryParameter("sharingUrl");
            // Deep-link extras are forwarded only when both launchingPage and sharingUrl are
            // present; keyWord defaults to "", and a CustomTitle is added only when title is
            // given.
            if(pageType != null && sharingUrl != null) {
                intent.putExtra("pageType", pageType);

                String keyWord = data.getQueryParameter("keyWord");
                if(keyWord == null) {
                    keyWord = "";
                }

                intent.putExtra("keyWord", keyWord);

                String titleStr = data.getQueryParameter("title");
                if(titleStr != null) {
                    CustomTitle title = new CustomTitle();
                    title.setTitle(titleStr);

                    String leftButtonType = data.getQueryParameter("leftButtonType");
                    if(leftButtonType != null) {
                        title.setLeftButtonType(leftButtonType);
                    }

                    String rightButtonType = data.getQueryParameter("rightButtonType");
                    if(rightButtonType != null) {
                        title.setRightButtonType(rightButtonType);
                    }

                    intent.putExtra("title", title);
                }

                // Stays 100 when the parameter is absent or not a number, because the
                // NumberFormatException is caught.
                int minSupportVer = 100;

                try {
                    String minSupportVerStr = data.getQueryParameter("minSupportVer");
                    if(minSupportVerStr != null) {
                        minSupportVer = Integer.parseInt(minSupportVerStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                intent.putExtra("minSupportVer", minSupportVer);
                try {
                    // sharingUrl is Base64-decoded with default flags into a String using the
                    // platform charset; invalid Base64 throws IllegalArgumentException, and then
                    // the sharingUrl extra is omitted.
                    intent.putExtra("sharingUrl", new String(Base64.decode(sharingUrl, 0)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

        }

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String studyData = extras.getString("studyData");
            // All incoming extras are copied only when studyData is non-empty.
            if(studyData != null && studyData.length() > 0) {
                intent.putExtras(extras);
            }

            String studyNclickName = extras.getString("studyNclickName");
            if(studyNclickName != null) {
                NclickLogger.logCcClick(studyNclickName);
            }
        }

        // initialize the native dictionary in the background
        new Thread(new Runnable() {
            @Override public void run() {
                // Native initialisation runs off the main thread while MainActivity starts;
                // nothing here waits for it.
                NcikuDictJni.initialNcikuDict();
            }
        }).start();

        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one, and overridePendingTransition(0, 0) removes the transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("INTENT_FROM_WHICH_ACTIVITY", LaunchActivity.this.getClass().getSimpleName());
        startActivity(intent);
        overridePendingTransition(0, 0);
        NclickLogger.logCcClick("exe.cnt");

        // Finishing means Back from MainActivity does not return to this screen.
        LaunchActivity.this.finish();
    }

    public final void prepareAndLaunch() {
        // Cookies are set before MainActivity opens, so its WebViews already have them.
        syncCookies();
        openMainActivity();
    }

    public final void bindViews() {
        walkthroughAnimator = findViewById(R.id.download_processor_walkthrough_va);
        walkthroughWebView = findViewById(R.id.download_processor_walkthrough_webview);

        progressArea = findViewById(R.id.progress_area_rl);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressPercentage = (TextView) findViewById(R.id.progress_percentage_tv);

        downloadSelector = findViewById(R.id.download_selector);
        downloadProcessor = findViewById(R.id.download_processor);

        downloadSelectorDicts = findViewById(R.id.download_selector_dicts_ll);

        progressStatus = findViewById(R.id.progress_status_tv);
    }

    public final void syncCookies() {
        // copy the stored cookie into the WebView cookie store, valid for one year
        CookieSyncManager.createInstance(context);
        // The raw cookie text comes from the NclickLogger preferences and defaults to "", in which
        // case only the attributes are sent.
        SharedPreferences sp = this.getSharedPreferences(NclickLogger.class.getSimpleName(), Context.MODE_PRIVATE);
        String rawCookie = sp.getString("Cookie", "");
        CookieManager cookieManager = CookieManager.getInstance();
        Date todayDate = new Date();
        long oneYear = 86400 * 1000L * 365; // 365 days
        todayDate.setTime(todayDate.getTime() + oneYear);
        // The expiry is a GMT date string one year ahead, and the domain is the configured server
        // host.
        cookieManager.setCookie(AppConfig.getInstance().getServerUrl(), rawCookie + "; path=/; expires=" + todayDate.toGMTString() + "; domain=" + AppConfig.getInstance().getServerHost());
    }

    /**
     * Pins the font scale at 1.0 so that the system font size does not resize this screen; the
     * configuration is updated only when the scale differs.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if( res != null ) {
            Configuration config = res.getConfiguration();
            if( config != null ) {
                if( config.fontScale != 1.0f ) {
                    config.fontScale = 1.0f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default handling finishes the activity, the whole process is ended, together
        // with any work still running in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity);

        context = LaunchActivity.this;
        Logger.debug("Task ID is : " + this.getTaskId());
        bindViews();

        // Dev-mode builds replace the home shortcut with an environment shortcut.
        if( AppConfig.getInstance().isDevMode() ){
            AppUtils.removeHomeShortcut(context);
            AppUtils.addEnvironmentShortcut(context);
        }

        SharedPreferences sp = GlobalDictApplication.getAppContext().getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);
        boolean isWebResAllDownloaded = sp.getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false);
        // The network is skipped only when the version is unchanged and every resource is marked
        // downloaded.
        if( !needsResourceDownload() && isWebResAllDownloaded ){
            this.prepareAndLaunch();
        } else {
            WebResourceChecker.fetchResourceInfo(mainHandler, false);
        }
    }

    /**
     * The progressStatus tag decides what the click does: DOWNLOAD_MSG starts the download for the
     * checked dictionary, DOWNLOAD_COMPLETE_MSG opens MainActivity, and REENTRANT_MSG does
     * nothing.
     */
    public void onLaunchingPageDownloadBtnClick(View v) {
        if (progressStatus.getTag().equals(DOWNLOAD_MSG)) {
            progressStatus.setTag(REENTRANT_MSG);
            ((TextView) v).setText("");

            downloadSelector.setVisibility(View.GONE);
            downloadProcessor.setVisibility(View.VISIBLE);

            // The checked button's index selects the entry in supportedDictTypes, and config is
            // narrowed to that single type; if none is checked, config keeps all types.
            for (int i = 0; i < dictRadioButtons.size(); i++) {
                if (dictRadioButtons.get(i).isChecked()) {
                    try {
                        String dictType = supportedDictTypes.getString(i);

                        AppUtils.setCurrentDict(dictType);
                        NclickLogger.logCcClick("sdl." + dictType);

                        List<String> typeContent = new ArrayList<String>();
                        typeContent.add(dictType);
                        config.put("supportedDictTypes", new JSONArray(typeContent));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

            // Progress arrives on mainHandler; the walkthrough client is set afterwards so the
            // page loaded on message 265 slides into view.
            WebResourceChecker.check(config, mainHandler, true, false);

            walkthroughWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    walkthroughAnimator.setDisplayedChild(1);
                    walkthroughAnimator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
                }
            });
            NclickLogger.logCcClick("sdl.next");
        } else if (progressStatus.getTag().equals(DOWNLOAD_COMPLETE_MSG)) {
            NclickLogger.logCcClick("dtd.start");
            openMainActivity();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Makes error messages finish the activity instead of showing a dialog while it is in the
        // background.
        paused = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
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
    public ExecutorService getExecutor() {
        return null;
    }

    @Override
    public Object sendMessage(String paramString, Object paramObject) {
        return null;
    }
}
