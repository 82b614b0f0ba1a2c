package com.naver.android.globaldict;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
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

import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.MenuDragRelativeLayout;
import com.naver.android.globaldict.view.PullToLoadMoreListView;
import com.naver.android.globaldict.view.WritepadView;
import com.naver.android.globaldict.view.pickerview.WheelView;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import adapter.JsonListAdapter;
import config.AppConfig;
import db.DictDatabase;
import info.AppInfo;
import items.HistoryEntry;
import items.WordItem;
import media.MediaController;
import notice.NoticeCallback;
import notice.NoticeManager;
import util.DictUtils;
import app.dictionary2.Logger;
import app.dictionary2.NetworkUtils;
import app.dictionary2.SafeHandler;
import app.dictionary2.TtsPlayer;
import util.UpdateChecker;
import app.dictionary2.WebViewPool;
import web.WebState;
import widget.SearchBarView;
import jp.quatenex.common.android.notice.model.e_2;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SpeechBaseActivity implements HybridInterface, TextWatcher {

    public int markerDelay = 0;

    /**
     * This pairs a result array with the query it was fetched for. The loaded-message handlers
     * compare that query against the current one to drop results that no longer match.
     */
    public class SearchResult {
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

    public static final String PAGE_SENTENCE_PARSER = "sentenceparser";
    public static final String PAGE_DAILY_ENGLISH = "dailyenglish";
    public static final String CUSTOM_TITLE_PAGE = "customtitle";
    public static final String COURSE_STUDY_NAME = "coursestudy";
    public static final String TTS_TEMP_DIR = "ttsTemp/";
    public static final String TTS_TEMP_FILE = "tts.temp";
    public static final int MSG_SHOW_PROGRESS = 273;
    public static final int MSG_HIDE_PROGRESS = 546;
    public static final int MSG_UPDATE_PROGRESS = 819;
    public static final int MENU_ID_HOME = 96;
    public static final int KEYCODE_LIKE_97 = 97;
    public static final int MENU_ID_HISTORY = 98;
    public static final int KEYCODE_LIKE_99 = 99;
    public static final int MODE_ONE = 1;
    public static final int MODE_MULTI = 2;
    public static final int DEFAULT_GRAVITY = 17;
    public static final int FLAG_TWO_SEVENTY_TWO = 272;
    public static final int DEFAULT_TEXT_LIMIT = 34;
    public static final int NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int MSG_WORD_LIST_LOADED = 256;
    public static final int MSG_CARD_LIST_LOADED = 257;
    public static final int MSG_PLAY_READY = 258;
    public static final int MSG_PLAY_FINISH = 259;
    public static final int MSG_PLAY_STATE = 260;
    public static final String TAG = "MainActivity";
    public static final int MSG_PLAY_ERROR = 261;
    public static final String URL_TRANSLATE_FMT = "/dict.html#/%s/translate/%s/%s/%s&ts=%s";
    public static final int MSG_ENTRY_LOADED = 4145;
    public static final String URL_EXAMPLE = "/dict.html#/%s/example?query=%s&ts=%s";
    public static final int MSG_SENTENCE_LOADED = 4161;
    public static final String URL_SEARCH = "/dict.html#/%s/search?ts=%s";
    public static final int MSG_TODAY_LOADED = 4177;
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
    public static final String SEARCH_URL_FORMAT = "/dict.html#/%s/entry/search/%s?seq=%s&ts=%s";
    public static final int PAGE_TYPE_THREE_B = 3;
    public static final String ENTRY_URL_FORMAT = "/dict.html#/%s/entry/%s&ts=%s";
    public static final int TAB_SPECIAL = 3;
    public static final String ENTRY_URL_FORMAT_ALT = "/dict.html#/%s/entry/%s&ts=%s";
    public static final int PAGE_TYPE_FOUR_B = 4;
    public static final String PRONS_URL_FORMAT = "/%s/prons-info?dict_type=%s&entry_name=%s&seq=%s";
    public static final int TAB_QUIZ = 5;
    public static final String URL_WALKTHROUGH = "/dict.html#/%s/walkthrough?type=homepage&ts=%s";
    public static final int TAB_INDEX_WORDSUP = 6;
    public static final String URL_WORDSUP_STUDY = "/dict.html#/%s/wordsup/study/%s/%s/fromappnoti/%s/%s&ts=%s";
    public static final int PAGE_TYPE_SEVEN = 7;
    public static final String URL_WORDSUP_FOLDERLIST_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";
    /**
     * 43,200,000 ms is 43,200 s, which is 12 hours.
     */
    public static final long AUTO_MARK_DELAY_MS = 43200000L;
    public static final String PAGE_HOME = "home";
    public static final String ENTRY_PAGE = "entry";
    public static final String PAGE_WORDCARD = "wordcard";
    public static final String WORDSUP_TYPE = "wordsup";
    public static final String PAGE_TRANSLATE = "translate";
    public static final String PAGE_TRANSLOG = "translog";
    public static final String TODAY_EXPR_TYPE = "todayexpr";
    public static final int[] BACKGROUND_IMAGES = {
        com.naver.android.globaldictenth.R.drawable.img_english,
        com.naver.android.globaldictenth.R.drawable.img_english_01,
        com.naver.android.globaldictenth.R.drawable.img_english_02,
        com.naver.android.globaldictenth.R.drawable.img_english_03
    };
    public TextView titleTextView;
    public PopupWindow dictPopup;
    public FrameLayout autoCompleteResultArea;
    public HybridWebView menuWebView;
    public WritepadView writepadView;
    public WheelView primaryWheelView;
    public HybridWebView homeWebView;
    public WheelView secondaryWheelView;
    public HybridWebView entryWebView;
    public WeakReference<ImageView> bannerImageRef;
    public HybridWebView autoCompleteWebView;
    public WeakReference<TextView> noticeTitleRef;
    public FrameLayout bottomPanel;
    public WeakReference<TextView> noticeTextRef;
    public PullToLoadMoreListView entryListView;
    public WebViewPool webViewPool;
    public PullToLoadMoreListView sentenceListView;
    public PullToLoadMoreListView historyListView;
    public ViewAnimator contentSwitcher;
    public JsonListAdapter historyAdapter;
    public JsonListAdapter entryAdapter;
    public JsonListAdapter sentenceAdapter;
    public String currentQuery;
    public String launchUrl;
    public LinearLayout overviewContainer;
    public RelativeLayout headerLayout;
    public RelativeLayout loadMoreFooter;
    public TextView hintTextView;
    public TextView labelTextView;
    public TextView counterTextView;
    public TextView subtitleTextView;
    public TextView footerTextView;
    public TextView locationTextView;
    public TextView timerTextView;
    public TextView headerTitleText;
    public ProgressBar loadingBar;
    public RelativeLayout clearButtonLayout;
    public RelativeLayout autoCompleteHeader;
    public CustomAutoCompleteTextView searchInput;
    public RelativeLayout homeLayout;
    public long lastClickTime;
    public ImageView clearButton;
    public ImageView writepadToggleButton;
    public View delKeypadSeparator;
    public ArrayList<WordItem> cardItems;
    public ImageView mainImage;
    public ArrayList<WordItem> filterItems;
    public TextView iconRight;
    public SearchBarView searchBar;
    public ViewAnimator resultAnimator;
    public int pendingCount;
    public TextView labelView;
    public int pageIndex;
    public InputMethodManager inputMethodManager;
    public int cardLoadOffset;
    public TtsPlayer ttsPlayer;
    public int resultOffset;
    public Context appContext;
    public String configUrl;
    public MediaController mediaController;
    public String currentWord;
    public RelativeLayout contentLayout;
    public MenuDragRelativeLayout menuDragLayout;
    public RelativeLayout bottomBar;
    public FrameLayout commonHeaders;
    public HybridWebView currentWebView;
    public JSONObject configJson;
    public RelativeLayout dragMenu;
    public PopupWindow menuPopup;
    public boolean appInBackgroundBool = false;
    public boolean isReady = false;
    public int homeMode = 0;
    public int pageSize = 1;
    public int loadCount = 0;
    public int entryLoadCount = 0;
    public int sentenceLoadCount = 0;
    public ArrayList<HistoryEntry> searchHistory = new ArrayList<>();
    public boolean isFirstInstall = false;
    public boolean keypadShown = false;
    public boolean homeShown = false;
    public boolean autoSpeakEnabled = false;
    public boolean isPendingPlay = false;
    public SerialExecutor searchExecutor = new SerialExecutor();
    public SerialExecutor executor = new SerialExecutor();

    // Updates the result panel according to the search result messages
    public SafeHandler searchResultHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Messages are handled only while the search result layout exists and is on screen.
            // Otherwise they are dropped, and still reported as handled because the method returns
            // true either way.
            if (MainActivity.getSearchResultLayout(MainActivity.this) != null
                    && MainActivity.getSearchResultLayout(MainActivity.this).isShown()) {
                // The result container is hidden before any case runs. The word list and card list
                // cases leave it hidden, while the other cases show it again after switching the
                // animator child.
                if (MainActivity.getResultContainer(MainActivity.this).isShown()) {
                    MainActivity.getResultContainer(MainActivity.this).setVisibility(8);
                }
                switch (message.what) {
                    case MSG_WORD_LIST_LOADED: {
                        MainActivity.getResultAnimator(MainActivity.this).setDisplayedChild(1);
                        MainActivity.setPageOffset(MainActivity.this, 0);
                        // Offset 0 and limit 10 always reload just the first ten rows, replacing
                        // whatever pages the adapter held before.
                        MainActivity.setPageLimit(MainActivity.this, 10);
                        JSONArray array = DictDatabase.getInstance()
                                .query(MainActivity.getPageOffset(MainActivity.this),
                                        MainActivity.getPageLimit(MainActivity.this));
                        // A non-empty first page keeps child 1 and shows the total row count. An
                        // empty page switches to child 0 instead.
                        if (array.length() > 0) {
                            int count = DictDatabase.getInstance().getCount();
                            Logger.d(count);
                            MainActivity.getHistoryCountTextView(MainActivity.this).setText(Integer.toString(count));
                            if (MainActivity.getResultAnimator(MainActivity.this).getDisplayedChild() != 1) {
                                MainActivity.getResultAnimator(MainActivity.this).setDisplayedChild(1);
                            }
                        } else if (MainActivity.getResultAnimator(MainActivity.this).getDisplayedChild() != 0) {
                            MainActivity.getResultAnimator(MainActivity.this).setDisplayedChild(0);
                        }
                        MainActivity.getHistoryAdapter(MainActivity.this).setItems(array);
                        MainActivity.getHistoryAdapter(MainActivity.this).notifyDataSetChanged();
                        MainActivity.getHistoryAdapter(MainActivity.this).notifyDataSetInvalidated();
                        break;
                    }
                    case MSG_CARD_LIST_LOADED: {
                        Object obj = message.obj;
                        // Without a SearchResult the adapter keeps its previous items, but it is
                        // still invalidated and child 2 is still shown.
                        if (obj instanceof SearchResult) {
                            JSONArray array = ((SearchResult) obj).getResults();
                            MainActivity.getEntryAdapter(MainActivity.this).setItems(array);
                        }
                        MainActivity.getEntryAdapter(MainActivity.this).notifyDataSetInvalidated();
                        if (MainActivity.getResultAnimator(MainActivity.this).getDisplayedChild() != 2) {
                            MainActivity.getResultAnimator(MainActivity.this).setDisplayedChild(2);
                        }
                        MainActivity.setFooterState(MainActivity.this, 3, false);
                        break;
                    }
                    case MSG_PLAY_READY: {
                        MainActivity.getLoadingProgressBar(MainActivity.this).setVisibility(0);
                        MainActivity.getLoadingTextView(MainActivity.this).setVisibility(0);
                        MainActivity.getLoadingSubTextView(MainActivity.this).setVisibility(0);
                        MainActivity.getErrorTextView(MainActivity.this).setVisibility(8);
                        MainActivity.getOfflineTextView(MainActivity.this).setVisibility(8);
                        MainActivity.getRetryTextView(MainActivity.this).setVisibility(8);
                        if (MainActivity.getResultAnimator(MainActivity.this).getDisplayedChild() != 5) {
                            MainActivity.getResultAnimator(MainActivity.this).setDisplayedChild(5);
                            if (!MainActivity.getResultContainer(MainActivity.this).isShown()) {
                                MainActivity.getResultContainer(MainActivity.this).setVisibility(0);
                            }
                        }
                        // The loading views and child 5 are shown before the search for the
                        // current query starts.
                        MainActivity.startSearch(MainActivity.this, false,
                                MainActivity.getCurrentQuery(MainActivity.this));
                        break;
                    }
                    case MSG_PLAY_FINISH: {
                        Object obj = message.obj;
                        if (obj instanceof SearchResult) {
                            JSONArray array = ((SearchResult) obj).getResults();
                            MainActivity.getSentenceAdapter(MainActivity.this).setItems(array);
                            // The sentence loaded task runs only when a SearchResult actually
                            // arrived.
                            MainActivity.runTask(MainActivity.this, MainActivity.getSentenceLoadedTask(MainActivity.this));
                        }
                        MainActivity.getSentenceAdapter(MainActivity.this).notifyDataSetInvalidated();
                        if (MainActivity.getResultAnimator(MainActivity.this).getDisplayedChild() != 3) {
                            MainActivity.getResultAnimator(MainActivity.this).setDisplayedChild(3);
                            if (!MainActivity.getResultContainer(MainActivity.this).isShown()) {
                                MainActivity.getResultContainer(MainActivity.this).setVisibility(0);
                            }
                        }
                        break;
                    }
                    case MSG_PLAY_STATE:
                        // The sentence hint is shown only when the input text contains a space.
                        if (MainActivity.getSearchInput(MainActivity.this).getText().toString().contains(" ")) {
                            MainActivity.getSentenceHintTextView(MainActivity.this).setVisibility(0);
                        } else {
                            MainActivity.getSentenceHintTextView(MainActivity.this).setVisibility(8);
                        }
                        if (MainActivity.getResultAnimator(MainActivity.this).getDisplayedChild() != 4) {
                            MainActivity.getResultAnimator(MainActivity.this).setDisplayedChild(4);
                            if (!MainActivity.getResultContainer(MainActivity.this).isShown()) {
                                MainActivity.getResultContainer(MainActivity.this).setVisibility(0);
                            }
                        }
                        break;
                    case MSG_PLAY_ERROR:
                        // Every status view is hidden first, so only one of the two error sets is
                        // visible afterwards.
                        MainActivity.getLoadingProgressBar(MainActivity.this).setVisibility(8);
                        MainActivity.getLoadingTextView(MainActivity.this).setVisibility(8);
                        MainActivity.getLoadingSubTextView(MainActivity.this).setVisibility(8);
                        MainActivity.getErrorTextView(MainActivity.this).setVisibility(8);
                        MainActivity.getRetryTextView(MainActivity.this).setVisibility(8);
                        MainActivity.getOfflineTextView(MainActivity.this).setVisibility(8);
                        // A network type of 0 is treated as offline. Then only the offline text is
                        // shown; otherwise the error and retry texts are shown.
                        if (NetworkUtils.getNetworkType() != 0) {
                            MainActivity.getErrorTextView(MainActivity.this).setVisibility(0);
                            MainActivity.getRetryTextView(MainActivity.this).setVisibility(0);
                        } else {
                            MainActivity.getOfflineTextView(MainActivity.this).setVisibility(0);
                        }
                        if (MainActivity.getResultAnimator(MainActivity.this).getDisplayedChild() != 5) {
                            MainActivity.getResultAnimator(MainActivity.this).setDisplayedChild(5);
                            if (!MainActivity.getResultContainer(MainActivity.this).isShown()) {
                                MainActivity.getResultContainer(MainActivity.this).setVisibility(0);
                            }
                        }
                        break;
                    case MSG_ENTRY_LOADED: {
                        Object obj = message.obj;
                        if (obj instanceof SearchResult) {
                            SearchResult result = (SearchResult) obj;
                            // Only results for the query still held as current are appended, so a
                            // late page for an older query is dropped. The query in a SearchResult
                            // must be non-null, since equals is called on it.
                            if (result.getQuery().equals(MainActivity.getCurrentQuery(MainActivity.this))) {
                                // The entry adapter's count before the append is stored as the
                                // previous count.
                                MainActivity.setPreviousCount(MainActivity.this,
                                        MainActivity.getEntryAdapter(MainActivity.this).getCount());
                                JSONArray array = result.getResults();
                                for (int i = 0; i < array.length(); i++) {
                                    MainActivity.getEntryAdapter(MainActivity.this).addItem((JSONObject) array.opt(i));
                                }
                                MainActivity.getEntryAdapter(MainActivity.this).notifyDataSetChanged();
                                MainActivity.setFooterState(MainActivity.this, 3, true);
                                MainActivity.runTask(MainActivity.this, MainActivity.getLoadMoreTask(MainActivity.this));
                            }
                        }
                        break;
                    }
                    case MSG_SENTENCE_LOADED: {
                        Object obj = message.obj;
                        // A result for a query other than the current one leaves the footer
                        // unchanged.
                        if (obj instanceof SearchResult
                                && ((SearchResult) obj).getQuery().equals(MainActivity.getCurrentQuery(MainActivity.this))) {
                            MainActivity.setFooterState(MainActivity.this, 7, false);
                        }
                        break;
                    }
                    case MSG_TODAY_LOADED: {
                        Object obj = message.obj;
                        if (obj instanceof SearchResult
                                && ((SearchResult) obj).getQuery().equals(MainActivity.getCurrentQuery(MainActivity.this))) {
                            // The footer state follows connectivity: 5 with a network, 6 without.
                            if (NetworkUtils.getNetworkType() != 0) {
                                MainActivity.setFooterState(MainActivity.this, 5, false);
                            } else {
                                MainActivity.setFooterState(MainActivity.this, 6, false);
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

    public SafeHandler startupHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    String url = DictUtils.getBaseUrl() + "html"
                            + String.format(URL_MENU, Long.valueOf(System.currentTimeMillis()));
                    // When the local loader flag is set, the URL goes through DictUtils.loadUrl
                    // instead of straight into the web view.
                    if (!AppConfig.useLocalLoader) {
                        MainActivity.getMenuWebView(MainActivity.this).loadUrl(url);
                    } else {
                        DictUtils.loadUrl(MainActivity.getMenuWebView(MainActivity.this), url, MainActivity.this.getActivity());
                    }
                    UpdateChecker.check(MainActivity.getUpdateHandler(MainActivity.this));
                    NoticeManager.requestAppInfo(new NoticeCallback<AppInfo>() {
                        @Override
                        public void onResult(boolean success, e_2<AppInfo> result) {
                            if (success) {
                                String version = result.a().getLatestVersion();
                                // The latest version is stored only after a successful request
                                // that returns a non-empty version. Otherwise the stored value is
                                // kept.
                                if (version != null && version.length() > 0) {
                                    GlobalDictApplication.getInstance().getEditor().putString("LATEST_VERSION", version);
                                    GlobalDictApplication.getInstance().getEditor().commit();
                                }
                            }
                        }
                    });
                    // These extra settings apply only when the dictionary code is "enth".
                    if (DictUtils.getDictCode().equals("enth")) {
                        MainActivity.applyEnthSettings(MainActivity.this);
                    }
                    break;
                }
                case 1:
                    // Size the web view pool by the available memory
                    MainActivity.getWebViewPool(MainActivity.this).clear();
                    // The pool cap steps by memory class: above 1024 gives 6, above 512 gives 3,
                    // anything else gives 2. Both bounds are exclusive, so exactly 1024 gives 3
                    // and exactly 512 gives 2.
                    if (MainActivity.getMemoryClass(MainActivity.this) > 1024L) {
                        MainActivity.getWebViewPool(MainActivity.this).setMaxSize(6);
                    } else if (MainActivity.getMemoryClass(MainActivity.this) > 512L) {
                        MainActivity.getWebViewPool(MainActivity.this).setMaxSize(3);
                    } else {
                        MainActivity.getWebViewPool(MainActivity.this).setMaxSize(2);
                    }
                    break;
                case 2:
                    MainActivity.getMainWebView(MainActivity.this)
                            .loadUrl("javascript:NaverDictApp.syncLocalstorageData('" + DictUtils.getDictCode() + "');");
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
                    if (obj instanceof JSONObject) {
                        MainActivity.setConfig(MainActivity.this, (JSONObject) obj);
                        String config = MainActivity.getConfig(MainActivity.this).toString();
                        // The config is cached only when it has at least one key. An empty object
                        // still replaces the in-memory config but leaves the stored copy
                        // unchanged.
                        if (MainActivity.getConfig(MainActivity.this).length() > 0 && config.length() > 0) {
                            GlobalDictApplication.getInstance().getEditor().putString("CONFIG_CACHE_TAG", config);
                            GlobalDictApplication.getInstance().getEditor().commit();
                        }
                    }
                    // This runs even when the message carries no JSONObject, in which case the
                    // previously set config stays in use.
                    MainActivity.onConfigLoaded(MainActivity.this);
                    break;
                }
                case 264:
                    MainActivity.setInitializing(MainActivity.this, false);
                    MainActivity.onInitFinished(MainActivity.this);
                    WebState.pending = false;
                    if (GlobalDictApplication.getInstance().getPreferences()
                            .getBoolean("LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED", true)) {
                        // This sends message 2 to the startup handler after 15000 ms (15 s), which
                        // runs the local storage sync. The preference defaults to true, so the
                        // sync is scheduled unless the flag was stored as false.
                        MainActivity.getStartupHandler(MainActivity.this).sendDelayed(2, 15000L);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public SafeHandler pageHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String pageType;
            try {
                pageType = MainActivity.this.getCurrentWebView().getPageType();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure reading the page type, including a missing current web view, falls
                // back to home page handling.
                pageType = PAGE_HOME;
            }
            Logger.d(pageType);
            Logger.d(message.what);
            switch (message.what) {
                case 1:
                    MainActivity.setPageType(MainActivity.this, pageType);
                    // On an entry page, the search input is matched to the page's keyword, and the
                    // search bar takes focus if it exists.
                    if (pageType.equals(ENTRY_PAGE)) {
                        String text = MainActivity.getSearchInput(MainActivity.this).getText().toString();
                        String keyWord;
                        try {
                            keyWord = MainActivity.this.getCurrentWebView().getKeyWord();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the keyword cannot be read it becomes empty, which clears the
                            // search input unless the input is already empty.
                            keyWord = "";
                        }
                        // setText runs only when the text differs, because changing the text fires
                        // this activity's TextWatcher callbacks again.
                        if (!text.equals(keyWord)) {
                            MainActivity.getSearchInput(MainActivity.this).setText(keyWord);
                        }
                        if (MainActivity.getSearchBar(MainActivity.this) != null) {
                            MainActivity.getSearchBar(MainActivity.this).requestFocus();
                        }
                    }
                    // Message 1 shows the home header on the home page; message 2 hides it again.
                    if (pageType.equals(PAGE_HOME) && MainActivity.getHomeHeaderLayout(MainActivity.this).getVisibility() != 0) {
                        MainActivity.getHomeHeaderLayout(MainActivity.this).setVisibility(0);
                    }
                    if (pageType.equals(CUSTOM_TITLE_PAGE)) {
                        CustomTitle customTitle;
                        try {
                            customTitle = MainActivity.this.getCurrentWebView().getCustomTitle();
                        } catch (Exception e) {
                            e.printStackTrace();
                            customTitle = null;
                        }
                        if (customTitle != null) {
                            MainActivity.this.applyCustomTitle(customTitle);
                        }
                    }
                    // Word list and word card pages reload every time message 1 arrives.
                    if (pageType.equals(WORDSUP_TYPE) || pageType.equals(PAGE_WORDCARD)) {
                        try {
                            HybridWebView view = MainActivity.this.getCurrentWebView();
                            // Inserting 1 after every "ts=" changes the address, e.g. ts=1500
                            // becomes ts=11500, so the reloaded URL differs from the current one.
                            // A null web view or URL lands in the catch, and the page is left as
                            // it is.
                            view.loadUrl(view.getUrl().replace("ts=", "ts=1"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (pageType.equals(PAGE_HOME) && MainActivity.getHomeHeaderLayout(MainActivity.this).getVisibility() != 8) {
                        MainActivity.getHomeHeaderLayout(MainActivity.this).setVisibility(8);
                    }
                    MainActivity.this.refreshTitleBar();
                    // The soft keyboard is hidden whenever the sentence parser page reports
                    // message 2.
                    if (pageType.equals(PAGE_SENTENCE_PARSER)) {
                        MainActivity.getInputMethodManager(MainActivity.this)
                                .hideSoftInputFromWindow(MainActivity.getSearchInput(MainActivity.this).getWindowToken(), 0);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public SafeHandler badgeHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only message 0 is handled, with arg1 carrying the badge count; other codes are
            // ignored.
            if (message.what == 0) {
                MainActivity.setBadgeCount(MainActivity.this, message.arg1);
            }
            return true;
        }
    });
}
