/*
 * Checks the settings screen that the side-menu page opens through the bridge: its stack of web
 * pages, the results it hands back to the main screen, the boards and dictionary manager it
 * starts, and the values setSettingValues saves. startMain builds MainActivity as the launcher
 * hands it over and is shared with SinglePageActivityTest. exec sends a call straight to a page's
 * jsBridge and then idles the main looper, so posted work has run before the asserts. Each test
 * opens the screen with openSettings, which keeps the start intent in settingIntent. Results go
 * back to the main screen by passing that intent, the result code and the result data to
 * receiveResult on main's shadow.
 */
package com.naver.android.globaldict;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.globaldict.noticeboard.CustomHelpBoardActivity;
import com.naver.android.globaldict.noticeboard.CustomNoticeBoardActivity;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import app.dictionary2.AppUtils;
import app.notice.NoticeWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the main screen's side menu page, and the values its pages save. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * main is rebuilt for each test by setUp and has its side menu open.
     */
    private MainActivity main;
    /**
     * settingIntent is set by openSettings; it is needed to route SettingActivity's result back to
     * main.
     */
    private Intent settingIntent;

    /** MainActivity as LaunchActivity opens it. */
    static MainActivity startMain() throws Exception {
        TestServer.start();
        TestServer.wifi();
        // Clearing the static currentDict forces the dictionary to be read from the preferences
        // again, since static state would otherwise carry over between tests.
        AppUtils.currentDict = null; // a new process: the dictionary is read from the preferences
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // REORDER_TO_FRONT and the launcher's class name as INTENT_FROM_WHICH_ACTIVITY reproduce
        // what LaunchActivity passes.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("INTENT_FROM_WHICH_ACTIVITY", LaunchActivity.class.getSimpleName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets work posted during creation run before a test touches main.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The page's call: what `_cordovaNative.exec` hands the bridge. */
    static void exec(HybridWebView page, String service, String action, String args) {
        // The call goes straight to the bridge object, skipping the WebView's JavaScript interface
        // lookup; "cb" is the callback id.
        page.jsBridge.exec(service, action, "cb", args);
        // Bridge actions may post their work, so the looper is idled before control returns to the
        // test.
        ShadowLooper.idleMainLooper();
    }

    static String url(HybridWebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    @Before
    public void setUp() throws Exception {
        main = startMain();
        main.openSideMenu("/dict.html#/menu");
    }

    /** The menu page's "settings" entry, then the settings screen as Android starts it. */
    private SettingActivity openSettings() {
        // The arguments are the page suffix, the title and two flags, as the menu page sends them.
        exec(main.menuWebView, "CommonUtilPlugin", "openSettingPage", "[\"/dict.html#/setting\",\"Settings\",\"1\",\"0\"]");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 34.
        assertEquals(34, started.requestCode);
        settingIntent = started.intent;
        return Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
    }

    private static HybridWebView page(SettingActivity settings, int index) {
        // Each child of pageAnimator is one page slot holding its own setting_page_webview.
        return settings.pageAnimator.getChildAt(index).findViewById(R.id.setting_page_webview);
    }

    @Test
    public void pagesStackUpAndBackReturnsThroughThemToTheMainScreen() {
        SettingActivity settings = openSettings();
        // The leading "/" of the suffix becomes "html/" under getWebResUrl(), so
        // "/dict.html#/setting" loads as <webRes>html/dict.html#/setting.
        String root = AppUtils.getWebResUrl() + "html/dict.html#/setting";
        assertEquals(root, url(page(settings, 0)));
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.customtitle_header_title_name)).getText().toString());
        // The root page gets no right-hand button.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.customtitle_header_right_btn_iv).getVisibility());

        // the page opens a sub page with a title, a back button and a share button
        exec(settings.getWebView(), "CommonUtilPlugin", "openViewWithUrl", "[\"/dict.html#/language\",\"customtitle\",\"\",false,null,\"Language\",\"1\",\"2\"]");
        // The sub page takes the second slot and is shown there, with its own title bar.
        assertEquals(1, settings.pageAnimator.getDisplayedChild());
        View second = settings.pageAnimator.getChildAt(1);
        assertEquals("Language", ((TextView) second.findViewById(R.id.customtitle_header_title_name)).getText().toString());
        ImageView share = second.findViewById(R.id.customtitle_header_right_btn_iv);
        // With these arguments the sub page shows its right-hand button.
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(AppUtils.getWebResUrl() + "html/dict.html#/language", url(page(settings, 1)));

        // back: the root page shows again, reloaded
        settings.onBackPressed();
        assertEquals(0, settings.pageAnimator.getDisplayedChild());
        // Going back reloads the root with something added after the root URL, so the URL starts
        // with root but is not equal to it.
        assertTrue(url(page(settings, 0)).startsWith(root) && !url(page(settings, 0)).equals(root));

        // a next page reuses the second slot; the page's own back call returns from it
        exec(settings.getWebView(), "CommonUtilPlugin", "openViewWithUrl", "[\"/dict.html#/about\",\"customtitle\",\"\",false,null,\"About\",\"1\",\"0\"]");
        // Opening another page reuses the second slot instead of adding a third.
        assertEquals(2, settings.pageAnimator.getChildCount());
        // share is the same view as before; the About page's arguments hide it again.
        assertEquals(View.INVISIBLE, share.getVisibility());
        // The page's own back call leads to the root just as the system back did.
        exec(settings.getWebView(), "CommonUtilPlugin", "goBackToPreviousPage", "[]");
        assertEquals(0, settings.pageAnimator.getDisplayedChild());

        // the title's back button on the root page leaves the screen; the main screen reloads its menu
        settings.findViewById(R.id.customtitle_header_left_btn_iv).performClick();
        // On the root page the header's back button finishes the screen instead of moving within
        // the stack.
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(settingIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The result makes the main screen reload its menu page exactly once, and the menu stays
        // open.
        assertEquals(1, shadowOf(main.menuWebView).getReloadInvocations());
        assertTrue(main.menuDragLayout.isMenuOpen());
    }

    @Test
    public void homeCallReturnsItsSuffixToTheMainScreen() {
        SettingActivity settings = openSettings();
        exec(settings.getWebView(), "CommonUtilPlugin", "openHomePage", "[\"/dict.html#/home\"]");
        assertTrue(settings.isFinishing());
        // The result code is SettingActivity.REQUEST_CODE, not RESULT_OK, and the suffix travels
        // in the URL_SUFFIX extra.
        assertEquals(SettingActivity.REQUEST_CODE, shadowOf(settings).getResultCode());
        assertEquals("/dict.html#/home", shadowOf(settings).getResultIntent().getStringExtra("URL_SUFFIX"));

        shadowOf(main).receiveResult(settingIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Given that result, the main screen closes its side menu.
        assertFalse(main.menuDragLayout.isMenuOpen());
    }

    @Test
    public void dictionaryManagerOpensAndItsReturnLeadsToTheMainScreen() {
        SettingActivity settings = openSettings();
        exec(settings.getWebView(), "CommonUtilPlugin", "openDictsManagerPage", "[]");
        ShadowActivity.IntentForResult manager = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DictsManagerActivity.class.getName(), manager.intent.getComponent().getClassName());

        // the manager's result reloads the root page
        page(settings, 0).loadUrl("about:blank");
        // A cancelled result with no data is enough to reload the root page.
        shadowOf(settings).receiveResult(manager.intent, Activity.RESULT_CANCELED, null);
        assertTrue(url(page(settings, 0)).startsWith(AppUtils.getWebResUrl() + "html/dict.html#/setting"));

        // brought back by the manager, the screen hands its suffix on to the main screen
        Intent back = new Intent(settings, SettingActivity.class);
        back.putExtra("INTENT_FROM_WHICH_ACTIVITY", DictsManagerActivity.class.getSimpleName());
        // Marking the new intent as coming from DictsManagerActivity changes how openHomePage
        // returns: the next call starts MainActivity instead of setting a result.
        settings.onNewIntent(back);
        exec(settings.getWebView(), "CommonUtilPlugin", "openHomePage", "[\"/dict.html#/home\"]");
        Intent toMain = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // assertEquals on the whole flags field means REORDER_TO_FRONT is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, toMain.getFlags());
        assertEquals("/dict.html#/home", toMain.getStringExtra("URL_SUFFIX"));
        assertTrue(settings.isFinishing());

        main.onNewIntent(toMain);
        assertFalse(main.menuDragLayout.isMenuOpen());
        // Receiving the suffix, the main screen closes its menu and loads its home background with
        // first=false.
        assertTrue(url(main.mainWebView).contains("/home-background?first=false"));
    }

    @Test
    public void helpAndNoticeBoardsOpenOnTheirCategories() {
        SettingActivity settings = openSettings();
        exec(settings.getWebView(), "CommonUtilPlugin", "openHelpPage", "[]");
        // The boards are started through the application context, so the started intents are read
        // from the application's shadow.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomHelpBoardActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("help", help.getStringExtra(NoticeWebActivity.EXTRA_CATEGORY));

        exec(settings.getWebView(), "CommonUtilPlugin", "openNoticePage", "[]");
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomNoticeBoardActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("notice", notice.getStringExtra(NoticeWebActivity.EXTRA_CATEGORY));
    }

    @Test
    public void savedValuesSetLanguageAndKeepScreenOn() throws Exception {
        SettingActivity settings = openSettings();
        String values = "{\"currentDict\":\"" + AppUtils.getCurrentDict() + "\",\"language\":\"Indonesian\",\"keepScreen\":\"open\"}";
        // JSONObject.quote turns the settings JSON into one JSON string, so the page's single
        // argument is the whole settings text.
        exec(settings.getWebView(), "CommonUtilPlugin", "setSettingValues", "[" + JSONObject.quote(values) + "]");

        // The string is saved verbatim under "setting_values".
        assertEquals(values, GlobalDictApplication.getInstance().getPreferences().getString("setting_values", ""));
        // Comparing with Locale's own normalisation of "in" keeps the check independent of which
        // code the JDK reports for Indonesian.
        assertEquals(new Locale("in").getLanguage(), AppUtils.getSavedLocaleLanguage());
        // keepScreen "open" sets FLAG_KEEP_SCREEN_ON on the settings window at once.
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);


        // the page then rebuilds the app in its language: a new main screen, which keeps the screen on too
        exec(settings.getWebView(), "CommonUtilPlugin", "changeAppLanguage", "[]");
        // changeAppLanguage finishes the settings screen and starts a new MainActivity.
        assertTrue(settings.isFinishing());
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        // The new main screen applies the saved keep-screen value and the saved language on
        // creation.
        assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(new Locale("in").getLanguage(), again.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aChineseSystemWithNoSavedLanguageRunsInChinese() {
        // Robolectric starts each test with fresh preferences, so no saved language exists and the
        // system qualifier decides the app's locale.
        assertEquals("zh", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void changingTheDictionaryReloadsTheMainPages() {
        // Both dictionaries are listed as downloaded before the switch is made.
        GlobalDictApplication.getInstance().getPreferencesEditor().putString("DOWNLOAD_DICT_LIST_TAG", "[\"enid\",\"enth\"]").commit();
        TextView wordCardTitle = main.findViewById(R.id.wordcard_header_title_tv);
        // Only currentDict is sent, from the menu page of the main screen itself.
        exec(main.menuWebView, "CommonUtilPlugin", "setSettingValues", "[" + JSONObject.quote("{\"currentDict\":\"enth\"}") + "]");
        assertEquals("enth", AppUtils.getCurrentDict());
        // After the switch the word card header shows the my_words_history string.
        assertEquals(main.getString(R.string.my_words_history), wordCardTitle.getText().toString());

        // back to the first (default) dictionary
        exec(main.menuWebView, "CommonUtilPlugin", "setSettingValues", "[" + JSONObject.quote("{\"currentDict\":\"enid\"}") + "]");
        // Switching back shows the change works both ways and leaves enid as the current
        // dictionary.
        assertEquals("enid", AppUtils.getCurrentDict());
    }
}
