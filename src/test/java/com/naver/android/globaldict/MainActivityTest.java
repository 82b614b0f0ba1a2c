/*
 * Opens MainActivity through a full first launch of LaunchActivity and checks its screens: the
 * home page and its buttons, the side menu, pushed pages and back navigation, the network status
 * sent to the menu page, the offline and online search layers, the word history and word book, the
 * word card picker and the handwriting pad. Each test first clears the app's static caches so it
 * starts like a new process, then uses openMain to download the chosen dictionary and build
 * MainActivity from the intent the launcher started. The static helpers are shared: type opens the
 * search layer and enters text, row and text read list rows, and shown returns what the front page
 * loaded, which LaunchActivityTest also uses. The displayed child of contentSwitcher identifies
 * the search layer: 0 empty history, 1 history, 2 offline hits, 3 online hits, 4 no result.
 */
package com.naver.android.globaldict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.naver.android.globaldict.view.WritepadView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.dictionary.DictSearchManager;
import app.dictionary.StudyDataStore;
import app.dictionary2.AppConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.WebViewPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work that ends off the main thread (search results, the banner, candidates) is polled for with
 * TestServer.waitFor; delayed main-thread work is run by advancing the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server's state is not kept, unlike in LaunchActivityTest; the tests reach it through
        // the server property.
        TestServer.start();
        TestServer.wifi();
        // a new process: the app's static caches start empty
        AppUtils.currentDict = null;
        AppUtils.defaultPronunciation = null;
        AppUtils.onlinePronunciation = null;
        StudyDataStore.instance = null;
        DictSearchManager.instance = null;
        // The pool is emptied too, so the pooled web views a test sees are the ones its own
        // MainActivity created.
        WebViewPool.clearPool();
    }

    /** The first start: the launcher's selector with the given dictionary checked, its download, then MainActivity as the launcher opens it. */
    static MainActivity openMain(String dict) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // On a start where the resources are already downloaded, the launcher starts MainActivity
        // at once, and the selector and download steps are skipped.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        LinearLayout dicts = launcher.findViewById(R.id.download_selector_dicts_ll);
        View button = launcher.findViewById(R.id.progress_status_tv);
        if (shadowOf(launcher).peekNextStartedActivity() == null) {
            TestServer.waitFor("the dictionary selector", () -> dicts.getChildCount() > 0);
            // The row is found by its title, looked up as the string resource
            // "<dict>_download_selector_title", e.g. "enth_download_selector_title".
            String title = context.getString(context.getResources().getIdentifier(dict + "_download_selector_title", "string", context.getPackageName()));
            for (int i = 0; i < dicts.getChildCount(); i++) {
                if (title.equals(((TextView) dicts.getChildAt(i).findViewById(R.id.download_selector_title)).getText().toString())) {
                    dicts.getChildAt(i).findViewById(R.id.download_selector_dicts_RB).performClick();
                }
            }
            // First click downloads; once the tag shows completion, the second click starts
            // MainActivity.
            button.performClick();
            TestServer.waitFor("the download", () -> Integer.valueOf(LaunchActivity.DOWNLOAD_COMPLETE_MSG).equals(button.getTag()));
            button.performClick();
        }
        // getNextStartedActivity consumes the launcher's intent, which carries the extras
        // MainActivity expects.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** Opens the search layer from the home's search area and types the text. */
    static void type(MainActivity main, String text) {
        // The clear button is shown only while the search layer is open; otherwise the search area
        // is tapped to open it first.
        if (!main.clearButtonLayout.isShown()) {
            main.findViewById(R.id.home_header_search_area_rl).performClick();
        }
        main.searchInput.setText(text);
    }

    /** The row the list shows at a position. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the returned view reflects
        // the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The URL the page shown in front last loaded. */
    static String shown(MainActivity main) throws Exception {
        return shadowOf(main.createHybridWebView()).getLastLoadedUrl();
    }

    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches; a missing text ends the test with an index error.
        return found.get(0);
    }

    @Test
    public void homeShowsHeaderMenuAndBanner() throws Exception {
        MainActivity main = openMain("enth");
        View home = main.historyLayout.getHistoryViews().get(0);
        assertTrue(home.isShown());
        assertTrue(main.findViewById(R.id.main_activity_home_header).isShown());
        assertEquals("EN-TH", main.headerTitleIcon.getText().toString());
        assertTrue(home.findViewById(R.id.main_activity_home_wordsup_part).isShown());
        assertTrue(home.findViewById(R.id.main_activity_home_dictation_part).isShown());
        ImageView banner = home.findViewById(R.id.home_content_banner_area_iv);
        // The banner becomes clickable only once its content has loaded.
        TestServer.waitFor("the banner", banner::isClickable);
        banner.performClick();
        // Tapping the banner calls the page's banner handler with the banner's link.
        assertTrue(shadowOf(main.mainWebView).getLastLoadedUrl().startsWith("javascript:NaverDict.home.onHomeContentBannerClick('http"));

        // two seconds on, the side menu's page is loaded; the menu button opens it
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The menu page carries a ts parameter of digits, which the pattern allows for.
        assertTrue(shadowOf(main.menuWebView).getLastLoadedUrl().matches("file:.*/webRes/html/dict.html#/menu\\?ts=\\d+"));
        main.findViewById(R.id.home_header_menu_btn).performClick();
        assertTrue(main.menuDragLayout.isMenuOpen());
        // Back closes the open menu before anything else.
        main.onBackPressed();
        assertFalse(main.menuDragLayout.isMenuOpen());
    }

    @Test
    public void homeButtonsOpenThePagesSectionsInPooledWebViews() throws Exception {
        MainActivity main = openMain("enth");
        View home = main.historyLayout.getHistoryViews().get(0);
        // ten seconds on, the pool holds web views with the downloaded dict.html loaded
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        HybridWebView pooled = WebViewPool.getPool().getFirst();
        assertEquals(WebViewPool.getDictUrl(), shadowOf(pooled).getLastLoadedUrl());

        home.findViewById(R.id.home_content_everyday_eng_start_btn_tv).performClick();
        // The first pooled view is reused for the opened page instead of a new one being built.
        assertSame(pooled, main.createHybridWebView());
        assertTrue(shown(main).matches(".*/webRes/html/dict.html#/enth/today&ts=\\d+"));
        assertTrue(main.findViewById(R.id.main_activity_dailyenglish_header).isShown());

        // Returns to the home screen between the buttons, so each button is clicked on a fresh
        // home page.
        main.navigateTo("", "home", "", true);
        withText(main.historyLayout.getHistoryViews().get(0), main.getString(R.string.dictation_title)).performClick();
        assertTrue(shown(main).matches(".*/dict.html#/enth/dictation-list&ts=\\d+"));
        assertEquals(main.getString(R.string.dictation_title), ((TextView) main.findViewById(R.id.customtitle_header_title_name)).getText().toString());

        main.navigateTo("", "home", "", true);
        withText(main.historyLayout.getHistoryViews().get(0), "WordsUp").performClick();
        assertTrue(shown(main).matches(".*/dict.html#/enth/wordsup/folderlist&ts=\\d+"));
        assertTrue(main.findViewById(R.id.main_activity_wordsup_header).isShown());

        main.navigateTo("", "home", "", true);
        withText(main.historyLayout.getHistoryViews().get(0), "LINE").performClick();
        // The share button asks the page to share through the named service rather than opening a
        // page.
        assertEquals("javascript:NaverDict.utils.shareSNS('line')", shadowOf(main.mainWebView).getLastLoadedUrl());
    }

    @Test
    public void backPopsThePushedPagesWithinTheHistoryLimit() throws Exception {
        MainActivity main = openMain("enth");
        int limit = main.historyLayout.historyMaxCount;
        // limit WordsUp pages plus one daily English page are pushed; the history stays at limit
        // views and keeps the home at index 0, so the oldest pushed pages are dropped, not the
        // home.
        for (int i = 0; i < limit; i++) {
            main.onWordsUpBtnClick(null);
        }
        main.onDailyEnglishBtnClick(null);
        ArrayList<View> pages = main.historyLayout.getHistoryViews();
        assertEquals(limit, pages.size());
        assertTrue(pages.get(0).findViewById(R.id.home_content_banner_area_iv) != null);

        main.onBackPressed();
        // Advancing the looper lets the delayed part of each pop complete before the next check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(main).contains("/wordsup/folderlist"));
        assertTrue(main.findViewById(R.id.main_activity_wordsup_header).isShown());
        // With limit 5 the stack is home, three WordsUp pages and daily English; the first back
        // leaves home and three WordsUp, and this loop's three further backs reach the home.
        for (int i = 1; i < limit - 1; i++) {
            main.onBackPressed();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue(pages.get(0).isShown());
        assertTrue(main.findViewById(R.id.main_activity_home_header).isShown());

        // Back on the home screen shows the exit reminder toast rather than finishing.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_remind), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aConnectivityChangeReachesTheMenuPage() throws Exception {
        MainActivity main = openMain("enid");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Each broadcast makes the activity push the current status to the menu page: '0' with no
        // network and '2' after wifi is set again.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:NaverDictWebStatus.pushNetworkStatusFromAppToWeb('0');", shadowOf(main.menuWebView).getLastLoadedUrl());
        TestServer.wifi();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:NaverDictWebStatus.pushNetworkStatusFromAppToWeb('2');", shadowOf(main.menuWebView).getLastLoadedUrl());
    }

    @Test
    public void offlineSearchListsHighlightedRowsWithMeaningsAndPlay() throws Exception {
        MainActivity main = openMain("enth");
        type(main, "cat");
        // Layer 2 is the offline result list.
        TestServer.waitFor("the offline results", () -> main.contentSwitcher.getDisplayedChild() == 2);

        ListView list = main.entryListView;
        assertEquals(3, main.entryAdapter.getCount());
        View exact = row(list, 0);
        assertEquals("cat", text(exact, R.id.entry_name));
        // The exact match comes first with its meaning and a visible play button.
        assertEquals("แมว", text(exact, R.id.entry_mean));
        assertEquals(View.VISIBLE, exact.findViewById(R.id.result_item_player_iv).getVisibility());
        Spanned longer = (Spanned) ((TextView) row(list, 1).findViewById(R.id.auto_data_tv)).getText();
        assertEquals("catch จับ, ตามทัน", longer.toString());
        ForegroundColorSpan highlight = longer.getSpans(0, 1, ForegroundColorSpan.class)[0];
        // The highlight on the longer word "catch" runs from 0 to 3, the length of the typed
        // "cat".
        assertEquals(3, longer.getSpanEnd(highlight));
    }

    @Test
    public void onlineSearchLoadsMoreAndMarksSavedWords() throws Exception {
        MainActivity main = openMain("enth");
        // no offline hit: the online dictionary answers
        type(main, "cam");
        // No offline entry starts with "cam", so the online answer fills layer 3.
        TestServer.waitFor("the online results", () -> main.contentSwitcher.getDisplayedChild() == 3);
        assertEquals("camera กล้องถ่ายรูป, กล้อง", text(row(main.sentenceListView, 0), R.id.auto_data_tv));

        // offline hits, then the online page below them
        type(main, "ca");
        TestServer.waitFor("the offline results", () -> main.contentSwitcher.getDisplayedChild() == 2 && main.entryAdapter.getCount() == 3);
        View more = main.loadMoreFooter.findViewById(R.id.loadmore_online_viewmore_btn);
        assertTrue(more.isShown());
        more.performClick();
        // Three offline rows plus four online rows; the first online row, at index 3, carries the
        // online hint header, and camera follows at index 4.
        TestServer.waitFor("the online page", () -> main.entryAdapter.getCount() == 7);
        View camera = row(main.entryListView, 4);
        assertTrue(text(camera, R.id.auto_data_tv).startsWith("camera"));
        assertEquals(View.VISIBLE, row(main.entryListView, 3).findViewById(R.id.result_item_online_hint_header).getVisibility());

        // marked into the word book, the word shows its mark in the next search
        ((ToggleButton) camera.findViewById(R.id.auto_complete_mark_btn)).setChecked(true);
        assertEquals("camera", StudyDataStore.getInstance().getEntryByAssembledId("camera0").optString("b"));
        type(main, "came");
        TestServer.waitFor("the online results", () -> main.contentSwitcher.getDisplayedChild() == 3 && main.sentenceAdapter.getCount() == 1);
        // A later search for the marked word shows its mark already checked.
        assertTrue(((ToggleButton) row(main.sentenceListView, 0).findViewById(R.id.auto_complete_mark_btn)).isChecked());
    }

    @Test
    public void aResultRowOpensItsEntryAndTheWordIsKeptForTheHome() throws Exception {
        MainActivity main = openMain("enth");
        type(main, "book");
        TestServer.waitFor("the offline results", () -> main.contentSwitcher.getDisplayedChild() == 2);
        // four seconds after typing stops, the hit of the typed length goes to the history
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("book", StudyDataStore.getInstance().getEntryByAssembledId("book0").optString("b"));
        View book = row(main.entryListView, 0);
        assertTrue(((ToggleButton) book.findViewById(R.id.add_word_card_btn)).isChecked());

        // Opening the row shows entry enth00005, closes the search layer and keeps the word in the
        // box under the autocomplete header.
        main.entryListView.performItemClick(book, 0, 0);
        assertTrue(shown(main).matches(".*/webRes/html/dict.html#/enth/entry/enth00005&ts=\\d+"));
        assertFalse(main.clearButtonLayout.isShown());
        assertTrue(main.findViewById(R.id.main_activity_autocomplete_header).isShown());
        assertEquals("book", main.searchInput.getText().toString());

        // the next start shows the kept word on the home screen
        MainActivity next = openMain("enth");
        View home = next.historyLayout.getHistoryViews().get(0);
        TestServer.waitFor("the recent word", () -> text(home, R.id.home_content_wordsup_word).equals("' book '"));
        assertEquals(next.getString(R.string.main_page_words_up_have_searched_words_content), text(home, R.id.home_content_words_hint));
    }

    @Test
    public void theEmptyBoxShowsTheHistoryByPagesAndTheClearButtonEmptiesIt() throws Exception {
        MainActivity main = openMain("enth");
        for (int i = 0; i < 12; i++) {
            // Twelve entries worda to wordl with increasing values 1000 + i; wordl, with the
            // largest, is listed first.
            JSONObject word = new JSONObject().put("a", "enth2000" + i).put("b", "word" + (char) ('a' + i)).put("o", "0").put("p", "5");
            StudyDataStore.getInstance().saveEntry(word.getString("a"), AppUtils.getDictionaryKey(word), word.toString(), 0, "5", 1000 + i, 0, 0);
        }
        type(main, "");
        TestServer.waitFor("the history", () -> main.contentSwitcher.getDisplayedChild() == 1);
        // The history shows ten entries per page, while the status view counts all twelve.
        assertEquals(10, main.historyAdapter.getCount());
        assertEquals("12", main.statusView.getText().toString());
        assertEquals("wordl", text(row(main.historyListView, 0), R.id.entry_name));

        // scrolled to its end, the list loads the next page
        main.historyListView.onScrollStateChanged(main.historyListView, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 2 plus 8 visible rows reaches the 10 loaded rows, the end of the list, so
        // the next page of two is loaded and the oldest, worda, ends up at index 11.
        main.historyListView.onScroll(main.historyListView, 2, 8, 10);
        TestServer.waitFor("the next page", () -> main.historyAdapter.getCount() == 12);
        assertEquals("worda", text(row(main.historyListView, 11), R.id.entry_name));

        // the word card page shows the clear button, which empties the history
        main.onBackPressed();
        main.menuWebView.jsBridge.exec("CommonUtilPlugin", "openViewWithUrl", "cb1", "[\"/dict.html#/enth/wordcard&ts=1\",\"wordcard\",\"\",false]");
        assertTrue(main.findViewById(R.id.main_activity_wordcard_header).isShown());
        main.createHybridWebView().jsBridge.exec("CommonUtilPlugin", "showWordCardClearBtn", "cb2", "[true]");
        main.findViewById(R.id.wordcard_header_clear_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, StudyDataStore.getInstance().getAllWordsCount());
        type(main, "");
        // With no words left, an empty box shows layer 0 instead of the history.
        TestServer.waitFor("the empty history", () -> main.contentSwitcher.getDisplayedChild() == 0);
    }

    @Test
    public void theWordCardPickerHandsTheChosenFilterAndOrderToThePage() throws Exception {
        MainActivity main = openMain("enth");
        main.onWordsUpBtnClick(null);
        HybridWebView page = main.createHybridWebView();
        // the page offers filters 0 and 2, orders 1 and 3, with filter 2 and order 1 chosen
        page.jsBridge.exec("CommonUtilPlugin", "showWordsUpCataloguePickerView", "cb1", "[0,2,1,\"[0,2]\",\"[1,3]\"]");
        assertTrue(main.menuPopup.isShowing());
        assertEquals(2, main.filterWheel.getViewAdapter().getItemsCount());
        assertEquals(1, main.filterWheel.getCurrentItem());
        assertEquals(0, main.orderWheel.getCurrentItem());

        // Index 1 of the order wheel is order 3.
        main.orderWheel.setCurrentItem(1);
        ArrayList<String> atDismiss = new ArrayList<>();
        // The listener records the page's last URL at the moment of dismissal, which shows the
        // result is sent before the popup closes.
        main.menuPopup.setOnDismissListener(() -> atDismiss.add(shadowOf(page).getLastLoadedUrl()));
        main.menuPopup.getContentView().findViewById(R.id.picker_view_done_btn).performClick();
        assertEquals("[javascript:NaverDictWordCard.getWordCard('enth', 2, 3);]", atDismiss.toString());

        page.jsBridge.exec("CommonUtilPlugin", "showWordsUpCataloguePickerView", "cb2", "[0,0,0,\"\",\"\"]");
        // With empty lists, three filters are offered.
        assertEquals(3, main.filterWheel.getViewAdapter().getItemsCount());
        main.menuPopup.getContentView().findViewById(R.id.picker_view_cancel_btn).performClick();
        assertFalse(main.menuPopup.isShowing());
        // Cancel closes the picker and tells the page the choice was cancelled.
        assertEquals("javascript:NaverDictWordCard.cancelWordCard();", shadowOf(page).getLastLoadedUrl());
    }

    /** One stroke on the pad, from one point to another. */
    static void stroke(View pad, int x0, int y0, int x1, int y1) {
        // One stroke: a down event, four moves at quarter steps, then an up; from (20,100) to
        // (200,100) the moves fall at x = 65, 110, 155 and 200.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static String candidate(WritepadView writepad, int page, int slot) {
        View items = writepad.resultAdapter.getItems().get(page);
        // A page holds ten slots in two lines of five: slot 7, for example, is child 2 of the
        // second line.
        LinearLayout line = items.findViewById(slot < 5 ? R.id.writepad_item_ll_01 : R.id.writepad_item_ll_02);
        return ((TextView) line.getChildAt(slot % 5)).getText().toString();
    }

    @Test
    public void theWritepadTurnsStrokesIntoCandidatesForTheSearchBox() throws Exception {
        MainActivity main = openMain("cnen");
        type(main, "");
        // the header's writepad button, shown for the Chinese dictionary, opens the pad when tapped
        assertTrue(main.writepadToggleButton.isShown());
        long t = SystemClock.uptimeMillis();
        main.writepadToggleButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        main.writepadToggleButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        WritepadView writepad = main.writepadView;
        assertTrue(writepad.isShown());

        View pad = writepad.gestureOverlay;
        stroke(pad, 20, 100, 200, 100);
        // A horizontal stroke is recognised as one character; the vertical stroke added to it
        // changes the first candidate.
        TestServer.waitFor("the candidates of one stroke", () -> candidate(writepad, 0, 0).equals("一"));
        stroke(pad, 110, 20, 110, 180);
        TestServer.waitFor("the candidates of two strokes", () -> candidate(writepad, 0, 0).equals("十"));
        // The candidates fill two pages; the next button moves the pager to page 1, which also has
        // entries.
        assertEquals("1/2", writepad.pageNumText.getText().toString());
        writepad.nextButton.performClick();
        assertEquals(1, writepad.resultPager.getCurrentItem());
        assertFalse(candidate(writepad, 1, 0).isEmpty());

        View first = ((LinearLayout) writepad.resultAdapter.getItems().get(0).findViewById(R.id.writepad_item_ll_01)).getChildAt(0);
        // Tapping a candidate puts it in the search box, and the search page is asked for its
        // autocomplete.
        first.performClick();
        assertEquals("十", main.searchInput.getText().toString());

        // the search page asks the offline dictionary for the candidate and lists the matching rows
        HybridWebView page = main.autoCompleteWebView;
        assertEquals("javascript:NaverDictWeb.getAutoComplete(\"十\")", shadowOf(page).getLastLoadedUrl());
        // The page's plugin call is made by hand with the candidate, the language pair, "both",
        // and what look like a start and a count.
        page.jsBridge.exec("AutoCompletePlugin", "getAutoComplete", "cb1", "[\"十\",\"cn\",\"en\",\"both\",0,9]");
        TestServer.waitFor("the offline rows", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:cordova.callbackFromNative(\"cb1\",true,"));
        String answer = shadowOf(page).getLastLoadedUrl();
        // The answer is read from the callback JavaScript, from its first '[' to its last ']'; the
        // rows are that array's first element.
        JSONArray rows = new JSONArray(answer.substring(answer.indexOf('['), answer.lastIndexOf(']') + 1)).getJSONArray(0);
        assertEquals(3, rows.length());
        assertEquals("十 ten", rows.getJSONObject(0).getString("b") + " " + rows.getJSONObject(0).getString("g"));
        assertEquals("十月", rows.getJSONObject(2).getString("b"));
    }

    @Test
    public void clearingThePadDropsTheCandidatesOfItsErasedStrokes() throws Exception {
        MainActivity main = openMain("cnen");
        type(main, "");
        // The pad is opened directly rather than through the writepad button.
        main.restoreEditTouch();
        WritepadView writepad = main.writepadView;
        stroke(writepad.gestureOverlay, 20, 100, 200, 100);
        // Clearing discards the pending stroke's candidates even though recognition is still
        // running.
        writepad.modifyButton.performClick(); // cleared before the stroke's candidates arrive
        // Shutting down and waiting for the executor lets the pending recognition finish, and
        // idling the main looper delivers its result, so the empty slot shows the result was
        // dropped and not merely late.
        writepad.executor.shutdown();
        assertTrue(writepad.executor.awaitTermination(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertEquals("", candidate(writepad, 0, 0));
    }

    @Test
    public void eachSearchOutcomeShowsItsLayer() throws Exception {
        MainActivity main = openMain("enid");
        // an empty box without history (256), offline hits (257)
        type(main, "");
        TestServer.waitFor("the empty history", () -> main.contentSwitcher.getDisplayedChild() == 0);
        type(main, "bo");
        TestServer.waitFor("the offline hits", () -> main.contentSwitcher.getDisplayedChild() == 2);
        // A missing first item yields "" so the comparison fails instead of throwing.
        assertEquals("book", main.entryAdapter.getItem(0) == null ? "" : ((JSONObject) main.entryAdapter.getItem(0)).optString("b"));

        // no offline hit (258): the online search, which finds none (260); words with a space get the translator hint
        type(main, "zz zz");
        TestServer.waitFor("no result", () -> main.contentSwitcher.getDisplayedChild() == 4);
        assertTrue(main.errorLabel.isShown());
        // A query with a space shows the error label with the header.
        assertTrue(main.headerLayout.isShown());

        // the online dictionary out of reach (261): the unstable-network text and its retry
        String server = System.getProperty(AppConfig.SERVER_PROPERTY);
        // Port 1 on the loopback address refuses connections, so the online search fails; the
        // finally block restores the server even if a wait fails.
        System.setProperty(AppConfig.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            type(main, "cak");
            TestServer.waitFor("the failure", () -> main.onlineRetryText.isShown());
            // This failure shows the counter and the retry text but not the no-connection label.
            assertTrue(main.counterView.isShown());
            assertFalse(main.labelView.isShown());
        } finally {
            System.setProperty(AppConfig.SERVER_PROPERTY, server);
        }
        // The retry runs after the server property is restored, so it reaches the server and lists
        // cake.
        main.onlineRetryText.performClick();
        TestServer.waitFor("the online hits", () -> main.contentSwitcher.getDisplayedChild() == 3);
        assertEquals("cake", ((JSONObject) main.sentenceAdapter.getItem(0)).optString("b"));

        // and without a network, the no-connection text
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no network and no server, the no-connection label shows and the retry text stays
        // hidden.
        System.setProperty(AppConfig.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            type(main, "kam");
            TestServer.waitFor("the failure", () -> main.labelView.isShown());
            assertFalse(main.onlineRetryText.isShown());
        } finally {
            System.setProperty(AppConfig.SERVER_PROPERTY, server);
        }
    }

    @Test
    public void theSwitcherCyclesTheSearchDirection() throws Exception {
        MainActivity main = openMain("enth");
        // both directions: two-way search, the Thai word found online
        type(main, "ขน");
        TestServer.waitFor("the online hits", () -> main.contentSwitcher.getDisplayedChild() == 3);
        assertEquals("ขนม", ((JSONObject) main.sentenceAdapter.getItem(0)).optString("b"));
        ArrayList<View> found = new ArrayList<>();
        // The switcher is found by its content description, hence
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION.
        main.headerLayout.findViewsWithText(found, "Direction", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ImageView switcher = (ImageView) found.get(0);

        // English to Thai: one-way, English headwords only
        switcher.performClick();
        assertEquals(R.drawable.arrow_right, shadowOf(switcher.getDrawable()).getCreatedFromResId());
        // One way from English, the Thai query finds nothing.
        TestServer.waitFor("no result", () -> main.contentSwitcher.getDisplayedChild() == 4);
        // Thai to English: Thai headwords only, offline too
        switcher.performClick();
        assertEquals(R.drawable.arrow_left, shadowOf(switcher.getDrawable()).getCreatedFromResId());
        TestServer.waitFor("the online hits", () -> main.contentSwitcher.getDisplayedChild() == 3);
        type(main, "กิ");
        TestServer.waitFor("the offline hit", () -> main.contentSwitcher.getDisplayedChild() == 2);
        assertEquals("กิน", ((JSONObject) main.entryAdapter.getItem(0)).optString("b"));
        // With Thai to English, an English query finds nothing.
        type(main, "ca");
        TestServer.waitFor("no result", () -> main.contentSwitcher.getDisplayedChild() == 4);
        // back to both
        switcher.performClick();
        assertEquals(R.drawable.arrow_both, shadowOf(switcher.getDrawable()).getCreatedFromResId());
        // Back to both, the same "ca" lists cat first from the offline dictionary.
        TestServer.waitFor("the offline hits", () -> main.contentSwitcher.getDisplayedChild() == 2);
        assertEquals("cat", ((JSONObject) main.entryAdapter.getItem(0)).optString("b"));
    }
}
