package com.naver.android.globaldict;

import a3.u_2;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.MenuDragRelativeLayout;
import com.naver.android.globaldict.view.WritepadView;
import com.naver.android.globaldict.view.pickerview.WheelView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import app.config.DictionaryConfig;
import q3.HistoryEntry;
import q3.WordItem;
import r3.RequestStack;
import s3.MediaController;
import swipe.HistorySwipeLayout;
import swipe.HistoryViewFactory;
import app.dictionary2.AppConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.CacheStore;
import app.dictionary2.Logger;
import app.dictionary2.NclickLogger;
import app.dictionary2.PageUrls;
import app.dictionary2.TtsPlayer;
import app.dictionary2.WebResourceChecker;
import x3.PickerBaseAdapter;
import z2.s_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * main activity
 */
public class MainActivity extends SpeechBaseActivity implements HybridInterface, TextWatcher {
    public static final String COURSE_STUDY_NAME = "coursestudy";
    public static final int MSG_HIDE_PROGRESS = 546;
    public static final int MENU_ID_HISTORY = 98;
    public static final int MENU_ID_SETTINGS = 99;
    public static final int MODE_ONE = 1;
    public static final int MODE_MULTI = 2;
    public static final int DEFAULT_GRAVITY = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    public static final int LAYOUT_FLAGS = 272;
    public static final int DEFAULT_TEXT_LIMIT = 34;
    public static final int NONE_VALUE = 0;
    public static final int STATE_ACTIVATE = 1;
    public static final int MSG_WORD_LIST_LOADED = 256;
    public static final int MSG_CARD_LIST_LOADED = 257;
    public static final int MSG_PLAY_READY = 258;
    public static final int MSG_PLAY_FINISH = 259;
    public static final String URL_HOME_BACKGROUND = "/dict.html#/%s/home-background?first=%s&ts=%s";
    public static final String URL_TODAY = "/dict.html#/%s/today&ts=%s";
    public static final String URL_CONVERSATION_LIST = "/dict.html#/%s/conversation-list&ts=%s";
    public static final String URL_SPECIAL_ENGLISH_LIST = "/dict.html#/%s/specialEnglish-list&ts=%s";
    public static final int STATE_DEACTIVATE = 2;
    public static final int STATE_FINISHED = 3;
    /**
     * openSearchEntry and openEntryPage format their own identical literals, so editing this
     * constant does not change them.
     */
    public static final String URL_ENTRY_SEARCH = "/dict.html#/%s/entry/search/%s?seq=%s&ts=%s";
    public static final String URL_ENTRY = "/dict.html#/%s/entry/%s&ts=%s";
    public static final String URL_ENTRY_LINK = "/dict.html#/%s/entry/%s&ts=%s";
    /**
     * buildPronsUrl formats its own copy of this pattern.
     */
    public static final String URL_PRONS_INFO = "/%s/prons-info?dict_type=%s&entry_name=%s&seq=%s";
    public static final String URL_WALKTHROUGH = "/dict.html#/%s/walkthrough?type=homepage&ts=%s";
    public static final int MENU_ID_DICTIONARIES = 6;
    public static final int MENU_SELECT_HOMEPAGE = 7;
    public static final String URL_WORDSUP_FOLDER_LIST = "/dict.html#/%s/wordsup/folderlist&ts=%s";
    public static final String PAGE_TODAY_EXPR = "todayexpr";

    public PopupWindow menuPopup;
    public FrameLayout commonHeaders;
    public HybridWebView currentWebView;
    public WritepadView writepadView;
    public WheelView filterWheel;
    public WheelView orderWheel;
    public HybridWebView mainWebView;
    public RelativeLayout toolbarLayout;
    public CustomAutoCompleteTextView searchInput;
    public long maxMemoryMb;
    public ArrayList<WordItem> filterItems;
    public ArrayList<WordItem> orderItems;
    public HistorySwipeLayout historyLayout;
    public ViewAnimator animatorSwitch;
    public TtsPlayer ttsPlayer;
    public Context mContext;
    public MediaController mMediaController;
    public MenuDragRelativeLayout menuDragLayout;
    public RelativeLayout contentLayout;
    public FrameLayout bottomPanel;
    public RelativeLayout bottomBar;
    public PopupWindow dictPopup;
    public int homeMode = 0;
    public ArrayList<HistoryEntry> navHistory = new ArrayList<>();
    public boolean homeShown = false;

    /**
     * Wheel adapter that shows each WordItem by its name string resource.
     */
    public class CataloguePickerAdapter extends PickerBaseAdapter {
        public ArrayList<WordItem> catalogues;

        public CataloguePickerAdapter(Context context) {
            super(context, R.layout.wordsup_catalogue_picker_view_item, 0);

            setItemTextResource(R.id.picker_view_item);
        }

        @Override
        public int getItemsCount() {
            // catalogues must be set before the wheel asks for the count.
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
     * Shows the word card filter/order picker popup.
     *
     * @param filterIndex : selected filter index
     * @param orderIndex  : selected order index
     * @param filters     : indexes of the filters to offer, all when empty
     * @param orders      : indexes of the orders to offer, all when empty
     */
    public void showCataloguePicker(int filterIndex, int orderIndex, JSONArray filters, JSONArray orders) {
        View contentView = View.inflate(mContext, R.layout.wordsup_catalogue_picker_view, null);

        ArrayList<WordItem> filterList = new ArrayList<WordItem>();
        ArrayList<WordItem> orderList = new ArrayList<WordItem>();

        // A non-empty array limits the wheel to those full-list indexes, in the given order, and
        // an element that is not an int is logged and skipped. An empty array offers the whole
        // list, sharing the same ArrayList instance.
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
                    orderList.add(orderItems.get(index));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            orderList = orderItems;
        }

        filterWheel = (WheelView) contentView.findViewById(R.id.filter_wheelview);
        // The visible row count follows the full list size, even when fewer items are offered.
        filterWheel.setVisibleItems(filterItems.size());
        filterWheel.setWheelBackground(R.drawable.wordsup_picker_bg);
        filterWheel.setWheelForeground(R.drawable.wordsup_picker_val);
        filterWheel.setShadowColor(-460552, -1141311240, -1996949256);
        CataloguePickerAdapter eAdapter = new CataloguePickerAdapter(this);
        eAdapter.setCatalogues(filterList);
        filterWheel.setViewAdapter(eAdapter);

        orderWheel = (WheelView) contentView.findViewById(
                R.id.order_wheelview);
        orderWheel.setVisibleItems(orderItems.size());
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
                getMenuPopup(MainActivity.this).dismiss();
            }
        });

        TextView select = (TextView) contentView.findViewById(R.id.picker_view_done_btn);
        select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int filterPosition = getFilterWheel(MainActivity.this).getCurrentItem();
                int orderPosition = getOrderWheel(MainActivity.this).getCurrentItem();

                CataloguePickerAdapter adapter1 = (CataloguePickerAdapter) getFilterWheel(MainActivity.this).getViewAdapter();
                CataloguePickerAdapter adapter2 = (CataloguePickerAdapter) getOrderWheel(MainActivity.this).getViewAdapter();

                // Wheel positions refer to the offered lists held by the adapters, not to
                // filterItems or orderItems.
                WordItem filter = adapter1.getCatalogues().get(filterPosition);
                WordItem sort = adapter2.getCatalogues().get(orderPosition);

                // 실제 리스트의 인덱스를 찾는다.
                int filterIndex = getFilterItems(MainActivity.this).indexOf(filter);
                int sortIndex = getOrderItems(MainActivity.this).indexOf(sort);

                Logger.debug("filter index " + filterIndex + " ; currentOrderIndex " + sortIndex);
                try {
                    getShownWebView().loadUrl("javascript:NaverDictWordCard.getWordCard('" + AppUtils.getDictType() + "', " + filterIndex + ", " + sortIndex + ");");
                    getShownWebView().requestFocus();

                    // nclick 시작
                    WordItem wordItem1 = (WordItem) GlobalDictApplication.getInstance().getWordFilters().get(filterIndex);
                    WordItem wordItem2 = (WordItem) GlobalDictApplication.getInstance().getSortOrders(
                    ).get(sortIndex);
                    String nclickV1 = wordItem1.getNclickCode();
                    String nclickV2 = wordItem2.getNclickCode();
                    // Both codes are sent or neither. The lookup uses the application's lists with
                    // full-list indexes, and any exception here is swallowed together with the
                    // page call.
                    if (nclickV1 != null && nclickV2 != null) {
                        NclickLogger.send(nclickV1);
                        NclickLogger.send(nclickV2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getMenuPopup(MainActivity.this).dismiss();
            }
        });


        // Focusable popup; setting a background drawable lets touches outside it and the back key
        // dismiss it.
        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any dismissal fires this, including the one after Done, so the page receives
        // cancelWordCard right after getWordCard.
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    getShownWebView().loadUrl("javascript:NaverDictWordCard.cancelWordCard();");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        boolean canShowPorp = true;
        if (isFinishing()) {
            canShowPorp = false;
        }
        if (filterIndex >= filterItems.size() || filterIndex < 0) {
            filterIndex = -1;
        }

        if (orderIndex >= orderItems.size() || orderIndex < 0) {
            orderIndex = -1;
        }


        // The popup opens only when the activity is not finishing and both preset indexes lie
        // within the full lists. An out-of-range index was set to -1 above, and then nothing is
        // shown.
        if (canShowPorp && (filterIndex > -1 && orderIndex > -1)) {
            // Presets index the full lists, while the wheels show the possibly shorter offered
            // lists, so each preset is translated into its position there.
            int a = filterList.indexOf(filterItems.get(filterIndex));
            int b = orderList.indexOf(orderItems.get(orderIndex));
            filterWheel.setCurrentItem(a);
            orderWheel.setCurrentItem(b);

            menuPopup.showAtLocation(menuDragLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            menuPopup.update();
        }
    }

    public void dismissDictPopup() {
        // currentWebView is cleared before dismissing, so getShownWebView stops routing calls to
        // the popup's page.
        PopupWindow popup = dictPopup;
        if (popup != null) {
            currentWebView = null;
            popup.dismiss();
        }
    }

    public final void restoreEditTouch() {
        writepadView.show();
        searchInput.setOnTouchListener(inputTouchListener);
    }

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

                // Only an interrupted playback is reported, with '-100'. When no page is shown,
                // the exception is swallowed after the player has already stopped.
                getShownWebView().loadUrl(
                        "javascript:NaverDictWebPlayTTS.callBackFinish('-100');");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void disableEditTouch() {
        writepadView.hide();
        searchInput.setOnTouchListener(searchTouchListener);
    }

    public final void showHeader(String type) {
        // homeShown is reset on every call and set only for "home". Unknown types fall back to the
        // autocomplete header.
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
        // The title depends on dict type: cnen gets the Chinese title, all others the English one.
        if (type.equals("dailyenglish")) {
            TextView title = (TextView) contentView
                    .findViewById(R.id.dailyenglish_header_title_tv);
            if (AppUtils.getDictType().equals("cnen")) {
                title.setText(getResources().getString(R.string.everydaychinese_header_title));
            } else {
                title.setText(getResources().getString(R.string.everydayenglish_header_title));
            }
        }

        contentView.setVisibility(View.VISIBLE);

        // 다른 헤더는 모두 보이지 않게 한다.
        int count = commonHeaders.getChildCount();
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
     * Builds the home content: a home view plus one web view, or a history layout whose history size
     * depends on the available memory.
     */
    public final void initHomeContent() {
        maxMemoryMb = AppUtils.getMaxMemoryMb();
        Logger.debug(maxMemoryMb);
        if (homeMode == MODE_ONE) {
            ViewAnimator animator = new ViewAnimator(mContext);
            animatorSwitch = animator;
            contentLayout.addView(animator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View homeView = View.inflate(mContext, R.layout.main_activity_home_content, null);
            // Child order matters: 0 is the home view and 1 the web view. getShownWebView and
            // tryGoBackInWebView address them by these indexes.
            animatorSwitch.addView(homeView, 0);
            HybridWebView webView = new HybridWebView(mContext);
            webView.loadUrl(PageUrls.getHomeUrl());
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            animatorSwitch.addView(webView, 1);
        } else {
            HistorySwipeLayout layout = (HistorySwipeLayout) HistoryViewFactory.create(this, contentLayout);
            historyLayout = layout;
            long memory = maxMemoryMb;
            // History depth by max memory: above 1024 MB keeps 20 pages, above 512 MB keeps 10,
            // otherwise 5. For example, 768 MB gives 10, and exactly 1024 MB also gives 10.
            if (memory > 1024L) {
                layout.setHistoryMaxCount(20);
            } else if (memory > 512L) {
                layout.setHistoryMaxCount(10);
            } else {
                layout.setHistoryMaxCount(5);
            }
            historyLayout.setHandler(mainHandler);
        }
        // Both modes start on the home page.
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
            // Children 0 to 2 are never hidden by this loop, so an index below 3 only adds to
            // them. The index must name an existing child.
            for (int i = 3; i < childCount; i++) {
                toolbarLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            toolbarLayout.getChildAt(index).setVisibility(View.VISIBLE);
            // Hiding and showing act only on a change of state. A hidden toolbar gets a negative
            // top padding of its own height, reset to 0 when shown.
            if (hideToolbar && toolbarLayout.getVisibility() != View.GONE) {
                toolbarLayout.setVisibility(View.GONE);
                toolbarLayout.setPadding(0, -toolbarLayout.getHeight(), 0, 0);
            }
            if (!hideToolbar && toolbarLayout.getVisibility() != View.VISIBLE) {
                toolbarLayout.setVisibility(View.VISIBLE);
                toolbarLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    public void clearLocalStorage() {
        mainWebView.loadUrl("javascript:NaverDictApp.deleteLocalstorageData();");
    }

    public final void applyAutoCompleteFlag() {
        SharedPreferences sharedPref = GlobalDictApplication.getAppContext().getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);
        String version = AppUtils.getDictType();
        // Preference file named after WebResourceChecker, with a key such as
        // "enth_dbRes_autoComplete", read as 0 when absent.
        int autoCompleteVersion = sharedPref.getInt(version + "_dbRes_autoComplete", 0);
        // Only turns the flag on, and only for enth above version 32. It is never reset here.
        if (AppUtils.getDictType().equals("enth") && autoCompleteVersion > 32) {
            DictionaryConfig.newAutoComplete = true;
        }
    }

    /**
     * Lookup order: first the dictionary popup's web view while that popup is showing, then the
     * history layout's current page, then child 1 of the animator. Throws when the animator shows
     * the home view (child 0), so callers wrap calls in try/catch.
     */
    public HybridWebView getShownWebView() throws Exception {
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

            // The dictionary type prefers "dicType" and falls back to "p".
            String pro_dicType = entry.optString("dicType", null);
            if (pro_dicType == null) {
                pro_dicType = entry.optString("p", "");
            }

            String dicNum = DictionaryConfig.dictTypeCodes.get(pro_dicType);
            try {
                // Form encoding: "ice cream" becomes "ice+cream".
                name = URLEncoder.encode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String suffix = String.format("/%s/prons-info?dict_type=%s&entry_name=%s&seq=%s", AppUtils.getVersionCode(mContext), dicNum, name, dcode);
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

            String suffix = String.format("/%s/prons-info?dict_type=%s&entry_name=%s&seq=%s", AppUtils.getVersionCode(mContext), dicNum, name, dcode);
            return AppConfig.getInstance().getBaseUrl() + suffix;
        }

    }

    /**
     * 발음 정보를 서버에 요청한다.
     *
     * @param entry : json object
     */
    public final void fetchPronunciation(final JSONObject entry) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker thread; a null entry does nothing.
                if (entry == null) {
                    return;
                }

                String pronUrl = null;
                // For types other than e2id, takes the first sound whose "c" code maps to the
                // current accent or is "0" and that has a non-empty "e" URL. If none qualifies,
                // pronUrl stays null or empty.
                if (!AppUtils.getDictType().equals("e2id")) {
                    JSONArray sound = entry.optJSONArray("f");
                    if (sound != null && sound.length() > 0) {
                        for (int i = 0; i < sound.length(); i++) {
                            JSONObject soundInfo = sound.optJSONObject(i);

                            String recType = "";

                            if (soundInfo != null) {
                                recType = soundInfo.optString("c", "");
                                if (recType.length() > 0
                                        && (AppUtils.getAccent().equals(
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

                // A found URL goes to the main handler as message 99 and no request is made.
                // Otherwise the prons-info URL is queried.
                if (pronUrl != null && pronUrl.length() > 0) {
                    Message msg = Message.obtain();
                    msg.obj = pronUrl;
                    msg.what = 99;
                    getMainHandler(MainActivity.this).deliver(msg);
                    return;
                }
                // sound is not exists, make url and query list info
                String prons_url = getPronsUrl(MainActivity.this, entry, AppUtils.getDictType());

                a3.n_2 request = new a3.n_2(prons_url, null,
                        new z2.n_2.b_2<JSONObject>() {
                            @Override
                            public void a(JSONObject response) {
                                Logger.debug(response.toString());
                                JSONObject prons = response.optJSONObject("prons");
                                String pron = null;
                                if (prons != null) {
                                    // The accent key is lower-cased with Locale.US so it does not
                                    // depend on the device locale. Falls back to "in" when that
                                    // accent is missing.
                                    JSONObject status = prons.optJSONObject(AppUtils.getAccent().toLowerCase(Locale.US));
                                    if (status == null) {
                                        status = prons.optJSONObject("in");
                                    }
                                    if (status != null) {
                                        pron = status.optString("pronFileF_vcode");
                                    }
                                }

                                // optString gives "" for a missing key, and then nothing is
                                // played.
                                if (pron != null && pron.length() > 0) {
                                    playPronunciation(pron);
                                }
                            }
                        },
                        new z2.n_2.a_2() {
                            @Override
                            public void b(s_2 error) {
                                Logger.debug(error.getMessage());
                            }
                        });

                u_2.b(GlobalDictApplication.getAppContext(), new RequestStack()).a(request);

            }
        }).start();
    }

    /**
     * Pop out the lastest shown entry.
     *
     * @return the lastest entry
     */
    public final HistoryEntry popHistory() {
        int len = navHistory.size();
        Logger.debug(len);
        HistoryEntry entry = null;
        // Removes the top entry and returns the one beneath it, which stays on the stack. For
        // example, [A, B, C] becomes [A, B] and B is returned. With one or no entry, nothing is
        // removed and null is returned, so the first entry is never popped here.
        if (len > 1) {
            navHistory.remove(len - 1);
            entry = navHistory.get(len - 2);
        } else {
            entry = null;
        }
        return entry;
    }

    public void goBack() {
        onBackPressed();
    }

    /**
     * Try to go back, if event consumed by webview.
     *
     * @return true, if goes back in webview
     */
    public boolean tryGoBackInWebView() {
        if (historyLayout != null) {
            if (historyLayout.hasPreviousView()) {
                historyLayout.goBack();
                historyLayout.requestFocus();
                return true;
            }
        } else {

            // Back is handled here only while the web view (child 1) is displayed. From the home
            // view this returns false.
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
                        // Reloads the previous entry's path into the shown page, relative to the
                        // web resources' html folder.
                        getShownWebView().loadUrl(AppUtils.getWebResUrl() + "html" + last.getPath());
                        return true;
                    } else {
                        // history is empty
                        animatorSwitch.setDisplayedChild(2);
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
        // The entry is cached under its cache key before the page is opened.
        CacheStore.getInstance().put(AppUtils.getCacheKey(entry), entry.toString());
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
        // Uri.encode gives "%20" for a space, unlike URLEncoder's "+". The ts millis make every
        // URL distinct.
        navigateTo(String.format("/dict.html#/%s/entry/search/%s?seq=%s&ts=%s", DictionaryConfig.dictTypeCodes.get(dicString),
                Uri.encode(word), seq, System.currentTimeMillis()), "entry", word, false);
    }

    /**
     * Opens the entry page for the given entry.
     *
     * @param entry : json object
     */
    public final void openEntryPage(JSONObject entry) {

        showWritePad();
        String currentLocale = AppUtils.getDictType();
        String url = "";
        String word = "";
        // enid and enth open the search page with seq from "o". Other types open the entry page
        // keyed by "a" under the dict type itself.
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
            url = String.format("/dict.html#/%s/entry/%s&ts=%s", AppUtils.getDictType(), w, System.currentTimeMillis());
        }
        Logger.debug(url);
        navigateTo(url, "entry", word, false);
    }
}
