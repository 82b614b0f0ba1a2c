package com.naver.android.globaldict;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.MenuDragRelativeLayout;
import com.naver.android.globaldict.view.PullToLoadMoreListView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import java.lang.ref.WeakReference;

import app.dictionary.StudyDataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.dictionary2.NetworkUtils;
import app.dictionary2.SafeHandler;
import app.dictionary2.WordsUpReminders;
import app.dictionary2.WordsUpTextTask;
import app.dictionary2.AppConfig;
import app.dictionary2.BannerTask;
import app.dictionary.DictApi;
import app.dictionary.view.AutoCompleteAdapter;
import app.config.DictionaryConfig;
import app.notice.NoticeCallback;
import app.notice.NoticeManager;
import app.notice3.UnifiedNotices;
import app.search.SearchState;
import app.web.DictWebViewClient;

import jp.quatenex.common.android.notice.model.NoticeResponse;

public class MainActivity extends SpeechBaseActivity implements
        com.naver.android.hybrid.pluginapi.HybridInterface, TextWatcher {
    public static final String TAG = "MainActivity";
    public PullToLoadMoreListView resultListView;
    public static final int MSG_PLAY_STATE = 260;
    public static final int MSG_UPDATE_PROGRESS = 819;
    public static final int MSG_HIDE_PROGRESS = 546;
    public static final int MSG_SHOW_PROGRESS = 273;
    public static final String TTS_TEMP_FILE = "tts.temp";
    public static final String EXAMPLE_URL_FORMAT = "/dict.html#/%s/example?query=%s&ts=%s";
    public static final String URL_SEARCH = "/dict.html#/%s/search?ts=%s";
    public static final String MENU_URL_FORMAT = "/dict.html#/menu?ts=%s";
    public static final String HOME_BACKGROUND_URL_FORMAT = "/dict.html#/%s/home-background?first=%s&ts=%s";
    public static final String SPECIAL_ENGLISH_URL_FORMAT = "/dict.html#/%s/specialEnglish-list&ts=%s";
    public static final String URL_TRANSLATE = "/dict.html#/%s/translate&ts=%s";
    public static final int PAGE_TYPE_THREE_B = 3;
    public static final int PAGE_TYPE_FOUR_B = 4;
    public static final int TAB_INDEX_WORDSUP = 6;
    public static final int PAGE_TYPE_SEVEN = 7;
    public static final String WORDSUP_TYPE = "wordsup";
    public static final String URL_WORDSUP_FOLDERLIST_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";
    public static final String PAGE_TRANSLATE = "translate";
    public static final String PAGE_TRANSLOG = "translog";
    public static final int MENU_ID_HOME = 96;
    public static final int MENU_ID_SECOND = 97;
    public static final int MENU_ID_THIRD = 98;
    public PopupWindow dictPopup;
    public HybridWebView currentWebView;
    public String currentQuery;
    public CustomAutoCompleteTextView searchInput;
    public TextView clearButton;
    public RelativeLayout clearButtonLayout;
    public RelativeLayout autoCompleteHeader;
    public FrameLayout commonHeaders;
    public FrameLayout webViewContainer;
    public Context appContext;
    public PullToLoadMoreListView cardListView;
    public PullToLoadMoreListView entryListView;
    public ImageView iconRight;
    public TextView titleTextView;
    public int currentPageIndex;
    public SearchState searchState;
    public MenuDragRelativeLayout menuDragLayout;
    public int cardPageCount = 0;
    public InputMethodManager inputMethodManager;
    public HybridWebView mainWebView;
    public RelativeLayout contentLayout;
    public WeakReference<TextView> noticeTitleRef;
    public WeakReference<TextView> noticeTextRef;
    public WeakReference<ImageView> bannerImageRef;
    /**
     * One of these four images is picked at random for the enid and e2id home screen.
     */
    public static final int[] BACKGROUND_IMAGES = new int[] {
            R.drawable.img_english, R.drawable.img_english_01,
            R.drawable.img_english_02, R.drawable.img_english_03, };
    public SerialExecutor searchExecutor = new SerialExecutor();
    public SafeHandler defaultHandler = new SafeHandler();

    /**
     * Loads the marker request from position 0.
     */
    public Runnable autoMarkerRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("mAutoMarkerRunnable is disapach!!!");
            loadRequest(MainActivity.this,
                    getMarkerRequest(MainActivity.this), 0);
        }
    };

    /**
     * Reloads the marker request at its saved position, and only when a marker request exists.
     */
    public Runnable markerPositionRunnable = new Runnable() {
        @Override
        public void run() {
            if (getMarkerRequest(MainActivity.this) != null) {
                loadRequest(MainActivity.this,
                        getMarkerRequest(MainActivity.this),
                        getMarkerPosition(MainActivity.this));
            }
        }
    };

    public void showPopupWebView(String url, JSONObject size, JSONObject style) {

        HybridWebView popupWebView;
        // These names hold the popup width and height. Both defaults, 200 and 300, are above 1, so
        // a missing key means a size in dp.
        double left = size.optDouble("width", 200);
        double top = size.optDouble("height", 300);
        double level = style.optDouble("opacity", 0.5);
        double popupWidth;
        double popupHeight;
        RelativeLayout popupWebViewRoot;
        String backgroundColor = style.optString("backgroundColor", "#000000");
        // Opacity is scaled to an alpha byte and truncated, so 0.5 gives 127 (127.5 cut down) and
        // 1.0 gives 255.
        int alphaLevel = (int) (level * 255);
        // values up to 1 are fractions of the window size, larger ones are dp
        if (left <= 1) {
            // The decor view reports 0 before its first layout pass, so a fractional size computed
            // that early comes out as 0 px. For example, 0.8 on a 1080 px wide window gives 864
            // px.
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
        // The popup covers the whole window and takes focus. The tinted root fills the screen, and
        // the web view, sized below, sits centred inside it.
        dictPopup = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        currentWebView = (HybridWebView) popupWindowView
                .findViewById(R.id.main_activity_popup_webview_wv);
        final ProgressBar progressBar = (ProgressBar) popupWindowView
                .findViewById(R.id.main_activity_popup_webview_loading_pb);
        progressBar.setVisibility(View.VISIBLE);
        popupWebViewRoot = (RelativeLayout) popupWindowView
                .findViewById(R.id.main_activity_popup_webview_root);
        popupWebViewRoot.setBackgroundColor(Color.parseColor(backgroundColor));
        // The alpha is applied to the drawable that setBackgroundColor just created. Calling it in
        // the opposite order would leave the colour fully opaque.
        popupWebViewRoot.getBackground().setAlpha(alphaLevel);
        popupWebViewRoot.setGravity(Gravity.CENTER);
        popupWebView = currentWebView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) popupWidth,
                (int) popupHeight);
        popupWebView.setLayoutParams(params);
        // With TTS enabled, loading goes through AppUtils.loadUrlDelayed instead of starting
        // immediately.
        if (DictionaryConfig.IS_TTS_ENABLED == false) {
            currentWebView.loadUrl(url);
        } else {
            AppUtils.loadUrlDelayed(currentWebView, url, getActivity());
        }
        // The back key closes the popup instead of going back in the web view.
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
        currentWebView.setWebViewClient(new DictWebViewClient(this) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is hidden both when loading finishes and when it fails, so an error
                // never leaves it spinning.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s,
                    String s2) {
                super.onReceivedError(webView, i, s, s2);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Returning true consumes the long press, so the web view's own long-press handling never
        // runs.
        currentWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        dictPopup.setContentView(popupWindowView);
        // The popup is shown only while the activity is not finishing. Attaching a window to a
        // finishing activity can fail with a bad window token.
        if (!this.isFinishing()) {
            dictPopup.showAtLocation(menuDragLayout, Gravity.CENTER, 0, 0);
            dictPopup.update();
        }
    }

    /**
     * Holder for a query and its results, posted to the message handler as Message.obj.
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

    /**
     * Run search.
     * 
     * @param query
     *            the query
     */
    public final void runSearch(final String query) {

        searchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int what = 0;
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                String currentDict = AppUtils.getCurrentDict();
                // The dict code must have at least two characters: the first two are one language
                // and the rest the other. With "enth", url is "enth", and a load count of 2
                // reverses it to "then".
                if (currentDict.length() < 2) {
                    return;
                }
                String first2LanguageCode = currentDict.substring(0, 2);
                String secondLanguageCode = currentDict.substring(2);
                String url = first2LanguageCode + secondLanguageCode;
                // These defaults are set on every search. A load count of 0 then overwrites
                // "oneTrans" with "doubleTrans", so this order must stay.
                setLastQuery(MainActivity.this, "oneTrans");
                setRetryCount(MainActivity.this, 0);
                setPendingCount(MainActivity.this, 9);
                if (getLoadCount(MainActivity.this) == 2) {
                    url = secondLanguageCode + first2LanguageCode;
                }
                if (getLoadCount(MainActivity.this) == 0) {
                    setLastQuery(MainActivity.this, "doubleTrans");
                }
                setCurrentUrl(MainActivity.this, url);
                JSONArray jsonResult;
                // An empty query never calls DictApi and yields an empty result array.
                if (query.length() < 1) {
                    jsonResult = new JSONArray();
                } else {
                    jsonResult = DictApi.search(query,
                            getCurrentUrl(MainActivity.this),
                            getLastQuery(MainActivity.this),
                            getRetryCount(MainActivity.this),
                            getPendingCount(MainActivity.this));
                }
                // The query is stored on the marker request before the result message is posted,
                // so the handler sees both together.
                getMarkerRequest(MainActivity.this).setQuery(query);
                Message message = Message.obtain();
                SearchResult result = new SearchResult();
                result.setQuery(query);
                result.setResults(jsonResult);
                message.obj = result;
                // Result codes: an empty query gives 256, any hits give 257, no hits in enid or
                // enth give 258, and no hits elsewhere give 260.
                if (query.length() < 1) {
                    what = 256;
                } else if (jsonResult.length() > 0) {
                    what = 257;
                } else if (AppUtils.getCurrentDict().equals("enid")
                        || AppUtils.getCurrentDict().equals("enth")) {
                    what = 258;
                } else {
                    what = 260;
                }
                message.what = what;
                getMessageHandler(MainActivity.this).sendMessage(message);
            }
        });
    }

    public final void refreshDataIfStale() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // Bookmark ids are synced on every call, whether or not the cache is refreshed.
                WordsUpReminders.syncBookmarkIds();
                long latestTimeTag = AppUtils
                        .getLatestAsyncCachingStudyDataTimeTag();
                // refresh the cached study data at most every 12 hours
                boolean needUpdate = (System.currentTimeMillis() - latestTimeTag) > 1000 * 60 * 60 * 12;
                // Twelve hours is 43,200,000 ms, which still fits in an int. Fetching needs sync
                // not suspended, a non-zero network type, and either fewer than 50 cached entries
                // or stale data.
                if (!isSyncSuspended(MainActivity.this) && NetworkUtils.getNetworkType() != 0
                        && (StudyDataStore.getInstance().getStudyDataCount() < 50 || needUpdate)) {
                    WordsUpReminders.fetchMixedEntries(10, 0, 4, "", "", true);
                    WordsUpReminders.fetchEntries(0, 10);
                    WordsUpReminders.fetchEntries(1, 10);
                    WordsUpReminders.fetchEntries(2, 10);

                    // The timestamp moves forward only after the fetches have run, so a skipped
                    // run leaves the old time and the data still counts as stale.
                    AppUtils.setLatestAsyncCachingStudyDataTimeTag(System
                            .currentTimeMillis());
                }
                // The suspended flag is always cleared, so a suspension holds back at most one
                // refresh.
                setSyncSuspended(MainActivity.this, false);
            }
        }).start();
    }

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

            // Weak references let later updates reach these views without keeping the home layout
            // alive.
            noticeTitleRef = new WeakReference<TextView>(tipsSource);
            noticeTextRef = new WeakReference<TextView>(tipsHint);

            new WordsUpTextTask(tipsSource, tipsHint).execute(null);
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
            // Math.random() is below 1, so with four images the index is 0 to 3 and never out of
            // range.
            int imageIndex = (int) (Math.random() * length);
            engImage.setImageResource(BACKGROUND_IMAGES[imageIndex]);
        }

        this.bannerImageRef = new WeakReference<ImageView>(bannerArea);
        boolean cacheBanner = false;
        // A cached banner bitmap is used and made clickable. Otherwise the placeholder is shown
        // and clicks are disabled.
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
        // Title texts: cnen has its own set, enid and e2id share the learning set, and every other
        // dict gets the everyday set.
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

        if (mainWebView != null) {
            // Example: "/dict.html#/enth/home-background?first=false&ts=<now>". The ts value makes
            // each load URL different.
            String url = AppUtils.getWebResUrl() + "html"
                    + String.format(HOME_BACKGROUND_URL_FORMAT,
                            AppUtils.getCurrentDict(), "false",
                            System.currentTimeMillis());
            // A non-empty targetUrl replaces the default page and is loaded with first=true.
            if ((targetUrl != null) && (targetUrl.length() > 0)) {
                url = AppUtils.getWebResUrl() + "html" + targetUrl
                        + "&first=true&ts=" + System.currentTimeMillis();
            }
            Logger.debug(url);
            mainWebView.loadUrl(url);
        }

        new BannerTask(bannerArea).execute(new String[] { String.format(
                "%s/v1/%s/android?notificationLocalRv=13417&noticeNewTerm=3",
                AppConfig.getInstance().getApiHost(),
                DictionaryConfig.DEFAULT_PREF_NAME) });

        NoticeManager.requestNotices(true,
                new NoticeCallback<UnifiedNotices>() {
                    @Override
                    public void onResult(boolean isSuccess,
                            NoticeResponse<UnifiedNotices> response) {
                    }
                });

    }

    /**
     * After speech ends, all three lists are refreshed with the same card page count.
     */
    @Override
    public void onAppSpeechFinished() {
        refreshListView(resultListView, cardPageCount);
        refreshListView(cardListView, cardPageCount);
        refreshListView(entryListView, cardPageCount);
    }

    public final void saveItemToHistory(AutoCompleteAdapter adapterResource,
            int position) {
        // Nothing is saved while the clear button layout is hidden.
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
                if (equalStringLength) {
                    String word = item.optString("a", "");
                    String dictName = AppUtils.getDictionaryKey(item);
                    String type = item.optString("dicType", "");
                    int heading = item.optInt("h", 0);
                    try {
                        // The stored JSON carries the type under "p" instead of "dicType".
                        item.put("p", type);
                        item.remove("dicType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The saved time is in seconds, not milliseconds.
                    long time = System.currentTimeMillis() / 1000;
                    // "mark" is left out of the stored JSON and put back as "1" only on the
                    // in-memory item, so the list shows the entry as saved.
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
        // The button types are kept as tags so they can be read back from the views later.
        backBtn.setTag(leftBtn);// save left button type
        rightBtn.setTag(rightBtnType);// right button type
        // Left type "0" shows the menu icon and "1" the back icon. Any other value leaves the
        // previous image in place.
        if (leftBtn.equals("0")) {// tag == 0 menu
            backBtn.setImageResource(R.drawable.bt_menu);
        } else if (leftBtn.equals("1")) {// back button
            backBtn.setImageResource(R.drawable.bt_back);
        }
        // Right type "0" hides the button but keeps its space (INVISIBLE), "1" shows more and "2"
        // shows share. Other values leave the button unchanged.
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
        // The keyboard is requested only while the activity is active.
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

    public final void showAnnounceDialog() {
        if (AppUtils.getCurrentDict().equals("cnen")) {
            contentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // evaluateJavascript exists only from KITKAT onward. Older devices skip the
                    // check entirely.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getTtsWebView(MainActivity.this)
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
                                                        value = value
                                                                .replace("\\\"",
                                                                        "\"");
                                                        AppUtils.dictList = new JSONArray(
                                                                value);
                                                        Fragment prev = getSupportFragmentManager()
                                                                .findFragmentByTag("ANNOUNCE_DIALOG_FRAGMENT_NEW_VERSION_TAG");
                                                        // Only a new-version dialog that is already showing
                                                        // gets its download views refreshed. For cnen, the
                                                        // else branch below adds that dialog 2000 ms before
                                                        // this callback runs.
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
            // Any dialog under the same tag is removed in the same transaction before the new one
            // is shown, so at most one copy exists.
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
     * Reloads the runner request from position 0.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadRequest(MainActivity.this,
                    getRunnerRequest(MainActivity.this), 0);
        }
    };

}
