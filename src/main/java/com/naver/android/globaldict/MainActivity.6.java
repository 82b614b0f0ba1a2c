package com.naver.android.globaldict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import app.dictionary.view.AutoCompleteAdapter;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.MenuDragRelativeLayout;
import com.naver.android.globaldict.view.PullToLoadMoreListView;
import com.naver.android.globaldict.view.WritepadView;
import com.naver.android.globaldict.view.pickerview.WheelView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import app.dictionary.StudyDataStore;
import listener.SwipeListViewListener;
import media.MediaController;
import swipe.HistorySwipeLayout;
import util.AppUtils;
import app.dictionary2.DialogHelper;
import app.dictionary2.Logger;
import app.dictionary2.NetworkUtils;
import app.dictionary2.SafeHandler;
import app.dictionary2.WebResourceChecker;
import app.dictionary2.WebViewPool;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面，包括搜索框及联想结果列表。
 */
public class MainActivity extends SpeechBaseActivity implements HybridInterface, TextWatcher {

    public static final int PAGE_MODE_DEFAULT = 0;
    public static final int MSG_HIDE_PROGRESS = 546;
    public static final int MSG_PLAY_STATE = 260;
    public static final int MSG_PLAY_ERROR = 261;
    public static final int MSG_SENTENCE_LOADED = 4161;
    public static final int MSG_TODAY_LOADED = 4177;


    public static final int PAGE_TYPE_TWO_B = 2;
    public static final int PAGE_TYPE_TWO = 2;
    public static final int PAGE_TYPE_THREE = 3;
    /**
     * The first placeholder is the dictionary code and the last is a timestamp. This format takes
     * an extra "first" value between them.
     */
    public static final String HOME_BACKGROUND_URL = "/dict.html#/%s/home-background?first=%s&ts=%s";
    public static final String TRANSLATE_URL_FORMAT = "/dict.html#/%s/translate&ts=%s";
    public static final String URL_WORDSUP_FOLDERLIST_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";
    public static final String SPECIAL_ENGLISH_URL_FORMAT = "/dict.html#/%s/specialEnglish-list&ts=%s";
    public static final String TODAY_URL_FORMAT = "/dict.html#/%s/today&ts=%s";

    public MenuDragRelativeLayout menuDragLayout;
    public CustomAutoCompleteTextView searchInput;
    public ImageView viewFlipper;
    public RelativeLayout autoCompleteHeader;
    public RelativeLayout homeLayout;
    public ImageView backButton;
    public ImageView writepadToggleButton;
    public HybridWebView autoCompleteWebView;
    public FrameLayout autoCompleteResultArea;
    public PullToLoadMoreListView listView1;
    public PullToLoadMoreListView listView2;
    public RelativeLayout headerLayout;
    public RelativeLayout relativeLayout;
    public LinearLayout linearLayout;
    public TextView labelTextView;

    public WritepadView writepadView;
    public TextView statusView;

    public TextView counterView;

    public TextView labelView;
    public TextView onlineRetryText;
    public TextView errorLabel;
    public ProgressBar loadingBar;

    public PullToLoadMoreListView cardListView;

    public TextView emptyLabel;

    public InputMethodManager inputMethodManager;
    public PopupWindow popupWindow;


    public String currentQuery;
    public String currentQuery2;
    public boolean isReady = false;

    public PopupWindow dictPopup;


    public WebViewPool memoryTrimmer;

    public Context appContext;
    /**
     * 配置中的运行模式（operatingMode）。
     */

    public int homeMode = PAGE_MODE_DEFAULT;
    public ViewAnimator contentSwitcher;
    public AutoCompleteAdapter cardAdapter;
    public int pageSize = 1;



    public WheelView firstWheelView;
    public WheelView secondWheelView;

    public WeakReference<TextView> noticeTitleRef;
    public WeakReference<ImageView> bannerImageRef;

    public MediaController connectivityReceiver;
    public TextView hintTextView;
    public JSONObject configJson;

    public int entryPageCount = 0;

    public WeakReference<TextView> weakTextView;

    public boolean isPendingPlay = false;

    public HistorySwipeLayout audioPlayer;

    /**
     * Only what 0 is acted on, passing arg1 to handleTimerTick. Every message is reported as
     * handled.
     */
    public SafeHandler networkHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {
                handleTimerTick(MainActivity.this, msg.arg1);
            }
            return true;
        }
    });

    public Runnable autoMarkerRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("mAutoMarkerRunnable is disapach!!!");
            MainActivity activity = MainActivity.this;
            loadRequest(activity, getMarkerRequest(activity), 0);
        }
    };

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit posts the marker request runnable through postAutoTask.
        postAutoTask(autoMarkerRunnable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public class LoadHistoryTask extends AsyncTask<String, JSONArray, JSONArray> {

        public LoadHistoryTask() {

        }

        @Override
        public JSONArray doInBackground(String... strings) {
            // Returning null on cancel is harmless, because AsyncTask calls onCancelled instead of
            // onPostExecute for a cancelled task.
            if (isCancelled()) {
                return null;
            }
            // Both counters grow by 10 before each query, so each load asks the store with values
            // 10 higher than the last.
            addErrorCount(MainActivity.this, 10);
            addPageIndex(MainActivity.this, 10);
            return StudyDataStore.getInstance().getRecentEntries(getErrorCount(MainActivity.this), getPageIndex(MainActivity.this));
        }

        @Override
        public void onPostExecute(JSONArray jsonArray) {
            int i;
            for (i = 0; i < jsonArray.length(); ++i) {
                getCardAdapter(MainActivity.this).addItem((JSONObject) jsonArray.opt(i));
            }
            getCardAdapter(MainActivity.this).notifyDataSetChanged();
            getListView3(MainActivity.this).onLoadFinished();
        }

        /**
         * Ends the list's loading state even when nothing was loaded, so pull to load more can
         * fire again.
         */
        @Override
        public void onCancelled() {

            getListView3(MainActivity.this).onLoadFinished();

        }
    }

    public final void openEntry(JSONObject e) {
        this.showWritePad();
        // Keys "a" and "b" default to empty strings. An entry with no "a" still opens, with an
        // empty id in the URL.
        String entryId = e.optString("a", "");
        String entryValue = e.optString("b", "");
        // Example: dict "enko" and id "12" give "/dict.html#/enko/entry/12&ts=42", where ts is the
        // current time in milliseconds, so every call builds a different URL.
        final String entryUrl = String.format("/dict.html#/%s/entry/%s&ts=%s", AppUtils.getCurrentDict(), entryId, System.currentTimeMillis());
        Logger.debug(entryUrl);
        this.navigateTo(entryUrl, "entry", entryValue, false);
    }

    public void resetSearchPadding() {
        // Padding is 11dp on the left, 10dp on top and bottom, and 0 on the right. Visibility 8 is
        // View.GONE.
        autoCompleteHeader.setPadding(AppUtils.dpToPx(this.appContext, 11.0f), AppUtils.dpToPx(this.appContext, 10.0f), 0, AppUtils.dpToPx(this.appContext, 10.0f));
        viewFlipper.setVisibility(8);
    }


    public void hideInputMethod(boolean hasFocus) {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Focus goes first to audioPlayer when it exists and then to searchInput, so searchInput
        // ends up with focus.
        if (hasFocus) {
            if (audioPlayer!=null)
            {
                audioPlayer.requestFocus();
            }
            searchInput.requestFocus();
        }
    }
    public final void applyLatestConfig()
    {
        // Null or empty config is skipped. A non-empty config is replaced by the filtered result
        // before the flag is read.
        if (configJson!=null&&configJson.length()>0) {
            configJson = WebResourceChecker.filterLatestResources(configJson, true);
            Logger.debug("config content is : " + configJson.toString());
            // isPendingPlay lets checkWithForce run once. Later calls skip it until the flag is
            // cleared.
            if (configJson.optBoolean("isLatestWebResourceExsit", false)) {
                if (!isPendingPlay) {
                    isPendingPlay = true;
                    Logger.debug(configJson);

                    WebResourceChecker.checkWithForce(configJson, cacheHandler, true, false, true);
                }
            }
        }
    }





    public final void setupResultLayer() {

        // The web view is used when neither homeMode is 1 nor pageSize is 1, or whenever the
        // dictionary is "cnen". Every other case inflates the native result layer. In that case
        // autoCompleteWebView stays unset, which is why setupSearchViews checks it for null.
        if (!(homeMode == 1 || pageSize == 1) || AppUtils.getCurrentDict().equals("cnen")) {
            this.autoCompleteWebView = new HybridWebView(appContext);
            this.autoCompleteResultArea.addView(this.autoCompleteWebView, -1, -1);
        }



        else {

            View relativeLayouta = getLayoutInflater().inflate(R.layout.main_activity_autocomplete_result_layer, this.autoCompleteResultArea, false);
            this.autoCompleteResultArea.addView(relativeLayouta);
            this.contentSwitcher = (ViewAnimator) relativeLayouta.findViewById(R.id.autocomplete_result_layer_va);
            this.emptyLabel = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_switcher_right_tv);

            relativeLayout = (RelativeLayout) relativeLayouta.findViewById(R.id.autocomplete_wordcard_no_saved_page_rl);
            linearLayout = (LinearLayout) relativeLayouta.findViewById(R.id.autocomplete_result_layer_noresult_hint_ll);
            headerLayout = (RelativeLayout) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_hint_header);
            labelTextView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_hint_msg_suffix_tv);
            hintTextView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_hint_msg_tv);
            counterView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_network_unstable_hint_msg_tv);
            labelView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_network_no_connection_tv);
            onlineRetryText = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_retry_tv);
            onlineRetryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the spinner, hides the three error and counter views, shows the
                    // two hint views, and then runs the lookup again for the current search word.
                    getProgressBar(MainActivity.this).setVisibility(0);
                    getCounterView(MainActivity.this).setVisibility(View.GONE);
                    getLabelView(MainActivity.this).setVisibility(View.GONE);
                    getTimerView(MainActivity.this).setVisibility(View.GONE);
                    getTitleView(MainActivity.this).setVisibility(View.VISIBLE);
                    getSubtitleView(MainActivity.this).setVisibility(View.VISIBLE);
                    showTextDialog(MainActivity.this, false, getSearchWord(MainActivity.this));
                }
            });
            loadingBar = (ProgressBar) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_loading_pb);
            errorLabel = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_hint_translator_btn);



            this.listView2 = (PullToLoadMoreListView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_online_listview);
            this.listView2.setOnScrollExpandedListener(new PullToLoadMoreListView.OnScrollExpandedListener() {
                @Override
                public void onScrollExpanded(int scrollState) {
                    // The same handler is used on all three lists. It hides the keyboard without
                    // moving focus, and for "cnen" it also resets the writepad icon.
                    refreshViews(MainActivity.this);
                    hideInputMethod(false);
                    if (AppUtils.getCurrentDict().equals("cnen")) {
                        handleNetworkError(MainActivity.this);
                        MainActivity.getIconView(MainActivity.this).setImageResource(R.drawable.writepad_show_btn);
                    }
                }
            });

            this.listView2.setSwipeListViewListener(new SwipeListViewListener() {


                @Override
                public void onSwipeProgress(int position, float progress) {
                    super.onSwipeProgress(position, progress);
                    // Past five sevenths of the getMenuState value, the add-word-card toggle on
                    // the visible row is checked. Rows scrolled out of view have no child view and
                    // are skipped.
                    if (progress > (getMenuState(MainActivity.this) / 7) * 5) {

                        View listViewItemView = getListView2(MainActivity.this).getChildAt(position - getListView2(MainActivity.this).getFirstVisiblePosition());

                        if (listViewItemView != null) {
                            ToggleButton ivCapsule = (ToggleButton) listViewItemView.findViewById(R.id.add_word_card_btn);
                            if (ivCapsule != null)
                                ivCapsule.setChecked(true);

                        }
                    }
                }

                @Override
                public void onItemClicked(int position) {
                    // Unlike the other two lists, this one has no offline exception for any
                    // dictionary.
                    if (NetworkUtils.getNetworkType() == 0) {
                        DialogHelper.showNoNetworkDialog(MainActivity.getContext(MainActivity.this));
                        return;
                    }

                    JSONObject j = (JSONObject) getListView2(MainActivity.this).getAdapter().getItem(position);
                    if (j != null) {
                        handleSearchResult(MainActivity.this, j);
                    }
                }

            });


            this.listView2.setSwipeMode(2);
            // The offset is entryPageCount minus 65dp in pixels. With entryPageCount at 0 and a
            // density of 2, that is -130.
            this.listView2.setOffsetRight(entryPageCount - AppUtils.dpToPx(appContext, 65.0f));
            this.listView2.setSwipeCloseAllItemsWhenMoveList(true);
            this.listView2.setSwipeOpenOnLongPress(false);

            this.listView1 = (PullToLoadMoreListView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_listview);
            this.listView1.setOnLoadMoreListener(new PullToLoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    new SearchTask().execute(new String[]{MainActivity.getSearchWord(MainActivity.this)});
                }
            });

            this.listView1.setOnScrollExpandedListener(new PullToLoadMoreListView.OnScrollExpandedListener() {
                @Override
                public void onScrollExpanded(int scrollState) {
                    refreshViews(MainActivity.this);
                    hideInputMethod(false);
                    if (AppUtils.getCurrentDict().equals("cnen")) {
                        handleNetworkError(MainActivity.this);
                        MainActivity.getIconView(MainActivity.this).setImageResource(R.drawable.writepad_show_btn);
                    }
                }


            });

            this.listView1.setSwipeListViewListener(new SwipeListViewListener() {


                @Override
                public void onSwipeProgress(int position, float progress) {
                    super.onSwipeProgress(position, progress);
                    if (progress > (getMenuState(MainActivity.this) / 7) * 5) {

                        View listViewItemView = getListView1(MainActivity.this).getChildAt(position - getListView1(MainActivity.this).getFirstVisiblePosition());

                        if (listViewItemView != null) {
                            ToggleButton ivCapsule = (ToggleButton) listViewItemView.findViewById(R.id.add_word_card_btn);
                            if (ivCapsule != null)
                                ivCapsule.setChecked(true);

                        }
                    }
                }

                @Override
                public void onItemClicked(int position) {
                    // "e2id" rows can be opened offline. Other dictionaries need a network before
                    // the item is read.
                    if (NetworkUtils.getNetworkType() == 0 && !AppUtils.getCurrentDict().equals("e2id")) {
                        DialogHelper.showNoNetworkDialog(MainActivity.getContext(MainActivity.this));
                        return;
                    }

                    JSONObject j = (JSONObject) getListView1(MainActivity.this).getAdapter().getItem(position);
                    if (j != null) {
                        // Dispatch order: "e2id" always goes to handleLoadedJson. Other rows go to
                        // handleSearchResult when key "a" is non-empty, and to handleSyncJson
                        // otherwise.
                        if (AppUtils.getCurrentDict().equals("e2id")) {
                            handleLoadedJson(MainActivity.this, j);
                        } else if (j.optString("a", "").length() > 0
                                ) {
                            handleSearchResult(MainActivity.this, j);
                        } else {
                            handleSyncJson(MainActivity.this, j);
                        }
                    }


                }

            });


            this.listView1.setSwipeMode(2);
            this.listView1.setOffsetRight(entryPageCount - AppUtils.dpToPx(appContext, 65.0f));
            this.listView1.setSwipeCloseAllItemsWhenMoveList(true);
            this.listView1.setSwipeOpenOnLongPress(false);

            this.statusView = (TextView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_wordup_count);

            this.cardListView = (PullToLoadMoreListView) relativeLayouta.findViewById(R.id.autocomplete_result_layer_wordcard_listview);
            this.cardListView.setOnLoadMoreListener(new PullToLoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    new LoadHistoryTask().execute(new String[]{});
                }
            });

            this.cardListView.setOnScrollExpandedListener(new PullToLoadMoreListView.OnScrollExpandedListener() {
                @Override
                public void onScrollExpanded(int scrollState) {
                    refreshViews(MainActivity.this);
                    hideInputMethod(false);
                    if (AppUtils.getCurrentDict().equals("cnen")) {
                        handleNetworkError(MainActivity.this);
                        MainActivity.getIconView(MainActivity.this).setImageResource(R.drawable.writepad_show_btn);
                    }

                }


            });

            this.cardListView.setSwipeListViewListener(new SwipeListViewListener() {

                @Override
                public void onItemOpened(int position, boolean togglesWhenDismissing) {
                    super.onItemOpened(position, togglesWhenDismissing);
                    // When the feature is off, the play icon cannot be clicked while a card row is
                    // swiped open. onItemClosed makes it clickable again.
                    if (!AppUtils.isFeatureOn()) {
                        int firstItemPosition = position - getListView3(MainActivity.this).getFirstVisiblePosition();
                        View listViewitem = getListView3(MainActivity.this).getChildAt(firstItemPosition);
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
                        int firstItemPosition = position - getListView3(MainActivity.this).getFirstVisiblePosition();
                        View listViewitem = getListView3(MainActivity.this).getChildAt(firstItemPosition);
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
                        DialogHelper.showNoNetworkDialog(MainActivity.getContext(MainActivity.this));
                        return;
                    }

                    PullToLoadMoreListView targetListView = getListView3(MainActivity.this);
                    JSONObject object = (JSONObject) targetListView.getAdapter().getItem(position);
                    if (object != null) {

                        if (AppUtils.getCurrentDict().equals("e2id")) {
                            handleLoadedJson(MainActivity.this, object);
                        } else if (object.optString("a", "").length() > 0
                                ) {
                            handleSearchResult(MainActivity.this, object);
                        } else {
                            handleSyncJson(MainActivity.this, object);
                        }

                    }


                }

                @Override
                public void onItemsRemoved(int[] positions) {
                    for (int position : positions) {
                        getCardAdapter(MainActivity.this).removeItem(position);
                        getListView3(MainActivity.this).closeItem(position, false);
                    }

                    // KitKat and later only refresh the rows. Older versions invalidate the whole
                    // adapter after the removals.
                    if (AppUtils.isKitKatOrLater()) {
                        getCardAdapter(MainActivity.this).notifyDataSetChanged();
                    } else {

                        getCardAdapter(MainActivity.this).notifyDataSetInvalidated();
                    }

                    // When the last card is gone, the animator returns to child 0.
                    if (getCardAdapter(MainActivity.this).getCount() < 1) {
                        if (getViewAnimator(MainActivity.this).getDisplayedChild() != 0) {
                            getViewAnimator(MainActivity.this).setDisplayedChild(0);
                        }
                    }

                }

                @Override
                public void onItemSwipedAway(int position, float progress) {
                    Logger.debug(progress + " " + position);
                    // 滑动超过宽度的五分之三时删除该单词卡
                    if (Math.abs(progress) > (getMenuState(MainActivity.this) * 3) / 5) {

                        JSONObject object = (JSONObject) getCardAdapter(MainActivity.this).getItem(position);
                        if (object != null) {
                            Logger.debug(object);
                            String deletionString = AppUtils.getDictionaryKey(object);
                            // An entry with an empty dictionary key is neither deleted from the
                            // store nor dismissed from the list.
                            if (deletionString.length() > 0) {
                                StudyDataStore.getInstance().deleteEntry(deletionString);
                                getListView3(MainActivity.this).dismissItem(position);

                            }
                        }
                    }

                }

            });


            this.cardListView.setSwipeMode(3);
            this.cardListView.setOffsetLeft(entryPageCount - AppUtils.dpToPx(appContext, 65.0f));
            this.cardListView.setSwipeCloseAllItemsWhenMoveList(true);
            this.cardListView.setSwipeOpenOnLongPress(false);
        }
    }

    public final void setupSearchViews() {
        // Links the writepad to the search box so that handwriting goes into it.
        this.writepadView.setCustomACTV(this.searchInput);
        this.menuDragLayout.setMenuView(this.homeLayout);
        if (this.autoCompleteWebView != null) {
            this.autoCompleteWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        }
        // Both buttons start out unclickable.
        this.backButton.setClickable(false);
        this.writepadToggleButton.setClickable(false);
    }


    public final void handleLaunchIntent(Intent intent) {
        String pageType = intent.getStringExtra("sharingUrl");
        String sharingUrl = intent.getStringExtra("pageType");
        String title = intent.getStringExtra("keyWord");
        CustomTitle customTitle = intent.getParcelableExtra("title");
        int firstSlash;
        // The extra "sharingUrl" is read into pageType and "pageType" into sharingUrl. Navigation
        // happens only when both strings and "keyWord" are present, pageType is non-empty and
        // isLocalPageUrl accepts it.
        if (pageType != null && pageType.length() > 0 && sharingUrl != null && title != null && isLocalPageUrl(pageType)) {
            firstSlash = pageType.indexOf(".html");
            if (firstSlash > 0) {
                // Keeps everything up to and including ".html" and drops the fragment. For
                // example, "/dict.html#/x/home" becomes "/dict.html", which is then looked up
                // under the external files folder.
                String currentDictionary = pageType.substring(0, firstSlash + 5);
                String localPath = AppUtils.getWebResUrl().replace("file://", AppUtils.getExternalFilesDirPath()) + "html" + currentDictionary;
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

                            String appPackage = "market://details?id=" + MainActivity.getContext(MainActivity.this).getPackageName();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackage));
                            startActivity(browserIntent);
                        }
                    });

                    // Back and outside taps cannot close the dialog, so the user must press one of
                    // its two buttons. The negative button only closes it.
                    alert.setCancelable(false);

                    alert.setCanceledOnTouchOutside(false);

                    alert.show();
                    // Returning here also skips the studyData handling below, so a launch that
                    // shows this dialog never opens the study page.
                    return;
                }
            }
            if (customTitle != null && sharingUrl.equals("customtitle")) {
                bindCustomTitle(customTitle);
            }
            // The last argument is true only when the "pageType" extra equals "home". Navigation
            // here does not stop the studyData branch below, which may navigate again.
            navigateTo(pageType, sharingUrl, title, sharingUrl.equals("home"));
        }





        Bundle b = intent.getExtras();
        if (b != null) {
            String data = b.getString("studyData");
            if (data != null && data.length() > 0) {
                Logger.debug(data);
                // isReady is set before parsing, so it stays true even when the JSON fails to
                // parse. The study page is still opened in that case.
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
                // Missing extras fall back to allwords, step2, type1 and pushtype1. The path order
                // is dict, category, step, then push data type and push type, followed by a
                // millisecond timestamp.
                pageType = String.format("/dict.html#/%s/wordsup/study/%s/%s/fromappnoti/%s/%s&ts=%s", currentDict, category, step, pushDataType, pushType, System.currentTimeMillis());
                String shortcutType = "coursestudy";
                Logger.debug(pageType);
                navigateTo(pageType, shortcutType, "", false);
            }
        }

    }

    /**
     * Accepts only a root-relative path that contains ".html" after its first character and is not
     * protocol-relative ("//"). The page part, up to and including ".html", is resolved against
     * the local html folder, and both paths are made canonical, so a path such as "/../x.html"
     * that leaves the folder returns false. Any IOException also returns false.
     */
    private boolean isLocalPageUrl(String url) {
        int end = url.indexOf(".html");
        if (!url.startsWith("/") || url.startsWith("//") || end <= 0) {
            return false;
        }
        String base = AppUtils.getWebResUrl().replace("file://", AppUtils.getExternalFilesDirPath()) + "html";
        try {
            String basePath = new File(base).getCanonicalPath();
            String pagePath = new File(base + url.substring(0, end + 5)).getCanonicalPath();
            return pagePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void loadOperatingMode() {
        String retStr = GlobalDictApplication.getInstance().getPreferences().getString("CONFIG_CACHE_TAG", "");
        try {
            if (!AppUtils.getCurrentDict().equals("cnen")) {
                // For "cnen" both modes keep their defaults. An empty or malformed cached string
                // throws and is caught, leaving the defaults in place. If autoCompleteMode is not
                // a number, homeMode has already been updated while pageSize has not.
                JSONObject jsonModel = new JSONObject(retStr);
                this.homeMode = Integer.parseInt(jsonModel.optString("operatingMode", "0"));

                this.pageSize = Integer.parseInt(jsonModel.optString("autoCompleteMode", "1"));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
