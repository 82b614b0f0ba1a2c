package com.naver.android.globaldict;

import app.dictionary.view.AutoCompleteAdapter;
import api.ApiRequest;
import api.LibraryRequestHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.PullToLoadMoreListView;
import com.naver.android.globaldict.view.WritepadView;
import com.naver.android.globaldict.view.pickerview.WheelView;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import media.MediaController;
import model.HistoryEntry;
import model.WordItem;
import org.json.JSONObject;
import app.dictionary2.TtsPlayer;
import app.dictionary2.AppUtils;
import app.dictionary2.ErrorDialogs;
import app.dictionary2.Logger;
import app.dictionary2.NetworkUtils;
import app.dictionary2.SafeHandler;
import util.SearchState;
import app.dictionary2.WebViewPool;

import http.RequestError;
import http.ResponseCallbacks;

/**
 * Main dictionary screen. It hosts the hybrid web views and relays native TTS and MP3 playback
 * events into their JavaScript callbacks. It also watches text changes in the search field.
 */
public class MainActivity extends SpeechBaseActivity implements HybridInterface, TextWatcher {
    public static final String COURSE_STUDY_NAME = "coursestudy";
    public static final String TAG = "MainActivity";

    public static final String TTS_TEMP_FILE = "tts.temp";

    public static final int NONE = 0;
    public static final int FLAG_TWO_SEVENTY_TWO = 272;
    public static final int MODE_ONE = 1;
    public static final int DEFAULT_TEXT_LIMIT = 34;
    public static final int MSG_PLAY_READY = 258;
    public static final int MSG_PLAY_FINISH = 259;
    public static final int MSG_PLAY_STATE = 260;
    public static final int MSG_PLAY_ERROR = 261;
    public static final int MSG_SHOW_PROGRESS = 273;
    public static final int MSG_SENTENCE_LOADED = 4161;

    public static final String URL_SEARCH = "/dict.html#/%s/search?ts=%s";
    /**
     * Takes five arguments in order: dictionary, three path segments, then the timestamp.
     */
    public static final String URL_TRANSLATE_FMT = "/dict.html#/%s/translate/%s/%s/%s&ts=%s";
    public static final String URL_EXAMPLE = "/dict.html#/%s/example?query=%s&ts=%s"; // 예문 검색 페이지
    public static final String URL_SENTENCE_ANALYZE = "/dict.html#/%s/sentenseanalyze&ts=%s"; // 문장 분석 페이지
    public static final String URL_TRANSLATE = "/dict.html#/%s/translate&ts=%s"; //번역 URL

    public static final String SEARCH_URL_FORMAT = "/dict.html#/%s/entry/search/%s?seq=%s&ts=%s"; //검색 결과 상세 페이지 로딩 URL

    public static final String ENTRY_URL_FORMAT = "/dict.html#/%s/entry/%s&ts=%s"; // 바로 상세페이지 로딩 URL
    public static final String ENTRY_URL_FORMAT_ALT = "/dict.html#/%s/entry/%s&ts=%s"; // 바로 상세페이지 로딩 URL

    /**
     * Unlike the other formats, this path is not under dict.html and carries its values as query
     * parameters.
     */
    public static final String PRONS_URL_FORMAT = "/%s/prons-info?dict_type=%s&entry_name=%s&seq=%s";

    public static final String URL_MENU = "/dict.html#/menu?ts=%s";

    public static final String URL_WALKTHROUGH = "/dict.html#/%s/walkthrough?type=homepage&ts=%s";

    public static final String HOME_BACKGROUND_URL = "/dict.html#/%s/home-background?first=%s&ts=%s";

    public static final String URL_DICTATION_FMT = "/dict.html#/%s/dictation-list&ts=%s"; // 받아쓰기 리스트 페이지
    public static final String URL_QUIZ_FMT = "/dict.html#/%s/quiz-list&ts=%s"; // 퀴즈 리스트 페이지

    /**
     * Takes six arguments, and the timestamp comes last.
     */
    public static final String URL_WORDSUP_STUDY = "/dict.html#/%s/wordsup/study/%s/%s/fromappnoti/%s/%s&ts=%s";

    public static final String URL_WORDSUP_FOLDERLIST_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";

    public static final String TODAY_URL_FORMAT = "/dict.html#/%s/today&ts=%s"; // 투데이 표현 페이지 URL
    public static final String CONVERSATION_LIST_URL_FORMAT = "/dict.html#/%s/conversation-list&ts=%s"; // 회화 표현 페이지

    public static final String SPECIAL_ENGLISH_URL_FORMAT = "/dict.html#/%s/specialEnglish-list&ts=%s";
    /**
     * 43200000 ms is 12 hours (12 × 60 × 60 × 1000).
     */
    public static final long AUTO_MARK_DELAY_MS = 43200000L;
    public static final String ENTRY_PAGE = "entry";

    public static final int PAGE_TYPE_THREE_B = 3;
    public static final int PAGE_TYPE_SEVEN = 7;

    public static final String PAGE_HOME = "home";
    public static final String PAGE_WORDCARD = "wordcard";
    public static final String PAGE_WORDSUP = "wordsup";
    public static final String PAGE_TRANSLATE = "translate";
    public static final String PAGE_TRANSLOG = "translog";
    public static final String PAGE_TODAYEXPR = "todayexpr";

    public String currentUrl;
    public String currentQuery;
    public String currentQuery2;
    public String currentWordKey;

    public boolean isFirstInstall = false;
    public Context appContext;

    public boolean exitPending = false;
    public boolean homeShown = false;
    public JSONObject configJson;
    public boolean isPendingPlay = false;
    public boolean isReady = false;
    public boolean popupShown = false;
    public SerialExecutor entryExecutor = new SerialExecutor();
    public SerialExecutor cardExecutor = new SerialExecutor();

    public SafeHandler pageHandler = new SafeHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what 0 is handled, with arg1 passed as the page event. Returning true consumes
            // every other message without action.
            if (msg.what == 0) {
                handlePageEvent(msg.arg1);
            }
            return true;
        }
    });

    public SafeHandler ttsHandler = new SafeHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // TTS events are sent as JavaScript to whichever web view is in front. With
            // mainContainer visible they go to pluginWebView and are dropped if it is null.
            // Otherwise they go to the view from createHybridWebView, and a failure there only
            // prints the stack trace.
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:

                    if (mainContainer.getVisibility() == View.VISIBLE) {
                        if (pluginWebView != null) {
                            pluginWebView.loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(true);");
                        }
                    } else {
                        try {
                            createHybridWebView().loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(true);");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 546: {

                    String fileName = (String) msg.obj;
                    if (mainContainer.getVisibility() == View.VISIBLE) {
                        if (pluginWebView != null) {
                            // The file name is placed inside a single-quoted JavaScript string
                            // literal as it is, without escaping.
                            pluginWebView.loadUrl("javascript:NaverDictWebPlayTTS.callBackFinish('" + fileName + "');");
                        }
                    } else {
                        try {
                            createHybridWebView().loadUrl("javascript:NaverDictWebPlayTTS.callBackFinish('" + fileName + "');");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 819: {

                    if (mainContainer.getVisibility() == View.VISIBLE) {
                        if (pluginWebView != null) {
                            pluginWebView.loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(false);");
                        }
                    } else {
                        try {
                            createHybridWebView().loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(false);");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                default:

                    break;
            }
            return true;
        }
    });

    public SafeHandler mp3Handler = new SafeHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The MP3 readiness event (96) is dropped when the plugin view is missing. Finish (97)
            // and failure (98) call onAppSpeechFinished instead, so playback ends on the native
            // side.
            switch (msg.what) {
                case 96: {
                    if (mainContainer.getVisibility() == View.VISIBLE) {
                        if (pluginWebView != null) {
                            pluginWebView.loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(true);");
                        }
                    } else {
                        try {
                            createHybridWebView().loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(true);");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 97: {

                    if (mainContainer.getVisibility() == View.VISIBLE) {
                        if (pluginWebView != null) {
                            pluginWebView.loadUrl("javascript:NaverDictWebPlayMP3.callBackFinish();");
                        } else {
                            onAppSpeechFinished();
                        }
                    } else {
                        try {
                            createHybridWebView().loadUrl("javascript:NaverDictWebPlayMP3.callBackFinish();");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 98: {
                    if (mainContainer.getVisibility() == View.VISIBLE) {
                        if (pluginWebView != null) {
                            pluginWebView.loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(false);");
                        } else {
                            onAppSpeechFinished();
                        }
                    } else {
                        try {
                            createHybridWebView().loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(false);");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 99: {
                    // msg.obj must hold a String for this message, or the cast throws.
                    String fileName = (String) msg.obj;

                    handleTtsMessage(fileName);
                }
                break;
                default:

                    break;
            }
            return true;
        }
    });
    public SafeHandler searchHandler = new SafeHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Any what other than 0 is consumed without action.
            if (msg.what != 0)
                return true;

            // Network type 0 shows the no-network dialog, and nothing is sent.
            if (NetworkUtils.getNetworkType() == 0) {
                ErrorDialogs.showNoNetworkDialog(appContext);
            } else {

                // msg.obj must be a Uri here. The request goes to the shared queue returned by
                // LibraryRequestHelper.
                Uri url = (Uri) msg.obj;
                ApiRequest request = new ApiRequest(url.toString(), new ResponseCallbacks.SuccessListener<String>() {

                    @Override
                    public void onSuccess(String response) {
                        // A successful response counts as a server error only if it contains error
                        // code 025 in this exact CDATA form. Transport errors are ignored without
                        // any dialog.
                        if (response.contains("<error_code><![CDATA[025]]></error_code>"))
                            ErrorDialogs.showServerErrorDialog(appContext);
                    }
                }, new ResponseCallbacks.ErrorListener() {

                    @Override
                    public void onError(RequestError error) {

                    }

                });

                LibraryRequestHelper.getQueue(appContext).add(request);
            }
            return true;
        }

    });

    public SafeHandler defaultHandler = new SafeHandler();

    public HybridWebView mainWebView;
    public HybridWebView pluginWebView;
    public HybridWebView menuWebView;
    public HybridWebView autoCompleteWebView;

    public FrameLayout autoCompleteResultArea;
    public ViewAnimator contentSwitcher;
    public ViewAnimator animatorSwitch;

    public TextView hintText;
    public TextView entryCountText;

    public TextView emptyLabel;
    public TextView errorLabel;
    public TextView onlineRetryText;
    public TextView statusView;
    public ProgressBar loadingBar;

    public PullToLoadMoreListView entryListView;
    public PullToLoadMoreListView wordListView;
    public PullToLoadMoreListView cardListView;

    public CustomAutoCompleteTextView searchInput;

    public ImageView iconRight;
    public ImageView backButton;
    public TextView clearButton;
    public ImageView writepadToggleButton;
    public View delKeypadSeparator;
    public TextView labelView;

    public WheelView hourWheel;
    public WheelView minuteWheel;

    public RelativeLayout headerLayout;
    public RelativeLayout noNetworkLayout;
    public RelativeLayout autoCompleteHeader;
    public RelativeLayout clearButtonLayout;
    public RelativeLayout mainContainer;
    public RelativeLayout bottomLayout;
    public WritepadView writepadView;
    public LinearLayout emptyStateLayout;

    public MediaController mediaController;

    /**
     * Held weakly, so this activity does not keep these views reachable once nothing else refers
     * to them.
     */
    public WeakReference<TextView> noticeTextRef;
    public WeakReference<TextView> noticeTitleRef;
    public WebViewPool memoryTrimmer;
    public WeakReference<ImageView> bannerImageRef;

    public ArrayList<WordItem> filterItems;
    public ArrayList<WordItem> cardItems;
    public TextView footerText;
    public TextView counterView;

    public int pendingCount;
    public int cardLoadOffset;
    public int listScrollPos;
    public int entryPageCount;

    public long lastRefreshTime;

    public PopupWindow menuPopup;
    public PopupWindow dictPopup;

    public TtsPlayer ttsPlayer;
    public SearchState searchState;
    public int loadCount = 0;
    public int pageIndex = 0;

    public AutoCompleteAdapter markAdapter;
    public AutoCompleteAdapter runnerRequest;

    public AutoCompleteAdapter cardAdapter;
    public InputMethodManager inputMethodManager;
    public ArrayList<HistoryEntry> navHistory = new ArrayList<>();
    public int markerDelay = 0;

    public Runnable autoMarkerRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug("mAutoMarkerRunnable is disapach!!!");
            loadRequest(markAdapter, 0);
        }
    };

    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            loadRequest(runnerRequest, 0);
        }
    };

    public Runnable markerRunnable = new Runnable() {

        @Override
        public void run() {
            // This run is skipped while markAdapter is null, and it passes markerDelay instead of
            // 0.
            if (markAdapter != null) {
                loadRequest(markAdapter, markerDelay);
            }
        }
    };

    public View.OnTouchListener searchTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    resetSearchPadding();
                    // resetSearchPadding runs on every ACTION_UP, even when the autocomplete page
                    // is not loaded. Returning false still lets the view process the touch
                    // normally.
                    if (mainContainer.getVisibility() == View.VISIBLE)
                        return false;

                    // The ts value is the current time in milliseconds, so each tap builds a URL
                    // that differs from the previous one.
                    loadAutoCompletePage(String.format(URL_SEARCH, AppUtils.getCurrentDict(), System.currentTimeMillis()));
            }
            return false;
        }
    };

    // 터치한 위치로 커서 이동
    public View.OnTouchListener inputTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // The float coordinate is truncated toward zero before the comparison with the
            // padding.
            int tmp = (int) event.getX();
            int average = searchInput.getPaddingLeft();
            // Touches inside the left padding leave the cursor where it is. Returning true in
            // every case consumes the touch, so the field's own touch handling never runs.
            if (tmp > average) {
                int index;
                // Only the first text line is measured, and x is taken relative to the text start.
                // A touch at x=120 with 40px left padding asks for the character offset at 80px.
                index = searchInput.getLayout().getOffsetForHorizontal(0, tmp - average);
                searchInput.setSelection(index);
            }

            return true;
        }
    };

}
