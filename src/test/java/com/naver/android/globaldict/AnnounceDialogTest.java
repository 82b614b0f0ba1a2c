/*
 * Tests the announcement dialogs that MainActivity shows at start. The stored
 * DOWNLOAD_DICT_LIST_TAG picks the dialog: the new-version dialog for enth and cnen, and the other
 * dialog for enid. Each test saves the word cards or page data to export and registers an activity
 * that accepts ACTION_SEND_MULTIPLE of text. It then opens MainActivity, taps the download button
 * and reads the shared files back from the cache folder through their content URIs. The link
 * buttons are checked by the Intent data they start, and the copy button by the clipboard and a
 * toast.
 */
package com.naver.android.globaldict;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.naver.android.globaldictenth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.dictionary.DictContract;
import app.dictionary.StudyDataStore;
import app.dictionary2.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The announcement dialogs MainActivity shows for its dictionary: exporting the word cards, the link buttons. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceDialogTest {

    /** Word cards the user saved before, and the dictionaries the user has. */
    private static void saved(String dicts, String table, String... entries) {
        // The dialog chosen at start depends on this list, so it is written before MainActivity
        // opens.
        GlobalDictApplication.getInstance().getPreferencesEditor().putString("DOWNLOAD_DICT_LIST_TAG", dicts).commit();
        AppUtils.currentDict = null;
        StudyDataStore.instance = null;
        StudyDataStore store = StudyDataStore.getInstance();
        // The table names are static, so setting them sends saveEntry into the chosen table. The
        // folder table is derived from it, so wordcard_e2id pairs with folderinfo_e2id.
        DictContract.WordCardTable.tableName = table;
        DictContract.FolderInfoTable.tableName = table.replace("wordcard", "folderinfo");
        for (int i = 0; i < entries.length; i++) {
            // Ids join the table and the index, as in idwordcard0, so entries in two tables do not
            // collide; the saved times rise with the index, 1000, 1001 and so on.
            store.saveEntry("id" + table + i, "id" + table + i, entries[i], 0, "", 1000 + i, 0, 0);
        }
    }

    /** An app that takes shared files, as a mail app does. */
    private static void mailApp() throws Exception {
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // a new process: no roots of earlier tests
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/*");
        // The mail activity is registered and then given a filter for several text files, so that
        // the share Intent has a target that resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    /** The shared file, in the cache folder that the FileProvider's paths name, under the given authority. */
    private static String read(Uri uri, String authority) throws Exception {
        assertEquals("content://" + authority + "/cache/" + uri.getLastPathSegment(), uri.toString());
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment()).toPath()), "UTF-8");
    }

    /** Taps the button and returns what the dialog hands to the mail app. */
    private static ArrayList<Uri> export(MainActivity main, View button) throws Exception {
        TestServer.waitFor("the download button", button::isShown);
        button.performClick();
        // The share may start only after performClick returns, so the test polls for the started
        // activity.
        TestServer.waitFor("the shared files", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The shared files arrive as the list of URIs in EXTRA_STREAM.
        return share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void newVersionDialogSharesTheDictionarysWordCards() throws Exception {
        saved("[\"enth\"]", "wordcard", "{\"b\":\"apple\"}", "{\"b\":\"banana\"}");
        mailApp();
        MainActivity main = SettingActivityTest.startMain();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ANNOUNCE_DIALOG_FRAGMENT_NEW_VERSION_TAG");
        View view = dialog.getView();
        // This dialog cannot be dismissed by back or by a tap outside it.
        assertFalse(dialog.isCancelable());

        ArrayList<Uri> files = export(main, view.findViewById(R.id.announce_new_download_btn));
        assertEquals(1, files.size());
        assertEquals("linedict_wordcard.txt", files.get(0).getLastPathSegment());
        // Each card becomes one line ending in CRLF. banana, saved later with time 1001, comes
        // before apple, saved with time 1000.
        assertEquals("banana\r\napple\r\n", read(files.get(0), AnnounceNewVersionDialogFragment.ENTH_FILE_PROVIDER_AUTHORITY));

        view.findViewById(R.id.announce_new_go_web_btn).performClick();
        assertEquals(AnnounceNewVersionDialogFragment.ENGLISH_THAI_DICT_URL, shadowOf(main).getNextStartedActivity().getDataString());
        view.findViewById(R.id.announce_new_go_app_btn).performClick();
        // Only the fixed prefix of the store details link is checked, not the package id that
        // follows it.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void newVersionDialogForCnenSharesTheCardsThePageReviewed() throws Exception {
        GlobalDictApplication.getInstance().getPreferencesEditor().putString("DOWNLOAD_DICT_LIST_TAG", "[\"cnen\"]").commit();
        mailApp();
        MainActivity main = SettingActivityTest.startMain();
        // Advancing the main looper by 2 seconds lets the activity ask the page for its reviewed
        // cnen cards in local storage.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        ShadowWebView page = shadowOf(main.mainWebView);
        assertEquals("localStorage.getItem('DICT_CNEN_REVIEWED');", page.getLastEvaluatedJavascript());
        // The page answers with a JSON string that wraps a JSON array. Only the first item's name
        // appears in the export below; the second item, which has only b, adds nothing.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"[{\\\"name\\\":\\\"十分\\\"},{\\\"b\\\":\\\"ten\\\"}]\"");
        View view = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ANNOUNCE_DIALOG_FRAGMENT_NEW_VERSION_TAG")).getView();

        ArrayList<Uri> files = export(main, view.findViewById(R.id.announce_new_download_btn));
        assertEquals("十分\r\n", read(files.get(0), AnnounceNewVersionDialogFragment.CNEN_FILE_PROVIDER_AUTHORITY));
        view.findViewById(R.id.announce_new_go_web_btn).performClick();
        assertEquals(AnnounceNewVersionDialogFragment.ENGLISH_CHINESE_DICT_URL, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void dialogForEnidSharesBothDictionariesCardsAndItsLink() throws Exception {
        saved("[\"enid\"]", "wordcard", "{\"b\":\"rumah\"}");
        // A second table for the same dictionary, with the word nested under a; this call also
        // writes the dictionary list again.
        saved("[\"enid\"]", "wordcard_e2id", "{\"a\":[{\"b\":\"house\"}]}");
        mailApp();
        MainActivity main = SettingActivityTest.startMain();
        View view = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ANNOUNCE_DIALOG_FRAGMENT_TAG")).getView();

        ArrayList<Uri> files = export(main, view.findViewById(R.id.announce_download_btn));
        assertEquals(2, files.size());
        // Files come in table order: wordcard first, then wordcard_e2id, whose nested b gives
        // house.
        assertEquals("rumah\r\n", read(files.get(0), "com.naver.android.globaldict.fileprovider"));
        assertEquals("house\r\n", read(files.get(1), "com.naver.android.globaldict.fileprovider"));

        String link = main.getString(R.string.announce_dict_link_btn);
        view.findViewById(R.id.announce_dict_link_btn).performClick();
        assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());
        view.findViewById(R.id.announce_dict_link_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text equals the link string, the same one the link button opens.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogForEnidSharesNoFileLeftFromAnEarlierExport() throws Exception {
        saved("[\"enid\"]", "wordcard", "{\"b\":\"rumah\"}");
        // A file of that name with a card, left in the cache by an earlier export, sits there
        // before MainActivity starts.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), AnnounceDialogFragment.OFFLINE_FILE_NAME).toPath(), "house\r\n".getBytes("UTF-8"));
        mailApp();
        MainActivity main = SettingActivityTest.startMain();
        View view = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ANNOUNCE_DIALOG_FRAGMENT_TAG")).getView();

        ArrayList<Uri> files = export(main, view.findViewById(R.id.announce_download_btn));
        // Only the table with saved cards is shared, so the leftover house file is not shared.
        assertEquals(1, files.size());
        assertEquals("rumah\r\n", read(files.get(0), "com.naver.android.globaldict.fileprovider"));
    }
}
