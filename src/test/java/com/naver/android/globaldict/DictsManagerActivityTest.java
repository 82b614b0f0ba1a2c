/*
 * Drives DictsManagerActivity through its download, update, stop, failure, low-space, detail and
 * edit flows against the test server. installed() lays out dictionaries the way a finished
 * download leaves them: it copies version 1 word lists from the server data folder and records
 * their versions in the WebResourceChecker preferences. newerEnth() starts a second DictServer on
 * a temp copy of that data with an enth version 2, points the server property at it, and tearDown
 * undoes that. open() reaches the manager through the Intent from SettingActivity and waits for
 * its adapter before rows are read.
 */
package com.naver.android.globaldict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.naver.android.globaldict.util.NcikuDictJni;
import com.naver.android.globaldictenth.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import app.config.DictionaryConfig;
import app.dictionary.StudyDataStore;
import app.dictionary2.AppUtils;
import app.dictionary2.AppConfig;
import app.dictionary2.WebResourceChecker;
import model.DictItem;
import server.DictServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DictsManagerActivityTest {
    /**
     * The server data folder, taken relative to the working directory; version 1 word lists are
     * copied from here.
     */
    static final File DATA = new File("stubs/server/data");
    Context context;
    /**
     * WebResourceChecker's preferences, where <type>_dbRes_autoComplete holds each installed
     * version and 0 or no entry means none.
     */
    SharedPreferences versions;
    /**
     * The second server that newerEnth starts, or null otherwise; tearDown cleans up only when it
     * is set.
     */
    DictServer newer;
    Path newerData;
    ActivityController<DictsManagerActivity> controller;
    DictsManagerActivity manager;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.wifi();
        context = RuntimeEnvironment.getApplication();
        versions = context.getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);
        // Gives external storage enough free blocks for downloads; one test registers zero free
        // blocks instead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws Exception {
        if (newer != null) {
            newer.stop();
            // Points the app back at the main test server once the second one has stopped.
            System.setProperty(AppConfig.SERVER_PROPERTY, TestServer.start().getUrl());
            try (Stream<Path> files = Files.walk(newerData)) {
                // Sorting the paths in reverse puts children before their parents, so each folder
                // is already empty when it is deleted.
                files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Leaves the dictionaries as a finished download does: version 1 unzipped, recorded and listed in this order. */
    void installed(String... types) throws Exception {
        JSONArray list = new JSONArray();
        for (String type : types) {
            // For enth this is <external files dir><DICT_RESOURCES_PATH>dbRes/enth, where
            // words.tsv is placed.
            File dir = new File(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "dbRes/" + type);
            dir.mkdirs();
            Files.copy(new File(DATA, "dbRes/" + type + "/autoComplete/1/words.tsv").toPath(), new File(dir, "words.tsv").toPath(), StandardCopyOption.REPLACE_EXISTING);
            versions.edit().putInt(type + "_dbRes_autoComplete", 1).commit();
            list.put(type);
        }
        // The saved list keeps the argument order, and the first type becomes the current
        // dictionary and is loaded.
        GlobalDictApplication.getInstance().getPreferencesEditor().putString("DOWNLOAD_DICT_LIST_TAG", list.toString()).commit();
        AppUtils.setCurrentDict(types[0]);
        AppUtils.loadCurrentDict();
    }

    /** Points the app at a server whose enth dictionary has a version 2, in which "bear" (1) is level 3. */
    void newerEnth() throws Exception {
        newerData = Files.createTempDirectory("dictdata");
        try (Stream<Path> files = Files.walk(DATA.toPath())) {
            // Files.walk visits a folder before its contents, so each folder exists before files
            // are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = newerData.resolve(DATA.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        Path v1 = newerData.resolve("dbRes/enth/autoComplete/1/words.tsv");
        Path v2 = newerData.resolve("dbRes/enth/autoComplete/2/words.tsv");
        Files.createDirectories(v2.getParent());
        String words = new String(Files.readAllBytes(v1), StandardCharsets.UTF_8);
        // Version 2 is version 1 with only bear's row changed: its last numeric field goes from 1
        // to 3.
        Files.write(v2, words.replace("bear\ten\t5\tenth00002\t1\t1\t1\t", "bear\ten\t5\tenth00002\t1\t1\t3\t").getBytes(StandardCharsets.UTF_8));
        newer = DictServer.start(newerData.toFile(), 0);
        // Tests call this before open(), so the manager's list and downloads come from this
        // server.
        System.setProperty(AppConfig.SERVER_PROPERTY, newer.getUrl());
    }

    /** Opens the manager with the Intent that Settings starts it with, and waits for the server's list. */
    DictsManagerActivity open() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.openDictsManager();
        // The manager is built from the Intent that Settings started, so it gets the same extras
        // it would in the app.
        controller = Robolectric.buildActivity(DictsManagerActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        manager = controller.get();
        // The adapter is set once the server's dictionary list has arrived; rows are read only
        // after that.
        TestServer.waitFor("the dictionary lists", () -> manager.adapter != null);
        return manager;
    }

    View downloaded(int i) {
        return manager.downloadedContainer.getChildAt(i);
    }

    View downloading(int i) {
        return manager.downloadingContainer.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsDownloadedDictsInSavedOrderDefaultFirstWithUpdateBadge() throws Exception {
        newerEnth();
        installed("enid", "enth");
        // installed() left enid first; this list overrides it so that enth is first and becomes
        // the default row.
        GlobalDictApplication.getInstance().getPreferencesEditor().putString("DOWNLOAD_DICT_LIST_TAG", "[\"enth\",\"enid\"]").commit();
        open();

        assertEquals(2, manager.downloadedContainer.getChildCount());
        assertEquals("English", text(downloaded(0), R.id.downloaded_item_dict_left_name));
        assertEquals("Thai", text(downloaded(0), R.id.downloaded_item_dict_right_name));
        // The first row is the default. With version 2 on the newer server against the recorded 1,
        // it also shows the update badge.
        assertTrue(shown(downloaded(0), R.id.downloaded_item_dict_default));
        assertTrue(shown(downloaded(0), R.id.downloaded_item_dict_update));
        assertEquals(context.getString(R.string.enid_download_selector_title), text(downloaded(1), R.id.downloaded_item_dict_left_name));
        assertFalse(shown(downloaded(1), R.id.downloaded_item_dict_default));
        assertFalse(shown(downloaded(1), R.id.downloaded_item_dict_update));
        assertEquals(1, manager.downloadingContainer.getChildCount());
        assertEquals(View.VISIBLE, manager.editDoneText.getVisibility());
    }

    @Test
    public void downloadsAnOfferedDictWithProgress() throws Exception {
        installed("enid");
        open();
        View row = downloading(0);
        DictItem enth = manager.downloadingDicts.get(0);
        assertEquals("English", text(row, R.id.downloaded_item_dict_left_name));
        // The hint shows the size with one decimal, so a size of 1.25 reads (1.3MB).
        assertEquals(String.format("(%.1fMB)", enth.getSize()), text(row, R.id.downloaded_item_dict_hint));
        assertEquals(View.VISIBLE, manager.downloadingTitle.getVisibility());

        row.findViewById(R.id.downloaded_item_dict_download_btn).performClick();
        // A second downloaded row appears once the download has finished.
        TestServer.waitFor("the download", () -> manager.downloadedContainer.getChildCount() == 2);

        ProgressBar bar = row.findViewById(R.id.downloaded_item_dict_progress_bar);
        // The bar's maximum is the byte size from the dictionary's config, and the bar ends full.
        assertEquals(enth.getConfig().getJSONObject("dbRes").getJSONArray("enth").getJSONObject(0).getInt("size"), bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());
        // The offered row is hidden rather than removed, and the section title stays visible.
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.VISIBLE, manager.downloadingTitle.getVisibility());
        assertEquals("English", text(downloaded(1), R.id.downloaded_item_dict_left_name));
        assertEquals(1, versions.getInt("enth_dbRes_autoComplete", 0));
        assertTrue(new File(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "dbRes/enth/words.tsv").isFile());
        // The new dictionary is added after enid in the saved list, and version 1 is recorded.
        assertEquals("[\"enid\",\"enth\"]", GlobalDictApplication.getInstance().getPreferences().getString("DOWNLOAD_DICT_LIST_TAG", ""));
    }

    @Test
    public void stopHaltsTheDownloadAndOffersItAgain() throws Exception {
        installed("enid");
        open();
        View row = downloading(0);
        // An unfinished request holds the stand-in server's one dispatcher, so the download waits for its answer.
        URI server = URI.create(AppConfig.getInstance().getServerUrl());
        // While this socket holds an unfinished request line, the download cannot be answered and
        // stays in progress long enough to be stopped. Closing the socket at the end of the try
        // frees the server.
        try (Socket holder = new Socket(InetAddress.getByName(server.getHost()), server.getPort())) {
            OutputStream out = holder.getOutputStream();
            out.write("GET /dbRes/".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            row.findViewById(R.id.downloaded_item_dict_download_btn).performClick();
            ProgressBar bar = row.findViewById(R.id.downloaded_item_dict_progress_bar);
            int size = manager.downloadingDicts.get(0).getConfig().getJSONObject("dbRes").getJSONArray("enth").getJSONObject(0).getInt("size");
            // The bar's maximum equal to the config size shows the download has started.
            TestServer.waitFor("the download to start", () -> bar.getMax() == size);
            assertTrue(shown(row, R.id.downloaded_item_dict_stop_btn));

            row.findViewById(R.id.downloaded_item_dict_stop_btn).performClick();
        }
        // Waits for the download thread to end, then runs the main looper so the UI updates it
        // posted are applied.
        TestServer.waitFor("the download to end", () -> !manager.downloadingTasks.get(0).thread.isAlive());
        ShadowLooper.idleMainLooper();

        assertFalse(shown(row, R.id.downloaded_item_dict_stop_btn));
        assertTrue(shown(row, R.id.downloaded_item_dict_download_btn));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(1, manager.downloadedContainer.getChildCount());
        // A stopped download records no version.
        assertEquals(0, versions.getInt("enth_dbRes_autoComplete", 0));
    }

    @Test
    public void downloadFinishedWhileAwayCompletesItsRow() throws Exception {
        installed("enid");
        open();
        View row = downloading(0);
        row.findViewById(R.id.downloaded_item_dict_download_btn).performClick();
        // Pausing while the download runs makes it finish while the activity is away; resume must
        // then bring the row up to date.
        controller.pause();
        TestServer.waitFor("the download to end", () -> !manager.downloadingTasks.get(0).thread.isAlive());
        ShadowLooper.idleMainLooper();
        controller.resume();

        assertEquals(View.GONE, row.getVisibility());
        assertEquals(2, manager.downloadedContainer.getChildCount());
    }

    @Test
    public void failedDownloadsToastAndOfferARetry() throws Exception {
        newerEnth();
        installed("enid");
        // A partial file left from another copy of the same version: resuming it fails the checksum.
        File temp = new File(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "dbRes/enth/temp/autoComplete.zip");
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), new byte[100]);
        // The _unfinished key ties the partial file to version 2, the version the newer server
        // offers.
        versions.edit().putInt("enth_dbRes_autoComplete_unfinished", 2).commit();
        open();
        View row = downloading(0);

        row.findViewById(R.id.downloaded_item_dict_download_btn).performClick();
        // The row shows its download button again once the attempt has failed.
        TestServer.waitFor("the checksum error", () -> shown(row, R.id.downloaded_item_dict_download_btn));
        assertEquals(context.getString(R.string.resource_download_md5_checkfaild_content), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(row, R.id.downloaded_item_dict_stop_btn));
        // The bad partial file is removed after the checksum failure.
        assertFalse(temp.exists());

        // With the newer server stopped, the next attempt cannot connect and shows the network
        // error.
        newer.stop();
        row.findViewById(R.id.downloaded_item_dict_download_btn).performClick();
        TestServer.waitFor("the network error", () -> shown(row, R.id.downloaded_item_dict_download_btn));
        assertEquals(context.getString(R.string.resource_download_network_error_content), ShadowToast.getTextOfLatestToast());
        // Neither failed attempt recorded a version for enth.
        assertEquals(0, versions.getInt("enth_dbRes_autoComplete", 0));
    }

    @Test
    public void withoutSpaceAsksInsteadOfDownloading() throws Exception {
        // Zero free and zero available blocks on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        installed("enid");
        open();
        View row = downloading(0);

        row.findViewById(R.id.downloaded_item_dict_download_btn).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dicts_manager_activitydownload_nospace_hint), shadowOf(dialog).getMessage().toString());
        // Declining the dialog starts no download task.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shown(row, R.id.downloaded_item_dict_stop_btn));
        assertTrue(manager.downloadingTasks.isEmpty());
    }

    @Test
    public void enthUpdateReplacesTheDictAndResyncsWordLevels() throws Exception {
        newerEnth();
        installed("enth", "enid");
        // A saved word-card entry for bear, so that the resync after the update has a word whose
        // level can change to 3.
        StudyDataStore.getInstance().saveEntry("bear", "bear1", "{\"b\":\"bear\",\"o\":\"1\",\"h\":\"1\"}", 1, "5", System.currentTimeMillis() / 1000, 0, 0);
        // The running app has the current dictionary open, as LaunchActivity leaves it.
        NcikuDictJni.initialNcikuDict();
        open();
        View row = downloaded(0);
        assertTrue(shown(row, R.id.downloaded_item_dict_update));

        row.findViewById(R.id.downloaded_item_dict_update).performClick();
        // The update is done once version 2 is recorded and the stop button is gone.
        TestServer.waitFor("the update", () -> versions.getInt("enth_dbRes_autoComplete", 0) == 2 && !shown(row, R.id.downloaded_item_dict_stop_btn));
        assertEquals(context.getString(R.string.dicts_manager_activity_download_hint), text(row, R.id.downloaded_item_dict_hint));
        assertFalse(shown(row, R.id.downloaded_item_dict_update));
        assertFalse(shown(row, R.id.downloaded_item_dict_progress_bar_rl));

        // The level resync is awaited on its own, until exactly one saved word is at level 3.
        TestServer.waitFor("the word levels", () -> StudyDataStore.getInstance().countWordsByLevel(3) == 1);
    }

    @Test
    public void rowOpensItsDetailsWhoseOnlineSearchSwitchIsKept() throws Exception {
        installed("enth", "enid");
        open();
        // Tapping a downloaded row starts the details activity; its Intent is used to build that
        // activity here.
        downloaded(0).performClick();
        Intent detail = shadowOf(manager).getNextStartedActivity();
        ActivityController<DictsManagerDetailInfoActivity> info = Robolectric.buildActivity(DictsManagerDetailInfoActivity.class, detail).setup();

        assertEquals("English", info.get().titleLeftView.getText().toString());
        assertEquals("Thai", info.get().titleRightView.getText().toString());
        assertEquals("English-Thai dictionary with examples", info.get().entryNumView.getText().toString());
        assertEquals(manager.downloadedDicts.get(0).getInstalledSize() + "MB", info.get().dataSizeView.getText().toString());
        assertEquals(View.VISIBLE, info.get().onlineSearchLayout.getVisibility());
        assertTrue(info.get().onlineSearchToggle.isChecked());

        info.get().onlineSearchToggle.performClick();
        // The toggle's new value is kept through pause, stop and destroy, and a new instance built
        // from the same Intent reads it back as off.
        info.pause().stop().destroy();
        // The setting is stored as enth_useOnlineSearch inside the JSON of setting_values.
        assertTrue(GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "").contains("\"enth_useOnlineSearch\":false"));
        assertFalse(Robolectric.buildActivity(DictsManagerDetailInfoActivity.class, detail).setup().get().onlineSearchToggle.isChecked());
    }

    @Test
    public void theInstalledSizeCountsTheDictionarysSubfolders() throws Exception {
        installed("enth", "enid");
        File data = new File(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "dbRes/enth/data");
        data.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(data, "dict.db"), "rw")) {
            // A 3 MB file (3 × 1024 × 1024 bytes) in a subfolder. The reported 3 shows it is
            // counted and that the small words.tsv does not raise the MB figure to 4.
            f.setLength(3 * 1024 * 1024);
        }
        open();
        assertEquals(3, manager.downloadedDicts.get(0).getInstalledSize());
    }

    @Test
    public void editModeReordersByDraggingAndSavesTheOrderOnPause() throws Exception {
        installed("enth", "enid");
        open();
        manager.editDoneText.performClick();
        // Edit mode shows the content animator's second child.
        assertEquals(1, manager.contentAnimator.getDisplayedChild());
        // Idling lets the edit list lay out its rows before their positions are read.
        ShadowLooper.idleMainLooper();
        View first = manager.editListView.getChildAt(0), second = manager.editListView.getChildAt(1);
        assertEquals(2, manager.editListView.getCount());

        // A long press picks up the second row, enid; a move and then an up at the first row's
        // top-left corner drop it there, swapping the two rows.
        manager.editListView.getOnItemLongClickListener().onItemLongClick(manager.editListView, second, 1, 1);
        manager.editListView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, first.getLeft() + 1, first.getTop() + 1, 0));
        manager.editListView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, first.getLeft() + 1, first.getTop() + 1, 0));
        manager.editDoneText.performClick();

        assertEquals(0, manager.contentAnimator.getDisplayedChild());
        assertEquals(context.getString(R.string.enid_download_selector_title), text(downloaded(0), R.id.downloaded_item_dict_left_name));
        assertTrue(shown(downloaded(0), R.id.downloaded_item_dict_default));
        assertEquals("English", text(downloaded(1), R.id.downloaded_item_dict_left_name));
        // Once paused, the new order is in the saved list and enid is the default.
        controller.pause();
        assertEquals("[\"enid\",\"enth\"]", GlobalDictApplication.getInstance().getPreferences().getString("DOWNLOAD_DICT_LIST_TAG", ""));
        assertEquals("enid", AppUtils.getDefaultDict());
    }

    @Test
    public void editModeDeletesAfterConfirmationButNeverTheLastDict() throws Exception {
        installed("enth", "enid");
        open();
        manager.editDoneText.performClick();
        ShadowLooper.idleMainLooper();

        // Deleting the first row, enth, asks for confirmation before anything is removed.
        manager.editListView.getChildAt(0).findViewById(R.id.dicts_manager_edit_item_del_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dicts_manager_edit_del_alert1_msg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, manager.editListView.getCount());

        // The remaining dictionary cannot be deleted: a different message shows and the list keeps
        // its one row.
        manager.editListView.getChildAt(0).findViewById(R.id.dicts_manager_edit_item_del_btn).performClick();
        AlertDialog refusal = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dicts_manager_edit_del_alert2_msg), shadowOf(refusal).getMessage().toString());
        assertEquals(1, manager.editListView.getCount());

        manager.editDoneText.performClick();
        assertEquals(1, manager.downloadedContainer.getChildCount());
        assertEquals(context.getString(R.string.enid_download_selector_title), text(downloaded(0), R.id.downloaded_item_dict_left_name));
        // enth is offered again, as the second row in the downloading list.
        assertEquals("English", text(downloading(1), R.id.downloaded_item_dict_left_name));
        // Its folder is gone from external storage.
        assertFalse(new File(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "dbRes/enth").exists());
        // Its recorded version is set to 0 rather than removed, since a missing entry would return
        // the default -1.
        assertEquals(0, versions.getInt("enth_dbRes_autoComplete", -1));
        // The current dictionary moves to the one that is left.
        assertEquals("enid", AppUtils.getCurrentDict());
    }
}
