package com.naver.android.globaldict;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.MenuDragRelativeLayout;
import com.naver.android.globaldict.view.WritepadView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.DictionaryConfig;
import data.HistoryEntry;
import data.WordItem;
import media.PlaybackController;
import network.CustomHttpStack;
import app.dictionary2.AppConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.BannerTask;
import app.dictionary2.DialogHelper;
import app.dictionary2.Logger;
import app.dictionary2.NclickLogger;
import app.dictionary2.NetworkUtils;
import util.WebResourceUpdater;
import app.dictionary2.WebViewPool;
import swipe.HistorySwipeLayout;

/**
 * 앱 메인화면
 * 
 */
public class MainActivity extends SpeechBaseActivity  implements HybridInterface, TextWatcher {

    public static final int MSG_TODAY_LOADED = 0x1051;
    public static final int MSG_CARD_LIST_LOADED = 0x0101;
    public static final int MSG_UPDATE_PROGRESS = 0x0333;
    public static final int MSG_HIDE_PROGRESS = 0x0222;

    /**
     * These values are used as ViewAnimator child indices in showWebPage.
     */
    public static final int PAGE_TYPE_ZERO = 0;
    public static final int PAGE_TYPE_ONE = 1;
    public static final int PAGE_TYPE_TWO = 2;
    public static final int PAGE_TYPE_THREE = 3;
    public static final int PAGE_TYPE_FOUR = 4;
    public static final int PAGE_TYPE_THREE_B = 3;
    public static final int PAGE_TYPE_FOUR_B = 4;
    public static final int PAGE_TYPE_SEVEN = 7;

    public static final int KEYCODE_LIKE_97 = 97;
    public static final int KEYCODE_LIKE_99 = 99;
    public static final String HOME_BACKGROUND_URL = "/dict.html#/%s/home-background?first=%s&ts=%s";
    /**
     * Filled with the dictionary code and a timestamp.
     */
    public static final String URL_WORDSUP_FOLDERLIST_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";	// 폴더리스트
    public static final String ENTRY_PAGE = "entry";
    public static final String PAGE_SENTENCE_PARSER = "sentenceparser";
    public static final String CUSTOM_TITLE_PAGE = "customtitle";
    public static final String PAGE_TODAYEXPR = "todayexpr";
    public static final int FLAG_TWO_SEVENTY_TWO = 0x0110;
    public static final int PAGE_MODE_DEFAULT = 0;

    public static final int FLAG_LOADED_SYNC_FOLDER = 0x0001;
    public static final int FLAG_HAS_CARD_LOAD = 0x0002;

    public static final int MODE_MULTI = 2;

    public CustomAutoCompleteTextView searchInput;	// 공용검색창
    public ImageView writepadToggleButton;		// 손글씨 열고 닫기 버튼
    public int homeMode = PAGE_MODE_DEFAULT;

    public TextView headerTitleIcon;
    public TextView hintTv;	// 검색바 HINT TEXT
    public RelativeLayout bottomLayout;	// 홈 헤더 검색 영역
    public RelativeLayout clearButtonLayout;	// 검색바가 변할때 애니메이션 담당하는 레이아웃
    public RelativeLayout autoCompleteHeader;	// 자동완성 헤더
    public FrameLayout autoCompleteResultArea;	// 자동완성 결과 표현해주는 레이아웃
    public ImageView deleteButton;	// 검색어 삭제 버튼
    public ImageView menuButton;	// 메뉴 버튼
    public View delKeypadSeparator;	// 삭제/키패드 버튼 구분선

    public FrameLayout bottomPanel;	// 가이드페이지 담당 레이아웃
    public HybridWebView mainWebView;	// 백그라운드 웹뷰
    public RelativeLayout contentLayout;
    public RelativeLayout entryRootLayout;
    public HybridWebView homeWebView;	// 가이드 페이지 웹뷰

    public MenuDragRelativeLayout menuDragLayout;
    public RelativeLayout homeLayout;	// 사이드메뉴 레이아웃
    public HybridWebView menuWebView;	// 사이드메뉴 안에 들어갈 웹뷰
    public WritepadView writepadView;
    public String currentQuery2;
    public TextView clearButton;	// 단어장 헤더 지우기 버튼
    public PopupWindow menuPopup;

    public WebViewPool memoryTrimmer;
    public InputMethodManager inputMethodManager;
    public FrameLayout commonHeaders;
    public PlaybackController connectivityReceiver;
    public Context appContext;

    public boolean isFirstInstall = false;
    public ArrayList<WordItem> filterItems;
    public ArrayList<WordItem> cardItems;

    public ViewAnimator animatorSwitch;

    public HybridWebView autoCompleteWebView;	// 자동완성 페이지 목록에 있는 웹페이지

    /**
     * Set in onCreate to the display width in pixels.
     */
    public int entryPageCount = 0;

    public ArrayList<HistoryEntry> navHistory = new ArrayList<HistoryEntry>();
    public boolean exitPending = false;  // 두번 눌러 앱 종료
    public HistorySwipeLayout audioPlayer;

    public boolean autoSpeakEnabled = false;


    public boolean isFirstInstall() {
        return isFirstInstall;
    }

    /**
     * Mode-1 navigation inside animatorSwitch. Child PAGE_TYPE_ZERO holds home content and child
     * PAGE_TYPE_ONE holds the web view. When isGoingToSearch is true, home is shown and every
     * history is cleared. Otherwise the URL loads into child PAGE_TYPE_ONE and is recorded in
     * navHistory.
     */
    public final void showWebPage(String url, String type, String query, boolean isGoingToSearch, CustomTitle title) {
        if (isGoingToSearch) {
            View view = animatorSwitch.getChildAt(PAGE_TYPE_ZERO);

            animatorSwitch.setDisplayedChild(PAGE_TYPE_ZERO);

            bindHomeContent(view,url);

            try {
                createHybridWebView().clearHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // navHistory and both web view histories are cleared together, so back cannot return
            // past home.
            navHistory.clear();
            ((HybridWebView)animatorSwitch.getChildAt(PAGE_TYPE_ONE)).clearHistory();

        } else {
            HybridWebView mainWebView = (HybridWebView) animatorSwitch.getChildAt(PAGE_TYPE_ONE);
            animatorSwitch.setDisplayedChild(PAGE_TYPE_ONE);
            // The url is appended right after "html", so callers pass paths starting with "/",
            // e.g. "/dict.html#/enth/today&ts=...".
            mainWebView.loadUrl(AppUtils.getWebResUrl() + "html" + url);
            mainWebView.setPageType(type);
            mainWebView.setKeyword(query);
            mainWebView.requestFocus();

            addNavHistory(url, type, query, title, isGoingToSearch);

        }
        Logger.debug(AppUtils.getWebResUrl() + "html" + url);

        // Navigating collapses the autocomplete layer if it is open and returns the search box to
        // a single line.
        if (clearButtonLayout.getVisibility() == View.VISIBLE) {
            searchInput.setSingleLine(true);
            clearButtonLayout.setVisibility(View.GONE);
            clearButtonLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.autocomplete_bottom_out));
        }
        showHeader(type);
        // The search box text follows the query only while the autocomplete header is visible.
        if (commonHeaders.findViewById(R.id.main_activity_autocomplete_header).getVisibility() == View.VISIBLE) {
            searchInput.setText(query);
        }

    }

    /**
     * Navigation outside mode 1. Each call pushes a new page onto audioPlayer: inflated home
     * content when isGoingToSearch is true, otherwise a web view.
     */
    public final void showHomeOrWebPage(String url, String type, String query, boolean isGoingToSearch, CustomTitle title) {
        HybridWebView mainWebView;
        if (isGoingToSearch) {
            View view = View.inflate(appContext, R.layout.main_activity_home_content, null);
            bindHomeContent(view,url);
            audioPlayer.pushPage(view, isGoingToSearch);

        } else {
            try {
                // A pooled web view is used when available. If that throws, a new view is created
                // and loaded, in compatible mode when IS_TTS_ENABLED is set.
                mainWebView = memoryTrimmer.obtainWebView();
                mainWebView.loadUrl(AppUtils.getWebResUrl() + "html" + url);
            } catch (Exception e) {
                e.printStackTrace();
                mainWebView = new HybridWebView(appContext);
                if (!DictionaryConfig.IS_TTS_ENABLED)
                    mainWebView.loadUrl(AppUtils.getWebResUrl() + "html" + url);
                else
                    AppUtils.loadInCompatibleMode(mainWebView, AppUtils.getWebResUrl() + "html"+ url, getActivity());
            }
            // Pooled and new views both fill the parent before being pushed.
            mainWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainWebView.setPageType(type);
            mainWebView.setKeyword(query);

            // A null title leaves the web view's custom title unchanged.
            if (title != null)
                mainWebView.setCustomTitle(title);
            audioPlayer.pushPage(mainWebView, isGoingToSearch);
            mainWebView.requestFocus();

        }
        Logger.debug(AppUtils.getWebResUrl() + "html" + url);

        if (clearButtonLayout.getVisibility() == View.VISIBLE) {
            searchInput.setSingleLine(true);
            clearButtonLayout.setVisibility(View.GONE);
            clearButtonLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.autocomplete_bottom_out));
        }
        showHeader(type);
        if (commonHeaders.findViewById(R.id.main_activity_autocomplete_header).getVisibility() == View.VISIBLE) {
            searchInput.setText(query);
        }

        audioPlayer.requestFocus();
    }

    /**
     * homeMode 1 switches pages inside the ViewAnimator. Any other mode pushes pages. No custom
     * title is passed.
     */
    public void navigateTo(String url, String type, String query, boolean isGoingToSearch) {
        // 모드 1 에서는 ViewAnimator 안에서 페이지를 전환
        if (homeMode == 1) {
            showWebPage(url, type, query, isGoingToSearch, null);
        } else {
            showHomeOrWebPage(url, type, query, isGoingToSearch, null);
        }
    }

    public void openPageWithTitle(String url, String type, String query, boolean isGoingToSearch, CustomTitle title) {
        if (homeMode == 1) {
            showWebPage(url, type, query, isGoingToSearch, title);
        } else {
            showHomeOrWebPage(url, type, query, isGoingToSearch, title);
        }
    }

    public final void bindViews() {
        headerTitleIcon = (TextView) findViewById(R.id.home_header_title_icon_iv);
        writepadView = (WritepadView) findViewById(R.id.main_activity_writepad);
        clearButton = (TextView) findViewById(R.id.wordcard_header_clear_btn);
        bottomPanel = (FrameLayout) findViewById(R.id.main_activity_walkthrough_fl);
        homeWebView = (HybridWebView) findViewById(R.id.main_activity_walkthrough_webview);
        // The guide page web view starts loading as soon as it is bound.
        homeWebView.loadUrl(WebViewPool.getDictUrl());
        bottomLayout = (RelativeLayout) findViewById(R.id.home_header_search_area_rl);
        hintTv = (TextView) findViewById(R.id.home_header_search_area_hint);
        commonHeaders = (FrameLayout) findViewById(R.id.main_activity_common_headers);
        autoCompleteHeader = (RelativeLayout) findViewById(R.id.main_activity_autocomplete_header);
        menuButton = (ImageView) findViewById(R.id.autocomplete_header_menu_btn_iv);
        menuDragLayout = (MenuDragRelativeLayout) findViewById(R.id.main_activity_root_rl);
        clearButtonLayout = (RelativeLayout) findViewById(R.id.main_activity_resultarea_RL);
        searchInput = (CustomAutoCompleteTextView) findViewById(R.id.autocomplete_header_inputarea_actv);
        deleteButton = (ImageView) findViewById(R.id.autocomplete_header_del_btn_iv);
        writepadToggleButton = (ImageView) findViewById(R.id.autocomplete_header_writepad_keypad_btn_iv);
        delKeypadSeparator = findViewById(R.id.autocomplete_header_delkeypad_separator_line);
        entryRootLayout = (RelativeLayout) findViewById(R.id.main_activity_entry_root);
        homeLayout = (RelativeLayout) findViewById(R.id.main_activity_sidemenu_rl);
        menuWebView = (HybridWebView) findViewById(R.id.main_activity_sidemenu_webview);
        autoCompleteResultArea = (FrameLayout) findViewById(R.id.main_activity_autocomplete_resultarea_FL);
    }

    /**
     * When autoCompleteWebView is null, only a click is logged. The entry layer, multi-line input
     * and soft keyboard are still shown.
     */
    public void loadAutoCompletePage(String path) {
        if (autoCompleteWebView != null) {
            autoCompleteWebView.loadUrl(AppUtils.getWebResUrl() + "html" + path);
        } else {
            NclickLogger.logLanguageClick("autocomplete");
        }

        if (clearButtonLayout.getVisibility() == View.GONE) {
            clearButtonLayout.setVisibility(View.VISIBLE);
            clearButtonLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.autocomplete_bottom_in));
        }
        showHeader(ENTRY_PAGE);
        searchInput.setSingleLine(false);
        searchInput.requestFocus();
        inputMethodManager.showSoftInput(searchInput, 0);
    }

    public void openSideMenu(String htmlPath) {
        // Does nothing while the menu is already open. The keyboard is hidden before the menu page
        // loads.
        if (menuDragLayout.isMenuOpen() == false) {
            hideInputMethod(false);
            if (audioPlayer != null) {
                audioPlayer.requestFocus();
            }
            menuWebView.loadUrl(AppUtils.getWebResUrl() + "html" + htmlPath);
            menuDragLayout.openMenu();
        }
    }

    public void openPopupPage(String url) {
        // The target URL reaches PopupActivity as the "POPUP_URL" extra.
        Intent intent = new Intent(MainActivity.this, PopupActivity.class);
        intent.putExtra("POPUP_URL", url);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 17 and FLAG_TWO_SEVENTY_TWO share the RESULT_OK path below. Codes 34 and
        // 2182 are handled here whatever the result code, and any other code is ignored.
        if (requestCode != 17 && requestCode != FLAG_TWO_SEVENTY_TWO) {
            if (requestCode == 34) {
                if (resultCode == 1) {
                    // Result code 1 returns to home and closes the menu. The user state is
                    // refreshed for any result code.
                    navigateTo("", "home", "", true);
                    closeMenuIfOpen();
                }
                refreshUserState();
            } else if (requestCode == 2182) {
                // 웹 리소스 버전을 초기화하고 다시 확인
                SharedPreferences.Editor editor = GlobalDictApplication.getAppContext()
                        .getSharedPreferences(WebResourceUpdater.class.getSimpleName(), 0).edit();
                // Both stored resource versions are reset to 0 before checkUpdate. apply() updates
                // the in-memory preferences at once, so the check that follows already reads 0.
                editor.putInt("_webRes_jsHtmlRes", 0);
                editor.putInt("_webRes_cssImgRes", 0);
                editor.apply();
                navigateTo("", "home", "", true);
                WebResourceUpdater.checkUpdate(resourceHandler);
            }
        } else if (resultCode == RESULT_OK) {
            if (data != null) {
                String backPageUrl = data.getStringExtra("LOADING_BACK_PAGE_URL");
                // A null or empty extra falls through to the reload check.
                if (backPageUrl != null && backPageUrl.length() > 0) {
                    try {
                        createHybridWebView().loadUrl(AppUtils.getWebResUrl() + "html" + backPageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A non-empty back-page URL takes priority. Returning here also skips the
                    // FLAG_TWO_SEVENTY_TWO reload below.
                    return;
                }
            }
            if (requestCode == FLAG_TWO_SEVENTY_TWO) {
                try {
                    reloadWebView(createHybridWebView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onAutoCompleteExampleSearchBtnClick(View view) {
        Logger.debug("onAutoCompleteExampleSearchBtnClick");

        int networkType = NetworkUtils.getNetworkType();
        // A network type of 0 shows the network error dialog and sends no request.
        if (networkType == 0) {
            DialogHelper.showNetworkError(appContext);
            return;
        }

        // The request is built off the main thread. Volley delivers onResponse on the main thread,
        // where the dialog and navigation calls below run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestQueue queue = Volley.newRequestQueue(getContext(MainActivity.this), new CustomHttpStack());
                    String exampleUrl = AppConfig.getInstance().getApiBaseUrl()
                            + String.format("/%s/example/search.dict?query=%s&page=1&page_size=10&examType=normal&fieldType=&degreeType=&qr=default&format=json", AppUtils.getCurrentDict(), URLEncoder.encode(getSessionKey(MainActivity.this), "utf-8"));
                    Logger.debug(exampleUrl);
                    queue.add(
                            new JsonObjectRequest(exampleUrl, null,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            JSONArray list = response.optJSONArray("exampleList");
                                            // A missing or empty example list shows an alert with
                                            // the current search text instead of navigating.
                                            if (list == null || list.length() < 1) {
                                                String msg = String.format(getResources().getString(R.string.no_usage_example), getSearchInput(MainActivity.this).getText().toString());
                                                // A dialog is not shown once the activity is
                                                // finishing.
                                                if (!isFinishing())
                                                    DialogHelper.showAlert(getContext(MainActivity.this),
                                                            msg,
                                                            "Wordfinder");
                                                return;
                                            } else {
                                                showWritePad();
                                                // The ts timestamp makes every generated URL
                                                // distinct.
                                                String url = String.format("/dict.html#/%s/example?query=%s&ts=%s", AppUtils.getCurrentDict(), Uri.encode(getSessionKey(MainActivity.this)), System.currentTimeMillis());
                                                navigateTo(url, "entry", getSessionKey(MainActivity.this), false);
                                            }

                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void onAutoCompleteTranslatorSearchBtnClick(View v) {
        Logger.debug("onAutoCompleteTranslatorSearchBtnClick");

        int networkType = NetworkUtils.getNetworkType();
        if (networkType == 0) {
            DialogHelper.showNetworkError(appContext);
            return;
        }
        String currentDict = AppUtils.getCurrentDict();
        // Dictionary codes longer than two characters are split after the second character, e.g.
        // "enth" gives source "en" and target "th". Shorter codes do nothing.
        if (currentDict.length() > 2) {
            String srcLang = currentDict.substring(0, 2);
            String dstLang = currentDict.substring(2);
            showWritePad();
            String queryString = String.format("javascript:NaverDictWeb.searchWordsWithTranslator('%s', '%s', '%s')", srcLang, dstLang,
                    currentQuery2.replace("'", "\\'"));
            mainWebView.loadUrl(queryString);
        }
    }

    /**
     * Back is consumed by the first that applies: guide panel, side menu, entry layer, course
     * study page, web history, and only then the exit sequence.
     */
    @Override
    public void onBackPressed() {
        // 가이드 페이지
        if (bottomPanel.getVisibility() != View.GONE) {
            hideBottomPanel();
        } else if (homeLayout.isShown()) { // 사이드 메뉴
            closeMenuIfOpen();
        } else if (clearButtonLayout.getVisibility() == View.VISIBLE) {
            // Entry Page
            if (AppUtils.getCurrentDict().equals("cnen") && writepadView.getVisibility() == View.VISIBLE) {
                writepadToggleButton.setImageResource(R.drawable.writepad_show_btn);
                disableEditTouch();
            } else {
                try {
                	  HybridWebView entryPageWebView = createHybridWebView();
                    // If the page type cannot be read, the home header is still shown, so the
                    // header is never left in entry mode.
                    if (entryPageWebView.getPageType().equals("home"))
                        showHeader("home");
                } catch (Exception e) {
                    e.printStackTrace();
                    showHeader("home");
                }
                searchInput.setSingleLine(true);
                adjustSearchBoxPadding();
                if(audioPlayer!=null) { audioPlayer.requestFocus(); }
                if(animatorSwitch!=null) { animatorSwitch.requestFocus(); }
                clearButtonLayout.setVisibility(View.GONE);
                clearButtonLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.autocomplete_bottom_out));
            }

        } else {
            try {
                HybridWebView mainWebView = createHybridWebView();
                // The course study page closes itself through its script. Returning here keeps
                // back from also navigating history.
                if (mainWebView.getPageType().equals("coursestudy")) {
                    // 코스 학습 페이지
                    mainWebView.loadUrl("javascript:NaverDictWordsupStudy.doCourseStudyClose();");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Double press to exit. The first press shows a toast, sets exitPending and schedules
            // setWaitingFlag(false) after 3000 ms. A later press while exitPending is still set
            // ends the app.
            if (!tryGoBackInWebView()) {
                if (!exitPending) {
                    Toast.makeText(appContext, R.string.exit_remind, Toast.LENGTH_SHORT).show();
                    exitPending = true;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            setWaitingFlag(MainActivity.this, false);
                        }
                    }, 3000);
                } else {
                    // Exit order: finish the other registered activities, drop session cookies,
                    // finish this one, then kill the process 1000 ms later on a timer thread.
                    GlobalDictApplication.getInstance().finishActivities();
                    CookieManager.getInstance().removeSessionCookie();
                    this.finish();
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 1000);
                }

            }
        }

    }

    public void onContentQuickCardClick(View view) {
    	
    	int networkType = NetworkUtils.getNetworkType();
        if (networkType == 0) {
        	DialogHelper.showNetworkError(appContext);
            return;
        }
    	
        String currentDict = AppUtils.getCurrentDict();
        String uri = null;
        // Quick cards respond only for "e2id" and "enid". For other dictionaries the click does
        // nothing.
        if (currentDict.equals("e2id") || currentDict.equals("enid")) {

            CustomTitle ct = new CustomTitle();
            ct.setLeftButtonType("0");
            ct.setRightButtonType("2");

            // Each URI takes two %s values, the dictionary code and a timestamp. Unknown view ids
            // open the today page.
            switch (view.getId()) {
                case R.id.home_content_quickcard_01:
                    ct.setTitle(getString(R.string.home_dailyenglish_quickcard_conversation));
                    uri = "/dict.html#/%s/conversation-list&ts=%s";
                    break;
                case R.id.home_content_quickcard_02:
                    ct.setTitle(getString(R.string.home_dailyenglish_quickcard_quize));
                    uri = "/dict.html#/%s/quiz-list&ts=%s";
                    break;
                case R.id.home_content_quickcard_03:
                    ct.setTitle(getString(R.string.home_dailyenglish_quickcard_dictation));
                    uri = "/dict.html#/%s/dictation-list&ts=%s";
                    break;
                case R.id.home_content_quickcard_04:
                    ct.setTitle(getString(R.string.home_dailyenglish_quickcard_special));
                    uri = "/dict.html#/%s/specialEnglish-list&ts=%s";
                    break;
                default:
                    ct.setTitle(getString(R.string.main_page_learning_eng_title));
                    uri = "/dict.html#/%s/today&ts=%s";
                    break;
            }

            bindCustomTitle(ct);

            openPageWithTitle(String.format(uri, currentDict, System.currentTimeMillis()), CUSTOM_TITLE_PAGE, "", false, ct);
        }


    }

    public void onCourseStudyHeaderCloseBtnClick(View view) {
        try {
            createHybridWebView().loadUrl("javascript:NaverDictWordsupStudy.doCourseStudyClose();");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NclickLogger.logCcClick("wct.close");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadOperatingMode();
        Logger.debug("Task ID is : " + getTaskId());
        GlobalDictApplication.getInstance().addActivity(MainActivity.this);

        setContentView(R.layout.main_activity);
        // The key reads as true when absent, so only a launch without it stored takes the
        // first-install branch, which then stores false.
        if (!GlobalDictApplication.getInstance().getPreferences().getBoolean("IS_APP_FIRST_INSTALL", true)) {
            isFirstInstall = false;
        } else {
            GlobalDictApplication.getInstance().getPreferencesEditor().putBoolean("IS_APP_FIRST_INSTALL", false);
            GlobalDictApplication.getInstance().getPreferencesEditor().commit();
            isFirstInstall = true;
        }

        appContext = MainActivity.this;

        filterItems = GlobalDictApplication.getInstance().getWordFilters();
        cardItems = GlobalDictApplication.getInstance().getSortOrders();

        // This must be read before any web view is loaded, because the loads below and in
        // showHomeOrWebPage choose compatible mode from this flag.
        DictionaryConfig.IS_TTS_ENABLED = GlobalDictApplication.getAppContext()
                .getSharedPreferences(AppUtils.class.getSimpleName(), 0)
                .getBoolean("IS_COMPATIBLE_MODE", false);

        // entryPageCount holds the display width in pixels, e.g. 1080 on a 1080-pixel-wide screen,
        // not a page count.
        entryPageCount = getResources().getDisplayMetrics().widthPixels;

        BannerTask.current = null;

        // Views are bound only after setContentView, since bindViews looks them up in that layout.
        // The setup calls after it rely on these fields.
        bindViews();
        setupResultLayer();
        WebViewPool.clearPool();
        setupSearchViews();
        refreshDictUi();
        initContent();
        initHeaders();
        if (isFirstInstall) {
            AppUtils.setupFirstInstall(appContext);
        }

        String currentDict = AppUtils.getCurrentDict();
        if (currentDict.equals("enth")) {
            autoSpeakEnabled = true;
        }

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        mainWebView = new HybridWebView(appContext);
        String path = AppUtils.getWebResUrl() + "html"
                + String.format(HOME_BACKGROUND_URL, AppUtils.getDefaultDict(), "true", System.currentTimeMillis());
        if (!DictionaryConfig.IS_TTS_ENABLED)
            mainWebView.loadUrl(path);
        else
            AppUtils.loadInCompatibleMode(mainWebView, path, getActivity());

        if (autoCompleteWebView != null) {
            autoCompleteWebView.loadUrl(WebViewPool.getDictUrl());
            autoCompleteWebView.loadUrl(AppUtils.getWebResUrl() + "html" + String.format("/dict.html#/%s/search?ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()));
        }


        handleLaunchIntent(getIntent());
        // Config message 0 fires after 2000 ms in every mode. Message 1 and the WebViewPool exist
        // only outside mode 1, the only mode in which navigateTo reaches showHomeOrWebPage and its
        // obtainWebView call.
        configHandler.sendDelayed(0, 2000L);

        if (homeMode != 1) {
            memoryTrimmer = new WebViewPool(MainActivity.this);
            configHandler.sendDelayed(1, 5000L);
        }

        showAnnounceDialog();

    }

    public void onCustomTitleHeaderLeftBtnClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            // Tag "0" opens the side menu and tag "1" goes back. Other tags and a null tag do
            // nothing.
            if (tag.equals("0")) {
                openSideMenu(String.format("/dict.html#/menu?ts=%s", System.currentTimeMillis()));
                NclickLogger.logCcClick("gnb.menu");
            } else if (tag.equals("1")) {
                tryGoBackInWebView();
            }

        }

    }

    public void onCustomTitleHeaderRightBtnClick(View v) {
        try {
            if (v.getVisibility() == View.VISIBLE) {

                Object tag = v.getTag();
                if (tag != null) {
                    // The tag is inserted unquoted into the script call, so it must read as a
                    // script literal such as a number.
                    createHybridWebView()
                            .loadUrl("javascript:NaverDict.titleBar.onRightButtonClick(" + tag + ");");
                    createHybridWebView()
                            .requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onDailyEnglishBtnClick(View view) {
        int networkType = NetworkUtils.getNetworkType();
        if (networkType == 0) {
        	DialogHelper.showNetworkError(appContext);
            return;
        }
        String currentDict = AppUtils.getCurrentDict();

        // "e2id" and "enid" open today with a custom title. Other dictionaries open the same path
        // as page type "dailyenglish" without one.
        if (currentDict.equals("e2id") || currentDict.equals("enid")) {
            CustomTitle ct = new CustomTitle();
            ct.setTitle(getString(R.string.main_page_learning_eng_title));
            ct.setRightButtonType("0");
            ct.setLeftButtonType("0");

            bindCustomTitle(ct);
            openPageWithTitle(String.format("/dict.html#/%s/today&ts=%s", currentDict, System.currentTimeMillis()),
                              CUSTOM_TITLE_PAGE, "", false, ct);
        } else {


            navigateTo(String.format("/dict.html#/%s/today&ts=%s", currentDict, System.currentTimeMillis()),
                       "dailyenglish", "", false);

        }
    }
}
