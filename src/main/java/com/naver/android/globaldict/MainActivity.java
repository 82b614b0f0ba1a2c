/*
 * Runs the dictionary's main screen: a search box, native or web result lists, and several hybrid
 * web views that show the entry, home, menu and popup pages. Each text change goes either to the
 * web autocomplete page or to runSearch, an offline search on searchExecutor. When runSearch finds
 * nothing in enid or enth, searchResultHandler starts searchAndPost, an online search on
 * cardExecutor, and both report back as Messages that pick the shown child of contentSwitcher and
 * fill the adapters. navigateTo swaps pages inside a two-child ViewAnimator with navHistory as
 * back stack in operating mode 1, and otherwise pushes them onto a HistorySwipeLayout fed by a
 * WebViewPool. TTS downloads and MP3 pronunciations report through ttsHandler and mp3Handler,
 * which turn each event into a JavaScript call on the web view that createHybridWebView finds in
 * front.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.MenuDragRelativeLayout;
import com.naver.android.globaldict.view.PullToLoadMoreListView;
import com.naver.android.globaldict.view.WritepadView;
import com.naver.android.globaldict.view.pickerview.WheelView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import adapter.PickerBaseAdapter;
import app.compat.resources.ResourceAnchor;
import app.config.DictionaryConfig;
import app.dictionary.DictApi;
import app.dictionary.DictSearchManager;
import app.dictionary.StudyDataStore;
import app.dictionary.view.AutoCompleteAdapter;
import app.dictionary.view.DefaultEntryAdapter;
import app.dictionary.view.EntryAdapter;
import app.dictionary.view.ListEntryAdapter;
import app.dictionary2.ApiClientHolder;
import app.dictionary2.AppConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.BannerTask;
import app.dictionary2.CacheStore;
import app.dictionary2.DialogHelper;
import app.dictionary2.ErrorDialogs;
import app.dictionary2.Logger;
import app.dictionary2.NclickLogger;
import app.dictionary2.NetworkUtils;
import app.dictionary2.PageUrls;
import app.dictionary2.PronunciationApi;
import app.dictionary2.SafeHandler;
import app.dictionary2.TtsPlayer;
import app.dictionary2.WebResourceChecker;
import app.dictionary2.WebViewPool;
import app.dictionary2.WordsUpReminders;
import app.dictionary2.WordsUpTextTask;
import app.notice3.UnifiedNotices;
import app.version.AppInfo;
import app.web.DictWebViewClient;
import listener.SwipeListViewListener;
import mac.MacSource;
import media.MediaController;
import model.HistoryEntry;
import model.WordItem;
import notice.NoticeCallback;
import notice.NoticeManager;
import request.ApiRequest;
import request.LibraryRequestHelper;
import swipe.HistorySwipeLayout;
import swipe.HistoryViewFactory;
import tracking.ActivityTracker;
import jp.quatenex.common.android.notice.model.NoticeResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * main activity
 * 앱 메인화면
 * 主界面，包括搜索框及联想结果列表。
 * MainActivity
 * - Native app (Java) layer에서 웹(HTML) 콘텐츠를 출력하기 위해 Hybrid WebView를 사용한다.
 * Main dictionary screen. It hosts the hybrid web views and relays native TTS and MP3 playback
 * events into their JavaScript callbacks. It also watches text changes in the search field.
 */
public class MainActivity extends SpeechBaseActivity implements HybridInterface, TextWatcher {

    /**
     * Adapter count just before a load-more page is appended in MSG_MORE_RESULTS. markerRunnable
     * passes it to saveItemToHistory, so the first appended row is considered rather than row 0.
     * Example: with 10 rows shown and 10 more arriving, markerDelay is 10.
     */
    public int markerDelay = 0;

    /**
     * This pairs a result array with the query it was fetched for. The loaded-message handlers
     * compare that query against the current one to drop results that no longer match.
     * Holder for a query and its results, posted to the message handler as Message.obj.
     */
    public class SearchResult {
        /**
         * Set once by the worker before posting and read only on the UI thread afterwards.
         */
        public String query;
        public JSONArray results;

        public String getQuery() {
            return query;
        }

        public JSONArray getResults() {
            return results;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public void setResults(JSONArray results) {
            this.results = results;
        }
    }

    /**
     * Page type strings. showHeader maps each one to a header view. pageHandler, onBackPressed and
     * showWebPage compare the page type of the front web view against them.
     */
    public static final String PAGE_SENTENCE_PARSER = "sentenceparser";
    public static final String PAGE_DAILY_ENGLISH = "dailyenglish";
    public static final String CUSTOM_TITLE_PAGE = "customtitle";
    public static final String COURSE_STUDY_NAME = "coursestudy";
    public static final String TTS_TEMP_DIR = "ttsTemp/";
    public static final String TTS_TEMP_FILE = "tts.temp";
    /**
     * Codes handled by ttsHandler. 273 tells the page that the audio resource is ready, 546
     * carries the finished item id, and 819 tells the page that the resource failed.
     */
    public static final int MSG_SHOW_PROGRESS = 273;
    public static final int MSG_HIDE_PROGRESS = 546;
    public static final int MSG_UPDATE_PROGRESS = 819;
    /**
     * Codes handled by mp3Handler. 96 tells the page the MP3 is ready, 97 that it finished and 98
     * that the download failed. 99 carries a URL in obj for playMp3.
     */
    public static final int MSG_MP3_READY = 96;
    public static final int MSG_MP3_FINISH = 97;
    public static final int MP3_DOWN_FAIL = 98;
    public static final int MSG_MP3_PLAY = 99;
    /**
     * MODE_ONE is the homeMode value that initHomeContent checks to choose the single ViewAnimator
     * layout. onSwitcherBtnClick also uses it as the loadCount case 1.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_MULTI = 2;
    public static final int DEFAULT_GRAVITY = 17;
    public static final int FLAG_TWO_SEVENTY_TWO = 272;
    public static final int DEFAULT_TEXT_LIMIT = 34;
    public static final int NONE = 0;
    public static final int STATE_ACTIVE = 1;
    /**
     * Codes that runSearch and searchAndPost post to searchResultHandler: show history, offline
     * hits, start the online search, online hits, nothing found, and online failure.
     */
    public static final int MSG_SHOW_HISTORY = 256;
    public static final int MSG_OFFLINE_RESULTS = 257;
    public static final int MSG_SEARCH_ONLINE = 258;
    public static final int MSG_ONLINE_RESULTS = 259;
    public static final int MSG_NO_RESULTS = 260;
    public static final String TAG = "MainActivity";
    public static final int MSG_ONLINE_ERROR = 261;
    /**
     * Route formats are appended to AppUtils.getWebResUrl() plus "html". Most take the dictionary
     * code first and a millisecond timestamp as the last ts value, so every load builds a new URL
     * string.
     */
    public static final String URL_TRANSLATE_FMT = "/dict.html#/%s/translate/%s/%s/%s&ts=%s";
    /**
     * Load-more outcomes for the online footer: another page appended, no further page, and a
     * failed page.
     */
    public static final int MSG_MORE_RESULTS = 4145;
    public static final String URL_EXAMPLE = "/dict.html#/%s/example?query=%s&ts=%s";
    public static final int MSG_NO_MORE_RESULTS = 4161;
    public static final String URL_SEARCH = "/dict.html#/%s/search?ts=%s";
    public static final int MSG_MORE_ERROR = 4177;
    public static final String URL_MENU = "/dict.html#/menu?ts=%s";
    public static final int PAGE_MODE_DEFAULT = 0;
    public static final String HOME_BACKGROUND_URL = "/dict.html#/%s/home-background?first=%s&ts=%s";
    public static final int TAB_ENTRY = 1;
    public static final String TODAY_URL_FORMAT = "/dict.html#/%s/today&ts=%s";
    public static final int PAGE_TYPE_TWO = 2;
    public static final String CONVERSATION_LIST_URL_FORMAT = "/dict.html#/%s/conversation-list&ts=%s";
    public static final int PAGE_TYPE_ZERO = 0;
    public static final String URL_DICTATION_FMT = "/dict.html#/%s/dictation-list&ts=%s";
    public static final int PAGE_TYPE_ONE = 1;
    public static final String SPECIAL_ENGLISH_URL_FORMAT = "/dict.html#/%s/specialEnglish-list&ts=%s";
    public static final int PAGE_TYPE_TWO_B = 2;
    public static final String URL_QUIZ_FMT = "/dict.html#/%s/quiz-list&ts=%s";
    public static final int PAGE_TYPE_THREE = 3;
    public static final String URL_SENTENCE_ANALYZE = "/dict.html#/%s/sentenseanalyze&ts=%s";
    public static final int PAGE_TYPE_FOUR = 4;
    public static final String TRANSLATE_URL_FORMAT = "/dict.html#/%s/translate&ts=%s";
    public static final int TAB_DAILY = 5;
    /**
     * Takes a dictionary type code, a URI-encoded word and a sequence number, as openSearchEntry
     * and openEntryPage fill it.
     */
    public static final String SEARCH_URL_FORMAT = "/dict.html#/%s/entry/search/%s?seq=%s&ts=%s";
    public static final int PAGE_TYPE_THREE_B = 3;
    public static final String ENTRY_URL_FORMAT = "/dict.html#/%s/entry/%s&ts=%s";
    public static final int TAB_SPECIAL = 3;
    public static final String ENTRY_URL_FORMAT_ALT = "/dict.html#/%s/entry/%s&ts=%s";
    public static final int PAGE_TYPE_FOUR_B = 4;
    /**
     * Takes the app version code, the dictionary type number, the URL-encoded entry name and a
     * sequence number. buildPronsUrl puts the API base URL in front.
     */
    public static final String PRONS_URL_FORMAT = "/%s/prons-info?dict_type=%s&entry_name=%s&seq=%s";
    public static final int TAB_QUIZ = 5;
    public static final String URL_WALKTHROUGH = "/dict.html#/%s/walkthrough?type=homepage&ts=%s";
    public static final int TAB_INDEX_WORDSUP = 6;
    /**
     * Study page reached from a notification. handleLaunchIntent fills it with dictionary,
     * category, step, push data type, push type and ts.
     */
    public static final String URL_WORDSUP_STUDY = "/dict.html#/%s/wordsup/study/%s/%s/fromappnoti/%s/%s&ts=%s";
    public static final int PAGE_TYPE_SEVEN = 7;
    public static final String URL_WORDSUP_FOLDERLIST_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";
    /**
     * Twelve hours: 12 × 60 × 60 × 1000 = 43200000 ms.
     */
    public static final long AUTO_MARK_DELAY_MS = 43200000L;
    public static final String PAGE_HOME = "home";
    public static final String ENTRY_PAGE = "entry";
    public static final String PAGE_WORDCARD = "wordcard";
    public static final String WORDSUP_TYPE = "wordsup";
    public static final String PAGE_TRANSLATE = "translate";
    public static final String PAGE_TRANSLOG = "translog";
    public static final String TODAY_EXPR_TYPE = "todayexpr";
    /**
     * bindHomeContent picks one of these at random for the enid and e2id daily card, so the index
     * ranges from 0 to 3.
     */
    public static final int[] BACKGROUND_IMAGES = {
        com.naver.android.globaldictenth.R.drawable.img_english,
        com.naver.android.globaldictenth.R.drawable.img_english_01,
        com.naver.android.globaldictenth.R.drawable.img_english_02,
        com.naver.android.globaldictenth.R.drawable.img_english_03
    };
    public static final int MENU_ID_SECOND = 97;
    public static final int MENU_ID_THIRD = 98;
    public static final int MENU_ID_SETTINGS = 99;
    public static final int LAYOUT_FLAGS = 272;
    /**
     * Same value as FLAG_TWO_SEVENTY_TWO, which onActivityResult handles together with request
     * code 17.
     */
    public static final int ACTIVITY_REQUEST_CODE = 272;
    public static final int NONE_VALUE = 0;
    public static final int STATE_ACTIVATE = 1;
    public static final int STATE_DEACTIVATE = 2;
    public static final int STATE_FINISHED = 3;
    public static final int MENU_ID_DICTIONARIES = 6;
    public static final int MENU_SELECT_HOMEPAGE = 7;
    /**
     * Distinct single bits, so both flags can be held in one int.
     */
    public static final int FLAG_LOADED_SYNC_FOLDER = 0x0001;
    public static final int FLAG_HAS_CARD_LOAD = 0x0002;
    public static final String URL_TRANSLATE = "/dict.html#/%s/translate&ts=%s"; //번역 URL
    public static final String EXAMPLE_URL_FORMAT = "/dict.html#/%s/example?query=%s&ts=%s";
    public static final String MENU_URL_FORMAT = "/dict.html#/menu?ts=%s";
    public static final String HOME_BACKGROUND_URL_FORMAT = "/dict.html#/%s/home-background?first=%s&ts=%s";
    public static final String URL_HOME_BACKGROUND = "/dict.html#/%s/home-background?first=%s&ts=%s";
    public static final String URL_TODAY = "/dict.html#/%s/today&ts=%s";
    public static final String URL_CONVERSATION_LIST = "/dict.html#/%s/conversation-list&ts=%s";
    public static final String DICTATION_LIST_URL_FORMAT = "/dict.html#/%s/dictation-list&ts=%s";
    public static final String SPECIAL_ENGLISH_LIST_URL_FORMAT = "/dict.html#/%s/specialEnglish-list&ts=%s";
    public static final String URL_SPECIAL_ENGLISH_LIST = "/dict.html#/%s/specialEnglish-list&ts=%s";
    public static final String QUIZ_LIST_URL_FORMAT = "/dict.html#/%s/quiz-list&ts=%s";
    public static final String SENTENCE_ANALYZE_URL_FORMAT = "/dict.html#/%s/sentenseanalyze&ts=%s";
    public static final String URL_ENTRY_SEARCH = "/dict.html#/%s/entry/search/%s?seq=%s&ts=%s";
    public static final String URL_ENTRY = "/dict.html#/%s/entry/%s&ts=%s";
    public static final String URL_ENTRY_LINK = "/dict.html#/%s/entry/%s&ts=%s";
    public static final String URL_PRONS_INFO = "/%s/prons-info?dict_type=%s&entry_name=%s&seq=%s";
    public static final String URL_WORDSUP_FOLDER_LIST = "/dict.html#/%s/wordsup/folderlist&ts=%s";
    public static final String WORDSUP_FOLDER_LIST_URL_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";
    public static final String PAGE_WORDSUP = "wordsup";
    public static final String PAGE_TODAYEXPR = "todayexpr";
    public static final String PAGE_TODAY_EXPR = "todayexpr";
	// 12 hours in milliseconds
	public static final long HALF_DAY_MS = 43200000L;
	// UI references.
    public PopupWindow dictPopup;
    /**
     * Holds either autoCompleteWebView or the inflated native result layer, as setupResultLayer
     * decides.
     */
    public FrameLayout autoCompleteResultArea;	// 자동완성 결과 표현해주는 레이아웃
    public HybridWebView menuWebView;	// 사이드메뉴 안에 들어갈 웹뷰
    public WritepadView writepadView;
    public HybridWebView homeWebView;	// 가이드 페이지 웹뷰
    public HybridWebView entryWebView;
    /**
     * Weak references to views inside the home content. onStart uses them to refresh the banner
     * and words-up text, and they do not keep a replaced home view alive.
     */
    public WeakReference<ImageView> bannerImageRef;
    public HybridWebView autoCompleteWebView;	// 자동완성 페이지 목록에 있는 웹페이지
    public WeakReference<TextView> noticeTitleRef;
    public FrameLayout bottomPanel;	// 가이드페이지 담당 레이아웃
    public WeakReference<TextView> noticeTextRef;
    /**
     * Native result lists are created only by setupResultLayer's inflated layer. entryListView
     * shows offline hits, sentenceListView online hits and historyListView saved words. All three
     * stay null when the web autocomplete is used.
     */
    public PullToLoadMoreListView entryListView;
    /**
     * Created in onCreate only when homeMode is not 1. showHomeOrWebPage takes its web views from
     * it, and startupHandler message 1 sizes it.
     */
    public WebViewPool webViewPool;
    public PullToLoadMoreListView sentenceListView;
    public PullToLoadMoreListView historyListView;
    /**
     * searchResultHandler picks these children: 0 empty history, 1 history list, 2 offline hits, 3
     * online hits, 4 nothing found, 5 online loading or error.
     */
    public ViewAnimator contentSwitcher;
    /**
     * Built by setupListAdapters for the current dictionary. historyAdapter feeds historyListView,
     * entryAdapter feeds entryListView and sentenceAdapter feeds sentenceListView.
     */
    public AutoCompleteAdapter historyAdapter;
    public AutoCompleteAdapter entryAdapter;
    public AutoCompleteAdapter sentenceAdapter;
    /**
     * Typed text with spaces removed and lowercased, set by onTextChanged. It drives native
     * searches and is compared with the query stored in each SearchResult and with row lengths in
     * saveItemToHistory.
     */
    public String currentQuery;
    /**
     * Typed text exactly as entered, used by the example and translator searches.
     */
    public String currentQuery2;
    public String currentWordKey;
    /**
     * Dictionary direction code, set under searchParamsLock by runSearch and searchAndPost.
     * Example: "enth", or "then" when loadCount is 2. SearchTask reads it for load-more.
     */
    public String currentUrl;
    /**
     * Translation type for the same searches: "doubleTrans" when loadCount is 0, otherwise
     * "oneTrans". It is also guarded by searchParamsLock.
     */
    public String lastQuery;
    public String launchUrl;
    public LinearLayout overviewContainer;
    public RelativeLayout headerLayout;
    public RelativeLayout loadMoreFooter;
    public TextView hintTextView;
    public TextView labelTextView;
    public TextView footerTextView;
    public TextView locationTextView;
    public TextView headerTitleText;
    public TextView headerTitleIcon;
    public TextView hintTv;	// 검색바 HINT TEXT
    public TextView hintText;
    public TextView entryCountText;
    public TextView emptyTextView;
    public TextView infoTextView;
    public TextView emptyLabel;
    public TextView errorLabel;
    public TextView onlineRetryText;
    public TextView statusView;
    public TextView footerText;
    public TextView counterView;
    public ProgressBar loadingBar;
    public RelativeLayout clearButtonLayout;	// 검색바가 변할때 애니메이션 담당하는 레이아웃
    public RelativeLayout autoCompleteHeader;	// 자동완성 헤더
    public CustomAutoCompleteTextView searchInput;	// 공용검색창
    public RelativeLayout homeLayout;	// 사이드메뉴 레이아웃
    public long lastClickTime;
    public TextView clearButton;	// 단어장 헤더 지우기 버튼
    public ImageView backButton;
    public ImageView writepadToggleButton;		// 손글씨 열고 닫기 버튼
    public View delKeypadSeparator;	// 삭제/키패드 버튼 구분선
    public ImageView progressImageView;
    /**
     * Sort orders from the application, set in onCreate. The orders array of showCataloguePicker
     * indexes into this list.
     */
    public ArrayList<WordItem> cardItems;
    public ImageView mainImage;
    /**
     * Word filters from the application. The filters array of showCataloguePicker indexes into
     * this list.
     */
    public ArrayList<WordItem> filterItems;
    public ImageView iconRight;
    public WheelView filterWheel;
    public WheelView orderWheel;
    /**
     * Result count passed to the search API. Each fresh search resets it to 9, and each SearchTask
     * raises it by 10, under searchParamsLock.
     */
    public int pendingCount;
    public TextView labelView;
    /**
     * History paging values passed to getRecentEntries. MSG_SHOW_HISTORY resets the pair to 0 and
     * 10, and each LoadHistoryTask adds 10 to both.
     */
    public int pageIndex = 0;
    public InputMethodManager inputMethodManager;
    public int cardLoadOffset;
    public int listScrollPos;
    /**
     * Screen width in pixels, set in onCreate before setupResultLayer. The swipe thresholds and
     * swipe offsets of the result lists are computed from it.
     */
    public int entryPageCount = 0;
    public int currentPageIndex;
    public long lastRefreshTime;
    /**
     * The single player in use. playMp3 and playTts release the previous player before creating a
     * new one, and stopTts stops it.
     */
    public TtsPlayer ttsPlayer;
    /**
     * Search offset: 0 for a fresh search and 10 more per load-more, kept under searchParamsLock.
     */
    public int resultOffset;
    public Context appContext;
    public String configUrl;
	// UI elements. end
	

	// ETC variables
	// Monitor whether connectivity is on or off
    public MediaController connectivityReceiver;
    public String currentWord;
    public RelativeLayout contentLayout;
    public MenuDragRelativeLayout menuDragLayout;
    public RelativeLayout bottomBar;
    public RelativeLayout toolbarLayout;
    public RelativeLayout noNetworkLayout;
    public LinearLayout emptyStateLayout;
    public FrameLayout commonHeaders;
    public FrameLayout webViewContainer;
    /**
     * Web view inside dictPopup, set by showPopupWebView and cleared by dismissWordCardPopup.
     * createHybridWebView returns it while the popup is showing.
     */
    public HybridWebView currentWebView;
    /**
     * Created in onCreate. Handlers and buttons send it JavaScript, including the local-storage
     * sync, the banner click, the share calls and the translator search.
     */
    public HybridWebView mainWebView;	// 백그라운드 웹뷰
    /**
     * Set only outside operating mode 1. Many methods branch on whether it is null to tell the two
     * layouts apart.
     */
    public HistorySwipeLayout historyLayout;
    /**
     * Set only in operating mode 1. Child 0 is the native home content and child 1 is the single
     * web view.
     */
    public ViewAnimator animatorSwitch;
    /**
     * Latest web resource config received by configHandler and narrowed by applyLatestConfig.
     */
    public JSONObject configJson;
    public RelativeLayout dragMenu;
    public PopupWindow menuPopup;
    public PopupWindow popupWindow;
    public WeakReference<TextView> weakTextView;
    /**
     * Set by initHomeContent from AppUtils.getTotalMemoryMb. It sizes both the history layout and
     * the web view pool.
     */
    public long maxMemoryMb;
    /**
     * Set by handleLaunchIntent when study data arrives with the intent. The next
     * refreshDataIfStale then skips its fetch and clears it.
     */
    public boolean isReady = false;
    /**
     * 配置中的运行模式（operatingMode）。
     */
    public int homeMode = 0;
    /**
     * autoCompleteMode from the cached config, default 1. setupResultLayer builds native lists
     * when this or homeMode is 1, except for cnen.
     */
    public int pageSize = 1;
	// search direction mode (see onSwitcherBtnClick)
	// 0: both directions (default)
	// 1: right
	// 2: left
    public int loadCount = 0;
    public int entryLoadCount = 0;
    public int sentenceLoadCount = 0;
    /**
     * Back stack of pages for operating mode 1 only. addNavHistory caps it, and popHistory and
     * tryGoBackInWebView walk it.
     */
    public ArrayList<HistoryEntry> navHistory = new ArrayList<>();
    /**
     * True only on the first onCreate after install, read from the IS_APP_FIRST_INSTALL
     * preference. When true, onCreate adds the home shortcut.
     */
    public boolean isFirstInstall = false;
    public boolean exitPending = false;  // 두번 눌러 앱 종료
    public boolean popupShown = false;
    public boolean keypadShown = false;
	// whether notices and the banner are refreshed when returning to the foreground
    public boolean homeShown = false;
	// enables the delayed task in postAutoTask
    public boolean autoSpeakEnabled = false;
    /**
     * True while a forced web resource check started by applyLatestConfig is in progress.
     * configHandler's message 264 clears it, so applyLatestConfig starts at most one check at a
     * time.
     */
    public boolean isPendingPlay = false;
	// background status flag
	public boolean inBackground = false;
	// last page type passed to handlePronunciationResponse
	public int cardPageCount = 0;
    /**
     * Two serial queues. runSearch goes on searchExecutor and searchAndPost on cardExecutor, so
     * each kind of search runs in the order it was started, while the two kinds can run side by
     * side.
     */
    public SerialExecutor searchExecutor = new SerialExecutor();
    public SerialExecutor cardExecutor = new SerialExecutor();
    /**
     * Guards currentUrl, lastQuery, resultOffset and pendingCount, which both search paths and
     * SearchTask read and write from worker threads.
     */
    private final Object searchParamsLock = new Object();
    /**
     * Held for a whole playTts download, so only one download writes the shared temp file at a
     * time.
     */
    private final Object ttsDownloadLock = new Object();

    // Updates the result panel according to the search result messages
    public SafeHandler searchResultHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Results are applied only while the result layer is on screen, so a message that
            // arrives after the layer closed is dropped. The online hint header is hidden first,
            // and each case shows it again if it needs it.
            if (clearButtonLayout != null
                    && clearButtonLayout.isShown()) {
                if (headerLayout.isShown()) {
                    headerLayout.setVisibility(View.GONE);
                }
                switch (message.what) {
                    case MSG_SHOW_HISTORY: {
                        // History starts again at the most recent saved words with offset 0 and
                        // 10. statusView shows the total count of saved words when there is any.
                        contentSwitcher.setDisplayedChild(1);
                        cardLoadOffset = 0;
                        pageIndex = 10;
                        JSONArray array = StudyDataStore.getInstance()
                                .getRecentEntries(cardLoadOffset,
                                        pageIndex);
                        // An empty history switches to child 0 instead of the list.
                        if (array.length() > 0) {
                            int count = StudyDataStore.getInstance().getAllWordsCount();
                            Logger.debug(count);
                            statusView.setText(Integer.toString(count));
                            if (contentSwitcher.getDisplayedChild() != 1) {
                                contentSwitcher.setDisplayedChild(1);
                            }
                        } else if (contentSwitcher.getDisplayedChild() != 0) {
                            contentSwitcher.setDisplayedChild(0);
                        }
                        historyAdapter.setData(array);
                        historyAdapter.notifyDataSetChanged();
                        historyAdapter.notifyDataSetInvalidated();
                        break;
                    }
                    case MSG_OFFLINE_RESULTS: {
                        // Offline hits replace the list. setFooterState(3) then offers the online
                        // view-more button beneath them.
                        Object obj = message.obj;
                        if (obj instanceof SearchResult) {
                            JSONArray array = ((SearchResult) obj).getResults();
                            entryAdapter.setData(array);
                        }
                        entryAdapter.notifyDataSetInvalidated();
                        if (contentSwitcher.getDisplayedChild() != 2) {
                            contentSwitcher.setDisplayedChild(2);
                        }
                        setFooterState(3, false);
                        break;
                    }
                    case MSG_SEARCH_ONLINE: {
                        // No offline hits: the online spinner and hint are shown, then the online
                        // search starts for the same query.
                        loadingBar.setVisibility(View.VISIBLE);
                        hintTextView.setVisibility(View.VISIBLE);
                        labelTextView.setVisibility(View.VISIBLE);
                        counterView.setVisibility(View.GONE);
                        labelView.setVisibility(View.GONE);
                        onlineRetryText.setVisibility(View.GONE);
                        if (contentSwitcher.getDisplayedChild() != 5) {
                            contentSwitcher.setDisplayedChild(5);
                            if (!headerLayout.isShown()) {
                                headerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // loadMore is false, so the answer arrives as MSG_ONLINE_RESULTS,
                        // MSG_NO_RESULTS or MSG_ONLINE_ERROR.
                        searchAndPost(false,
                                currentQuery);
                        break;
                    }
                    case MSG_ONLINE_RESULTS: {
                        Object obj = message.obj;
                        // Online hits replace sentenceAdapter's rows and schedule refreshRunnable,
                        // which may save row 0 after the postAutoTask delay.
                        if (obj instanceof SearchResult) {
                            JSONArray array = ((SearchResult) obj).getResults();
                            sentenceAdapter.setData(array);
                            postAutoTask(refreshRunnable);
                        }
                        sentenceAdapter.notifyDataSetInvalidated();
                        if (contentSwitcher.getDisplayedChild() != 3) {
                            contentSwitcher.setDisplayedChild(3);
                            if (!headerLayout.isShown()) {
                                headerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    case MSG_NO_RESULTS:
                        // The translator hint is shown only when the typed text contains a space.
                        if (searchInput.getText().toString().contains(" ")) {
                            errorLabel.setVisibility(View.VISIBLE);
                        } else {
                            errorLabel.setVisibility(View.GONE);
                        }
                        if (contentSwitcher.getDisplayedChild() != 4) {
                            contentSwitcher.setDisplayedChild(4);
                            if (!headerLayout.isShown()) {
                                headerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case MSG_ONLINE_ERROR:
                        // Everything is hidden first. Then the retry pair is shown when a network
                        // is present, and the no-connection text when the network type is 0.
                        loadingBar.setVisibility(View.GONE);
                        hintTextView.setVisibility(View.GONE);
                        labelTextView.setVisibility(View.GONE);
                        counterView.setVisibility(View.GONE);
                        onlineRetryText.setVisibility(View.GONE);
                        labelView.setVisibility(View.GONE);
                        if (NetworkUtils.getNetworkType() != 0) {
                            counterView.setVisibility(View.VISIBLE);
                            onlineRetryText.setVisibility(View.VISIBLE);
                        } else {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (contentSwitcher.getDisplayedChild() != 5) {
                            contentSwitcher.setDisplayedChild(5);
                            if (!headerLayout.isShown()) {
                                headerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case MSG_MORE_RESULTS: {
                        Object obj = message.obj;
                        if (obj instanceof SearchResult) {
                            SearchResult result = (SearchResult) obj;
                            // Example: a page fetched for "cat" that arrives after the box changed
                            // to "cats" is not appended.
                            if (result.getQuery().equals(currentQuery)) {
                                markerDelay = entryAdapter.getCount();
                                JSONArray array = result.getResults();
                                for (int i = 0; i < array.length(); i++) {
                                    entryAdapter.addItem((JSONObject) array.opt(i));
                                }
                                entryAdapter.notifyDataSetChanged();
                                setFooterState(3, true);
                                postAutoTask(markerRunnable);
                            }
                        }
                        break;
                    }
                    case MSG_NO_MORE_RESULTS: {
                        Object obj = message.obj;
                        if (obj instanceof SearchResult
                                && ((SearchResult) obj).getQuery().equals(currentQuery)) {
                            setFooterState(7, false);
                        }
                        break;
                    }
                    case MSG_MORE_ERROR: {
                        Object obj = message.obj;
                        if (obj instanceof SearchResult
                                && ((SearchResult) obj).getQuery().equals(currentQuery)) {
                            // The retry text shows when a network is present, and the
                            // no-connection text when there is none.
                            if (NetworkUtils.getNetworkType() != 0) {
                                setFooterState(5, false);
                            } else {
                                setFooterState(6, false);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            return true;
        }
    });

    /**
     * Delayed startup work posted by onCreate: message 0 after 2 s, and message 1 after 5 s
     * outside mode 1. Message 2 comes from configHandler.
     */
    public SafeHandler startupHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    // The side menu page is loaded with a fresh ts. With IS_TTS_ENABLED, which
                    // comes from the compatible-mode preference, loads throughout this class go
                    // through AppUtils.loadUrlDelayed instead of loadUrl.
                    String url = AppUtils.getWebResUrl() + "html"
                            + String.format(URL_MENU, Long.valueOf(System.currentTimeMillis()));
                    if (!DictionaryConfig.IS_TTS_ENABLED) {
                        menuWebView.loadUrl(url);
                    } else {
                        AppUtils.loadUrlDelayed(menuWebView, url, MainActivity.this.getActivity());
                    }
                    // Requests the web resource info, with configHandler as the handler that
                    // receives the answer.
                    WebResourceChecker.requestResourceInfo(configHandler);
                    // A non-empty latest version string is stored under LATEST_VERSION. A failed
                    // request changes nothing.
                    NoticeManager.requestAppInfo(new NoticeCallback<AppInfo>() {
                        @Override
                        public void onResult(boolean success, NoticeResponse<AppInfo> result) {
                            if (success) {
                                String version = result.getResult().getLatestVersion();
                                if (version != null && version.length() > 0) {
                                    GlobalDictApplication.getInstance().getPreferencesEditor().putString("LATEST_VERSION", version);
                                    GlobalDictApplication.getInstance().getPreferencesEditor().commit();
                                }
                            }
                        }
                    });
                    if (AppUtils.getCurrentDict().equals("enth")) {
                        refreshDataIfStale();
                    }
                    break;
                }
                case 1:
                    // Size the web view pool by the available memory
                    WebViewPool.clearPool();
                    // Thresholds in MB: above 1024 gives 6 views, above 512 gives 3, otherwise 2.
                    // Example: 768 MB gives 3. The pool is cleared before it is resized and
                    // prefilled.
                    if (maxMemoryMb > 1024L) {
                        webViewPool.setPoolSize(6);
                    } else if (maxMemoryMb > 512L) {
                        webViewPool.setPoolSize(3);
                    } else {
                        webViewPool.setPoolSize(2);
                    }
                    webViewPool.prefillPool();
                    break;
                case 2:
                    // Asks the background page to sync its local storage for the current
                    // dictionary.
                    mainWebView
                            .loadUrl("javascript:NaverDictApp.syncLocalstorageData('" + AppUtils.getCurrentDict() + "');");
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public SafeHandler configHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 256: {
                    Object obj = message.obj;
                    // A JSONObject in obj replaces configJson. When non-empty it is cached under
                    // CONFIG_CACHE_TAG, where loadOperatingMode and refreshSearchBar read it on
                    // the next start. applyLatestConfig runs even when obj is not a JSONObject,
                    // using whatever configJson already holds.
                    if (obj instanceof JSONObject) {
                        configJson = (JSONObject) obj;
                        String config = configJson.toString();
                        if (configJson.length() > 0 && config.length() > 0) {
                            GlobalDictApplication.getInstance().getPreferencesEditor().putString("CONFIG_CACHE_TAG", config);
                            GlobalDictApplication.getInstance().getPreferencesEditor().commit();
                        }
                    }
                    applyLatestConfig();
                    break;
                }
                case 264:
                    // Clearing isPendingPlay lets applyLatestConfig start another check, and every
                    // web view is then reloaded. The local-storage sync follows 15 s later unless
                    // the LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED preference, default true, is
                    // false.
                    isPendingPlay = false;
                    reloadAllWebViews();
                    AppUtils.isUnzipping = false;
                    if (GlobalDictApplication.getInstance().getPreferences()
                            .getBoolean("LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED", true)) {
                        startupHandler.sendEmptyMessageDelayed(2, 15000L);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Set as historyLayout's handler in initHomeContent, so it only receives messages outside mode
     * 1. It adjusts the headers for the page now in front.
     */
    public SafeHandler pageHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String pageType;
            // If the lookup throws, the type falls back to "home".
            try {
                pageType = MainActivity.this.createHybridWebView().getPageType();
            } catch (Exception e) {
                e.printStackTrace();
                pageType = PAGE_HOME;
            }
            Logger.debug(pageType);
            Logger.debug(message.what);
            switch (message.what) {
                case 1:
                    showHeader(pageType);
                    // On an entry page the search box takes the page's keyword. It is changed only
                    // when it differs, because setText fires onTextChanged and with it a search.
                    if (pageType.equals(ENTRY_PAGE)) {
                        String text = searchInput.getText().toString();
                        String keyWord;
                        try {
                            keyWord = MainActivity.this.createHybridWebView().getKeyWord();
                        } catch (Exception e) {
                            e.printStackTrace();
                            keyWord = "";
                        }
                        if (!text.equals(keyWord)) {
                            searchInput.setText(keyWord);
                        }
                        if (historyLayout != null) {
                            historyLayout.requestFocus();
                        }
                    }
                    // Visibility 0 is View.VISIBLE.
                    if (pageType.equals(PAGE_HOME) && bottomBar.getVisibility() != 0) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    if (pageType.equals(CUSTOM_TITLE_PAGE)) {
                        CustomTitle customTitle;
                        try {
                            customTitle = MainActivity.this.createHybridWebView().getCustomTitle();
                        } catch (Exception e) {
                            e.printStackTrace();
                            customTitle = null;
                        }
                        if (customTitle != null) {
                            MainActivity.this.bindCustomTitle(customTitle);
                        }
                    }
                    // Replacing "ts=" with "ts=1" makes the URL differ from the current one, so
                    // the word list loads again. Example: ts=123 becomes ts=1123.
                    if (pageType.equals(WORDSUP_TYPE) || pageType.equals(PAGE_WORDCARD)) {
                        try {
                            HybridWebView view = MainActivity.this.createHybridWebView();
                            view.loadUrl(view.getUrl().replace("ts=", "ts=1"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // Visibility 8 is View.GONE.
                    if (pageType.equals(PAGE_HOME) && bottomBar.getVisibility() != 8) {
                        bottomBar.setVisibility(View.GONE);
                    }
                    MainActivity.this.refreshTitleBar();
                    // The sentence parser page also hides the soft keyboard.
                    if (pageType.equals(PAGE_SENTENCE_PARSER)) {
                        inputMethodManager
                                .hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

	/*
	 * Handlers
	 */
	// Network connection network listener
    /**
     * Only what 0 is acted on, passing arg1 to pushNetworkStatus. Every message is reported as
     * handled.
     */
    public SafeHandler networkHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {
                pushNetworkStatus(msg.arg1);
                // Online again: send the clicks that were buffered to today's file while offline.
                if (msg.arg1 != 0) NclickLogger.flushCachedClicks();
            }
            return true;
        }
    });

    public SafeHandler ttsHandler = new SafeHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // TTS events are sent as JavaScript to whichever web view is in front. With
            // clearButtonLayout visible they go to autoCompleteWebView and are dropped if it is null.
            // Otherwise they go to the view from createHybridWebView, and a failure there only
            // prints the stack trace.
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:

                    if (clearButtonLayout.getVisibility() == View.VISIBLE) {
                        if (autoCompleteWebView != null) {
                            autoCompleteWebView.loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(true);");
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

                    // obj is the item id string from playTts, placed inside the single quotes of
                    // the JavaScript call.
                    String fileName = (String) msg.obj;
                    if (clearButtonLayout.getVisibility() == View.VISIBLE) {
                        if (autoCompleteWebView != null) {
                            autoCompleteWebView.loadUrl("javascript:NaverDictWebPlayTTS.callBackFinish('" + fileName + "');");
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

                    if (clearButtonLayout.getVisibility() == View.VISIBLE) {
                        if (autoCompleteWebView != null) {
                            autoCompleteWebView.loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(false);");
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
            // The MP3 readiness event is dropped when the plugin view is missing. Finish and
            // failure call onAppSpeechFinished instead, so playback ends on the native side.
            switch (msg.what) {
                case MSG_MP3_READY: {
                    if (clearButtonLayout.getVisibility() == View.VISIBLE) {
                        if (autoCompleteWebView != null) {
                            autoCompleteWebView.loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(true);");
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
                case MSG_MP3_FINISH: {

                    if (clearButtonLayout.getVisibility() == View.VISIBLE) {
                        if (autoCompleteWebView != null) {
                            autoCompleteWebView.loadUrl("javascript:NaverDictWebPlayMP3.callBackFinish();");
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
                case MP3_DOWN_FAIL: {
                    if (clearButtonLayout.getVisibility() == View.VISIBLE) {
                        if (autoCompleteWebView != null) {
                            autoCompleteWebView.loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(false);");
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
                case MSG_MP3_PLAY: {
                    // obj is an MP3 URL from fetchPronunciation. playMp3 ignores any value without
                    // a slash.
                    String fileName = (String) msg.obj;

                    playMp3(fileName);
                }
                break;
                default:

                    break;
            }
            return true;
        }
    });
    /**
     * playTts sets this as the TTS player's error handler. It acts only on what 0, whose obj must
     * be a Uri.
     */
    public SafeHandler searchHandler = new SafeHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 0)
                return true;

            // Offline, only the network error dialog is shown. Online, the Uri is requested, and
            // the API error dialog shows when the reply contains that exact error_code element.
            // Other replies and request errors are ignored.
            if (NetworkUtils.getNetworkType() == 0) {
                ErrorDialogs.showNetworkErrorDialog(appContext);
            } else {

                Uri url = (Uri) msg.obj;
                ApiRequest request = new ApiRequest(url.toString(), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response.contains("<error_code><![CDATA[025]]></error_code>"))
                            ErrorDialogs.showApiErrorDialog(appContext);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                });

                LibraryRequestHelper.getInstance(appContext).add(request);
            }
            return true;
        }

    });

	// default handler
    public SafeHandler defaultHandler = new SafeHandler();

    /**
     * Posted by afterTextChanged through postAutoTask. It saves row 0 of the offline list once
     * typing pauses, if that row matches the query.
     */
    public Runnable autoMarkerRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug("mAutoMarkerRunnable is disapach!!!");
            saveItemToHistory(entryAdapter, 0);
        }
    };

    /**
     * Saves row 0 of the online list the same way. It is posted when online hits arrive.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            saveItemToHistory(sentenceAdapter, 0);
        }
    };

    public Runnable markerRunnable = new Runnable() {

        @Override
        public void run() {
            // This run is skipped while entryAdapter is null, and it passes markerDelay instead of
            // 0.
            if (entryAdapter != null) {
                saveItemToHistory(entryAdapter, markerDelay);
            }
        }
    };

    /**
     * Search box touch handler while the writepad is closed, set by disableEditTouch. On ACTION_UP
     * it restores the search padding and, if the result layer is closed, opens it with a fresh
     * search page. It returns false, so the text field still handles the touch.
     */
    public View.OnTouchListener searchTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    resetSearchPadding();
                    if (clearButtonLayout.getVisibility() == View.VISIBLE)
                        return false;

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

            int tmp = (int) event.getX();
            int average = searchInput.getPaddingLeft();
            if (tmp > average) {
                int index;
                index = searchInput.getLayout().getOffsetForHorizontal(0, tmp - average);
                searchInput.setSelection(index);
            }

            return true;
        }
    };

    /** Runs submitted tasks one at a time on a shared thread pool. */
    public static class SerialExecutor implements Executor {
        /**
         * Each instance builds its own ThreadPoolExecutor. Tasks wait in pendingTasks, and a new
         * one is handed to the pool only after the previous one finished, so at most one task of
         * this executor runs at a time.
         */
        public static final int SERIAL_POOL_SIZE = 1;
        /**
         * Pool bounds come from the CPU count: 4 CPUs give 5 core and 9 maximum threads. Idle
         * extra threads end after 1 s.
         */
        public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        public static final int MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;
        public Runnable currentTask;
        public ThreadFactory threadFactory;
        public BlockingQueue<Runnable> workQueue;
        public Executor threadPool;
        public ArrayDeque<Runnable> pendingTasks;

        public SerialExecutor() {
            // Threads are named "AsyncTask #n", with n counting from 1 for each executor.
            threadFactory = new ThreadFactory() {
                public final AtomicInteger threadCounter = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    return new Thread(runnable, "AsyncTask #" + this.threadCounter.getAndIncrement());
                }
            };
            workQueue = new LinkedBlockingQueue<>(10);
            threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, workQueue, threadFactory);
            pendingTasks = new ArrayDeque<>();
        }

        public static void onTaskFinished(SerialExecutor executor) {
            executor.scheduleNext();
        }

        /**
         * Hands the next queued task to the pool. With an empty queue, currentTask becomes null,
         * so the next execute starts its task at once.
         */
        public final synchronized void scheduleNext() {
            Runnable topRunnable = pendingTasks.poll();
            currentTask = topRunnable;
            if (topRunnable != null) {
                threadPool.execute(topRunnable);
            }
        }

        @Override
        public synchronized void execute(@NonNull final Runnable runnable) {
            // Each task is wrapped so that scheduleNext runs in finally even when the task throws.
            // Without that, one failing task would stall the queue.
            pendingTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        SerialExecutor.onTaskFinished(SerialExecutor.this);
                    }
                }
            });
            if (currentTask == null) {
                scheduleNext();
            }
        }
    }

    /**
     * Wheel adapter whose rows show WordItem names read through their string resource ids.
     * setCatalogues must be called before the wheel asks for rows, since getItemsCount reads the
     * list directly.
     */
    public class CataloguePickerAdapter extends PickerBaseAdapter {
        public ArrayList<WordItem> catalogues;

        public CataloguePickerAdapter(Context context) {
            super(context, R.layout.wordsup_catalogue_picker_view_item, 0);

            setItemTextResource(R.id.picker_view_item);
        }

        @Override
        public int getItemsCount() {
            return catalogues.size();
        }

        @Override
        public CharSequence getItemText(int currentItem) {
            WordItem item = catalogues.get(currentItem);
            return context.getResources().getString(item.getNameResId());
        }

        public ArrayList<WordItem> getCatalogues() {
            return catalogues;
        }

        public void setCatalogues(ArrayList<WordItem> catalogues) {
            this.catalogues = catalogues;
        }
    }

    /**
     * Load-more for the offline list, started by entryListView's load-more listener with
     * currentQuery.
     */
    public class SearchTask extends AsyncTask<String, JSONArray, JSONArray> {
        public SearchTask() {
        }

        @Override
        public JSONArray doInBackground(String... strArr) {
            if (isCancelled()) {
                return null;
            }
            String url;
            String transType;
            int offset;
            int count;
            // Each call advances offset and count by 10 from the values the last fresh search set:
            // 0 and 9 become 10 and 19, then 20 and 29. The values are copied under the lock, so a
            // fresh search resetting them cannot mix into this request.
            synchronized (searchParamsLock) {
                resultOffset += 10;
                pendingCount += 10;
                url = currentUrl;
                transType = lastQuery;
                offset = resultOffset;
                count = pendingCount;
            }
            return DictApi.search(strArr[0], url, transType,
                    offset, count);
        }

        /**
         * AsyncTask calls this only when the task was not cancelled, so the null returned for a
         * cancelled task never reaches the loop. The page is appended and the list's load-more
         * state ends.
         */
        @Override
        public void onPostExecute(JSONArray jSONArray) {
            for (int i = 0; i < jSONArray.length(); i++) {
                entryAdapter.addItem((JSONObject) jSONArray.opt(i));
            }
            entryAdapter.notifyDataSetChanged();
            entryListView.onLoadMoreComplete();
        }

        @Override
        public void onCancelled() {
            // A cancelled load still ends the list's load-more state.
            entryListView.onLoadMoreComplete();
        }
    }

    /**
     * Load-more for the saved-words list. After MSG_SHOW_HISTORY has set 0 and 10, the first call
     * asks for 10 and 20.
     */
    public class LoadHistoryTask extends AsyncTask<String, JSONArray, JSONArray> {

        public LoadHistoryTask() {

        }

        @Override
        public JSONArray doInBackground(String... strings) {
            if (isCancelled()) {
                return null;
            }
            cardLoadOffset += 10;
            pageIndex += 10;
            return StudyDataStore.getInstance().getRecentEntries(cardLoadOffset, pageIndex);
        }

        @Override
        public void onPostExecute(JSONArray jsonArray) {
            int i;
            for (i = 0; i < jsonArray.length(); ++i) {
                historyAdapter.addItem((JSONObject) jsonArray.opt(i));
            }
            historyAdapter.notifyDataSetChanged();
            historyListView.onLoadMoreComplete();
        }

        @Override
        public void onCancelled() {

            historyListView.onLoadMoreComplete();

        }
    }

  /**
   * Wires the search box and header buttons. onCreate calls it after setupResultLayer, which
   * decides whether autoCompleteWebView or the native hint layouts exist.
   */
  public final void setupListeners()
  {
    this.searchInput.addTextChangedListener(this);
    this.searchInput.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event)
      {
        // Enter is handled on key down only. The matching key up falls through and returns false.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
          // With the web autocomplete, the page performs the search itself.
          if (autoCompleteWebView != null)
          {
            autoCompleteWebView.loadUrl("javascript:NaverDictWeb.keyBoardSearchBtnClick();");
          }
          else
          {
            // Native lists: nothing opens while the no-results child 4 is shown. With offline hits
            // on child 2, the first row opens if the adapter has an expanded position, using the
            // same per-dictionary choice as a row click. Otherwise the first online hit opens
            // under the same condition on child 3.
            if (contentSwitcher.getDisplayedChild() != 4)
            {
              JSONObject item = (JSONObject) entryAdapter.getItem(0);
              if ((item != null) && (contentSwitcher.getDisplayedChild() == 2))
              {
                if (entryAdapter.getExpandedPosition() > -1)
                {
                  if (AppUtils.getCurrentDict().equals("e2id"))
                    openSearchEntry(item);
                  else if (item.optString("a", "").length() > 0)
                    openEntry(item);
                  else
                    openEntryPage(item);
                }
              }
              else
              {
                JSONObject runnerItem = (JSONObject) sentenceAdapter.getItem(0);
                if ((runnerItem != null)
                        && (contentSwitcher.getDisplayedChild() == 3)
                        && (sentenceAdapter.getExpandedPosition() > -1))
                  openEntry(runnerItem);
              }
            }
            // The keyboard is hidden only on the native path. refreshViews below then restores the
            // resting search box padding on both paths.
            MainActivity.this.hideInputMethod(false);
          }
          refreshViews();
          return true;
        }
        return false;
      }
    });
    this.searchInput.setOnTouchListener(this.searchTouchListener);
    // Touching the result area puts the input tools away: on ACTION_UP over the web page, or on
    // ACTION_DOWN over either native hint layout. Each listener returns false, so the touch still
    // reaches the view.
    if (this.autoCompleteWebView != null)
    {
      this.autoCompleteWebView.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event)
        {
          if (event.getAction() == 1)
              showWritePad();
          return false;
        }
      });
    }
    else
    {
      this.noNetworkLayout.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event)
        {
          if (event.getAction() == 0)
              showWritePad();
          return false;
        }
      });
      this.emptyStateLayout.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event)
        {
          if (event.getAction() == 0)
              showWritePad();
          return false;
        }
      });
    }
    // Bound to autocomplete_header_del_btn_iv. On ACTION_DOWN it refocuses the box and, unless the
    // writepad is open, shows the keyboard and a fresh search page. It then empties the text, so
    // onTextChanged shows history or clears the web autocomplete.
    this.backButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View view, MotionEvent event)
      {
        if (event.getAction() == 0)
        {
          searchInput.requestFocus();
          if (writepadView.getVisibility() != View.VISIBLE)
          {
            showKeyboard();
            resetSearchPadding();
            String newUrl = String.format("/dict.html#/%s/search?ts=%s", new Object[] { AppUtils.getCurrentDict(), Long.valueOf(System.currentTimeMillis()) });
            loadAutoCompletePage(newUrl);
          }
          searchInput.setText("");
          NclickLogger.logCcClick("sch.del");
          return true;
        }
        return false;
      }
    });
    // Acts on ACTION_UP and always consumes the touch. With IS_SOUND_ENABLED it only shows the
    // low-resolution message. Otherwise an open writepad is closed and the keyboard shown, or a
    // closed writepad opens with a fresh search page and the keyboard hidden, and the icon is
    // swapped in each case.
    this.writepadToggleButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View view, MotionEvent event)
      {
        if (event.getAction() == 1)
        {
          if (DictionaryConfig.IS_SOUND_ENABLED)
          {
            DialogHelper.showMessage(appContext, R.string.resolution_low);
          }
          else if (writepadView.getVisibility() == View.VISIBLE)
          {
            disableEditTouch();
            inputMethodManager.showSoftInput(searchInput, 0);
            searchInput.setFocusable(true);
            searchInput.requestFocus();
            ((ImageView)view).setImageResource(R.drawable.writepad_show_btn);
          }
          else
          {
            String newUrl = String.format("/dict.html#/%s/search?ts=%s", new Object[] { AppUtils.getCurrentDict(), Long.valueOf(System.currentTimeMillis()) });
            loadAutoCompletePage(newUrl);
            searchInput.setFocusable(true);
            searchInput.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            ((ImageView)view).setImageResource(R.drawable.writepad_keypad_show_btn);

            restoreEditTouch();
            NclickLogger.logCcClick("sch.wri");
          }
        }
        return true;
      }
    });
  }

  /**
   * With IS_TTS_ENABLED the page is loaded again from getOriginalUrl through
   * AppUtils.loadUrlDelayed instead of reload. A null view is ignored.
   */
  public final void reloadWebView(WebView webView)
  {
    if (webView != null) {
      if (!DictionaryConfig.IS_TTS_ENABLED)
        webView.reload();
      else
          AppUtils.loadUrlDelayed(webView, webView.getOriginalUrl(), getActivity());
    }
  }

  public final void showEnidPage()
  {
    // The footer is inflated and added only once. Both checks keep a second footer off the list.
    // With the web autocomplete page there is no result list to take it.
    if ((this.loadMoreFooter == null) && (this.entryListView != null) && (this.entryListView.getFooterViewsCount() < 1))
    {
      this.loadMoreFooter = ((RelativeLayout)getLayoutInflater().inflate(R.layout.autocomplete_footer_loadmore_online, this.entryListView, false));
      TextView footerButton = (TextView)this.loadMoreFooter.findViewById(R.id.loadmore_online_viewmore_btn);
      // The view-more button and the retry text both show the spinner and fetch the next online
      // page for currentQuery. searchAndPost answers with MSG_MORE_RESULTS, MSG_NO_MORE_RESULTS or
      // MSG_MORE_ERROR.
      footerButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          setFooterState(4, false);
          searchAndPost(true, currentQuery);
        }
      });
      footerButton = (TextView)this.loadMoreFooter.findViewById(R.id.loadmore_online_network_unstable_retry_tv);
      footerButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          setFooterState(4, false);
          searchAndPost(true, currentQuery);
        }
      });
      this.entryListView.addFooterView(this.loadMoreFooter);
    }
  }

  /**
   * setupListAdapters calls this for e2id. loadMoreFooter becomes null, so setFooterState does
   * nothing and a later showEnidPage can add a new footer.
   */
  public final void showE2idPage()
  {
    if ((this.loadMoreFooter != null) && (this.entryListView.getFooterViewsCount() > 0))
    {
      this.entryListView.removeFooterView(this.loadMoreFooter);
      this.loadMoreFooter = null;
    }
  }

  /**
   * Shows the online footer's view for a state: 3 the view-more button, 4 the spinner, 5 the
   * retry text of an unstable network, 6 the offline text, 7 none (no more results). The flag
   * marks a state reached after a page was appended; the footer looks the same. Without a footer
   * (e2id) nothing changes.
   */
  public final void setFooterState(int state, boolean appended)
  {
    if (this.loadMoreFooter == null)
      return;
    this.loadMoreFooter.findViewById(R.id.loadmore_online_viewmore_btn).setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    this.loadMoreFooter.findViewById(R.id.loadmore_online_loading_pb).setVisibility(state == 4 ? View.VISIBLE : View.GONE);
    this.loadMoreFooter.findViewById(R.id.loadmore_online_network_unstable_retry_tv).setVisibility(state == 5 ? View.VISIBLE : View.GONE);
    this.loadMoreFooter.findViewById(R.id.loadmore_online_network_no_connection_tv).setVisibility(state == 6 ? View.VISIBLE : View.GONE);
  }

  /**
   * The HybridInterface view is the page in front, or null when createHybridWebView throws because
   * the home content is shown.
   */
  @Override
  public HybridWebView getWebView()
  {
    try
    {
      return createHybridWebView();
    }
    catch (Exception e)
    {
    }
    return null;
  }

  /**
   * Appends a page to the mode-1 back stack unless skipHistory is true. The oldest entry is
   * dropped only when the list already holds more than 20, so it stays at 21: at 21 one entry is
   * removed and the new one brings it back to 21.
   */
  public final void addNavHistory(String url, String pageName, String query, CustomTitle customTitle, boolean skipHistory)
  {
    if (!skipHistory)
    {
      HistoryEntry historyEntry = new HistoryEntry();
      historyEntry.setQuery(query);
      historyEntry.setPageType(pageName);
      historyEntry.setUrl(url);
      historyEntry.setCustomTitle(customTitle);
      if (this.navHistory.size() > 20) {
        this.navHistory.remove(0);
      }
      this.navHistory.add(historyEntry);
    }
  }

  /**
   * Resets the play icon of one row. position is used as a child index of the list, counted among
   * the rows currently laid out. The image change is posted to the UI thread, so other threads may
   * call this.
   */
  public final void updatePlayIcon(final ListView listView, final int position)
  {
    if (listView != null)
    {
      View view = listView.getChildAt(position);
      if (view != null)
      {
        final ImageView playerIcon = (ImageView)view.findViewById(R.id.result_item_player_iv);
        if (playerIcon != null)
        {
          runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              playerIcon.setImageResource(R.drawable.bt_play_default);
            }
          });
        }
      }
    }
  }

  /**
   * Plays an MP3 given as an http URL, or as a value that PronunciationApi turns into one. Null
   * and values without a slash are ignored. The old player is released first. The lookup runs on a
   * new thread and posts the URL to safeHandler as message 641; a failed lookup sends
   * MP3_DOWN_FAIL to mp3Handler.
   */
  public void playMp3(final String word)
  {
    if ((word == null) || (word.length() < 0) || (!word.contains("/"))) {
      return;
    }
    if (this.ttsPlayer != null) {
      this.ttsPlayer.release();
    }
    this.ttsPlayer = new TtsPlayer("MainActivity");
    this.ttsPlayer.setOnCompleteListener(new TtsPlayer.OnCompleteListener()
    {
      @Override
      public void onComplete()
      {
        // Completion from the first listener posts MSG_MP3_FINISH, and from the second
        // MSG_MP3_READY.
        mp3Handler.sendEmptyMessage(MSG_MP3_FINISH);
      }
    });
    this.ttsPlayer.setOnCompleteListener2(new TtsPlayer.OnCompleteListener2()
    {
      @Override
      public void onComplete()
      {
        mp3Handler.sendEmptyMessage(MSG_MP3_READY);
      }
    });
    final SafeHandler safeHandler = new SafeHandler(new Handler.Callback()
    {
      @Override
      public boolean handleMessage(Message message)
      {
        switch (message.what)
        {
        case 641:
          String mp3URL = (String)message.obj;
          // Plays the resolved URL with the same last argument, 3, that playTts passes.
          ttsPlayer.play(appContext, Uri.parse(mp3URL), false, PAGE_TYPE_THREE_B);
        default:
          return true;
        }
      }
    });
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          String mp3URL;
          // An http URL is played as it is; any other value is looked up first.
          if (word.startsWith("http")) {
            mp3URL = word;
          } else {
            mp3URL = PronunciationApi.lookupPronunciation(word);
          }
          Message message = Message.obtain();
          message.what = 641;
          message.obj = mp3URL;
          safeHandler.sendMessage(message);
        }
        catch (Exception e)
        {
          mp3Handler.sendEmptyMessage(MP3_DOWN_FAIL);
        }
      }
    }).start();
  }

  /**
   * Runs an online search for word on cardExecutor and posts the outcome to searchResultHandler.
   * loadMore chooses between the first-page messages and the load-more ones. Like runSearch, it
   * resets the shared paging values under searchParamsLock.
   */
  public final void searchAndPost(final boolean loadMore, final String word)
  {
    this.cardExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        // Foreground priority for the search thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        String dictName = AppUtils.getCurrentDict();
        // A dictionary code shorter than 2 characters ends the task without posting any message.
        if (dictName.length() < 2)
            return;
        SearchResult searchResult = new SearchResult();
        searchResult.setQuery(word);
        searchResult.setResults(new JSONArray());
        // The code is split after two characters. loadCount 2 swaps the halves, so "enth" becomes
        // "then", and loadCount 0 selects "doubleTrans".
        String suff = dictName.substring(0, 2);
        String pref = dictName.substring(2);
        String url = suff + pref;
        synchronized (searchParamsLock)
        {
          lastQuery = "oneTrans";
          resultOffset = 0;
          pendingCount = 9;
          if (loadCount == 2)
            url = pref + suff;
          if (loadCount == 0)
            lastQuery = "doubleTrans";
          currentUrl = url;
        }
        try
        {
          JSONArray results;
          // An empty word never reaches the search manager. It posts MSG_SHOW_HISTORY with an
          // empty result array.
          if (word.length() < 1)
            results = new JSONArray();
          else
            results = DictSearchManager.getInstance().search(word, loadCount);
          // sentenceAdapter records which query the rows belong to before the message is posted.
          sentenceAdapter.setQuery(word);
          Message msg = Message.obtain();
          searchResult.setResults(results);
          msg.obj = searchResult;
          // Outcomes: an empty word gives MSG_SHOW_HISTORY; hits give MSG_MORE_RESULTS or
          // MSG_ONLINE_RESULTS; no hits give MSG_NO_MORE_RESULTS or MSG_NO_RESULTS. The first of
          // each pair applies when loadMore is true.
          if (word.length() < 1)
            msg.what = MSG_SHOW_HISTORY;
          else if (results.length() > 0)
          {
            if (loadMore)
              msg.what = MSG_MORE_RESULTS;
            else
              msg.what = MSG_ONLINE_RESULTS;
          }
          else if (loadMore)
            msg.what = MSG_NO_MORE_RESULTS;
          else
            msg.what = MSG_NO_RESULTS;
          searchResultHandler.sendMessage(msg);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          Message msg = Message.obtain();
          msg.obj = searchResult;
          // Only an IOException gets the error messages. Any other exception is reported as no
          // results, with the empty array set at the start.
          if ((e instanceof IOException))
          {
            if (loadMore)
              msg.what = MSG_MORE_ERROR;
            else
              msg.what = MSG_ONLINE_ERROR;
          }
          else if (loadMore)
            msg.what = MSG_NO_MORE_RESULTS;
          else
            msg.what = MSG_NO_RESULTS;
          searchResultHandler.sendMessage(msg);
        }
      }
    });
  }

  // Downloads the speech audio for the word into a temp file, then plays it.
  public void playTts(final String word, final int id)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        // The lock is held for the whole download. The playback step is posted to the UI thread
        // and runs outside it.
        synchronized (ttsDownloadLock)
        {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream os = null;
        try
        {
          // ResourceAnchor builds the request URL for word once its key is set.
          ResourceAnchor.setKey(MacSource.KEY, "YOUR_HMAC_SECRET_KEY");
          String url = ResourceAnchor.signUrl(word);
          // The temp file sits under the external files directory, then DICT_RESOURCES_PATH, then
          // ttsTemp/. Any old file is deleted and a new empty one created before the download;
          // failures of mkdirs, delete or createNewFile are only logged.
          String dirPath = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "ttsTemp/";
          String fileName = dirPath + "tts.temp";
          File dir = new File(dirPath);
          File file = new File(fileName);
          if (!dir.exists())
            if (dir.mkdirs())
              Logger.debug("Created success!");
            else
              Logger.debug("Created fail!");
          if (file.exists())
            if (file.delete())
              Logger.debug("delete success!");
            else
              Logger.debug("delete fail!");
          if (file.createNewFile())
            Logger.debug("Created success!");
          else
            Logger.debug("Created fail!");
          byte[] buffer = new byte[4018];
          int read;
          Logger.debug(url);
          // Connect and read timeouts are 15 s each. The body is copied into the file, overwriting
          // it since append is false.
          conn = ApiClientHolder.getInstance().getClient().openConnection(new URL(url));
          conn.setConnectTimeout(15000);
          conn.setReadTimeout(15000);
          conn.connect();
          is = conn.getInputStream();
          os = new FileOutputStream(file, false);
          while ((read = is.read(buffer)) != -1)
                os.write(buffer, 0, read);
          // On the UI thread the old player is released, the page is told the resource is ready
          // (273), and a new player plays the file. An id of -1 sends no finish callback; any
          // other id returns to the page through 546. A failure here or in the download sends 819.
          runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                if (ttsPlayer != null)
                  ttsPlayer.release();
                ttsHandler.sendEmptyMessage(273);
                ttsPlayer = new TtsPlayer("MainActivity");
                ttsPlayer.setOnCompleteListener(new TtsPlayer.OnCompleteListener()
                {
                  @Override
                  public void onComplete()
                  {
                    if (id != -1)
                    {
                      Message message = Message.obtain();
                      message.what = 546;
                      message.obj = Integer.toString(id);
                      ttsHandler.sendMessage(message);
                    }
                  }
                });
                ttsPlayer.setErrorHandler(searchHandler);
                ttsPlayer.play(appContext, Uri.parse(fileName), false, 3);
              }
              catch (Exception e)
              {
                e.printStackTrace();
                ttsHandler.sendEmptyMessage(819);
              }
            }
          });

        }
        catch (Exception e)
        {
          e.printStackTrace();
          ttsHandler.sendEmptyMessage(819);
        }
        finally
        {
          // The connection and streams are closed whether or not the download succeeded. Close
          // errors are only printed.
          if (conn != null)
            conn.disconnect();
          if (is != null)
            try
            {
              is.close();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
          if (os != null)
            try
            {
              os.close();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
        }
        }
      }
    }
    .start();
  }

    /**
     * Opens url in a full-screen popup that tints the page and centres a web view of the requested
     * size. size holds width and height (defaults 200 and 300); style holds opacity (default 0.5)
     * and backgroundColor (default "#000000").
     */
    public void showPopupWebView(String url, JSONObject size, JSONObject style) {

        HybridWebView popupWebView;
        double left = size.optDouble("width", 200);
        double top = size.optDouble("height", 300);
        double level = style.optDouble("opacity", 0.5);
        double popupWidth;
        double popupHeight;
        RelativeLayout popupWebViewRoot;
        String backgroundColor = style.optString("backgroundColor", "#000000");
        // Opacity from 0 to 1 becomes alpha from 0 to 255, truncated: 0.5 gives 127.
        int alphaLevel = (int) (level * 255);
        // values up to 1 are fractions of the window size, larger ones are dp
        if (left <= 1) {
            // Example: width 0.8 on a window 1080 px wide gives 864 px, while width 320 is taken
            // as 320 dp.
            double screenWidth = getWindow().getDecorView().getWidth();
            popupWidth = (int) (screenWidth * left);
        } else {
            popupWidth = AppUtils.dpToPx(appContext, (int) left);
        }
        if (top <= 1) {
            double screenHeight = getWindow().getDecorView().getHeight();
            popupHeight = (int) (screenHeight * top);
        } else {
            popupHeight = AppUtils.dpToPx(appContext, (int) top);
        }
        Logger.debug((int) popupWidth);
        Logger.debug((int) popupHeight);

        final View popupWindowView = View.inflate(appContext,
                R.layout.main_activity_popup_webview, null);
        dictPopup = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // currentWebView now points at the popup's view, so while the popup shows,
        // createHybridWebView sends page calls to it.
        currentWebView = (HybridWebView) popupWindowView
                .findViewById(R.id.main_activity_popup_webview_wv);
        final ProgressBar progressBar = (ProgressBar) popupWindowView
                .findViewById(R.id.main_activity_popup_webview_loading_pb);
        progressBar.setVisibility(View.VISIBLE);
        popupWebViewRoot = (RelativeLayout) popupWindowView
                .findViewById(R.id.main_activity_popup_webview_root);
        popupWebViewRoot.setBackgroundColor(Color.parseColor(backgroundColor));
        popupWebViewRoot.getBackground().setAlpha(alphaLevel);
        popupWebViewRoot.setGravity(Gravity.CENTER);
        popupWebView = currentWebView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) popupWidth,
                (int) popupHeight);
        popupWebView.setLayoutParams(params);
        if (DictionaryConfig.IS_TTS_ENABLED == false) {
            currentWebView.loadUrl(url);
        } else {
            AppUtils.loadUrlDelayed(currentWebView, url, getActivity());
        }
        // The back key inside the popup closes it through dismissWordCardPopup.
        currentWebView.setKeyDownLisenter(new HybridWebView.OnKeyDownListener() {

            @Override
            public void onKeyDown(int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismissWordCardPopup();
                        break;
                }
            }
        });
        // The spinner hides when the page finishes or fails to load.
        currentWebView.setWebViewClient(new DictWebViewClient(this) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s,
                    String s2) {
                super.onReceivedError(webView, i, s, s2);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Long clicks are consumed, so the web view's own long-press handling does not run.
        currentWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        dictPopup.setContentView(popupWindowView);
        if (!this.isFinishing()) {
            dictPopup.showAtLocation(menuDragLayout, Gravity.CENTER, 0, 0);
            dictPopup.update();
        }
    }

    /**
     * Run search.
     * 
     * @param query
     *            the query
     */
    public final void runSearch(final String query) {

        // Offline search on searchExecutor. The query goes to DictApi.search with offset 0 and
        // count 9, and the outcome goes to searchResultHandler. onTextChanged calls it for every
        // change in native mode, and onSwitcherBtnClick calls it after changing direction.
        searchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int what = 0;
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                String currentDict = AppUtils.getCurrentDict();
                // A dictionary code shorter than 2 characters posts nothing.
                if (currentDict.length() < 2) {
                    return;
                }
                String first2LanguageCode = currentDict.substring(0, 2);
                String secondLanguageCode = currentDict.substring(2);
                String url = first2LanguageCode + secondLanguageCode;
                String transType;
                int offset;
                int count;
                // Resets the paging values that SearchTask advances later and copies them under
                // the lock. loadCount picks the direction and type as it does in searchAndPost.
                synchronized (searchParamsLock) {
                    lastQuery = "oneTrans";
                    resultOffset = 0;
                    pendingCount = 9;
                    if (loadCount == 2) {
                        url = secondLanguageCode + first2LanguageCode;
                    }
                    if (loadCount == 0) {
                        lastQuery = "doubleTrans";
                    }
                    currentUrl = url;
                    transType = lastQuery;
                    offset = resultOffset;
                    count = pendingCount;
                }
                JSONArray jsonResult;
                // An empty query skips the search; its empty array turns into the history view
                // below.
                if (query.length() < 1) {
                    jsonResult = new JSONArray();
                } else {
                    jsonResult = DictApi.search(query,
                            url,
                            transType,
                            offset,
                            count);
                }
                // entryAdapter records the query before the message is posted.
                entryAdapter.setQuery(query);
                Message message = Message.obtain();
                SearchResult result = new SearchResult();
                result.setQuery(query);
                result.setResults(jsonResult);
                message.obj = result;
                // An empty query shows the history; no hits in enid or enth go on to the online
                // search, and no hits elsewhere show that nothing was found.
                if (query.length() < 1) {
                    what = MSG_SHOW_HISTORY;
                } else if (jsonResult.length() > 0) {
                    what = MSG_OFFLINE_RESULTS;
                } else if (AppUtils.getCurrentDict().equals("enid")
                        || AppUtils.getCurrentDict().equals("enth")) {
                    what = MSG_SEARCH_ONLINE;
                } else {
                    what = MSG_NO_RESULTS;
                }
                message.what = what;
                searchResultHandler.sendMessage(message);
            }
        });
    }

    /**
     * Background refresh of cached study data, started for enth. Bookmark ids are synced every
     * time. The fetch runs only when online, when no study-data intent has set isReady, and when
     * the store holds fewer than 50 items or the last fetch is more than 12 hours old.
     */
    public final void refreshDataIfStale() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                WordsUpReminders.syncBookmarkIds();
                long latestTimeTag = AppUtils
                        .getLatestAsyncCachingStudyDataTimeTag();
                // refresh the cached study data at most every 12 hours
                boolean needUpdate = (System.currentTimeMillis() - latestTimeTag) > 1000 * 60 * 60 * 12;
                if (!isReady && NetworkUtils.getNetworkType() != 0
                        && (StudyDataStore.getInstance().getStudyDataCount() < 50 || needUpdate)) {
                    // Fetches mixed entries and three lists of 10. The time tag is stored after
                    // all four calls return.
                    WordsUpReminders.fetchMixedEntries(10, 0, 4, "", "", true);
                    WordsUpReminders.fetchEntries(0, 10);
                    WordsUpReminders.fetchEntries(1, 10);
                    WordsUpReminders.fetchEntries(2, 10);

                    AppUtils.setLatestAsyncCachingStudyDataTimeTag(System
                            .currentTimeMillis());
                }
                // isReady is cleared either way, so a study-data launch suppresses only one
                // refresh.
                isReady = false;
            }
        }).start();
    }

    /**
     * Fills a home content view for the current dictionary and starts the banner and notice
     * requests. When targetUrl is non-empty, it replaces the home background URL that mainWebView
     * loads.
     */
    public final void bindHomeContent(View homeContent, String targetUrl) {
        ImageView imgHowToUse = (ImageView) homeContent
                .findViewById(R.id.home_content_guide_img);
        TextView eng_title = (TextView) homeContent
                .findViewById(R.id.home_content_everyday_eng_title_tv);
        TextView eng_text = (TextView) homeContent
                .findViewById(R.id.home_content_everyday_sentence_tv);
        ImageView bannerArea = (ImageView) homeContent
                .findViewById(R.id.home_content_banner_area_iv);
        TextView tipsHint = (TextView) homeContent
                .findViewById(R.id.home_content_words_hint);
        TextView tipsSource = (TextView) homeContent
                .findViewById(R.id.home_content_wordsup_word);
        View wordsUpPart = homeContent
                .findViewById(R.id.main_activity_home_wordsup_part);
        View dictationLayout = homeContent
                .findViewById(R.id.main_activity_home_dictation_part);
        View dailyEnglishQuickcardPart = homeContent
                .findViewById(R.id.main_activity_home_dailyenglish_quickcard_part);
        View engArrow = homeContent
                .findViewById(R.id.home_content_everyday_eng_title_arrow);
        View engBottom = homeContent
                .findViewById(R.id.home_content_everyday_eng_start_btn_tv);
        ViewGroup engImageContainer = (ViewGroup) homeContent
                .findViewById(R.id.home_content_everyday_content);
        ImageView engImage = (ImageView) homeContent
                .findViewById(R.id.home_content_everyday_eng_img);
        String dict = AppUtils.getCurrentDict();
        if (dict.equals("enth")) {
            wordsUpPart.setVisibility(View.VISIBLE);

            // WordsUpTextTask fills these two views, and onStart runs it again on the same views
            // when the home page returns to the front.
            noticeTitleRef = new WeakReference<TextView>(tipsSource);
            noticeTextRef = new WeakReference<TextView>(tipsHint);

            new WordsUpTextTask(tipsSource, tipsHint).execute((Void[]) null);
        }
        if (dict.equals("enth")) {
            dictationLayout.setVisibility(View.VISIBLE);
        }
        if (dict.equals("enid") || dict.equals("e2id")) {
            dailyEnglishQuickcardPart.setVisibility(View.VISIBLE);
            engArrow.setVisibility(View.VISIBLE);
            engBottom.setVisibility(View.GONE);
            engImageContainer.setClickable(true);
            int length = BACKGROUND_IMAGES.length;
            // Math.random() is below 1, so the index runs from 0 to length minus 1. With 4 images,
            // 0.99 gives index 3.
            int imageIndex = (int) (Math.random() * length);
            engImage.setImageResource(BACKGROUND_IMAGES[imageIndex]);
        }

        this.bannerImageRef = new WeakReference<ImageView>(bannerArea);
        boolean cacheBanner = false;
        // The banner comes from the bitmap cache when BannerTask has a URL whose image is cached.
        // Otherwise a placeholder is shown and made non-clickable.
        if (BannerTask.bannerUrl != null) {
            Bitmap cachedImage = (Bitmap) GlobalDictApplication.getInstance()
                    .getBitmapCache().getCached(BannerTask.bannerUrl);
            if (cachedImage != null) {
                bannerArea.setImageBitmap(cachedImage);
                bannerArea.setClickable(true);
                cacheBanner = true;
            }
        }
        if (!cacheBanner) {
            bannerArea.setImageResource(R.drawable.off_android_banner);
            bannerArea.setClickable(false);
        }
        // cnen has its own guide and title texts, enid and e2id use the learning texts, and every
        // other dictionary uses the everyday texts.
        if (dict.equals("cnen")) {
            imgHowToUse
                    .setImageDrawable(getResources().getDrawable(
                            R.drawable.img_howtouse_cn));
            eng_title.setText(getResources().getString(
                    R.string.offline_home_daily_chinese));
            eng_text.setText(getResources().getString(
                    R.string.offline_home_daily_comment_cn));
        } else if (!(dict.equals("e2id") || dict.equals("enid"))) {
            imgHowToUse.setImageDrawable(getResources().getDrawable(
                    R.drawable.img_howtouse));
            eng_title.setText(getResources().getString(
                    R.string.main_page_everyday_eng_title));
            eng_text.setText(getResources().getString(
                    R.string.main_page_everyday_eng_content));
        } else {
            imgHowToUse.setImageDrawable(getResources().getDrawable(
                    R.drawable.img_howtouse));
            eng_title.setText(getResources().getString(
                    R.string.main_page_learning_eng_title));
            eng_text.setText(getResources().getString(
                    R.string.main_page_learning_eng_content));
        }

        // The background page loads with first=false unless targetUrl is given, which loads with
        // first=true.
        if (mainWebView != null) {
            String url = AppUtils.getWebResUrl() + "html"
                    + String.format(HOME_BACKGROUND_URL_FORMAT,
                            AppUtils.getCurrentDict(), "false",
                            System.currentTimeMillis());
            if ((targetUrl != null) && (targetUrl.length() > 0)) {
                url = AppUtils.getWebResUrl() + "html" + targetUrl
                        + "&first=true&ts=" + System.currentTimeMillis();
            }
            Logger.debug(url);
            mainWebView.loadUrl(url);
        }

        new BannerTask(bannerArea).execute(new String[] { String.format(
                "%s/v1/%s/android?notificationLocalRv=13417&noticeNewTerm=3",
                AppConfig.getInstance().getApiBaseUrl(),
                DictionaryConfig.DEFAULT_PREF_NAME) });

        // Notices are requested with a callback that ignores the result.
        NoticeManager.requestNotices(true,
                new NoticeCallback<UnifiedNotices>() {
                    @Override
                    public void onResult(boolean isSuccess,
                            NoticeResponse<UnifiedNotices> response) {
                    }
                });

    }

    /**
     * Resets the play icon at index cardPageCount in all three lists. handlePronunciationResponse
     * calls this when another row is played, and mp3Handler calls it when playback ends without an
     * autocomplete page.
     */
    @Override
    public void onAppSpeechFinished() {
        updatePlayIcon(sentenceListView, cardPageCount);
        updatePlayIcon(historyListView, cardPageCount);
        updatePlayIcon(entryListView, cardPageCount);
    }

    /**
     * Saves one result row to the study store if it matches the query. Nothing happens while the
     * result layer is hidden.
     */
    public final void saveItemToHistory(AutoCompleteAdapter adapterResource,
            int position) {
        if (clearButtonLayout.getVisibility() == View.GONE) {
            return;
        }
        
        if (adapterResource != null) {
            JSONObject item = (JSONObject) adapterResource.getItem(position);
            if (item != null) {
                Logger.debug(item);
                // save to SqLite database
                boolean equalStringLength = item.optString("b", "").replace(" ",
                        "").length() == currentQuery.length();
                // Only lengths are compared: the row's "b" text without spaces must be as long as
                // currentQuery. Example: "ice cream" is held as "icecream" (8), and a row "ice
                // cream" also gives 8, so that row is saved.
                if (equalStringLength) {
                    String word = item.optString("a", "");
                    String dictName = AppUtils.getDictionaryKey(item);
                    String type = item.optString("dicType", "");
                    int heading = item.optInt("h", 0);
                    // dicType moves to "p" and "mark" is removed, so the stored JSON holds
                    // neither. "mark" is then set to "1" on the in-memory row after the save.
                    try {
                        item.put("p", type);
                        item.remove("dicType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Seconds since the epoch.
                    long time = System.currentTimeMillis() / 1000;
                    item.remove("mark");
                    StudyDataStore.getInstance().saveEntry(word, dictName,
                            item.toString(), heading, type, time, 0, 0);
                    try {
                        item.put("mark", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // update list view
                    adapterResource.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Applies a CustomTitle to the custom-title header. The button types are stored as view tags,
     * which onCustomTitleHeaderLeftBtnClick and onCustomTitleHeaderRightBtnClick read. Left "0"
     * shows the menu icon and "1" the back icon; right "0" hides the button, "1" shows more and
     * "2" shares. Any other value leaves a button as it was.
     */
    public void bindCustomTitle(CustomTitle customTitle) {
        View view = commonHeaders
                .findViewById(R.id.main_activity_customtitle_header);
        TextView titleName = (TextView) view
                .findViewById(R.id.customtitle_header_title_name);
        ImageView backBtn = (ImageView) view
                .findViewById(R.id.customtitle_header_left_btn_iv);
        ImageView rightBtn = (ImageView) view
                .findViewById(R.id.customtitle_header_right_btn_iv);
        titleName.setText(customTitle.getTitle());
        String leftBtn = customTitle.getLeftButtonType();
        String rightBtnType = customTitle.getRightButtonType();
        backBtn.setTag(leftBtn);// save left button type
        rightBtn.setTag(rightBtnType);// right button type
        if (leftBtn.equals("0")) {// tag == 0 menu
            backBtn.setImageResource(R.drawable.bt_menu);
        } else if (leftBtn.equals("1")) {// back button
            backBtn.setImageResource(R.drawable.bt_back);
        }
        switch (rightBtnType) {
            case "0":// don't display right button
                rightBtn.setVisibility(View.INVISIBLE);
                break;
            case "1":
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setImageResource(R.drawable.bt_more);
                break;
            case "2":
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setImageResource(R.drawable.bt_share);
                break;
        }

    }

    /** Show Keyboard **/
    public void showKeyboard() {
        if (this.isActive) {// show soft input only while the activity is active
            inputMethodManager.showSoftInput(searchInput,
                    InputMethodManager.SHOW_FORCED);
        }
    }

    public void clearSearchInput() {
        TextView input = searchInput;
        if (input != null) {
            input.setText("");
        }
    }

    /**
     * Shows or hides the word-card header's clear button.
     */
    public void setEmptyStateVisible(boolean shouldVisible) {
        if (shouldVisible) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }

    }

   public void closeMenuIfOpen() {
       if (menuDragLayout.isMenuOpen()) {
           menuDragLayout.closeMenu();
       }
   }

    public final void adjustSearchBoxPadding() {
        // change the margin of search edit
        autoCompleteHeader.setPadding(AppUtils.dpToPx(appContext, 6.0F),
                AppUtils.dpToPx(appContext, 10.0F), 0,
                AppUtils.dpToPx(appContext, 10.0F));
        iconRight.setVisibility(View.VISIBLE);
    }

    /** Returns the search box to its resting look once typing ends (Enter or a list scroll). */
    public final void refreshViews() {
        // adjustSearchBoxPadding is the resting look; resetSearchPadding is the typing look.
        adjustSearchBoxPadding();
    }

    /**
     * Shows one announcement dialog fragment: AnnounceDialogFragment for enid and e2id,
     * AnnounceNewVersionDialogFragment for every other dictionary. A fragment already under the
     * same tag is removed first, so only one exists. For cnen, 2 s later, a dictionary list is
     * read from the background page's local storage and handed to the new-version dialog.
     */
    public final void showAnnounceDialog() {
        if (AppUtils.getCurrentDict().equals("cnen")) {
            contentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // evaluateJavascript exists from KITKAT on, so older devices skip the read.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mainWebView
                                .evaluateJavascript(
                                        "localStorage.getItem('DICT_CNEN_REVIEWED');",
                                        new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(
                                                    String value) {
                                                if (value != null) {
                                                    try {
                                                        // strip the surrounding quotes of the JS string result
                                                        if (value.length() > 2) {
                                                            value = value
                                                                    .substring(
                                                                            1,
                                                                            value.length() - 1);
                                                        }
                                                        // Escaped quotes inside the returned JavaScript
                                                        // string are restored before the text is parsed as a
                                                        // JSON array.
                                                        value = value
                                                                .replace("\\\"",
                                                                        "\"");
                                                        // The parsed list goes to AppUtils.dictList, and an
                                                        // open new-version dialog is told to show its
                                                        // download views.
                                                        AppUtils.dictList = new JSONArray(
                                                                value);
                                                        Fragment prev = getSupportFragmentManager()
                                                                .findFragmentByTag("ANNOUNCE_DIALOG_FRAGMENT_NEW_VERSION_TAG");
                                                        if (prev instanceof AnnounceNewVersionDialogFragment) {
                                                            ((AnnounceNewVersionDialogFragment) prev)
                                                                    .showDownloadViewsIfAvailable();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                    }
                }
            }, 2000);

        }
        if (AppUtils.getCurrentDict().equals("enid")
                || AppUtils.getCurrentDict().equals("e2id")) {
            // AnnounceDialogFragment
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm
                    .beginTransaction();
            Fragment prev = fm
                    .findFragmentByTag("ANNOUNCE_DIALOG_FRAGMENT_TAG");
            if (prev != null) {
                ft.remove(prev);
            }
            AnnounceDialogFragment
                    .newInstance().show(ft, "ANNOUNCE_DIALOG_FRAGMENT_TAG");

        } else {
            // AnnounceNewVersionDialogFragment
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm
                    .beginTransaction();
            Fragment prev = fm
                    .findFragmentByTag("ANNOUNCE_DIALOG_FRAGMENT_NEW_VERSION_TAG");
            if (prev != null) {
                ft.remove(prev);
            }
            AnnounceNewVersionDialogFragment
                    .newInstance()
                    .show(ft, "ANNOUNCE_DIALOG_FRAGMENT_NEW_VERSION_TAG");

        }
    }

    /**
     * Shows the word card filter/order picker popup.
     *
     * @param filterIndex : selected filter index
     * @param orderIndex  : selected order index
     * @param filters     : indexes of the filters to offer, all when empty
     * @param orders      : indexes of the orders to offer, all when empty
     */
    public void showCataloguePicker(int filterIndex, int orderIndex, JSONArray filters, JSONArray orders) {
        View contentView = View.inflate(appContext, R.layout.wordsup_catalogue_picker_view, null);

        ArrayList<WordItem> filterList = new ArrayList<WordItem>();
        ArrayList<WordItem> orderList = new ArrayList<WordItem>();

        // Builds the offered lists. Each index in filters or orders picks an item from the full
        // list, so filters [2, 0] offers filterItems[2] then filterItems[0]. An empty array offers
        // the full list itself, and a bad entry is printed and skipped.
        if (filters.length() > 0) {
            for (int i = 0, l = filters.length(); i < l; i++) {
                try {
                    int index = filters.getInt(i);
                    filterList.add(filterItems.get(index));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            filterList = filterItems;
        }

        if (orders.length() > 0) {
            for (int i = 0, l = orders.length(); i < l; i++) {
                try {
                    int index = orders.getInt(i);
                    orderList.add(cardItems.get(index));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            orderList = cardItems;
        }

        filterWheel = (WheelView) contentView.findViewById(R.id.filter_wheelview);
        // The number of visible rows equals the full list size, not the size of the offered list.
        filterWheel.setVisibleItems(filterItems.size());
        filterWheel.setWheelBackground(R.drawable.wordsup_picker_bg);
        filterWheel.setWheelForeground(R.drawable.wordsup_picker_val);
        filterWheel.setShadowColor(-460552, -1141311240, -1996949256);
        CataloguePickerAdapter eAdapter = new CataloguePickerAdapter(this);
        eAdapter.setCatalogues(filterList);
        filterWheel.setViewAdapter(eAdapter);

        orderWheel = (WheelView) contentView.findViewById(
                R.id.order_wheelview);
        orderWheel.setVisibleItems(cardItems.size());
        orderWheel.setWheelBackground(R.drawable.wordsup_picker_bg);
        orderWheel.setWheelForeground(R.drawable.wordsup_picker_val);
        orderWheel.setShadowColor(-460552, -1141311240, -1996949256);
        CataloguePickerAdapter vAdapter = new CataloguePickerAdapter(this);
        vAdapter.setCatalogues(orderList);
        orderWheel.setViewAdapter(vAdapter);

        // cancel btn
        TextView cancel = (TextView) contentView.findViewById(R.id.picker_view_cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
            }
        });

        TextView select = (TextView) contentView.findViewById(R.id.picker_view_done_btn);
        select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int filterPosition = filterWheel.getCurrentItem();
                int orderPosition = orderWheel.getCurrentItem();

                CataloguePickerAdapter adapter1 = (CataloguePickerAdapter) filterWheel.getViewAdapter();
                CataloguePickerAdapter adapter2 = (CataloguePickerAdapter) orderWheel.getViewAdapter();

                // Wheel positions refer to the offered lists held by the adapters, not to
                // filterItems or cardItems.
                WordItem filter = adapter1.getCatalogues().get(filterPosition);
                WordItem sort = adapter2.getCatalogues().get(orderPosition);

                // 실제 리스트의 인덱스를 찾는다.
                int filterIndex = filterItems.indexOf(filter);
                int sortIndex = cardItems.indexOf(sort);

                Logger.debug("filter index " + filterIndex + " ; currentOrderIndex " + sortIndex);
                try {
                    // The page receives indexes into the full lists. Example: wheel row 1 of
                    // [filterItems[2], filterItems[0]] is sent as filter 0.
                    createHybridWebView().loadUrl("javascript:NaverDictWordCard.getWordCard('" + AppUtils.getCurrentDict() + "', " + filterIndex + ", " + sortIndex + ");");
                    createHybridWebView().requestFocus();

                    // nclick 시작
                    WordItem wordItem1 = (WordItem) GlobalDictApplication.getInstance().getWordFilters().get(filterIndex);
                    WordItem wordItem2 = (WordItem) GlobalDictApplication.getInstance().getSortOrders(
                    ).get(sortIndex);
                    String nclickV1 = wordItem1.getNclickCode();
                    String nclickV2 = wordItem2.getNclickCode();
                    // Click codes are logged only when both items have one.
                    if (nclickV1 != null && nclickV2 != null) {
                        NclickLogger.logCcClick(nclickV1);
                        NclickLogger.logCcClick(nclickV2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // dismiss also runs the OnDismissListener below, so the cancel call reaches the
                // page after getWordCard as well.
                menuPopup.dismiss();
            }
        });


        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any close of the picker sends the page the cancel call.
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    createHybridWebView().loadUrl("javascript:NaverDictWordCard.cancelWordCard();");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        boolean canShowPorp = true;
        if (isFinishing()) {
            canShowPorp = false;
        }
        // An out-of-range selection becomes -1, and then the popup is not shown at all.
        if (filterIndex >= filterItems.size() || filterIndex < 0) {
            filterIndex = -1;
        }

        if (orderIndex >= cardItems.size() || orderIndex < 0) {
            orderIndex = -1;
        }


        if (canShowPorp && (filterIndex > -1 && orderIndex > -1)) {
            // The starting rows are looked up in the offered lists; an item that is not offered
            // gives -1 from indexOf.
            int a = filterList.indexOf(filterItems.get(filterIndex));
            int b = orderList.indexOf(cardItems.get(orderIndex));
            filterWheel.setCurrentItem(a);
            orderWheel.setCurrentItem(b);

            menuPopup.showAtLocation(menuDragLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            menuPopup.update();
        }
    }

    public void dismissWordCardPopup() {
        // currentWebView is cleared before dismissing, so createHybridWebView stops routing calls to
        // the popup's page.
        PopupWindow popup = dictPopup;
        if (popup != null) {
            currentWebView = null;
            popup.dismiss();
        }
    }

    /**
     * Opens the writepad and gives the search box inputTouchListener, which only moves the cursor.
     * disableEditTouch reverses both.
     */
    public final void restoreEditTouch() {
        writepadView.show();
        searchInput.setOnTouchListener(inputTouchListener);
    }

    /**
     * Hides the walkthrough panel. onBackPressed closes it before anything else.
     */
    public void hideBottomPanel() {
        if (bottomPanel.getVisibility() != View.GONE) {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the TTS player if it is playing and tells the web page that playback finished.
     */
    public void stopTts(){
        try {
            TtsPlayer player = ttsPlayer;
            if (player != null && player.isPlaying()) {//플레이어가 살아있으면

                ttsPlayer.stop();

                createHybridWebView().loadUrl(
                        "javascript:NaverDictWebPlayTTS.callBackFinish('-100');");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the writepad and gives the search box back searchTouchListener.
     */
    public final void disableEditTouch() {
        writepadView.hide();
        searchInput.setOnTouchListener(searchTouchListener);
    }

    /**
     * Clears the input tools off the page before an entry opens or the result area is touched:
     * hides the soft keyboard and, for cnen, the writepad.
     */
    public final void showWritePad() {
        hideInputMethod(false);
        if (AppUtils.getCurrentDict().equals("cnen")) {
            disableEditTouch();
            writepadToggleButton.setImageResource(R.drawable.writepad_show_btn);
        }
    }

    /**
     * Shows the header for a page type and hides every other header in commonHeaders. Unknown
     * types, like "entry", get the autocomplete header. homeShown becomes true only for "home",
     * and onStart reads it.
     */
    public final void showHeader(String type) {
        homeShown = false;
        int viewId = R.id.main_activity_autocomplete_header;
        switch (type) {
            case "coursestudy":
                viewId = R.id.main_activity_coursestudy_header;
                break;

            case "entry":
                viewId = R.id.main_activity_autocomplete_header;
                break;

            case "customtitle":
                viewId = R.id.main_activity_customtitle_header;
                break;

            case "home":
                homeShown = true;
                viewId = R.id.main_activity_home_header;
                break;

            case "sentenceparser":
                viewId = R.id.main_activity_sentenceparser_header;
                break;

            case "dailyenglish":
                viewId = R.id.main_activity_dailyenglish_header;
                break;

            case "wordcard":
                viewId = R.id.main_activity_wordcard_header;
                break;

            case "translog":
                viewId = R.id.main_activity_history_header;
                break;

            case "translate":
                viewId = R.id.main_activity_translator_header;
                break;

            case "todayexpr":
                viewId = R.id.main_activity_expression_header;
                break;

            case "wordsup" :
                viewId = R.id.main_activity_wordsup_header;
                break;
        }

        View contentView = commonHeaders.findViewById(viewId);
        // The daily page header title depends on the dictionary.
        if (type.equals("dailyenglish")) {
            TextView title = (TextView) contentView
                    .findViewById(R.id.dailyenglish_header_title_tv);
            if (AppUtils.getCurrentDict().equals("cnen")) {
                title.setText(getResources().getString(R.string.everydaychinese_header_title));
            } else {
                title.setText(getResources().getString(R.string.everydayenglish_header_title));
            }
        }

        contentView.setVisibility(View.VISIBLE);

        // 다른 헤더는 모두 보이지 않게 한다.
        int count = commonHeaders.getChildCount();
        // Only children that are not already GONE are touched, and the chosen header is skipped.
        for (int i = 0; i < count; i++) {
            View childView = commonHeaders.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                if (childView.getId() != viewId) {
                    childView.setVisibility(View.GONE);
                }
            }
        }

        // 홈 바 처리
        if (type.equals("home")) {
            if (bottomBar.getVisibility() != View.VISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows the header of the web page in front during a swipe, with its custom title. While the
     * home page is in front the lookup throws and the header is left as it is.
     */
    public final void refreshTitleBar() {
        try {
            HybridWebView shown = createHybridWebView();
            showHeader(shown.getPageType());
            if (CUSTOM_TITLE_PAGE.equals(shown.getPageType()) && shown.getCustomTitle() != null) {
                bindCustomTitle(shown.getCustomTitle());
            }
        } catch (Exception e) {
            // the home page is in front: its header stays
        }
    }

    /**
     * Builds the home content: a home view plus one web view, or a history layout whose history size
     * depends on the available memory.
     */
    public final void initHomeContent() {
        // The memory figure is read before either layout is built, since the history depth and
        // later the pool size depend on it.
        maxMemoryMb = AppUtils.getTotalMemoryMb();
        Logger.debug(maxMemoryMb);
        if (homeMode == MODE_ONE) {
            ViewAnimator animator = new ViewAnimator(appContext);
            animatorSwitch = animator;
            contentLayout.addView(animator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View homeView = View.inflate(appContext, R.layout.main_activity_home_content, null);
            // Child order matters: 0 is the home view and 1 the web view. createHybridWebView and
            // tryGoBackInWebView address them by these indexes.
            animatorSwitch.addView(homeView, 0);
            HybridWebView webView = new HybridWebView(appContext);
            webView.loadUrl(PageUrls.getHomeUrl());
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            animatorSwitch.addView(webView, 1);
        } else {
            // History depth by memory: above 1024 MB keeps 20 pages, above 512 MB keeps 10,
            // otherwise 5. Example: 2048 MB gives 20.
            HistorySwipeLayout layout = (HistorySwipeLayout) HistoryViewFactory.create(this, contentLayout);
            historyLayout = layout;
            long memory = maxMemoryMb;
            if (memory > 1024L) {
                layout.setHistoryMaxCount(20);
            } else if (memory > 512L) {
                layout.setHistoryMaxCount(10);
            } else {
                layout.setHistoryMaxCount(5);
            }
            historyLayout.setHandler(pageHandler);
        }
        // The first page is home. isGoingToSearch true selects the home branch, so nothing is
        // pushed onto navHistory.
        navigateTo("", "home", "", true);
    }

    /**
     * Shows the toolbar child at the given index, hides the children from index 3 on,
     * and collapses or expands the toolbar.
     */
    public final void showToolbarItem(int index, boolean hideToolbar) {
        RelativeLayout toolbar = toolbarLayout;
        if (toolbar != null) {
            int childCount = toolbar.getChildCount();
            for (int i = 3; i < childCount; i++) {
                toolbarLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            toolbarLayout.getChildAt(index).setVisibility(View.VISIBLE);
            if (hideToolbar && toolbarLayout.getVisibility() != View.GONE) {
                toolbarLayout.setVisibility(View.GONE);
                // A negative top padding equal to the toolbar's height keeps it collapsed, and
                // padding 0 restores it.
                toolbarLayout.setPadding(0, -toolbarLayout.getHeight(), 0, 0);
            }
            if (!hideToolbar && toolbarLayout.getVisibility() != View.VISIBLE) {
                toolbarLayout.setVisibility(View.VISIBLE);
                toolbarLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Asks the background page to delete its local storage.
     */
    public void clearLocalStorage() {
        mainWebView.loadUrl("javascript:NaverDictApp.deleteLocalstorageData();");
    }

    /**
     * Turns DictionaryConfig.newAutoComplete on for enth when the stored autocomplete database
     * version, under "<dict>_dbRes_autoComplete", is above 32 (33 or more). It never sets the flag
     * back to false. onStart calls it each time.
     */
    public final void applyAutoCompleteFlag() {
        SharedPreferences sharedPref = GlobalDictApplication.getAppContext().getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);
        String version = AppUtils.getCurrentDict();
        int autoCompleteVersion = sharedPref.getInt(version + "_dbRes_autoComplete", 0);
        if (AppUtils.getCurrentDict().equals("enth") && autoCompleteVersion > 32) {
            DictionaryConfig.newAutoComplete = true;
        }
    }

    /**
     * Finds the web view in front, in this order: the popup's view while dictPopup is showing,
     * then historyLayout's current view, then in mode 1 child 1 of animatorSwitch. It throws when
     * mode 1 shows home child 0, and callers catch that to mean no page is in front.
     */
    public HybridWebView createHybridWebView() throws Exception {
        HybridWebView hybridWebView = null;
        if ((dictPopup != null && dictPopup.isShowing()) && currentWebView != null) {
            hybridWebView = currentWebView;

        } else {
            if (historyLayout != null) {
                hybridWebView = historyLayout.getCurrentShownWebview();
            } else {
                if (animatorSwitch.getDisplayedChild() == 0) {
                    throw new Exception("Current shown page is main page!");
                }
                hybridWebView = (HybridWebView) animatorSwitch.getChildAt(1);
            }
        }
        return hybridWebView;
    }

    /**
     * 발음 URL을 만든다.
     *
     * @param entry : json object
     */
    public final String buildPronsUrl(JSONObject entry, String dicType) {

        // Builds the prons-info URL under the base URL with the app version code. For e2id the
        // name and sequence come from the first item of array "a" (keys "b" and "c"); otherwise
        // from the entry's "b" and "o". The type comes from "dicType", or "p" when absent, through
        // dictTypeCodes. The name is URL-encoded, so "ice cream" becomes "ice+cream".
        String name = "";
        String dcode = "0";
        // /{버전}/prons-info?dict_type={사전유형}&entry_name={검색엔트리명}&seq={검색엔트리SEQ}
        if (dicType.equals("e2id")) {
            JSONArray a = entry.optJSONArray("a");
            if (a != null) {
                JSONObject item = a.optJSONObject(0);
                if (item != null) {
                    name = item.optString("b", "");
                    dcode = item.optString("c", "0");
                }
            }

            String pro_dicType = entry.optString("dicType", null);
            if (pro_dicType == null) {
                pro_dicType = entry.optString("p", "");
            }

            String dicNum = DictionaryConfig.dictTypeCodes.get(pro_dicType);
            try {
                name = URLEncoder.encode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String suffix = String.format("/%s/prons-info?dict_type=%s&entry_name=%s&seq=%s", AppUtils.getVersionCode(appContext), dicNum, name, dcode);
            return AppConfig.getInstance().getBaseUrl() + suffix;
        } else {
            name = entry.optString("b", "");
            String pro_dicType = entry.optString("dicType", null);
            if (pro_dicType == null) {
                pro_dicType = entry.optString("p", "");
            }

            String dicNum = DictionaryConfig.dictTypeCodes.get(pro_dicType);
            dcode = entry.optString("o", "0");

            try {
                name = URLEncoder.encode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String suffix = String.format("/%s/prons-info?dict_type=%s&entry_name=%s&seq=%s", AppUtils.getVersionCode(appContext), dicNum, name, dcode);
            return AppConfig.getInstance().getBaseUrl() + suffix;
        }

    }

    /**
     * 발음 정보를 서버에 요청한다.
     *
     * @param entry : json object
     */
    public final void fetchPronunciation(final JSONObject entry) {
        // Finds and plays an entry's pronunciation on a new thread; a null entry ends the thread
        // at once. Outside e2id, array "f" is searched for a sound whose "c" code maps through
        // accentCodes to the default pronunciation, or equals "0", and its "e" URL is taken.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (entry == null) {
                    return;
                }

                String pronUrl = null;
                if (!AppUtils.getCurrentDict().equals("e2id")) {
                    JSONArray sound = entry.optJSONArray("f");
                    if (sound != null && sound.length() > 0) {
                        for (int i = 0; i < sound.length(); i++) {
                            JSONObject soundInfo = sound.optJSONObject(i);

                            String recType = "";

                            if (soundInfo != null) {
                                recType = soundInfo.optString("c", "");
                                if (recType.length() > 0
                                        && (AppUtils.getDefaultPronunciation().equals(
                                        DictionaryConfig.accentCodes.get(recType))
                                        || recType.equals("0"))) {
                                    pronUrl = soundInfo.optString("e", "");
                                    if (pronUrl.length() > 0) {
                                        Logger.debug(pronUrl);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // A found URL goes to the main handler as MSG_MP3_PLAY and no request is made.
                // Otherwise the prons-info URL is queried.
                if (pronUrl != null && pronUrl.length() > 0) {
                    Message msg = Message.obtain();
                    msg.obj = pronUrl;
                    msg.what = MSG_MP3_PLAY;
                    mp3Handler.sendMessage(msg);
                    return;
                }
                // sound is not exists, make url and query list info
                String prons_url = buildPronsUrl(entry, AppUtils.getCurrentDict());

                // The reply's "prons" object is looked up under the default pronunciation in lower
                // case, then under "in", and its pronFileF_vcode value goes to playMp3. Volley
                // delivers replies on the main thread, and errors are only logged.
                JsonObjectRequest request = new JsonObjectRequest(prons_url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Logger.debug(response.toString());
                                JSONObject prons = response.optJSONObject("prons");
                                String pron = null;
                                if (prons != null) {
                                    JSONObject status = prons.optJSONObject(AppUtils.getDefaultPronunciation().toLowerCase(Locale.US));
                                    if (status == null) {
                                        status = prons.optJSONObject("in");
                                    }
                                    if (status != null) {
                                        pron = status.optString("pronFileF_vcode");
                                    }
                                }

                                if (pron != null && pron.length() > 0) {
                                    playMp3(pron);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.debug(error.getMessage());
                            }
                        });

                LibraryRequestHelper.getInstance(GlobalDictApplication.getAppContext()).add(request);

            }
        }).start();
    }

    /**
     * Pop out the lastest shown entry.
     *
     * @return the lastest entry
     */
    public final HistoryEntry popHistory() {
        // The last entry is the page now shown. It is removed and the one before it is returned:
        // [A, B, C] returns B and leaves [A, B]. With one entry or none, nothing is removed and
        // null is returned.
        int len = navHistory.size();
        Logger.debug(len);
        HistoryEntry entry = null;
        if (len > 1) {
            navHistory.remove(len - 1);
            entry = navHistory.get(len - 2);
        } else {
            entry = null;
        }
        return entry;
    }

    /**
     * Runs the same chain as the back key.
     */
    public void goBack() {
        onBackPressed();
    }

    /**
     * Try to go back, if event consumed by webview.
     *
     * @return true, if goes back in webview
     */
    public boolean tryGoBackInWebView() {
        // With historyLayout, steps back when a previous view exists. In mode 1 it acts only while
        // the web view child is shown. It restores the previous entry's header, custom title and
        // query and loads its URL into the same view without a new stack entry. With no previous
        // entry, the home child returns and both histories are cleared; both mode-1 paths return
        // true.
        if (historyLayout != null) {
            if (historyLayout.hasPreviousView()) {
                historyLayout.goBack();
                historyLayout.requestFocus();
                return true;
            }
        } else {

            boolean goBack = (animatorSwitch.getDisplayedChild() == 1);
            if (goBack) {
                try {
                    HistoryEntry last = popHistory();
                    if (last != null) {
                        String pageTag = last.getPageType();
                        showHeader(pageTag);
                        if ("customtitle".equals(pageTag)) {
                            CustomTitle title = last.getCustomTitle();
                            if (title != null) {
                                bindCustomTitle(title);
                            }
                        }
                        // 검색창이 보이면 이전 엔트리의 검색어로 채운다.
                        if (commonHeaders.findViewById(R.id.main_activity_autocomplete_header).getVisibility() == View.VISIBLE) {
                            searchInput.setText(last.getQuery());
                        }
                        createHybridWebView().loadUrl(AppUtils.getWebResUrl() + "html" + last.getUrl());
                        return true;
                    } else {
                        // history is empty
                        animatorSwitch.setDisplayedChild(0);
                        showHeader("home");
                        navHistory.clear();
                        HybridWebView webPage = (HybridWebView) animatorSwitch.getChildAt(1);
                        webPage.clearHistory();
                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // when home page is shown or dictionary content is none.
        return false;
    }

    /**
     * Caches the search result entry and opens its entry search page.
     *
     * @param entry : json object
     */
    public final void openSearchEntry(JSONObject entry) {
        // The entry JSON goes into CacheStore under its dictionary key before navigation. The URL
        // uses the type code from "dicType" or "p", plus the word and sequence from the first item
        // of "a" (defaults "" and "0"). The word is URI-encoded.
        CacheStore.getInstance().put(AppUtils.getDictionaryKey(entry), entry.toString());
        showWritePad();
        JSONArray a = entry.optJSONArray("a");
        String seq = "0";
        String word = "";
        if (a != null) {
            JSONObject item = a.optJSONObject(0);
            if (item != null) {
                word = item.optString("b", "");
                seq = item.optString("c", "0");
            }
        }
        String dicString = entry.optString("dicType", null);
        if (dicString == null) {
            dicString = entry.optString("p", "");
        }
        navigateTo(String.format("/dict.html#/%s/entry/search/%s?seq=%s&ts=%s", DictionaryConfig.dictTypeCodes.get(dicString),
                Uri.encode(word), seq, System.currentTimeMillis()), "entry", word, false);
    }

    /**
     * Opens the entry page for the given entry.
     *
     * @param entry : json object
     */
    public final void openEntryPage(JSONObject entry) {

        // enid and enth build a search URL from "b", the type code and sequence "o". Other
        // dictionaries build an entry URL from "a" and use "b" as the search box text.
        showWritePad();
        String currentLocale = AppUtils.getCurrentDict();
        String url = "";
        String word = "";
        if (currentLocale.equals("enid") || currentLocale.equals("enth")) {
            word = entry.optString("b", "");
            String dicString = entry.optString("dicType", null);
            if (dicString == null) {
                dicString = entry.optString("p", "");
            }
            String dictionaryIndex = DictionaryConfig.dictTypeCodes.get(dicString);

            String entryNo = entry.optString("o", "0");
            url = String.format("/dict.html#/%s/entry/search/%s?seq=%s&ts=%s", dictionaryIndex, Uri.encode(word), entryNo, System.currentTimeMillis());
        } else {
            String w = entry.optString("a", "");
            word = entry.optString("b", "");
            url = String.format("/dict.html#/%s/entry/%s&ts=%s", AppUtils.getCurrentDict(), w, System.currentTimeMillis());
        }
        Logger.debug(url);
        navigateTo(url, "entry", word, false);
    }

    /**
     * Each change restarts the delayed save of the first offline row.
     */
    @Override
    public void afterTextChanged(Editable s) {
        postAutoTask(autoMarkerRunnable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Opens the entry page by the entry's "a" id in the current dictionary, with "b" as the query
     * kept for the header and history.
     */
    public final void openEntry(JSONObject e) {
        this.showWritePad();
        String entryId = e.optString("a", "");
        String entryValue = e.optString("b", "");
        final String entryUrl = String.format("/dict.html#/%s/entry/%s&ts=%s", AppUtils.getCurrentDict(), entryId, System.currentTimeMillis());
        Logger.debug(entryUrl);
        this.navigateTo(entryUrl, "entry", entryValue, false);
    }

    /**
     * Wider left padding (11 dp instead of 6 dp) and no right icon, the look used while typing.
     */
    public void resetSearchPadding() {
        autoCompleteHeader.setPadding(AppUtils.dpToPx(this.appContext, 11.0f), AppUtils.dpToPx(this.appContext, 10.0f), 0, AppUtils.dpToPx(this.appContext, 10.0f));
        iconRight.setVisibility(View.GONE);
    }


    public void hideInputMethod(boolean hasFocus) {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Focus goes first to historyLayout when it exists and then to searchInput, so searchInput
        // ends up with focus.
        if (hasFocus) {
            if (historyLayout!=null)
            {
                historyLayout.requestFocus();
            }
            searchInput.requestFocus();
        }
    }
    /**
     * Keeps only the newest resources in configJson. When the filter reports a newer web resource
     * and no check is running, it starts a forced check with configHandler as the handler for its
     * answers.
     */
    public final void applyLatestConfig()
    {
        if (configJson!=null&&configJson.length()>0) {
            configJson = WebResourceChecker.filterLatestResources(configJson, true);
            Logger.debug("config content is : " + configJson.toString());
            if (configJson.optBoolean("isLatestWebResourceExsit", false)) {
                if (!isPendingPlay) {
                    isPendingPlay = true;
                    Logger.debug(configJson);

                    WebResourceChecker.checkWithForce(configJson, configHandler, true, false, true);
                }
            }
        }
    }





    /**
     * Builds either the web autocomplete or the native result layer. The web view is used when
     * homeMode and pageSize are both not 1, or for cnen: homeMode 0 with pageSize 2 gives the web
     * view, and homeMode 1 gives native lists unless the dictionary is cnen. -1 is MATCH_PARENT.
     */
    public final void setupResultLayer() {

        if (!(homeMode == 1 || pageSize == 1) || AppUtils.getCurrentDict().equals("cnen")) {
            this.autoCompleteWebView = new HybridWebView(appContext);
            this.autoCompleteResultArea.addView(this.autoCompleteWebView, -1, -1);
        }



        else {

            View relativeLayouta = getLayoutInflater().inflate(R.layout.main_activity_autocomplete_result_layer, this.autoCompleteResultArea, false);
            this.autoCompleteResultArea.addView(relativeLayouta);
            this.contentSwitcher = (ViewAnimator) relativeLayouta.findViewById(R.id.autocomplete_result_layer_va);
            this.emptyLabel = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_switcher_right_tv);

            noNetworkLayout = (RelativeLayout) relativeLayouta.findViewById(R.id.autocomplete_wordcard_no_saved_page_rl);
            emptyStateLayout = (LinearLayout) relativeLayouta.findViewById(R.id.autocomplete_result_layer_noresult_hint_ll);
            headerLayout = (RelativeLayout) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_hint_header);
            labelTextView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_hint_msg_suffix_tv);
            hintTextView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_hint_msg_tv);
            counterView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_network_unstable_hint_msg_tv);
            labelView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_network_no_connection_tv);
            onlineRetryText = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_retry_tv);
            // Retry returns to the loading look and fetches the first online page again.
            onlineRetryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingBar.setVisibility(View.VISIBLE);
                    counterView.setVisibility(View.GONE);
                    labelView.setVisibility(View.GONE);
                    onlineRetryText.setVisibility(View.GONE);
                    hintTextView.setVisibility(View.VISIBLE);
                    labelTextView.setVisibility(View.VISIBLE);
                    searchAndPost(false, currentQuery);
                }
            });
            loadingBar = (ProgressBar) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_loading_pb);
            errorLabel = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_hint_translator_btn);



            this.sentenceListView = (PullToLoadMoreListView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_listview);
            // Scrolling a list ends typing: resting padding, keyboard hidden and, for cnen, the
            // writepad closed.
            this.sentenceListView.setOnScrollExpandedListener(new PullToLoadMoreListView.OnScrollExpandedListener() {
                @Override
                public void onScrollExpanded(int scrollState) {
                    refreshViews();
                    hideInputMethod(false);
                    if (AppUtils.getCurrentDict().equals("cnen")) {
                        disableEditTouch();
                        writepadToggleButton.setImageResource(R.drawable.writepad_show_btn);
                    }
                }
            });

            this.sentenceListView.setSwipeListViewListener(new SwipeListViewListener() {


                @Override
                public void onSwipeProgress(int position, float progress) {
                    super.onSwipeProgress(position, progress);
                    // Past five sevenths of the entryPageCount value, the add-word-card toggle on
                    // the visible row is checked. Rows scrolled out of view have no child view and
                    // are skipped.
                    if (progress > (entryPageCount / 7) * 5) {

                        // Integer division happens first: with width 1080, 1080 / 7 = 154, and × 5
                        // = 770. The row index counts from the first visible row.
                        View listViewItemView = sentenceListView.getChildAt(position - sentenceListView.getFirstVisiblePosition());

                        if (listViewItemView != null) {
                            ToggleButton ivCapsule = (ToggleButton) listViewItemView.findViewById(R.id.add_word_card_btn);
                            if (ivCapsule != null)
                                ivCapsule.setChecked(true);

                        }
                    }
                }

                @Override
                public void onItemClicked(int position) {
                    // Online rows need a network; without one the network dialog shows instead.
                    if (NetworkUtils.getNetworkType() == 0) {
                        ErrorDialogs.showNetworkErrorDialog(appContext);
                        return;
                    }

                    JSONObject j = (JSONObject) sentenceListView.getAdapter().getItem(position);
                    if (j != null) {
                        openEntry(j);
                    }
                }

            });


            // The right offset is the screen width minus 65 dp. At density 3 that is 1080 − 195 =
            // 885 px.
            this.sentenceListView.setSwipeMode(2);
            this.sentenceListView.setOffsetRight(entryPageCount - AppUtils.dpToPx(appContext, 65.0f));
            this.sentenceListView.setSwipeCloseAllItemsWhenMoveList(true);
            this.sentenceListView.setSwipeOpenOnLongPress(false);

            this.entryListView = (PullToLoadMoreListView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_listview);
            this.entryListView.setOnLoadMoreListener(new PullToLoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Each pull starts a SearchTask for currentQuery.
                    new SearchTask().execute(new String[]{currentQuery});
                }
            });

            this.entryListView.setOnScrollExpandedListener(new PullToLoadMoreListView.OnScrollExpandedListener() {
                @Override
                public void onScrollExpanded(int scrollState) {
                    refreshViews();
                    hideInputMethod(false);
                    if (AppUtils.getCurrentDict().equals("cnen")) {
                        disableEditTouch();
                        writepadToggleButton.setImageResource(R.drawable.writepad_show_btn);
                    }
                }


            });

            this.entryListView.setSwipeListViewListener(new SwipeListViewListener() {


                @Override
                public void onSwipeProgress(int position, float progress) {
                    super.onSwipeProgress(position, progress);
                    if (progress > (entryPageCount / 7) * 5) {

                        View listViewItemView = entryListView.getChildAt(position - entryListView.getFirstVisiblePosition());

                        if (listViewItemView != null) {
                            ToggleButton ivCapsule = (ToggleButton) listViewItemView.findViewById(R.id.add_word_card_btn);
                            if (ivCapsule != null)
                                ivCapsule.setChecked(true);

                        }
                    }
                }

                @Override
                public void onItemClicked(int position) {
                    // e2id rows open without a network; other dictionaries need one.
                    if (NetworkUtils.getNetworkType() == 0 && !AppUtils.getCurrentDict().equals("e2id")) {
                        ErrorDialogs.showNetworkErrorDialog(appContext);
                        return;
                    }

                    JSONObject j = (JSONObject) entryListView.getAdapter().getItem(position);
                    if (j != null) {
                        // Dispatch order: "e2id" always goes to openSearchEntry. Other rows go to
                        // openEntry when key "a" is non-empty, and to openEntryPage
                        // otherwise.
                        if (AppUtils.getCurrentDict().equals("e2id")) {
                            openSearchEntry(j);
                        } else if (j.optString("a", "").length() > 0
                                ) {
                            openEntry(j);
                        } else {
                            openEntryPage(j);
                        }
                    }


                }

            });


            this.entryListView.setSwipeMode(2);
            this.entryListView.setOffsetRight(entryPageCount - AppUtils.dpToPx(appContext, 65.0f));
            this.entryListView.setSwipeCloseAllItemsWhenMoveList(true);
            this.entryListView.setSwipeOpenOnLongPress(false);

            this.statusView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_wordup_count);

            this.historyListView = (PullToLoadMoreListView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_wordcard_listview);
            this.historyListView.setOnLoadMoreListener(new PullToLoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    new LoadHistoryTask().execute(new String[]{});
                }
            });

            this.historyListView.setOnScrollExpandedListener(new PullToLoadMoreListView.OnScrollExpandedListener() {
                @Override
                public void onScrollExpanded(int scrollState) {
                    refreshViews();
                    hideInputMethod(false);
                    if (AppUtils.getCurrentDict().equals("cnen")) {
                        disableEditTouch();
                        writepadToggleButton.setImageResource(R.drawable.writepad_show_btn);
                    }

                }


            });

            this.historyListView.setSwipeListViewListener(new SwipeListViewListener() {

                @Override
                public void onItemOpened(int position, boolean togglesWhenDismissing) {
                    super.onItemOpened(position, togglesWhenDismissing);
                    // Unless AppUtils.isFeatureOn, the play icon of an open row cannot be clicked,
                    // and it becomes clickable again when the row closes.
                    if (!AppUtils.isFeatureOn()) {
                        int firstItemPosition = position - historyListView.getFirstVisiblePosition();
                        View listViewitem = historyListView.getChildAt(firstItemPosition);
                        if (listViewitem != null) {
                            View imagePlay = listViewitem.findViewById(R.id.result_item_player_iv);
                            if (imagePlay != null) {
                                imagePlay.setClickable(false);
                            }
                        }
                    }
                }

                @Override
                public void onItemClosed(int position, boolean togglesWhenDismissing) {
                    super.onItemClosed(position, togglesWhenDismissing);
                    if (!AppUtils.isFeatureOn()) {
                        int firstItemPosition = position - historyListView.getFirstVisiblePosition();
                        View listViewitem = historyListView.getChildAt(firstItemPosition);
                        if (listViewitem != null) {
                            View imagePlay = listViewitem.findViewById(R.id.result_item_player_iv);
                            if (imagePlay != null) {
                                imagePlay.setClickable(true);
                            }
                        }
                    }
                }


                @Override
                public void onItemClicked(int position) {
                    if (NetworkUtils.getNetworkType() == 0 && !AppUtils.getCurrentDict().equals("e2id")) {
                        ErrorDialogs.showNetworkErrorDialog(appContext);
                        return;
                    }

                    PullToLoadMoreListView targetListView = historyListView;
                    JSONObject object = (JSONObject) targetListView.getAdapter().getItem(position);
                    if (object != null) {

                        if (AppUtils.getCurrentDict().equals("e2id")) {
                            openSearchEntry(object);
                        } else if (object.optString("a", "").length() > 0
                                ) {
                            openEntry(object);
                        } else {
                            openEntryPage(object);
                        }

                    }


                }

                @Override
                public void onItemsRemoved(int[] positions) {
                    // Rows are removed from the adapter position by position, then the list
                    // refreshes: notifyDataSetChanged from KitKat on, notifyDataSetInvalidated
                    // before. An emptied list switches to child 0.
                    for (int position : positions) {
                        historyAdapter.removeItem(position);
                        historyListView.closeItem(position, false);
                    }

                    if (AppUtils.isKitKatOrLater()) {
                        historyAdapter.notifyDataSetChanged();
                    } else {

                        historyAdapter.notifyDataSetInvalidated();
                    }

                    if (historyAdapter.getCount() < 1) {
                        if (contentSwitcher.getDisplayedChild() != 0) {
                            contentSwitcher.setDisplayedChild(0);
                        }
                    }

                }

                @Override
                public void onItemSwipedAway(int position, float progress) {
                    Logger.debug(progress + " " + position);
                    // 滑动超过宽度的五分之三时删除该单词卡
                    if (Math.abs(progress) > (entryPageCount * 3) / 5) {

                        // With width 1080 the threshold is 1080 × 3 / 5 = 648. The row is deleted
                        // from the store by its dictionary key and dismissed; a row without a key
                        // stays.
                        JSONObject object = (JSONObject) historyAdapter.getItem(position);
                        if (object != null) {
                            Logger.debug(object);
                            String deletionString = AppUtils.getDictionaryKey(object);
                            if (deletionString.length() > 0) {
                                StudyDataStore.getInstance().deleteEntry(deletionString);
                                historyListView.dismissItem(position);

                            }
                        }
                    }

                }

            });


            // The saved-words list uses swipe mode 3 with a left offset, while the other two lists
            // use mode 2 with a right offset.
            this.historyListView.setSwipeMode(3);
            this.historyListView.setOffsetLeft(entryPageCount - AppUtils.dpToPx(appContext, 65.0f));
            this.historyListView.setSwipeCloseAllItemsWhenMoveList(true);
            this.historyListView.setSwipeOpenOnLongPress(false);
        }
    }

    /**
     * Connects the writepad to the search box and the side menu view to the drag layout. The two
     * header buttons are made non-clickable, since their actions come from the touch listeners in
     * setupListeners.
     */
    public final void setupSearchViews() {
        this.writepadView.setCustomACTV(this.searchInput);
        this.menuDragLayout.setMenuView(this.homeLayout);
        if (this.autoCompleteWebView != null) {
            this.autoCompleteWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        }
        this.backButton.setClickable(false);
        this.writepadToggleButton.setClickable(false);
    }


    /**
     * Opens a page named in a launch intent, then a study page if the extras carry study data. The
     * local pageType holds the "sharingUrl" extra, which is the URL to open, and sharingUrl holds
     * the "pageType" extra, which is the page type. The URL must pass isLocalPageUrl.
     */
    public final void handleLaunchIntent(Intent intent) {
        String pageType = intent.getStringExtra("sharingUrl");
        String sharingUrl = intent.getStringExtra("pageType");
        String title = intent.getStringExtra("keyWord");
        CustomTitle customTitle = intent.getParcelableExtra("title");
        int firstSlash;
        if (pageType != null && pageType.length() > 0 && sharingUrl != null && title != null && isLocalPageUrl(pageType)) {
            // The path up to and including ".html" must exist under the local html folder, and the
            // version code must be at least the minSupportVer extra (default 100). Otherwise a
            // dialog offers the app store page and nothing opens.
            firstSlash = pageType.indexOf(".html");
            if (firstSlash > 0) {
                String currentDictionary = pageType.substring(0, firstSlash + 5);
                String localPath = AppUtils.getWebResUrl().replace("file://", "") + "html" + currentDictionary;
                File localFile = new File(localPath);
                int requiredVersion = intent.getIntExtra("minSupportVer", 100);
                int versionCode = AppUtils.getVersionCode(this.appContext);
                boolean updateRequired = (versionCode >= requiredVersion);
                // 本地页面不存在或应用版本过低时，提示前往应用商店更新
                if (!localFile.exists() || !updateRequired) {
                    String strMsg = getResources().getString(R.string.resource_update_network_wifi_content);
                    String btn1_Text = getResources().getString(R.string.resource_update_network_wifi_btn2);
                    String btn2_Text = getResources().getString(R.string.resource_update_network_wifi_btn1);
                    AlertDialog alert = new AlertDialog.Builder(appContext).create();
                    alert.setMessage(strMsg);
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, btn2_Text, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, btn1_Text, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String appPackage = "market://details?id=" + appContext.getPackageName();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackage));
                            startActivity(browserIntent);
                        }
                    });

                    alert.setCancelable(false);

                    alert.setCanceledOnTouchOutside(false);

                    alert.show();
                    return;
                }
            }
            // A custom title is bound before navigating. The page type "home" takes the home
            // branch.
            if (customTitle != null && sharingUrl.equals("customtitle")) {
                bindCustomTitle(customTitle);
            }
            navigateTo(pageType, sharingUrl, title, sharingUrl.equals("home"));
        }





        Bundle b = intent.getExtras();
        // Study data is stored as the application's config JSON. Missing category, step, push data
        // type and push type default to allwords, step2, type1 and pushtype1.
        if (b != null) {
            String data = b.getString("studyData");
            if (data != null && data.length() > 0) {
                Logger.debug(data);
                // Makes the next refreshDataIfStale skip its fetch.
                isReady = true;
                try {
                    GlobalDictApplication.getInstance().setConfigJson(new JSONObject(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String currentDict = AppUtils.getCurrentDict();
                String category = b.getString("studyDataCategory");
                if (category == null) {
                    category = "allwords";
                }
                String pushDataType = b.getString("studyDataPushDataType");
                if (pushDataType == null) {
                    pushDataType = "type1";
                }
                String pushType = b.getString("studyDataPushType");
                if (pushType == null) {
                    pushType = "pushtype1";
                }
                String step = b.getString("studyDataStepType");
                if (step == null) {
                    step = "step2";
                }
                pageType = String.format("/dict.html#/%s/wordsup/study/%s/%s/fromappnoti/%s/%s&ts=%s", currentDict, category, step, pushDataType, pushType, System.currentTimeMillis());
                String shortcutType = "coursestudy";
                Logger.debug(pageType);
                navigateTo(pageType, shortcutType, "", false);
            }
        }

    }

    /**
     * Accepts only a path with one leading slash and ".html" after its first character, whose file
     * resolves inside the local html folder. Canonical paths resolve "..", so "/../x.html" lands
     * outside and is refused. An IOException also refuses.
     */
    private boolean isLocalPageUrl(String url) {
        int end = url.indexOf(".html");
        if (!url.startsWith("/") || url.startsWith("//") || end <= 0) {
            return false;
        }
        String base = AppUtils.getWebResUrl().replace("file://", "") + "html";
        try {
            String basePath = new File(base).getCanonicalPath();
            String pagePath = new File(base + url.substring(0, end + 5)).getCanonicalPath();
            return pagePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads operatingMode and autoCompleteMode from the cached config. For cnen, or when the cache
     * cannot be parsed, the defaults 0 and 1 stay; a field that fails to parse stops the reading
     * there. It must run before setupResultLayer and initHomeContent.
     */
    public final void loadOperatingMode() {
        String retStr = GlobalDictApplication.getInstance().getPreferences().getString("CONFIG_CACHE_TAG", "");
        try {
            if (!AppUtils.getCurrentDict().equals("cnen")) {
                JSONObject jsonModel = new JSONObject(retStr);
                this.homeMode = Integer.parseInt(jsonModel.optString("operatingMode", "0"));

                this.pageSize = Integer.parseInt(jsonModel.optString("autoCompleteMode", "1"));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public boolean isFirstInstall() {
        return isFirstInstall;
    }

    /**
     * Mode-1 navigation inside animatorSwitch. isGoingToSearch true shows home child 0, refills it
     * with url as the background target and clears the stack and the web view's history. false
     * loads url into child 1 and pushes it onto navHistory. Either way the result layer closes and
     * the header for type shows.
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
            navHistory.clear();
            ((HybridWebView)animatorSwitch.getChildAt(PAGE_TYPE_ONE)).clearHistory();

        } else {
            HybridWebView mainWebView = (HybridWebView) animatorSwitch.getChildAt(PAGE_TYPE_ONE);
            animatorSwitch.setDisplayedChild(PAGE_TYPE_ONE);
            mainWebView.loadUrl(AppUtils.getWebResUrl() + "html" + url);
            mainWebView.setPageType(type);
            mainWebView.setKeyword(query);
            mainWebView.requestFocus();

            // isGoingToSearch is false in this branch, so the entry is always pushed.
            addNavHistory(url, type, query, title, isGoingToSearch);

        }
        Logger.debug(AppUtils.getWebResUrl() + "html" + url);

        if (clearButtonLayout.getVisibility() == View.VISIBLE) {
            searchInput.setSingleLine(true);
            clearButtonLayout.setVisibility(View.GONE);
            clearButtonLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.autocomplete_bottom_out));
        }
        showHeader(type);
        // The query fills the box only when the autocomplete header is the one showing.
        if (commonHeaders.findViewById(R.id.main_activity_autocomplete_header).getVisibility() == View.VISIBLE) {
            searchInput.setText(query);
        }

    }

    /**
     * Navigation outside mode 1. Each call pushes a new page onto historyLayout: inflated home
     * content when isGoingToSearch is true, otherwise a web view.
     */
    public final void showHomeOrWebPage(String url, String type, String query, boolean isGoingToSearch, CustomTitle title) {
        HybridWebView mainWebView;
        if (isGoingToSearch) {
            View view = View.inflate(appContext, R.layout.main_activity_home_content, null);
            bindHomeContent(view,url);
            historyLayout.addHistoryView(view, isGoingToSearch);

        } else {
            try {
                // A pooled view is used first. If obtaining it throws, a new view loads the URL
                // directly, through the delayed loader in compatible mode.
                mainWebView = webViewPool.obtainWebView();
                mainWebView.loadUrl(AppUtils.getWebResUrl() + "html" + url);
            } catch (Exception e) {
                e.printStackTrace();
                mainWebView = new HybridWebView(appContext);
                if (!DictionaryConfig.IS_TTS_ENABLED)
                    mainWebView.loadUrl(AppUtils.getWebResUrl() + "html" + url);
                else
                    AppUtils.loadUrlDelayed(mainWebView, AppUtils.getWebResUrl() + "html"+ url, getActivity());
            }
            mainWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainWebView.setPageType(type);
            mainWebView.setKeyword(query);

            if (title != null)
                mainWebView.setCustomTitle(title);
            historyLayout.addHistoryView(mainWebView, isGoingToSearch);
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

        historyLayout.requestFocus();
    }

    public void navigateTo(String url, String type, String query, boolean isGoingToSearch) {
        // 모드 1 에서는 ViewAnimator 안에서 페이지를 전환
        if (homeMode == 1) {
            showWebPage(url, type, query, isGoingToSearch, null);
        } else {
            showHomeOrWebPage(url, type, query, isGoingToSearch, null);
        }
    }

    /**
     * Like navigateTo, but passes a CustomTitle. The mode-1 stack keeps it for going back, and
     * showHomeOrWebPage sets it on the web view so refreshTitleBar can restore it.
     */
    public void openPageWithTitle(String url, String type, String query, boolean isGoingToSearch, CustomTitle title) {
        if (homeMode == 1) {
            showWebPage(url, type, query, isGoingToSearch, title);
        } else {
            showHomeOrWebPage(url, type, query, isGoingToSearch, title);
        }
    }

    /**
     * Finds the main_activity views; homeWebView starts loading its base page here. It must run
     * before setupResultLayer and the other setup steps that use these fields.
     */
    public final void bindViews() {
        headerTitleIcon = (TextView) findViewById(R.id.home_header_title_icon_iv);
        writepadView = (WritepadView) findViewById(R.id.main_activity_writepad);
        clearButton = (TextView) findViewById(R.id.wordcard_header_clear_btn);
        bottomPanel = (FrameLayout) findViewById(R.id.main_activity_walkthrough_fl);
        homeWebView = (HybridWebView) findViewById(R.id.main_activity_walkthrough_webview);
        homeWebView.loadUrl(WebViewPool.getDictUrl());
        bottomBar = (RelativeLayout) findViewById(R.id.home_header_search_area_rl);
        hintTv = (TextView) findViewById(R.id.home_header_search_area_hint);
        commonHeaders = (FrameLayout) findViewById(R.id.main_activity_common_headers);
        autoCompleteHeader = (RelativeLayout) findViewById(R.id.main_activity_autocomplete_header);
        iconRight = (ImageView) findViewById(R.id.autocomplete_header_menu_btn_iv);
        menuDragLayout = (MenuDragRelativeLayout) findViewById(R.id.main_activity_root_rl);
        clearButtonLayout = (RelativeLayout) findViewById(R.id.main_activity_resultarea_RL);
        searchInput = (CustomAutoCompleteTextView) findViewById(R.id.autocomplete_header_inputarea_actv);
        backButton = (ImageView) findViewById(R.id.autocomplete_header_del_btn_iv);
        writepadToggleButton = (ImageView) findViewById(R.id.autocomplete_header_writepad_keypad_btn_iv);
        delKeypadSeparator = findViewById(R.id.autocomplete_header_delkeypad_separator_line);
        contentLayout = (RelativeLayout) findViewById(R.id.main_activity_entry_root);
        homeLayout = (RelativeLayout) findViewById(R.id.main_activity_sidemenu_rl);
        menuWebView = (HybridWebView) findViewById(R.id.main_activity_sidemenu_webview);
        autoCompleteResultArea = (FrameLayout) findViewById(R.id.main_activity_autocomplete_resultarea_FL);
    }

    /**
     * Opens the search layer. The web autocomplete loads path; in native mode path is not loaded
     * and only a click is logged. A hidden layer slides in, the entry header shows, and the box
     * turns multi-line with focus and keyboard.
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

    /**
     * Works only while the menu is closed. The keyboard is hidden and focus moved off the search
     * box before the menu page loads and the drawer opens.
     */
    public void openSideMenu(String htmlPath) {
        if (menuDragLayout.isMenuOpen() == false) {
            hideInputMethod(false);
            if (historyLayout != null) {
                historyLayout.requestFocus();
            }
            menuWebView.loadUrl(AppUtils.getWebResUrl() + "html" + htmlPath);
            menuDragLayout.openMenu();
        }
    }

    /**
     * Opens url in PopupActivity through the POPUP_URL extra.
     */
    public void openPopupPage(String url) {
        Intent intent = new Intent(MainActivity.this, PopupActivity.class);
        intent.putExtra("POPUP_URL", url);
        startActivity(intent);
    }

    /**
     * Request codes 17 and 272 share one path: with RESULT_OK a LOADING_BACK_PAGE_URL extra loads
     * into the front page, otherwise 272 reloads it. 34 comes from openSettingPage. 2182 resets
     * the stored web resource versions to 0 and checks for resources again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 17 && requestCode != FLAG_TWO_SEVENTY_TWO) {
            if (requestCode == 34) {
                // Result code 1 from settings returns home and closes the menu. The user state is
                // refreshed on every return from settings.
                if (resultCode == 1) {
                    navigateTo("", "home", "", true);
                    closeMenuIfOpen();
                }
                refreshUserState();
            } else if (requestCode == 2182) {
                // 웹 리소스 버전을 초기화하고 다시 확인
                SharedPreferences.Editor editor = GlobalDictApplication.getAppContext()
                        .getSharedPreferences(WebResourceChecker.class.getSimpleName(), 0).edit();
                editor.putInt("_webRes_jsHtmlRes", 0);
                editor.putInt("_webRes_cssImgRes", 0);
                editor.apply();
                navigateTo("", "home", "", true);
                WebResourceChecker.requestResourceInfo(configHandler);
            }
        } else if (resultCode == RESULT_OK) {
            if (data != null) {
                String backPageUrl = data.getStringExtra("LOADING_BACK_PAGE_URL");
                if (backPageUrl != null && backPageUrl.length() > 0) {
                    try {
                        createHybridWebView().loadUrl(AppUtils.getWebResUrl() + "html" + backPageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

    /**
     * Checks that examples exist before opening the example page. The request is built on a new
     * thread with the raw query URL-encoded, and Volley delivers the reply on the main thread. An
     * empty list shows a message naming the query; otherwise the page opens. Request errors are
     * ignored.
     */
    public void onAutoCompleteExampleSearchBtnClick(View view) {
        Logger.debug("onAutoCompleteExampleSearchBtnClick");

        int networkType = NetworkUtils.getNetworkType();
        if (networkType == 0) {
            ErrorDialogs.showNetworkErrorDialog(appContext);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestQueue queue = LibraryRequestHelper.getInstance(appContext);
                    String exampleUrl = AppConfig.getInstance().getApiBaseUrl()
                            + String.format("/%s/example/search.dict?query=%s&page=1&page_size=10&examType=normal&fieldType=&degreeType=&qr=default&format=json", AppUtils.getCurrentDict(), URLEncoder.encode(currentQuery2, "utf-8"));
                    Logger.debug(exampleUrl);
                    queue.add(
                            new JsonObjectRequest(exampleUrl, null,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            JSONArray list = response.optJSONArray("exampleList");
                                            if (list == null || list.length() < 1) {
                                                String msg = String.format(getResources().getString(R.string.no_usage_example), searchInput.getText().toString());
                                                if (!isFinishing())
                                                    DialogHelper.showAlert(appContext,
                                                            msg,
                                                            "Wordfinder");
                                                return;
                                            } else {
                                                showWritePad();
                                                String url = String.format("/dict.html#/%s/example?query=%s&ts=%s", AppUtils.getCurrentDict(), Uri.encode(currentQuery2), System.currentTimeMillis());
                                                navigateTo(url, "entry", currentQuery2, false);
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

    /**
     * Passes the raw query to the background page's translator search with the codes split from
     * the dictionary code: "enth" gives "en" and "th". Single quotes are escaped so the query
     * stays inside its JavaScript string, so don't becomes don\'t. Codes of 2 characters or fewer
     * do nothing.
     */
    public void onAutoCompleteTranslatorSearchBtnClick(View v) {
        Logger.debug("onAutoCompleteTranslatorSearchBtnClick");

        int networkType = NetworkUtils.getNetworkType();
        if (networkType == 0) {
            ErrorDialogs.showNetworkErrorDialog(appContext);
            return;
        }
        String currentDict = AppUtils.getCurrentDict();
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
     * Closes the topmost layer first: walkthrough panel, side menu, then the search layer (for
     * cnen an open writepad closes before it). Next the course study page handles back itself.
     * Only after that do the back stack and the double-press exit get a turn.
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
                    if (entryPageWebView.getPageType().equals("home"))
                        showHeader("home");
                } catch (Exception e) {
                    e.printStackTrace();
                    showHeader("home");
                }
                searchInput.setSingleLine(true);
                adjustSearchBoxPadding();
                if(historyLayout!=null) { historyLayout.requestFocus(); }
                if(animatorSwitch!=null) { animatorSwitch.requestFocus(); }
                clearButtonLayout.setVisibility(View.GONE);
                clearButtonLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.autocomplete_bottom_out));
            }

        } else {
            try {
                HybridWebView mainWebView = createHybridWebView();
                if (mainWebView.getPageType().equals("coursestudy")) {
                    // 코스 학습 페이지
                    mainWebView.loadUrl("javascript:NaverDictWordsupStudy.doCourseStudyClose();");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Double press to exit. The first press shows a toast, sets exitPending and schedules
            // clearing exitPending after 3000 ms. A later press while exitPending is still set
            // ends the app.
            if (!tryGoBackInWebView()) {
                if (!exitPending) {
                    Toast.makeText(appContext, R.string.exit_remind, Toast.LENGTH_SHORT).show();
                    exitPending = true;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            exitPending = false;
                            timer.cancel();
                        }
                    }, 3000);
                } else {
                    // Exit: all activities are finished, session cookies are removed, and the
                    // process ends 1 s later.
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

    /**
     * Only enid and e2id open these pages, each with a custom title showing menu on the left and
     * share on the right. Any other view id opens the today page.
     */
    public void onContentQuickCardClick(View view) {
    	
    	int networkType = NetworkUtils.getNetworkType();
        if (networkType == 0) {
        	ErrorDialogs.showNetworkErrorDialog(appContext);
            return;
        }
    	
        String currentDict = AppUtils.getCurrentDict();
        String uri = null;
        if (currentDict.equals("e2id") || currentDict.equals("enid")) {

            CustomTitle ct = new CustomTitle();
            ct.setLeftButtonType("0");
            ct.setRightButtonType("2");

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

    /**
     * Lets the course study page close itself, then logs the click.
     */
    public void onCourseStudyHeaderCloseBtnClick(View view) {
        try {
            createHybridWebView().loadUrl("javascript:NaverDictWordsupStudy.doCourseStudyClose();");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NclickLogger.logCcClick("wct.close");
    }

    /**
     * Order matters here. loadOperatingMode runs before any layout work, IS_TTS_ENABLED is read
     * before the first page load, and entryPageCount is set before setupResultLayer. The
     * first-install flag is read and cleared in preferences in one step, so only this first start
     * sees true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadOperatingMode();
        Logger.debug("Task ID is : " + getTaskId());
        GlobalDictApplication.getInstance().addActivity(MainActivity.this);

        setContentView(R.layout.main_activity);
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

        // IS_TTS_ENABLED comes from the IS_COMPATIBLE_MODE preference and sends page loads through
        // AppUtils.loadUrlDelayed.
        DictionaryConfig.IS_TTS_ENABLED = GlobalDictApplication.getAppContext()
                .getSharedPreferences(AppUtils.class.getSimpleName(), 0)
                .getBoolean("IS_COMPATIBLE_MODE", false);

        entryPageCount = getResources().getDisplayMetrics().widthPixels;

        BannerTask.current = null;

        bindViews();
        setupResultLayer();
        WebViewPool.clearPool();
        setupSearchViews();
        refreshSearchBar();
        initHomeContent();
        setupListeners();
        if (isFirstInstall) {
            AppUtils.addHomeShortcut(appContext);
        }

        String currentDict = AppUtils.getCurrentDict();
        if (currentDict.equals("enth")) {
            autoSpeakEnabled = true;
        }

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // mainWebView loads the home background page for the default dictionary with first=true.
        mainWebView = new HybridWebView(appContext);
        String path = AppUtils.getWebResUrl() + "html"
                + String.format(HOME_BACKGROUND_URL, AppUtils.getDefaultDict(), "true", System.currentTimeMillis());
        if (!DictionaryConfig.IS_TTS_ENABLED)
            mainWebView.loadUrl(path);
        else
            AppUtils.loadUrlDelayed(mainWebView, path, getActivity());

        if (autoCompleteWebView != null) {
            autoCompleteWebView.loadUrl(WebViewPool.getDictUrl());
            autoCompleteWebView.loadUrl(AppUtils.getWebResUrl() + "html" + String.format("/dict.html#/%s/search?ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()));
        }


        handleLaunchIntent(getIntent());
        // Startup message 0 fires after 2000 ms in every mode. Message 1 and the WebViewPool exist
        // only outside mode 1, the only mode in which navigateTo reaches showHomeOrWebPage and its
        // obtainWebView call.
        startupHandler.sendEmptyMessageDelayed(0, 2000L);

        if (homeMode != 1) {
            webViewPool = new WebViewPool(MainActivity.this);
            startupHandler.sendEmptyMessageDelayed(1, 5000L);
        }

        showAnnounceDialog();

    }

    /**
     * Tag "0" opens the side menu and "1" goes back; bindCustomTitle sets the tags.
     */
    public void onCustomTitleHeaderLeftBtnClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            if (tag.equals("0")) {
                openSideMenu(String.format("/dict.html#/menu?ts=%s", System.currentTimeMillis()));
                NclickLogger.logCcClick("gnb.menu");
            } else if (tag.equals("1")) {
                tryGoBackInWebView();
            }

        }

    }

    /**
     * The right button's tag goes into the call unquoted, so "2" gives onRightButtonClick(2). A
     * hidden button does nothing.
     */
    public void onCustomTitleHeaderRightBtnClick(View v) {
        try {
            if (v.getVisibility() == View.VISIBLE) {

                Object tag = v.getTag();
                if (tag != null) {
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

    /**
     * enid and e2id open the today page with a custom title and no right button. Other
     * dictionaries open it as the daily page.
     */
    public void onDailyEnglishBtnClick(View view) {
        int networkType = NetworkUtils.getNetworkType();
        if (networkType == 0) {
        	ErrorDialogs.showNetworkErrorDialog(appContext);
            return;
        }
        String currentDict = AppUtils.getCurrentDict();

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

	/**
	 * Opens the dictation list with a custom title showing menu on the left and share on the
	 * right. A network is required.
	 */
	public void onDictationBtnClick(View v) {
		if (NetworkUtils.getNetworkType() == 0) {
			ErrorDialogs.showNetworkErrorDialog(this.appContext);
			return;
		}
		
		CustomTitle title = new CustomTitle();
		title.setTitle(getString(R.string.dictation_title));
		title.setLeftButtonType("0");
		title.setRightButtonType("2");
		bindCustomTitle(title);
		
		openPageWithTitle(String.format("/dict.html#/%s/dictation-list&ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()), "customtitle", "", false, title);
	}

	public void onExpHeaderMoreBtnClick(View v) {
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.todayexpr.toggleSocial();");
			createHybridWebView().requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onGuideBtnClick(View v) {
		loadOverlayPage(String.format("/dict.html#/%s/walkthrough?type=homepage&ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()));
	}

	public void onHeaderBackBtnClick(View v) {
		tryGoBackInWebView();
	}

	public void onHeaderMenuBtnClick(View v) {
		openSideMenu(String.format("/dict.html#/menu?ts=%s",System.currentTimeMillis()));

		NclickLogger.logCcClick("gnb.menu");
	}

	public void onHistoryHeaderClearBtnClick(View v) {
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.translate.clearHistory();");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The banner link from BannerTask is passed to the background page inside single quotes.
	 */
	public void onHomeContentBannerClick(View v) {
		if(null != BannerTask.bannerLink) {
			mainWebView.loadUrl("javascript:NaverDict.home.onHomeContentBannerClick('" + BannerTask.bannerLink + "')");
		}
	}

	/**
	 * cnen opens the sentence parser page. Other dictionaries let the background page handle the
	 * button.
	 */
	public void onHomeHeaderRightBtnClick(View v) {
		if (NetworkUtils.getNetworkType() == 0) {
			ErrorDialogs.showNetworkErrorDialog(this.appContext);
			return;
		}
		if(AppUtils.getCurrentDict().equals("cnen")) {
			navigateTo(String.format("/dict.html#/%s/sentenseanalyze&ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()), "sentenceparser", "", false);
		} else {
			mainWebView.loadUrl("javascript:NaverDict.home.onHomeHeaderRightBtnClick()");
		}
	}

	/**
	 * Clears the box and opens the search layer with a fresh search page.
	 */
	public void onHomeSearchAreaClick(View v) {
		searchInput.setText("");
		resetSearchPadding();
		this.loadAutoCompletePage(String.format("/dict.html#/%s/search?ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()));
	}

	/**
	 * Handle new intent event
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// Acts on the INTENT_FROM_WHICH_ACTIVITY extra. Returning from settings plays the popup
		// exit animation; a non-empty URL_SUFFIX sends the app home, reloads the background and
		// autocomplete pages and closes the menu. The menu page reloads on every return from
		// settings. From the launch activity the intent goes to handleLaunchIntent.
		super.onNewIntent(intent);
		
		// previous activity
		String prev = intent.getStringExtra("INTENT_FROM_WHICH_ACTIVITY");
		
		if(prev != null) {
			if(prev.equals(SettingActivity.class.getSimpleName())) {
				overridePendingTransition(0, R.anim.popup_exit);
				String urlSuffix = intent.getStringExtra("URL_SUFFIX");
				if(urlSuffix != null && urlSuffix.length() > 0) {
					// back to home page
					this.navigateTo("", PAGE_HOME, "", true);
					String urlBackground = AppUtils.getWebResUrl() + "html" + String.format(HOME_BACKGROUND_URL, AppUtils.getCurrentDict(), "false", System.currentTimeMillis());
					
					if(!DictionaryConfig.IS_TTS_ENABLED) {
						mainWebView.loadUrl(urlBackground);
					} else {
						AppUtils.loadUrlDelayed(mainWebView, urlBackground, this.getActivity());
					}
					
					closeMenuIfOpen();
					
					if(autoCompleteWebView != null) {
						this.reloadWebView(autoCompleteWebView);
					}
				}
				
				String urlMenu = AppUtils.getWebResUrl() + "html" + String.format("/dict.html#/menu?ts=%s", System.currentTimeMillis());
				if(!DictionaryConfig.IS_TTS_ENABLED) {
					menuWebView.loadUrl(urlMenu);
				} else {
					AppUtils.loadUrlDelayed(menuWebView, urlMenu, this.getActivity());
				}
			}
			else if(prev.equals(LaunchActivity.class.getSimpleName())) {
				this.handleLaunchIntent(intent);
			}
		}
	}

	/**
	 * Handle onPause event
	 */
	@Override
	public void onPause() {
		// The front page drops its hardware layer. The receiver registered in onResume is
		// unregistered and detached from networkHandler, and any playing TTS stops.
		super.onPause();
		
		// set layer type
		try {
			createHybridWebView().setLayerType(View.LAYER_TYPE_NONE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// unregister receivers
		this.unregisterReceiver(connectivityReceiver);
		connectivityReceiver.setHandler(null);
		
		GlobalDictApplication app = (GlobalDictApplication)getApplication();
		app.onCleanup();
		
		this.stopTts();
	}

	/**
	 * Insert the clicked result text into the search input
	 */
	public void onResultItemClick(View v) {
		// Inserts the tapped text at the cursor's end and clears the writepad. Empty text does
		// nothing.
		if(v instanceof TextView) {
			String content = ((TextView)v).getText().toString();
			
			if(content.length() < 1) {
				return;
			}

			searchInput.getEditableText().insert(searchInput.getSelectionEnd(), content);
			
			writepadView.reset();

			NclickLogger.logCcClick("sch.result");
		}
	}

	/**
	 * Handle onResume event
	 */
	@Override
	public void onResume() {
		// A new receiver is registered on each resume and reports to networkHandler; onPause
		// unregisters it. The front page gets a hardware layer while visible.
		super.onResume();

		// register receiver
		connectivityReceiver = new MediaController();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
		connectivityReceiver.setHandler(networkHandler);

		GlobalDictApplication app = (GlobalDictApplication)getApplication();
		app.onSetupComplete();
		
		// set layer type
		try {
			createHybridWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSentparserShareBtnClick(View v) {
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.sentenceAnalysis.toggleSocial();");
			createHybridWebView().requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Share buttons ask the background page to share through the named service.
	 */
	public void onShareFacebookBtnClick(View v) {
		mainWebView.loadUrl("javascript:NaverDict.utils.shareSNS('facebook')");
	}

	public void onShareLineBtnClick(View v) {
		mainWebView.loadUrl("javascript:NaverDict.utils.shareSNS('line')");
	}

	public void onShareTwitterBtnClick(View v) {
		mainWebView.loadUrl("javascript:NaverDict.utils.shareSNS('twitter')");
	}

	/**
	 * Handle onStart event
	 */
	@Override
	public void onStart() {
		// applyAutoCompleteFlag runs on every start. After onStop judged the app to be in the
		// background, the page is told it is in front and resources are checked again. When the
		// home header is showing, notices, words-up text and banner refresh through the weak
		// references, skipping views already collected. enth also refreshes its study data.
		super.onStart();
		
		applyAutoCompleteFlag();
		
		if(inBackground) {
			try {
				createHybridWebView().loadUrl("javascript:NaverDictWordsupStudy.goFront();");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			WebResourceChecker.requestResourceInfo(configHandler);

			if(homeShown) {

                NoticeManager.requestNotices(true, new NoticeCallback<UnifiedNotices>() {
                    @Override
                    public void onResult(boolean b, NoticeResponse<UnifiedNotices> noticeResponse) {
                    }
                });

                if(noticeTitleRef!=null && noticeTextRef!=null) {
                    TextView noticeText = noticeTextRef.get();
                    TextView noticeTitle = noticeTitleRef.get();
                    if ((noticeText != null) && (noticeTitle != null)) {
                        WordsUpTextTask wordsUpTextTask = new WordsUpTextTask(noticeTitle, noticeText);
                        wordsUpTextTask.execute((Void[]) null);
                    }
                }

				if(bannerImageRef!=null) {
					ImageView banner = bannerImageRef.get();
					if(banner!=null) {
						BannerTask bannerTask = new BannerTask(banner);
						bannerTask
								.execute(
										new String[]{
												String.format("%s/v1/%s/android?notificationLocalRv=13417&noticeNewTerm=3", AppConfig.getInstance().getApiBaseUrl(), DictionaryConfig.DEFAULT_PREF_NAME)
									    }
										);
					}

				}
			}

			if(AppUtils.getCurrentDict().equals("enth")) {
				this.refreshDataIfStale();
			}
		}

		ActivityTracker.getInstance(this).onActivityStart(this);
	}

	/**
	 * Handle onStop event
	 */
	@Override
	public void onStop() {
		// The app counts as in the background only when another package's activity is on top, and
		// the study page is then told so. Otherwise inBackground is reset.
		super.onStop();

		// the app is in background when another package is on top
		String toppst = AppUtils.getTopActivityPackage(this.getApplicationContext());
		if(toppst != null && toppst.compareTo(this.getPackageName()) != 0) {
			inBackground = true;
			try {
				createHybridWebView().loadUrl("javascript:NaverDictWordsupStudy.goBackgroud();");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			inBackground = false;
		}

		Logger.debug(inBackground);

		ActivityTracker.getInstance(this).onActivityStop(this);
	}
	
	/**
	 * Cycle the search direction mode
	 */
	public void onSwitcherBtnClick(View v) {
		// Cycles loadCount 0 → 1 → 2 → 0, sets the matching arrow icon, and reruns the offline
		// search, since runSearch reads loadCount for direction and type.
		switch (loadCount) {
		case MODE_ONE:
			loadCount = 2;
			((ImageView)v).setImageResource(R.drawable.arrow_left);
			this.runSearch(currentQuery);
			break;

		case NONE:
			loadCount = 1;
			((ImageView)v).setImageResource(R.drawable.arrow_right);
			this.runSearch(currentQuery);
			break;

		case 2:
			loadCount = 0;
			((ImageView)v).setImageResource(R.drawable.arrow_both);
			this.runSearch(currentQuery);
			break;
		}
	}
	
	/**
	 * Handle text changed event
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Non-empty text: currentQuery loses its spaces and is lowercased, so "Ice Cream" becomes
		// "icecream", while currentQuery2 keeps the text. The web autocomplete gets the text
		// through JSONObject.quote, which escapes it as a JavaScript string; native mode runs
		// runSearch. Empty text hides the clear button and asks for the empty state.
		if (s != null && s.length() > 0) {
			// Locale에 영향을 받지 않도록 US로 고정
			currentQuery = s.toString().replace(" ","").toLowerCase(Locale.US);
			currentQuery2 = s.toString();
			if(backButton.getVisibility() == View.INVISIBLE)
				backButton.setVisibility(View.VISIBLE);
			if (autoCompleteWebView!=null) {
				autoCompleteWebView
						.loadUrl("javascript:NaverDictWeb.getAutoComplete("+ JSONObject.quote(s.toString()) +")");
			}
			else {
				this.runSearch(currentQuery);
			}
		} else {
			if(backButton.getVisibility() == View.VISIBLE)
				backButton.setVisibility(View.INVISIBLE);
			
			if(autoCompleteWebView != null) {
				autoCompleteWebView
						.loadUrl("javascript:NaverDictWeb.getAutoComplete('')");
			}
			else {
				currentQuery = "";
				this.runSearch("");
			}
		}
	}
	
	/**
	 * Open translate history page
	 */
	public void onTransHeaderHistoryBtnClick(View v) {
		// Opens the translation history page and hides the keyboard.
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.utils.openViewByType('translog');");
		} catch (Exception e) {
			e.printStackTrace();
		}
		hideInputMethod(false);
	}

	/**
	 * Toggle the translate share menu
	 */
	public void onTransHeaderShareBtnClick(View v) {
		// Toggles the translate page's share menu.
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.translate.toggleSocial();");
			createHybridWebView().requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clear word cards event is called
	 * -- cnen delegates clearing to the web page
	 */
	public void onWordcardHeaderClearBtnClick(View v) {
		// cnen lets the review page delete all cards. Other dictionaries ask first, and OK clears
		// the whole study store and reloads the front page.
		if(AppUtils.getCurrentDict().equals("cnen")) {
			getWebView().loadUrl("javascript:ReviewdUtil.delAllWordCard();");
			return;
		}
		
		// creating dialog box
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

		// From resource
		String okLabel = appContext.getString(android.R.string.ok);
		// get localization strings
		String cancelLabel = appContext.getString(android.R.string.cancel);
		builder.setMessage(R.string.clear_word_card);
		builder.setTitle("LINE Dictionary");
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 취소
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, okLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					StudyDataStore.getInstance().clearAll();
					reloadWebView(createHybridWebView());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		dialog.show();
	}

	/**
	 * Open WordsUP page
	 */
	public void onWordsUpBtnClick(View v) {
		
		// Opens the words-up folder list and logs the click.
		navigateTo(String.format(WORDSUP_FOLDER_LIST_URL_FORMAT, AppUtils.getCurrentDict(), System.currentTimeMillis()), "wordsup", "", false);
		
		NclickLogger.logCcClick("mwu.gotowordsup");

	}

	/**
	 * Toggle WritePadView
	 */
	public void onWritepadCloseBtnClick(View v) {
		// hide writepad
		writepadToggleButton.setImageResource(R.drawable.writepad_show_btn);
		// The icon is reset before the writepad closes, so it matches the closed state.
		disableEditTouch();
		
		NclickLogger.logCcClick("sch.close");
	}

	/**
	 * Launch SettingActivity with the page url suffix and title
	 */
	public void openSettingPage(String tag, CustomTitle title) {
		// The result arrives in onActivityResult under request code 34.
		Intent intent = new Intent(this, SettingActivity.class);
		intent.putExtra("SETTING_PAGE_URL_SUFFIX_TAG", tag);
		intent.putExtra("SETTING_PAGE_TITLE", title);
		
		this.startActivityForResult(intent, 34);
	}

	/**
	 * After the settings screen: reloads the pronunciation settings the user may have changed
	 * and the side menu page, which shows the user's sign-in.
	 */
	public final void refreshUserState() {
		// Reloads both pronunciation settings and the side menu page.
		AppUtils.loadDefaultPronunciation();
		AppUtils.loadOnlinePronunciation();
		reloadWebView(menuWebView);
	}

	/* Implemented interfaces */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Loads a page into the walkthrough panel's web view and shows the panel.
	 */
	public void loadOverlayPage(String relativeUrl) {
		homeWebView.loadUrl(AppUtils.getWebResUrl() + "html" + relativeUrl);
		if(bottomPanel.getVisibility() != View.VISIBLE)
			bottomPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Speaks the "b" text of the first item in array "a" with the device TTS. English is used
	 * unless the entry's type, from "dicType" or "p", maps to "ide2" in DICT_TYPE_CODE_MAP; then
	 * Locale "in", the Java code for Indonesian, is used.
	 */
	public final void playTtsFromJson(JSONObject json) {
		JSONArray array = json.optJSONArray("a");

		if(array == null) {
			return;
		}

		JSONObject object = array.optJSONObject(0);

		if(object == null) {
			return;
		}

		String text = object.optString("b", "");

		if(text.length() > 0) {
			Locale locale = Locale.ENGLISH;
			String p = json.optString("dicType", null);
			if(p == null) {
				p = json.optString("p", "");
			}
			String languageCode = DictionaryConfig.DICT_TYPE_CODE_MAP.get(p);
			if((languageCode != null) && (languageCode.equals("ide2"))) {
				locale = new Locale("in");
			}
			this.speak(text, locale, "TTSAPP", "0");
		}
	}

	/**
	 * Chooses how to play a row's pronunciation: 0 an online file through fetchPronunciation, 1
	 * device TTS, 2 ask first. Every dictionary except e2id takes 0. For e2id, offline gives 1,
	 * the online setting gives 0, otherwise the first-time flag in setting_values gives 2 and its
	 * absence 1. pageType is the row position; a different row first resets the previous row's
	 * icon.
	 */
	public final synchronized void handlePronunciationResponse(JSONObject jsonValues, int pageType) {
		int dialogIndex = 0;

		if(pageType != cardPageCount)
			this.onAppSpeechFinished();

		cardPageCount = pageType;
		if(AppUtils.getCurrentDict().equals("e2id")) {
			if (NetworkUtils.getNetworkType() == 0) {
				// offline: play TTS without asking
				dialogIndex = 1;
			}
			else if(AppUtils.getOnlinePronunciation()) {
				dialogIndex = 0;
			} else {
				// client setting setting_values string
				String settingValuesString = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");
				// A missing or unparsable setting_values, or a missing flag, counts as not first.
				Boolean isFirstSetting = false;

				if(settingValuesString.length() > 0) {
					try {
						JSONObject obj = new JSONObject(settingValuesString);
						isFirstSetting = obj.getBoolean("e2id_isOnlinePron_first");
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// on first use, show dialog
				if(isFirstSetting) {
					dialogIndex = 2;
				} else {
					dialogIndex = 1;
				}
			}
		}

		switch(dialogIndex) {
			case 0:
				fetchPronunciation(jsonValues);
				break;
			case 1:
				playTtsFromJson(jsonValues);
				break;
			case 2:
				// OK turns online pronunciation on in setting_values, reloads that setting and
				// fetches online. Cancel or back plays device TTS instead. Every dismissal records
				// that the dialog was shown.
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

				// From resource
				String okLabel = GlobalDictApplication.getAppContext().getString(android.R.string.ok);
				// get localization strings
				String cancelLabel = GlobalDictApplication.getAppContext().getString(android.R.string.cancel);

				builder.setMessage(getResources().getString(R.string.e2id_online_pron_dialog_content));
				builder.setTitle("LINE Dictionary");
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						playTtsFromJson(jsonValues);
					}
				});

				AlertDialog dialog = builder.create();

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// client setting setting_values string
						String settingValuesString = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");

						// Only an existing setting_values string is updated. If there is none, the
						// flag is not written.
						if(settingValuesString.length() > 0) {
							try {
								JSONObject obj = new JSONObject(settingValuesString);

								obj.put("e2id_isOnlinePron_first", false); // "the dialog shown at least one time"

								GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", obj.toString());
								GlobalDictApplication.getInstance().getPreferencesEditor().apply();
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel
						playTtsFromJson(jsonValues);
					}
				});
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, okLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ok
						// client setting setting_values string
						String settingValuesString = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");

						if(settingValuesString.length() > 0) {
							try {
								JSONObject obj = new JSONObject(settingValuesString);

								obj.put("e2id_onlinePron", true); // e2id online pronunciation setting set to true
								obj.put("e2id_isOnlinePron_first", false); // "the dialog shown at least one time"

								// put string into preference engine
								GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", obj.toString());
								GlobalDictApplication.getInstance().getPreferencesEditor().apply();

								// reload online pronunciation setting
								AppUtils.loadOnlinePronunciation();
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
						}

						fetchPronunciation(jsonValues);
					}
				});

				if(!isFinishing()) {
					dialog.show();
				}
				break;
		}


	}

	/**
	 * Returns null for every flag.
	 */
	@Override
	public Object sendMessage(String flag, Object obj) {
		return null;
	}

	/**
	 * Debounces the auto-save runnables. It acts only when autoSpeakEnabled (enth, set in
	 * onCreate) and currentQuery is set. The query must be longer than 3 characters, or longer
	 * than 2 if it is not all Latin letters: "cat" waits, "cats" and "ab1" qualify. An earlier
	 * posting of the same runnable is removed, so it runs 4 s after the last call.
	 */
	public final void postAutoTask(Runnable runnable) {
		if(!autoSpeakEnabled)
			return;

		if(currentQuery != null) {	
			if((!currentQuery.matches("^[a-zA-Z]+") && (currentQuery.length() > 2))
				|| (currentQuery.length() > 3)) {
				defaultHandler.removeCallbacks(runnable);
				defaultHandler.postDelayed(runnable, 4000L);
			}
		}
	}

    /**
     * Returns null.
     */
    @Override
    public ExecutorService getExecutor() {
        return null;
    }

	/**
	 * Passes the network type value to the menu page as a quoted string.
	 */
	public final void pushNetworkStatus(int status) {
		menuWebView.loadUrl("javascript:NaverDictWebStatus.pushNetworkStatusFromAppToWeb('" + status + "');");
	}

    /** Builds the list adapters that fit the current dictionary and wires their item callbacks. */
    public final void setupListAdapters() {
        hintTv.setVisibility(View.GONE);
        // enid uses EntryAdapter with the online footer, e2id uses ListEntryAdapter without it,
        // and enth uses DefaultEntryAdapter with the footer and mode 1 for the result lists.
        // History starts with getRecentEntries(0, 10). Other dictionaries get no new adapters
        // here.
        if (AppUtils.getCurrentDict().equals("enid")) {
            showEnidPage();
            TextView languageView = emptyLabel;
            if (languageView != null) {
                languageView.setText(com.naver.android.globaldictenth.R.string.lang_indonesian_middle);
            }
            if (historyListView != null) {
                JSONArray history = StudyDataStore.getInstance().getRecentEntries(0, 10);
                historyAdapter = new EntryAdapter(appContext, history);
            }
            if (entryListView != null) {
                entryAdapter = new EntryAdapter(appContext, new JSONArray());
            }
            if (sentenceListView != null) {
                sentenceAdapter = new EntryAdapter(appContext, new JSONArray());
            }
            hintTv.setText(com.naver.android.globaldictenth.R.string.search_layer_hint_msg);
            hintTv.setVisibility(View.VISIBLE);
        } else if (AppUtils.getCurrentDict().equals("e2id")) {
            showE2idPage();
            TextView languageView = emptyLabel;
            if (languageView != null) {
                languageView.setText(com.naver.android.globaldictenth.R.string.lang_indonesian_middle);
            }
            if (historyListView != null) {
                JSONArray history = StudyDataStore.getInstance().getRecentEntries(0, 10);
                historyAdapter = new ListEntryAdapter(appContext, history);
            }
            if (entryListView != null) {
                entryAdapter = new ListEntryAdapter(appContext, new JSONArray());
            }
            if (sentenceListView != null) {
                sentenceAdapter = new ListEntryAdapter(appContext, new JSONArray());
            }
            hintTv.setText(com.naver.android.globaldictenth.R.string.search_layer_hint_msg);
            hintTv.setVisibility(View.VISIBLE);
        } else if (AppUtils.getCurrentDict().equals("enth")) {
            showEnidPage();
            TextView languageView = emptyLabel;
            if (languageView != null) {
                languageView.setText(com.naver.android.globaldictenth.R.string.lang_thai_middle);
            }
            if (entryListView != null) {
                (entryAdapter = new DefaultEntryAdapter(appContext, new JSONArray())).setMode(1);
            }
            if (historyListView != null) {
                JSONArray history = StudyDataStore.getInstance().getRecentEntries(0, 10);
                historyAdapter = new DefaultEntryAdapter(appContext, history);
            }
            if (sentenceListView != null) {
                (sentenceAdapter = new DefaultEntryAdapter(appContext, new JSONArray())).setMode(1);
            }
        }
        // History rows get mode 0 plus delete and play actions. Delete removes the row from the
        // store when its key is non-empty, and always from the list.
        if (historyListView != null) {
            AutoCompleteAdapter adapter = historyAdapter;
            if (adapter != null) {
                adapter.setMode(0);
                historyAdapter.setItemActionListener(new AutoCompleteAdapter.NoOpItemActionListener() {
                    @Override
                    public void onDeleteClicked(int position) {
                        JSONObject item = (JSONObject) historyAdapter.getItem(position);
                        Logger.debug(item);
                        String key = AppUtils.getDictionaryKey(item);
                        if (key.length() > 0) {
                            StudyDataStore.getInstance().deleteEntry(key);
                        }
                        historyListView.removeItemAt(position);
                    }

                    @Override
                    public void onPlayClicked(int position) {
                        JSONObject item = (JSONObject) historyAdapter.getItem(position);
                        handlePronunciationResponse(item, position);
                    }
                });
                historyListView.setAdapter(historyAdapter);
            }
        }
        if (entryListView != null) {
            AutoCompleteAdapter adapter = entryAdapter;
            if (adapter != null) {
                adapter.setItemActionListener(new AutoCompleteAdapter.NoOpItemActionListener() {
                    // Marking saves the row and unmarking deletes it by dictionary key; dicType
                    // moves to "p". The homonym defaults to 0 or -1 per defaultHomonymZero. "mark"
                    // is left out of the stored JSON and set on the row afterwards.
                    @Override
                    public void onMarkChanged(int position, boolean marked) {
                        JSONObject item = (JSONObject) entryAdapter.getItem(position);
                        String query = item.optString("a", "");
                        String key = AppUtils.getDictionaryKey(item);
                        String dicType = item.optString("dicType", "");
                        int homonym = item.optInt("h", DictionaryConfig.defaultHomonymZero ? 0 : -1);
                        try {
                            if (!TextUtils.isEmpty(dicType)) {
                                item.put("p", dicType);
                            }
                            item.remove("dicType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (marked) {
                            long timestamp = System.currentTimeMillis() / 1000L;
                            item.remove("mark");
                            StudyDataStore.getInstance().saveEntry(query, key, item.toString(), homonym, dicType, timestamp, 0, 0);
                            try {
                                item.put("mark", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            StudyDataStore.getInstance().deleteEntry(key);
                            try {
                                item.put("mark", "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPlayClicked(int position) {
                        JSONObject item = (JSONObject) entryAdapter.getItem(position);
                        handlePronunciationResponse(item, position);
                    }
                });
                entryListView.setAdapter(entryAdapter);
            }
        }
        if (sentenceListView != null) {
            AutoCompleteAdapter adapter = sentenceAdapter;
            if (adapter != null) {
                adapter.setItemActionListener(new AutoCompleteAdapter.NoOpItemActionListener() {
                    // Online rows are saved the same way, but with homonym default 0, with 1 as
                    // the seventh argument where the offline list passes 0, and without touching
                    // "mark".
                    @Override
                    public void onMarkChanged(int position, boolean marked) {
                        JSONObject item = (JSONObject) sentenceAdapter.getItem(position);
                        Logger.debug(item);
                        String query = item.optString("a", "");
                        String key = AppUtils.getDictionaryKey(item);
                        String dicType = item.optString("dicType", "");
                        int homonym = item.optInt("h", 0);
                        try {
                            item.put("p", dicType);
                            item.remove("dicType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (marked) {
                            long timestamp = System.currentTimeMillis() / 1000L;
                            StudyDataStore.getInstance().saveEntry(query, key, item.toString(), homonym, dicType, timestamp, 1, 0);
                        } else {
                            StudyDataStore.getInstance().deleteEntry(key);
                        }
                    }

                    @Override
                    public void onPlayClicked(int position) {
                        JSONObject item = (JSONObject) sentenceAdapter.getItem(position);
                        handlePronunciationResponse(item, position);
                    }
                });
                sentenceListView.setAdapter(sentenceAdapter);
            }
        }
    }

    /**
     * Sets the header's short dictionary name from the cached config: dictDetailInfo, then the
     * current dictionary, then the first item's shortName. Any error leaves it empty. cnen shows
     * the writepad toggle with 60 dp of right padding. Other dictionaries hide it, use 31 dp,
     * build the list adapters and close the writepad.
     */
    public void refreshSearchBar() {
        SharedPreferences preferences = GlobalDictApplication.getInstance().getPreferences();
        String shortName = "";
        String config = preferences.getString("CONFIG_CACHE_TAG", "");
        try {
            JSONArray dictInfo = new JSONObject(config).getJSONObject("dictDetailInfo").getJSONArray(AppUtils.getCurrentDict());
            if (dictInfo.length() > 0) {
                shortName = dictInfo.getJSONObject(0).optString("shortName", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        headerTitleIcon.setText(shortName);
        String dict = AppUtils.getCurrentDict();
        if (dict.equals("cnen")) {
            writepadToggleButton.setVisibility(View.VISIBLE);
            delKeypadSeparator.setVisibility(View.VISIBLE);
            searchInput.setPadding(AppUtils.dpToPx(appContext, 13.0F), AppUtils.dpToPx(appContext, 5.0F), AppUtils.dpToPx(appContext, 60.0F), AppUtils.dpToPx(appContext, 5.0F));
            backButton.setPadding(AppUtils.dpToPx(appContext, 10.0F), AppUtils.dpToPx(appContext, 8.0F), AppUtils.dpToPx(appContext, 0.0F), AppUtils.dpToPx(appContext, 8.0F));
        } else {
            if (dict.equals("enth")) {
                ((TextView) commonHeaders.findViewById(com.naver.android.globaldictenth.R.id.wordcard_header_title_tv))
                        .setText(com.naver.android.globaldictenth.R.string.my_words_history);
            }
            setupListAdapters();
            writepadToggleButton.setVisibility(View.GONE);
            delKeypadSeparator.setVisibility(View.GONE);
            searchInput.setPadding(AppUtils.dpToPx(appContext, 13.0F), AppUtils.dpToPx(appContext, 5.0F), AppUtils.dpToPx(appContext, 31.0F), AppUtils.dpToPx(appContext, 5.0F));
            backButton.setPadding(AppUtils.dpToPx(appContext, 10.0F), AppUtils.dpToPx(appContext, 8.0F), AppUtils.dpToPx(appContext, 10.0F), AppUtils.dpToPx(appContext, 8.0F));
            disableEditTouch();
        }
    }

    /**
     * Closes the search layer unless progressImageView is visible. It hides the keyboard and, for
     * cnen, the writepad.
     */
    public void closeSearchLayer() {
        if (progressImageView.getVisibility() != View.VISIBLE) {
            hideInputMethod(false);
            showSearchLayer(false);
            if (AppUtils.getCurrentDict().equals("cnen")) {
                disableEditTouch();
                writepadToggleButton.setImageResource(com.naver.android.globaldictenth.R.drawable.writepad_show_btn);
            }
        }
    }

    /** Opens the search result layer over the page, or closes it with its slide-out. */
    public final void showSearchLayer(boolean show) {
        if (show) {
            loadAutoCompletePage(String.format(URL_SEARCH, AppUtils.getCurrentDict(), System.currentTimeMillis()));
        } else if (clearButtonLayout.getVisibility() == View.VISIBLE) {
            searchInput.setSingleLine(true);
            clearButtonLayout.setVisibility(View.GONE);
            clearButtonLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.autocomplete_bottom_out));
        }
    }

    /**
     * Reloads the web views that are on screen right away; the hidden ones are reloaded
     * five seconds later on the UI thread.
     */
    public final void reloadAllWebViews() {
        final ArrayList<HybridWebView> pendingViews = new ArrayList<>();
        boolean foregroundShown = false;
        if (homeWebView != null) {
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                reloadWebView(homeWebView);
                foregroundShown = true;
            } else {
                pendingViews.add(homeWebView);
            }
        }
        if (autoCompleteWebView != null) {
            if (clearButtonLayout.getVisibility() == View.VISIBLE) {
                reloadWebView(autoCompleteWebView);
                foregroundShown = true;
            } else {
                pendingViews.add(autoCompleteWebView);
            }
        }
        if (menuWebView != null) {
            if (menuDragLayout.isMenuOpen()) {
                reloadWebView(menuWebView);
                foregroundShown = true;
            } else {
                pendingViews.add(menuWebView);
            }
        }
        // The page in front reloads now only if none of the overlays above was reloaded; otherwise
        // it waits with them.
        try {
            HybridWebView currentView = createHybridWebView();
            if (currentView != null) {
                if (foregroundShown) {
                    pendingViews.add(currentView);
                } else {
                    reloadWebView(currentView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A Timer runs on its own thread, so the delayed reloads are posted to the UI thread,
        // where web views must be used.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mainWebView != null) {
                            reloadWebView(mainWebView);
                        }
                        for (int i = 0; i < pendingViews.size(); i++) {
                            HybridWebView pendingView = pendingViews.get(i);
                            reloadWebView(pendingView);
                        }
                        pendingViews.clear();
                        if (webViewPool != null) {
                            webViewPool.prefillPool();
                        }
                        HybridWebView currentView;
                        try {
                            currentView = MainActivity.this.createHybridWebView();
                        } catch (Exception e) {
                            e.printStackTrace();
                            currentView = null;
                        }
                        // History web views other than the one in front reload last, since the
                        // front one was already handled.
                        if (historyLayout != null) {
                            ArrayList<View> historyViews = historyLayout.getHistoryViews();
                            for (int i = 0; i < historyViews.size(); i++) {
                                View historyView = historyViews.get(i);
                                if (historyView instanceof HybridWebView && (currentView == null || !currentView.equals(historyView))) {
                                    reloadWebView((HybridWebView) historyView);
                                }
                            }
                        }
                    }
                });
            }
        }, 5000L);
        Logger.debug("reload all webviews success.");
    }

    /**
     * Reloads the menu and search pages when both views exist, then rebuilds the search bar and
     * goes home.
     */
    public void reloadMainPages() {
        HybridWebView menuView = menuWebView;
        if (menuView != null && autoCompleteWebView != null) {
            menuView.loadUrl(AppUtils.getWebResUrl() + "html"
                    + String.format("/dict.html#/menu?ts=%s", Long.valueOf(System.currentTimeMillis())));
            HybridWebView searchView = autoCompleteWebView;
            if (searchView != null) {
                searchView.loadUrl(AppUtils.getWebResUrl() + "html" + String.format(URL_SEARCH, AppUtils.getCurrentDict(),
                        Long.valueOf(System.currentTimeMillis())));
            }
        }
        refreshSearchBar();
        navigateTo("", "home", "", true);
    }
}
