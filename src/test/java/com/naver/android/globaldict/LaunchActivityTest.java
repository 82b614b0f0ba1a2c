/*
 * Drives LaunchActivity under Robolectric against a DictServer started by TestServer, covering the
 * dictionary selector, the resource download and its progress, resuming a partial zip, checksum,
 * network and storage failures, deep links, and the start-up choice between the selector,
 * MainActivity and a forced download. Each test starts the server and switches to wifi first, then
 * acts on the activity and polls with TestServer.waitFor, because selector rows, downloads and
 * dialogs appear some time after the action. Results are read back from the "WebResourceChecker"
 * preferences, the app's preferences (CONFIG_CACHE_TAG, DOWNLOAD_DICT_LIST_TAG) and the files
 * under the dictionary resources path. Tests that point the "globaldict.server" system property
 * elsewhere depend on the @After method to restore it.
 */
package com.naver.android.globaldict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.naver.android.globaldictenth.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import app.config.DictionaryConfig;
import app.dictionary2.AppUtils;
import server.DictServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LaunchActivity's first start against the stand-in server, as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * The Robolectric application, used to resolve launcher and VIEW intents and to read string
     * resources for the expected texts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private DictServer server;

    @Before
    public void setUp() throws Exception {
        // Kept so that webZip can fetch the exact bytes the app downloads and so that the @After
        // method can restore this server's URL.
        server = TestServer.start();
        TestServer.wifi();
    }

    @After
    public void pointBackAtTheServer() {
        // Tests that move the property to another server or to an unreachable address would
        // otherwise leave it there for the tests that run after them.
        System.setProperty("globaldict.server", server.getUrl());
    }

    private Intent launcherIntent() {
        // Resolved from the manifest, so every start below goes through the same launcher entry
        // the home screen would use.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private ActivityController<LaunchActivity> start(Intent intent) throws Exception {
        // The class comes from the resolved component rather than LaunchActivity.class, so the
        // test starts whatever the manifest declares; the unchecked cast assumes that class is
        // LaunchActivity. setup() runs the create, start and resume steps.
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<LaunchActivity>) launcher, intent).setup();
    }

    private LaunchActivity selector() throws Exception {
        LaunchActivity activity = start(launcherIntent()).get();
        // The rows are filled in only after the configuration has been fetched from the server, so
        // they are polled for rather than checked right after setup.
        TestServer.waitFor("the dictionary selector", () -> activity.downloadSelectorDicts.getChildCount() > 0);
        return activity;
    }

    private static TextView button(Activity activity) {
        return activity.findViewById(R.id.progress_status_tv);
    }

    private static void waitForCompletion(LaunchActivity activity) throws InterruptedException {
        // Completion is signalled by the status button's tag, not its text; the constant is boxed
        // so that equals compares it with the Integer the activity stores as the tag.
        TestServer.waitFor("the download", () -> Integer.valueOf(LaunchActivity.DOWNLOAD_COMPLETE_MSG).equals(button(activity).getTag()));
    }

    private static Intent started(Activity activity) throws InterruptedException {
        // peek leaves the intent in place so the poll can repeat; the get after it consumes the
        // intent, so a later call waits for the next start.
        TestServer.waitFor("an activity start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog dialog() throws InterruptedException {
        // A dialog that exists but is not yet showing is not accepted.
        TestServer.waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static SharedPreferences checkerPrefs() {
        // The preference file in which the downloader records resource versions, unfinished
        // downloads and the completion flag.
        return RuntimeEnvironment.getApplication().getSharedPreferences("WebResourceChecker", Context.MODE_PRIVATE);
    }

    private static File resources(String path) {
        // The argument is a path relative to the dictionary resources folder under the app's
        // external files directory, e.g. "dbRes/enid/words.tsv".
        return new File(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + path);
    }

    private byte[] webZip() throws Exception {
        // Version 150 of the web zip, the same file the app fetches, so a prefix of it is a true
        // partial download.
        try (InputStream in = new URL(server.getUrl() + "/webRes/jsHtmlRes/150/jsHtmlRes.zip").openStream()) {
            return in.readAllBytes();
        }
    }

    /** A partial web zip left by an earlier, interrupted download of the same version. */
    private void partialWebZip(byte[] bytes) throws Exception {
        // Written where an interrupted download leaves its data; the unfinished marker holds the
        // version 150 so that the app resumes this file instead of starting again.
        File zip = resources("webRes/temp/jsHtmlRes.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), bytes);
        // commit rather than apply, so the value is stored before the activity starts and reads
        // it.
        checkerPrefs().edit().putInt("_webRes_jsHtmlRes_unfinished", 150).commit();
    }

    @Test
    public void launcherIntentOffersTheServersDictionaries() throws Exception {
        LaunchActivity activity = selector();

        // The selector appears on a first start because no resources are downloaded yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_selector).getVisibility());
        // The server's configuration lists three dictionaries; the first row is the enid one and
        // is checked, and the second is enth.
        assertEquals(3, activity.downloadSelectorDicts.getChildCount());
        View first = activity.downloadSelectorDicts.getChildAt(0);
        assertTrue(((RadioButton) first.findViewById(R.id.download_selector_dicts_RB)).isChecked());
        assertEquals(context.getString(R.string.enid_download_selector_title), ((TextView) first.findViewById(R.id.download_selector_title)).getText().toString());
        assertEquals(context.getString(R.string.enth_download_selector_description),
                ((TextView) activity.downloadSelectorDicts.getChildAt(1).findViewById(R.id.download_selector_description)).getText().toString());
        // The fetched configuration is cached as JSON text; its defaultDictType enid matches the
        // row that starts checked.
        String cached = GlobalDictApplication.getInstance().getPreferences().getString("CONFIG_CACHE_TAG", "");
        assertEquals("enid", new JSONObject(cached).getString("defaultDictType"));
    }

    @Test
    public void downloadInstallsTheResourcesAndTheButtonOpensMainActivity() throws Exception {
        LaunchActivity activity = selector();
        JSONObject config = new JSONObject(GlobalDictApplication.getInstance().getPreferences().getString("CONFIG_CACHE_TAG", ""));
        // Expected progress total: the size of the first web resource plus the size of the first
        // enid database entry, which means only the web zip and the checked dictionary are
        // downloaded.
        int total = config.getJSONArray("webRes").getJSONObject(0).getInt("size") + config.getJSONObject("dbRes").getJSONArray("enid").getJSONObject(0).getInt("size");

        button(activity).performClick();
        assertEquals(View.VISIBLE, activity.downloadProcessor.getVisibility());
        waitForCompletion(activity);

        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        // Max and progress both equal total, and the percentage reads "100%", so every byte
        // counted was received.
        assertEquals(total, bar.getMax());
        assertEquals(total, bar.getProgress());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.progress_percentage_tv)).getText().toString());
        // After completion the button text is launch_activity_download_start again; only its tag
        // tells that the download is finished.
        assertEquals(context.getString(R.string.launch_activity_download_start), button(activity).getText().toString());
        assertTrue(resources("webRes/html/dict.html").isFile());
        assertTrue(resources("dbRes/enid/words.tsv").isFile());
        // enth was not checked, so nothing of it is written.
        assertFalse(resources("dbRes/enth").exists());
        // The web version 150 and the enid autoComplete level 1 are recorded, and the completion
        // flag is set.
        assertEquals(150, checkerPrefs().getInt("_webRes_jsHtmlRes", 0));
        assertEquals(1, checkerPrefs().getInt("enid_dbRes_autoComplete", 0));
        assertTrue(checkerPrefs().getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false));
        assertEquals("[\"enid\"]", GlobalDictApplication.getInstance().getPreferences().getString("DOWNLOAD_DICT_LIST_TAG", ""));
        // The installed version code is stored as the current one, which leads the next start
        // straight to MainActivity.
        assertEquals(AppUtils.getVersionCode(context), AppUtils.getInstalledAppVersionCode());
        String walkthrough = shadowOf(activity.walkthroughWebView).getLastLoadedUrl();
        // The walkthrough page is loaded from the downloaded dict.html with the enid dictionary
        // and the downloadpage type, and the URL's path is a real file.
        assertTrue(walkthrough, walkthrough.contains("/webRes/html/dict.html#/enid/walkthrough?type=downloadpage"));
        assertTrue(new File(Uri.parse(walkthrough).getPath()).isFile());

        // The same button, once the download is complete, opens MainActivity and finishes the
        // launcher.
        button(activity).performClick();
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second launch skips the selector: MainActivity is started at once and no rows are
        // added.
        LaunchActivity next = start(launcherIntent()).get();
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
        assertEquals(0, next.downloadSelectorDicts.getChildCount());
    }

    @Test
    public void downloadResumesAPartialZipWithRange() throws Exception {
        byte[] zip = webZip();
        // Half of the zip stays behind; for a 1000-byte zip, 500 bytes are kept and the resumed
        // request must start at offset 500.
        partialWebZip(Arrays.copyOf(zip, zip.length / 2));
        LaunchActivity activity = selector();

        button(activity).performClick();
        waitForCompletion(activity);

        assertTrue(resources("webRes/html/dict.html").isFile());
        // The server logs a download report with status=1 whose doffset equals the bytes kept,
        // which shows the download resumed at that offset.
        TestServer.waitFor("the download report", () -> server.downloadLogs.stream()
                .anyMatch(q -> q.startsWith("status=1&") && q.contains("&doffset=" + zip.length / 2 + "&") && q.contains("jsHtmlRes")));
    }

    @Test
    public void zipWithAnotherChecksumShowsTheMd5DialogWhoseButtonFinishes() throws Exception {
        byte[] zip = webZip();
        byte[] damaged = Arrays.copyOf(zip, zip.length / 2);
        // Flipping the low bit of the first byte keeps the length but changes the content, so the
        // resumed zip fails its checksum.
        damaged[0] ^= 1;
        partialWebZip(damaged);
        LaunchActivity activity = selector();

        button(activity).performClick();
        AlertDialog dialog = dialog();

        assertEquals(context.getString(R.string.resource_download_md5_checkfaild_content), shadowOf(dialog).getMessage().toString());
        // After the failed check the temp zip is deleted, no web version is recorded and the
        // completion flag stays false.
        assertFalse(resources("webRes/temp/jsHtmlRes.zip").exists());
        assertEquals(0, checkerPrefs().getInt("_webRes_jsHtmlRes", 0));
        assertFalse(checkerPrefs().getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false));
        // The dialog's positive button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("finish", activity::isFinishing);
    }

    @Test
    public void oneDictionaryWithADefaultAsksThroughTheWifiDialogWithItsSize() throws Exception {
        // Builds a data folder that serves everything the usual stub data holds except that dbRes
        // has only enth, so the server offers a single dictionary; symbolic links avoid copying
        // the files.
        Path data = Files.createTempDirectory("one-dict");
        Path stubs = Paths.get("stubs/server/data").toAbsolutePath();
        for (File f : stubs.toFile().listFiles()) {
            if (!f.getName().equals("dbRes")) Files.createSymbolicLink(data.resolve(f.getName()), f.toPath());
        }
        Files.createDirectories(data.resolve("dbRes"));
        Files.createSymbolicLink(data.resolve("dbRes/enth"), stubs.resolve("dbRes/enth"));
        // Port 0 lets the server take any free port, which getUrl then reports.
        DictServer one = DictServer.start(data.toFile(), 0);
        System.setProperty("globaldict.server", one.getUrl());
        LaunchActivity activity = start(launcherIntent()).get();
        AlertDialog dialog = dialog();

        // The dialog title gives the unzipped size of enth's words.tsv in MB with up to two
        // decimals, e.g. 1572864 bytes / 1048576 = 1.5, shown as "(1.5MB)".
        long unzipped = Files.size(stubs.resolve("dbRes/enth/autoComplete/1/words.tsv"));
        String size = new java.text.DecimalFormat("#.##").format(unzipped / 1048576.0D);
        assertEquals(context.getString(R.string.resource_download_network_wifi_title) + " (" + size + "MB)", shadowOf(dialog).getTitle().toString());
        // With one dictionary there is no selector; it becomes the current dictionary and the wifi
        // dialog asks before downloading.
        assertEquals(0, activity.downloadSelectorDicts.getChildCount());
        assertEquals("enth", AppUtils.getCurrentDict());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCompletion(activity);
        assertTrue(resources("dbRes/enth/words.tsv").isFile());
        one.stop();
    }

    @Test
    public void noNetworkShowsTheNetworkDialogWhoseButtonFinishes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the activity shows the network error dialog
        // instead of the selector.
        shadowOf(cm).setActiveNetworkInfo(null);
        LaunchActivity activity = start(launcherIntent()).get();
        AlertDialog dialog = dialog();

        assertEquals(context.getString(R.string.resource_download_network_error_content), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("finish", activity::isFinishing);
    }

    @Test
    public void aServerLostDuringTheDownloadIsRetriedThenGivesTheNetworkDialog() throws Exception {
        // A server of its own, so stopping it does not affect the shared one; it is needed only
        // long enough to fill the selector.
        DictServer lost = DictServer.start(new File("stubs/server/data"), 0);
        System.setProperty("globaldict.server", lost.getUrl());
        LaunchActivity activity = selector();
        lost.stop();

        button(activity).performClick();
        long tapped = System.currentTimeMillis();
        AlertDialog dialog = dialog();

        assertEquals(context.getString(R.string.resource_download_network_error_content), shadowOf(dialog).getMessage().toString());
        // The dialog comes at least six seconds after the tap, the time the download takes to
        // retry before giving up.
        assertTrue(System.currentTimeMillis() - tapped >= 6000);
        assertFalse(checkerPrefs().getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false));
    }

    @Test
    public void storageErrorsShowTheirDialogsAndAnErrorWhilePausedFinishes() throws Exception {
        ActivityController<LaunchActivity> controller = start(launcherIntent());
        LaunchActivity activity = controller.get();
        TestServer.waitFor("the dictionary selector", () -> activity.downloadSelectorDicts.getChildCount() > 0);

        // Message codes are posted directly to the activity's handler; the assertions pin down
        // that 261 shows the not-enough-space dialog and 262 the storage-in-use dialog.
        activity.mainHandler.sendEmptyMessage(261);
        assertEquals(context.getString(R.string.resource_download_sdcard_space_notenough_content), shadowOf(dialog()).getMessage().toString());
        activity.mainHandler.sendEmptyMessage(262);
        AlertDialog inUse = dialog();
        assertEquals(context.getString(R.string.resource_download_sdcard_in_used_content), shadowOf(inUse).getMessage().toString());
        // The in-use dialog's positive button finishes the activity.
        inUse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("finish", activity::isFinishing);

        // The activity is paused before code 259 arrives, and in that state it finishes instead of
        // waiting for the user.
        LaunchActivity paused = start(launcherIntent()).pause().get();
        paused.mainHandler.sendEmptyMessage(259);
        TestServer.waitFor("finish while paused", paused::isFinishing);
    }

    /** A shared link to a page, as the launcher's VIEW intent filter receives it. */
    private Intent link(String page, int minSupportVer) {
        // The page path is Base64 with NO_WRAP so that no line break ends up in the query;
        // minSupportVer is compared with the downloaded web version.
        Uri link = Uri.parse("globaldictenth://launch").buildUpon().appendQueryParameter("launchingPage", "customtitle")
                .appendQueryParameter("sharingUrl", Base64.encodeToString(page.getBytes(), Base64.NO_WRAP))
                .appendQueryParameter("keyWord", "apple").appendQueryParameter("title", "Apple")
                .appendQueryParameter("leftButtonType", "0").appendQueryParameter("rightButtonType", "2")
                .appendQueryParameter("minSupportVer", String.valueOf(minSupportVer)).build();
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // The component is the one whose VIEW filter matches the globaldictenth scheme, so start()
        // loads the class the manifest names for links.
        view.setComponent(context.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        return view;
    }

    @Test
    public void deepLinkOpensTheDownloadedPageAndStudyExtrasReachMainActivity() throws Exception {
        LaunchActivity first = selector();
        button(first).performClick();
        waitForCompletion(first);
        String page = "/dict.html#/enid/entry/apple";

        // Version 150 is the one just downloaded, so the link opens MainActivity with its extras
        // and no update dialog.
        Intent main = started(start(link(page, 150)).get());
        assertEquals("customtitle", main.getStringExtra("pageType"));
        assertEquals(page, main.getStringExtra("sharingUrl"));
        assertEquals(150, main.getIntExtra("minSupportVer", 0));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The page is loaded from the web resources' html folder: getWebResUrl() + "html" +
        // "/dict.html#/enid/entry/apple".
        assertEquals(AppUtils.getWebResUrl() + "html" + page, MainActivityTest.shown(opened));
        View header = opened.findViewById(R.id.main_activity_customtitle_header);
        assertTrue(header.isShown());
        assertEquals("Apple", ((TextView) header.findViewById(R.id.customtitle_header_title_name)).getText().toString());
        // The right button's tag carries the link's rightButtonType, "2".
        assertEquals("2", header.findViewById(R.id.customtitle_header_right_btn_iv).getTag());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 999 is above the installed 150, so MainActivity shows the update dialog and pushes no
        // page: its history holds only the home screen.
        MainActivity tooOld = Robolectric.buildActivity(MainActivity.class, started(start(link(page, 999)).get())).setup().get();
        assertEquals(context.getString(R.string.resource_update_network_wifi_content), shadowOf(dialog()).getMessage().toString());
        assertEquals(1, tooOld.historyLayout.getHistoryViews().size());

        // Study extras on a plain launcher intent reach MainActivity unchanged, and without a link
        // no pageType is set.
        Intent study = new Intent(launcherIntent()).putExtra("studyData", "{\"words\":[]}").putExtra("studyDataStepType", "step1");
        main = started(start(study).get());
        assertEquals("{\"words\":[]}", main.getStringExtra("studyData"));
        assertEquals("step1", main.getStringExtra("studyDataStepType"));
        assertNull(main.getStringExtra("pageType"));
    }

    @Test
    public void deepLinkWithAnUnencodedPageStillOpensMainActivity() throws Exception {
        LaunchActivity first = selector();
        button(first).performClick();
        waitForCompletion(first);

        // sharingUrl here is the raw path, not Base64; the launcher still starts MainActivity with
        // the customtitle page type.
        Uri link = Uri.parse("globaldictenth://launch").buildUpon().appendQueryParameter("launchingPage", "customtitle")
                .appendQueryParameter("sharingUrl", "/dict.html#/enid/search?query=bear").build();
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        view.setComponent(context.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        Intent main = started(start(view).get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("customtitle", main.getStringExtra("pageType"));
    }

    /** Where a start with these records comes to: the selector, MainActivity, a forced download then MainActivity, or the network dialog. */
    private String outcome(int installed, boolean complete, int webResLevel) throws Exception {
        // clear() first, so keys from the previous call do not carry over; both web resources get
        // the same level.
        checkerPrefs().edit().clear().putBoolean("RESOURCE_DOWNLOAD_COMPLETE", complete)
                .putInt("_webRes_cssImgRes", webResLevel).putInt("_webRes_jsHtmlRes", webResLevel).commit();
        AppUtils.setInstalledAppVersionCode(installed);
        // Clears the dialog from a previous call, which would otherwise be taken as this call's
        // outcome.
        ShadowAlertDialog.reset();
        LaunchActivity activity = start(launcherIntent()).get();
        // Whichever of the three signs appears first ends the wait: an activity start, selector
        // rows or a dialog.
        TestServer.waitFor("an outcome", () -> shadowOf(activity).peekNextStartedActivity() != null
                || activity.downloadSelectorDicts.getChildCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        // An activity start means MainActivity, either at once (webResUpdatable true) or after a
        // forced web download.
        if (shadowOf(activity).getNextStartedActivity() != null) return activity.webResUpdatable ? "main" : "forced";
        return activity.downloadSelectorDicts.getChildCount() > 0 ? "selector" : "dialog";
    }

    @Test
    public void checkDownloadStateDecisionTable() throws Exception {
        // Installed version 139 still brings up the selector even though the download is recorded
        // as complete, while 145 and 150 do not.
        assertEquals("selector", outcome(139, true, 150));
        assertEquals("main", outcome(150, true, 150));
        assertEquals("main", outcome(145, true, 150));
        // With level 0 kept, the same 145 install is forced to download before MainActivity.
        assertEquals("forced", outcome(145, true, 0));
        // the server's minimum web version is above the one kept: the web zip, then MainActivity
        assertEquals("forced", outcome(150, true, 0));
        // The forced download recorded the server's web version 150.
        assertEquals(150, checkerPrefs().getInt("_webRes_jsHtmlRes", 0));
        // Port 1 on the loopback address refuses connections, so the server cannot be reached; the
        // @After method restores the property.
        System.setProperty("globaldict.server", "http://127.0.0.1:1");
        // Without the server the level is not compared and MainActivity opens; an incomplete
        // download with the server unreachable ends in the network dialog.
        assertEquals("main", outcome(150, true, 0));
        assertEquals("dialog", outcome(100, false, 0));
    }
}
