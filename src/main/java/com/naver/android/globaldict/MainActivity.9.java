package com.naver.android.globaldict;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.MenuDragRelativeLayout;
import com.naver.android.globaldict.view.PullToLoadMoreListView;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import adapter.E2idEntryAdapter;
import adapter.EnidEntryAdapter;
import adapter.EnthEntryAdapter;
import app.dictionary.view.EntryAdapter;
import app.config.DictionaryConfig;
import app.dictionary.DictApi;
import app.dictionary.StudyDataStore;
import f.o0_2;
import media.MediaController;
import model.WordItem;
import picker.PickerBaseAdapter;
import util.AppUtils;
import app.dictionary2.Logger;
import app.dictionary2.SafeHandler;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SpeechBaseActivity implements HybridInterface, TextWatcher {

    public static final String PAGE_DAILY_ENGLISH = "dailyenglish";
    public static final int MODE_ONE = 1;
    public static final int ACTIVITY_REQUEST_CODE = 272;
    public static final String URL_TRANSLATE_FMT = "/dict.html#/%s/translate/%s/%s/%s&ts=%s";
    public static final String URL_EXAMPLE = "/dict.html#/%s/example?query=%s&ts=%s";
    public static final String SEARCH_URL_FORMAT = "/dict.html#/%s/search?ts=%s";
    public static final String HOME_BACKGROUND_URL = "/dict.html#/%s/home-background?first=%s&ts=%s";
    public static final String SPECIAL_ENGLISH_URL_FORMAT = "/dict.html#/%s/specialEnglish-list&ts=%s";
    public static final int PAGE_TYPE_THREE = 3;
    public static final String TRANSLATE_URL_FORMAT = "/dict.html#/%s/translate&ts=%s";
    public static final int PAGE_TYPE_THREE_B = 3;
    public static final String ENTRY_URL_FORMAT = "/dict.html#/%s/entry/%s&ts=%s";
    public static final int TAB_INDEX_WORDSUP = 6;
    public static final String URL_WORDSUP_STUDY = "/dict.html#/%s/wordsup/study/%s/%s/fromappnoti/%s/%s&ts=%s";
    public static final String WORDSUP_FOLDER_LIST_URL_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";
    public static final String PAGE_WORDCARD = "wordcard";
    public static final String WORDSUP_TYPE = "wordsup";

    public TextView hintTv;
    public FrameLayout wordcardLayout;
    public HybridWebView searchWebView;
    public HybridWebView menuWebView;
    public PullToLoadMoreListView searchListView;
    public PullToLoadMoreListView wordcardListView;
    public PullToLoadMoreListView historyListView;
    public EntryAdapter searchAdapter;
    public EntryAdapter wordcardAdapter;
    public EntryAdapter historyAdapter;
    public TextView infoTextView;
    public TextView emptyLabel;
    public RelativeLayout searchLayout;
    public CustomAutoCompleteTextView searchInput;
    public ImageView searchIconView;
    public ImageView writepadButton;
    public View writepadDivider;
    public ImageView progressImageView;
    public TextView dictNameTextView;
    public Context appContext;
    public MediaController mediaController;
    public MenuDragRelativeLayout menuDragLayout;
    public FrameLayout mainContainer;
    public HybridWebView mainWebView;
    public PopupWindow popupWindow;

    public boolean homeShown = false;

    public SerialExecutor serialExecutor = new SerialExecutor();

    public SafeHandler networkHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only what 0 is acted on; every other message is still reported as handled.
            if (message.what == 0) {
                MainActivity.handleTimerTick(MainActivity.this, message.arg1);
            }
            return true;
        }
    });

    public SafeHandler defaultHandler = new SafeHandler();

    public Runnable searchListRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing until the search adapter exists.
            if (MainActivity.getSearchAdapter(MainActivity.this) != null) {
                MainActivity activity = MainActivity.this;
                MainActivity.refreshAdapter(activity, MainActivity.getSearchAdapter(activity), MainActivity.getSearchIndex(MainActivity.this));
            }
        }
    };

    /** Builds the list adapters that fit the current dictionary and wires their item callbacks. */
    public final void setupListAdapters() {
        // The hint starts hidden and is shown again only for enid and e2id; enth leaves it gone.
        hintTv.setVisibility(View.GONE);
        if (AppUtils.getCurrentDict().equals("enid")) {
            showNewPage();
            TextView languageView = emptyLabel;
            if (languageView != null) {
                languageView.setText(com.naver.android.globaldictenth.R.string.lang_indonesian_middle);
            }
            if (historyListView != null) {
                JSONArray history = StudyDataStore.getInstance().loadHistory();
                historyAdapter = new EnidEntryAdapter(appContext, history);
            }
            if (searchListView != null) {
                searchAdapter = new EnidEntryAdapter(appContext, new JSONArray());
            }
            if (wordcardListView != null) {
                wordcardAdapter = new EnidEntryAdapter(appContext, new JSONArray());
            }
            hintTv.setText(com.naver.android.globaldictenth.R.string.search_layer_hint_msg);
            hintTv.setVisibility(View.VISIBLE);
        } else if (AppUtils.getCurrentDict().equals("e2id")) {
            showEntryPage();
            TextView languageView = emptyLabel;
            if (languageView != null) {
                languageView.setText(com.naver.android.globaldictenth.R.string.lang_indonesian_middle);
            }
            if (historyListView != null) {
                JSONArray history = StudyDataStore.getInstance().loadHistory();
                historyAdapter = new E2idEntryAdapter(appContext, history);
            }
            if (searchListView != null) {
                searchAdapter = new E2idEntryAdapter(appContext, new JSONArray());
            }
            if (wordcardListView != null) {
                wordcardAdapter = new E2idEntryAdapter(appContext, new JSONArray());
            }
            hintTv.setText(com.naver.android.globaldictenth.R.string.search_layer_hint_msg);
            hintTv.setVisibility(View.VISIBLE);
        } else if (AppUtils.getCurrentDict().equals("enth")) {
            showNewPage();
            TextView languageView = emptyLabel;
            if (languageView != null) {
                languageView.setText(com.naver.android.globaldictenth.R.string.lang_thai_middle);
            }
            if (searchListView != null) {
                (searchAdapter = new EnthEntryAdapter(appContext, new JSONArray())).setDisplayMode(1);
            }
            if (historyListView != null) {
                JSONArray history = StudyDataStore.getInstance().loadHistory();
                historyAdapter = new EnthEntryAdapter(appContext, history);
            }
            if (wordcardListView != null) {
                (wordcardAdapter = new EnthEntryAdapter(appContext, new JSONArray())).setDisplayMode(1);
            }
        }
        // History always uses display mode 0, set here for every dictionary, while enth's search
        // and wordcard adapters use mode 1. If the dictionary matches none of the three, no
        // adapter is created, and any adapter left from an earlier call is bound again below.
        if (historyListView != null) {
            EntryAdapter adapter = historyAdapter;
            if (adapter != null) {
                adapter.setDisplayMode(0);
                historyAdapter.setOnItemActionListener(new EntryAdapter.OnItemActionListener() {
                    @Override
                    public void onItemDeleted(int position) {
                        JSONObject item = (JSONObject) MainActivity.getHistoryAdapter(MainActivity.this).getItem(position);
                        Logger.debug(item);
                        String key = AppUtils.getEntryKey(item);
                        // With an empty key nothing is deleted from the store, but the row is
                        // still removed from the list.
                        if (key.length() > 0) {
                            StudyDataStore.getInstance().deleteEntry(key);
                        }
                        MainActivity.getHistoryListView(MainActivity.this).removeItemAt(position);
                    }

                    @Override
                    public void onItemClick(int position) {
                        JSONObject item = (JSONObject) MainActivity.getHistoryAdapter(MainActivity.this).getItem(position);
                        MainActivity.openEntry(MainActivity.this, item, position);
                    }
                });
                historyListView.setAdapter(historyAdapter);
            }
        }
        if (searchListView != null) {
            EntryAdapter adapter = searchAdapter;
            if (adapter != null) {
                adapter.setOnItemActionListener(new EntryAdapter.OnItemActionListener() {
                    @Override
                    public void onMarkChanged(int position, boolean marked) {
                        JSONObject item = (JSONObject) MainActivity.getSearchAdapter(MainActivity.this).getItem(position);
                        String query = item.optString("a", "");
                        String key = AppUtils.getEntryKey(item);
                        String dicType = item.optString("dicType", "");
                        // A missing homonym defaults to 0 or -1 depending on
                        // DictionaryConfig.defaultHomonymZero; the wordcard list always defaults
                        // to 0.
                        int homonym = item.optInt("h", DictionaryConfig.defaultHomonymZero ? 0 : -1);
                        try {
                            // dicType is copied to "p" only when it is non-empty, and is removed
                            // either way, so the item carries the type only under "p".
                            if (!TextUtils.isEmpty(dicType)) {
                                item.put("p", dicType);
                            }
                            item.remove("dicType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (marked) {
                            // Seconds since the epoch, for example 1,700,000,123,456 ms becomes
                            // 1,700,000,123.
                            long timestamp = System.currentTimeMillis() / 1000L;
                            // mark is removed before serializing, so the stored JSON has no mark
                            // field. It is then set to "1" on the in-memory item so the row shows
                            // as marked.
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
                    public void onItemClick(int position) {
                        JSONObject item = (JSONObject) MainActivity.getSearchAdapter(MainActivity.this).getItem(position);
                        MainActivity.openEntry(MainActivity.this, item, position);
                    }
                });
                searchListView.setAdapter(searchAdapter);
                searchAdapter.bindListView(searchListView);
            }
        }
        if (wordcardListView != null) {
            EntryAdapter adapter = wordcardAdapter;
            if (adapter != null) {
                adapter.setOnItemActionListener(new EntryAdapter.OnItemActionListener() {
                    @Override
                    public void onMarkChanged(int position, boolean marked) {
                        JSONObject item = (JSONObject) MainActivity.getWordcardAdapter(MainActivity.this).getItem(position);
                        Logger.debug(item);
                        String query = item.optString("a", "");
                        String key = AppUtils.getEntryKey(item);
                        String dicType = item.optString("dicType", "");
                        int homonym = item.optInt("h", 0);
                        try {
                            // Unlike the search list, this writes "p" even when dicType is empty,
                            // and it leaves the item's "mark" field untouched.
                            item.put("p", dicType);
                            item.remove("dicType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (marked) {
                            long timestamp = System.currentTimeMillis() / 1000L;
                            // Passes 1 where the search list passes 0 in the same position.
                            StudyDataStore.getInstance().saveEntry(query, key, item.toString(), homonym, dicType, timestamp, 1, 0);
                        } else {
                            StudyDataStore.getInstance().deleteEntry(key);
                        }
                    }

                    @Override
                    public void onItemClick(int position) {
                        JSONObject item = (JSONObject) MainActivity.getWordcardAdapter(MainActivity.this).getItem(position);
                        // Null items are ignored rather than opened.
                        if (item != null) {
                            MainActivity.openWordcard(MainActivity.this, item);
                        }
                    }
                });
                wordcardListView.setAdapter(wordcardAdapter);
            }
        }
    }

    public void refreshSearchBar() {
        SharedPreferences preferences = GlobalDictApplication.getInstance().getPreferences();
        String shortName = "";
        // A missing or malformed cache, or no entry for the current dictionary, is caught below
        // and leaves the label empty. Only the first element's shortName is used.
        String config = preferences.getString("CONFIG_CACHE_TAG", "");
        try {
            JSONArray dictInfo = new JSONObject(config).getJSONObject("dictDetailInfo").getJSONArray(AppUtils.getCurrentDict());
            if (dictInfo.length() > 0) {
                shortName = dictInfo.getJSONObject(0).optString("shortName", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dictNameTextView.setText(shortName);
        String dict = AppUtils.getCurrentDict();
        if (dict.equals("cnen")) {
            writepadButton.setVisibility(View.VISIBLE);
            writepadDivider.setVisibility(View.VISIBLE);
            // The 60 dp right padding leaves room for the writepad button, which only cnen shows;
            // other dictionaries use 31 dp.
            searchInput.setPadding(AppUtils.dpToPx(appContext, 13.0F), AppUtils.dpToPx(appContext, 5.0F), AppUtils.dpToPx(appContext, 60.0F), AppUtils.dpToPx(appContext, 5.0F));
            searchIconView.setPadding(AppUtils.dpToPx(appContext, 10.0F), AppUtils.dpToPx(appContext, 8.0F), AppUtils.dpToPx(appContext, 0.0F), AppUtils.dpToPx(appContext, 8.0F));
        } else {
            if (dict.equals("enth")) {
                ((TextView) wordcardLayout.findViewById(com.naver.android.globaldictenth.R.id.wordcard_header_title_tv))
                        .setText(com.naver.android.globaldictenth.R.string.my_words_history);
            }
            // Adapters are rebuilt only on this branch, so switching to cnen keeps the adapters
            // from the previous dictionary.
            setupListAdapters();
            writepadButton.setVisibility(View.GONE);
            writepadDivider.setVisibility(View.GONE);
            searchInput.setPadding(AppUtils.dpToPx(appContext, 13.0F), AppUtils.dpToPx(appContext, 5.0F), AppUtils.dpToPx(appContext, 31.0F), AppUtils.dpToPx(appContext, 5.0F));
            searchIconView.setPadding(AppUtils.dpToPx(appContext, 10.0F), AppUtils.dpToPx(appContext, 8.0F), AppUtils.dpToPx(appContext, 10.0F), AppUtils.dpToPx(appContext, 8.0F));
            hideWritepad();
        }
    }

    public void closeSearchLayer() {
        // While the progress image is visible the call does nothing and the layer stays open.
        if (progressImageView.getVisibility() != View.VISIBLE) {
            hideSoftInput();
            showSearchLayer(false);
            if (AppUtils.getCurrentDict().equals("cnen")) {
                hideWritepad();
                writepadButton.setImageResource(com.naver.android.globaldictenth.R.drawable.writepad_show_btn);
            }
        }
    }

    /**
     * Reloads the web views that are on screen right away; the hidden ones are reloaded
     * five seconds later on the UI thread.
     */
    public final void reloadAllWebViews() {
        final ArrayList<HybridWebView> pendingViews = new ArrayList<>();
        boolean foregroundShown = false;
        if (mainWebView != null) {
            if (mainContainer.getVisibility() == View.VISIBLE) {
                reloadWebView(mainWebView);
                foregroundShown = true;
            } else {
                pendingViews.add(mainWebView);
            }
        }
        if (searchWebView != null) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                reloadWebView(searchWebView);
                foregroundShown = true;
            } else {
                pendingViews.add(searchWebView);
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
        // An exception here is only logged and leaves the current view out of this step; the
        // delayed pass below is still scheduled.
        try {
            HybridWebView currentView = getCurrentWebView();
            if (currentView != null) {
                // If a view above was reloaded right away, the current web view waits for the
                // delayed pass. Otherwise it is the one reloaded at once.
                if (foregroundShown) {
                    pendingViews.add(currentView);
                } else {
                    reloadWebView(currentView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each call starts a new Timer thread. Its task fires once after 5000 ms and then switches
        // to the UI thread, where the web views are touched.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.getDetailWebView(MainActivity.this) != null) {
                            MainActivity activity = MainActivity.this;
                            MainActivity.refreshWebView(activity, MainActivity.getDetailWebView(activity));
                        }
                        for (int i = 0; i < pendingViews.size(); i++) {
                            HybridWebView pendingView = pendingViews.get(i);
                            MainActivity.refreshWebView(MainActivity.this, pendingView);
                        }
                        pendingViews.clear();
                        if (MainActivity.getPageController(MainActivity.this) != null) {
                            MainActivity.getPageController(MainActivity.this).refresh();
                        }
                        HybridWebView currentView;
                        try {
                            currentView = MainActivity.this.getCurrentWebView();
                        } catch (Exception e) {
                            e.printStackTrace();
                            currentView = null;
                        }
                        if (MainActivity.getHistorySwipeLayout(MainActivity.this) != null) {
                            ArrayList<View> historyViews = MainActivity.getHistorySwipeLayout(MainActivity.this).getHistoryViews();
                            for (int i = 0; i < historyViews.size(); i++) {
                                View historyView = historyViews.get(i);
                                // The current web view is skipped here because it was already
                                // reloaded or queued above.
                                if (historyView instanceof HybridWebView && (currentView == null || !currentView.equals(historyView))) {
                                    MainActivity.refreshWebView(MainActivity.this, (HybridWebView) historyView);
                                }
                            }
                        }
                    }
                });
            }
        }, 5000L);
        Logger.debug("reload all webviews success.");
    }

    public void reloadHome() {
        HybridWebView menuView = menuWebView;
        // The menu and search pages reload only when both views exist; the search bar refresh and
        // home navigation run regardless.
        if (menuView != null && searchWebView != null) {
            menuView.loadUrl(AppUtils.getWebResUrl() + "html"
                    + String.format("/dict.html#/menu?ts=%s", Long.valueOf(System.currentTimeMillis())));
            HybridWebView searchView = searchWebView;
            if (searchView != null) {
                searchView.loadUrl(AppUtils.getWebResUrl() + "html" + String.format(SEARCH_URL_FORMAT, AppUtils.getCurrentDict(),
                        Long.valueOf(System.currentTimeMillis())));
            }
        }
        refreshSearchBar();
        navigateTo("", "home", "", true);
    }

    /** Runs submitted tasks one at a time on a shared thread pool. */
    public static class SerialExecutor implements Executor {
        public static final int SERIAL_POOL_SIZE = 1;
        public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        public static final int MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;
        public Runnable currentTask;
        public ThreadFactory threadFactory;
        public BlockingQueue<Runnable> workQueue;
        public Executor threadPool;
        public ArrayDeque<Runnable> pendingTasks;

        public SerialExecutor() {
            threadFactory = new ThreadFactory() {
                public final AtomicInteger threadCounter = new AtomicInteger(1);

                @Override
                public Thread newThread(@o0_2 Runnable runnable) {
                    // Thread names count up from 1, as in "AsyncTask #1", "AsyncTask #2".
                    return new Thread(runnable, "AsyncTask #" + this.threadCounter.getAndIncrement());
                }
            };
            workQueue = new LinkedBlockingQueue<>(10);
            // Only one wrapped task is handed to this pool at a time, so this executor never
            // reaches the queue bound of 10 or the extra threads. With 4 processors the pool has 5
            // core and 9 maximum threads, and threads above core are dropped after one idle
            // second.
            threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, workQueue, threadFactory);
            pendingTasks = new ArrayDeque<>();
        }

        public static void onTaskFinished(SerialExecutor executor) {
            executor.scheduleNext();
        }

        public final synchronized void scheduleNext() {
            // poll returns null on an empty queue, which clears currentTask and leaves the
            // executor idle for the next execute call.
            Runnable topRunnable = pendingTasks.poll();
            currentTask = topRunnable;
            if (topRunnable != null) {
                threadPool.execute(topRunnable);
            }
        }

        @Override
        public synchronized void execute(@o0_2 final Runnable runnable) {
            // Each task is wrapped so that when it finishes, normally or by exception, it hands
            // control to the next queued task. This chaining is what keeps tasks one at a time
            // even though the pool below has several threads.
            pendingTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        // This runs in finally so that a task which throws still releases the
                        // queue. Without it, currentTask would stay set and every later task would
                        // wait forever.
                        SerialExecutor.onTaskFinished(SerialExecutor.this);
                    }
                }
            });
            // Start only when idle. If a task is running, its finally block will poll this new
            // one, so calling scheduleNext here as well would run two tasks at once.
            if (currentTask == null) {
                scheduleNext();
            }
        }
    }

    public class CataloguePickerAdapter extends PickerBaseAdapter {
        public ArrayList<WordItem> catalogues;

        public CataloguePickerAdapter(Context context) {
            super(context, com.naver.android.globaldictenth.R.layout.wordsup_catalogue_picker_view_item, 0);
            setTextViewId(com.naver.android.globaldictenth.R.id.picker_view_item);
        }

        @Override
        public int getItemsCount() {
            // setCatalogues must be called before the picker asks for items.
            return catalogues.size();
        }

        @Override
        public CharSequence getItemText(int index) {
            WordItem catalogue = catalogues.get(index);
            return context.getResources().getString(catalogue.getNameResId());
        }

        public ArrayList<WordItem> getCatalogues() {
            return catalogues;
        }

        public void setCatalogues(ArrayList<WordItem> arrayList) {
            catalogues = arrayList;
        }
    }

    public class SearchResult {
        public String query;
        public JSONArray results;

        public String getQuery() {
            return query;
        }

        public JSONArray getResults() {
            return results;
        }

        public void setQuery(String str) {
            query = str;
        }

        public void setResults(JSONArray jSONArray) {
            results = jSONArray;
        }
    }

    public class SearchTask extends AsyncTask<String, JSONArray, JSONArray> {
        public SearchTask() {
        }

        @Override
        public JSONArray doInBackground(String... strArr) {
            if (isCancelled()) {
                return null;
            }
            // Both counters grow by 10 on every run before they are read, so each run passes
            // values 10 higher than the last.
            MainActivity.addRetryCount(MainActivity.this, 10);
            MainActivity.addPendingCount(MainActivity.this, 10);
            return DictApi.search(strArr[0], MainActivity.getCurrentUrl(MainActivity.this), MainActivity.getLastQuery(MainActivity.this),
                    MainActivity.getRetryCount(MainActivity.this), MainActivity.getPendingCount(MainActivity.this));
        }

        @Override
        public void onPostExecute(JSONArray jSONArray) {
            // For a cancelled task AsyncTask calls onCancelled instead of this method, so the null
            // returned above never arrives here.
            for (int i = 0; i < jSONArray.length(); i++) {
                MainActivity.getSearchAdapter(MainActivity.this).addItem((JSONObject) jSONArray.opt(i));
            }
            MainActivity.getSearchAdapter(MainActivity.this).notifyDataSetChanged();
            MainActivity.getSearchListView(MainActivity.this).onLoadMoreComplete();
        }

        @Override
        public void onCancelled() {
            // Ends the list's loading state even when no results arrive.
            MainActivity.getSearchListView(MainActivity.this).onLoadMoreComplete();
        }
    }

    public class LoadHistoryTask extends AsyncTask<String, JSONArray, JSONArray> {
        public LoadHistoryTask() {
        }

        @Override
        public JSONArray doInBackground(String... strArr) {
            if (isCancelled()) {
                return null;
            }
            // Both counters grow by 10 on every run before they are read, so each load asks with
            // values 10 higher than the last.
            MainActivity.addErrorCount(MainActivity.this, 10);
            MainActivity.addPageIndex(MainActivity.this, 10);
            return StudyDataStore.getInstance().getRecentEntries(MainActivity.getErrorCount(MainActivity.this), MainActivity.getPageIndex(MainActivity.this));
        }

        @Override
        public void onPostExecute(JSONArray jSONArray) {
            for (int i = 0; i < jSONArray.length(); i++) {
                MainActivity.getHistoryAdapter(MainActivity.this).addItem((JSONObject) jSONArray.opt(i));
            }
            MainActivity.getHistoryAdapter(MainActivity.this).notifyDataSetChanged();
            MainActivity.getHistoryListView(MainActivity.this).onLoadMoreComplete();
        }

        @Override
        public void onCancelled() {
            MainActivity.getHistoryListView(MainActivity.this).onLoadMoreComplete();
        }
    }

}
