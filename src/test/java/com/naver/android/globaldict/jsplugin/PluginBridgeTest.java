/*
 * Calls plugin actions the way the pages do: through the web view's JS bridge, each with a fresh
 * callback id. Each result is read back from the last javascript: URL the app loaded into that web
 * view. answer() waits for a URL matching ANSWER with the call's id, then returns the message
 * parsed as JSON or, on failure, the PluginCall.Status given by its status number. The tests cover
 * auto-complete over an offline word list; the common utility plugin's settings, cache, sound and
 * screen actions; and the word-card plugin's word book and the study data it fetches from the test
 * server.
 */
package com.naver.android.globaldict.jsplugin;

import android.content.Intent;
import android.view.View;

import com.naver.android.globaldict.DictsManagerActivity;
import com.naver.android.globaldict.MainActivity;
import com.naver.android.globaldict.SettingActivity;
import com.naver.android.globaldict.TestServer;
import com.naver.android.globaldict.util.NcikuDictJni;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.PluginCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.DictionaryConfig;
import app.dictionary.StudyDataStore;
import app.dictionary2.AppUtils;
import app.dictionary2.CacheStore;
import app.dictionary2.SoundPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages' calls to the plugins through _cordovaNative, answered through javascript: callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest {
    /**
     * The groups are 1 the callback id, 2 the success flag, 3 the status number, 4 the message
     * list without its brackets and 5 a final flag; DOTALL lets a message span lines.
     */
    static final Pattern ANSWER = Pattern.compile("javascript:cordova\\.callbackFromNative\\(\"(\\w+)\",(\\w+),(\\d+),\\[(.*)\\],(\\w+)\\);", Pattern.DOTALL);
    static final String AUTO = "AutoCompletePlugin", UTIL = "CommonUtilPlugin", WORDS = "GlobalDictWordCardDBManager";

    MainActivity main;
    /**
     * Counts the calls in this test so each gets its own id, cb1, cb2 and so on; JUnit builds a
     * new instance per test, so the ids restart.
     */
    int calls;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.wifi();
        AppUtils.currentDict = null;
        StudyDataStore.instance = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page's call: _cordovaNative.exec(service, action, callbackId, args); returns the callback id. */
    String call(HybridWebView page, String service, String action, Object... args) {
        String id = "cb" + ++calls;
        // The args become one JSON array string, e.g. ("b", "en", 0) becomes ["b","en",0].
        page.jsBridge.exec(service, action, id, new JSONArray(Arrays.asList(args)).toString());
        return id;
    }

    String call(String service, String action, Object... args) {
        return call(main.mainWebView, service, action, args);
    }

    /** What the page's callback receives: the message, or the status of an error. */
    static Object answer(HybridWebView page, String id) throws Exception {
        // Only the last loaded URL is checked, so an answer must be read before a later call loads
        // another URL; waitFor fails after about 30 s.
        TestServer.waitFor("the answer to " + id, () -> answered(page, id) != null);
        Matcher m = answered(page, id);
        // On failure, group 3 is the index into Status.values(), e.g. the position of
        // INVALID_ACTION.
        if (!m.group(2).equals("true")) return PluginCall.Status.values()[Integer.parseInt(m.group(3))];
        // Wrapping the message in brackets lets JSONArray parse any JSON value; [2] yields Integer
        // 2, which is why counts compare with int literals.
        return new JSONArray("[" + m.group(4) + "]").get(0);
    }

    Object answer(String id) throws Exception {
        return answer(main.mainWebView, id);
    }

    static Matcher answered(HybridWebView page, String id) {
        String url = shadowOf(page).getLastLoadedUrl();
        Matcher m = ANSWER.matcher(url == null ? "" : url);
        // Returns null when nothing was loaded, when the URL is not a callback, or when it answers
        // another id.
        return m.matches() && m.group(1).equals(id) ? m : null;
    }

    static List<String> values(Object array, String key) {
        List<String> list = new ArrayList<>();
        // optString gives an empty string for a missing key instead of throwing.
        for (int i = 0; i < ((JSONArray) array).length(); i++) list.add(((JSONArray) array).optJSONObject(i).optString(key));
        return list;
    }

    static JSONObject word(String id, String headword, int level) throws Exception {
        // The id, headword and level go under a, b and h; o and p are fixed at "0" and "1".
        return new JSONObject().put("a", id).put("b", headword).put("o", "0").put("h", level).put("p", "1");
    }

    @Test
    public void autoCompleteSearchesTheOfflineDictionaryInTheAskedDirection() throws Exception {
        // The offline dictionary reads its word list file from under the external files dir, so
        // the server's TSV is copied there before initialising to give it known contents.
        File dir = new File(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "dbRes/enid");
        dir.mkdirs();
        Files.copy(new File("stubs/server/data/dbRes/enid/autoComplete/1/words.tsv").toPath(), new File(dir, NcikuDictJni.WORD_LIST).toPath());
        NcikuDictJni.initialNcikuDict();

        // The arguments are prefix, two languages, direction, offset and count; right answers the
        // en words, left the id words and both the merged list.
        assertEquals(Arrays.asList("big", "book"), values(answer(call(AUTO, "getAutoComplete", "b", "en", "id", "right", 0, 9)), "b"));
        assertEquals(Arrays.asList("besar", "buku"), values(answer(call(AUTO, "getAutoComplete", "b", "en", "id", "left", 0, 9)), "b"));
        assertEquals(Arrays.asList("besar", "big", "book", "buku"), values(answer(call(AUTO, "getAutoComplete", "b", "en", "id", "both", 0, 9)), "b"));
        // Offset 1 and count 1 over the merged list [besar, big, book, buku] skip besar and keep
        // big.
        assertEquals(Arrays.asList("big"), values(answer(call(AUTO, "getAutoComplete", "b", "en", "id", "both", 1, 1)), "b"));
        // A blank prefix is answered with an empty array.
        assertEquals(0, ((JSONArray) answer(call(AUTO, "getAutoComplete", "  ", "en", "id", "right", 0, 9))).length());
        // Only exact matches come back: ca finds nothing.
        assertEquals(Arrays.asList("cat", "kucing"), values(answer(call(AUTO, "searchExactMatchingContentsWithKeyWords", "[\"cat\",\"kucing\",\"ca\"]")), "b"));
    }

    @Test
    public void commonUtilAnswersAndKeepsTheSettings() throws Exception {
        // The answer is the installed version name.
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, answer(call(UTIL, "getAppCurrentVersion")));

        String settings = "{\"currentDict\":\"enth\",\"language\":\"Indonesian\",\"keepScreen\":\"open\"}";
        // what saving applies: SettingActivityTest; here the page reads back what it saved
        call(UTIL, "setSettingValues", settings);
        assertEquals(settings, answer(call(UTIL, "getSettinigValues")));

        // the cache: what the app keeps for the page, and a miss answered as an error
        CacheStore.getInstance().put("entry" + "run0", "{\"b\":\"run\"}");
        assertEquals("{\"b\":\"run\"}", answer(call(UTIL, "getOfflineContent", "x", "entry", "run0")));
        // A cache miss is answered with INVALID_ACTION, the same status as an unknown action; an
        // unknown plugin is answered with CLASS_NOT_FOUND_EXCEPTION.
        assertEquals(PluginCall.Status.INVALID_ACTION, answer(call(UTIL, "getOfflineContent", "x", "entry", "walk0")));
        assertEquals(PluginCall.Status.INVALID_ACTION, answer(call(UTIL, "noSuchAction")));
        assertEquals(PluginCall.Status.CLASS_NOT_FOUND_EXCEPTION, answer(call("NoSuchPlugin", "getAppCurrentVersion")));
    }

    @Test
    public void commonUtilPlaysReminderSounds() throws Exception {
        Object shadowPool = shadowOf(SoundPlayer.getInstance().soundPool);
        // The shadow sound pool keeps its played list in a field read here by reflection; before
        // is its size, so only this call's playback is checked.
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowPool, "playedSounds");
        int before = played.size();
        call(UTIL, "playReminderSound", "Correct");
        // The sound plays after the call returns, so the list is polled.
        TestServer.waitFor("the sound", () -> played.size() > before);
        // The sound id played must be the one loaded under the name Correct.
        assertEquals(SoundPlayer.getInstance().soundIds.get("Correct"), Integer.valueOf(played.get(before).soundId));
    }

    @Test
    public void commonUtilActsOnTheHostingScreens() throws Exception {
        // The argument true makes the clear button on the main screen's header visible.
        call(UTIL, "showWordCardClearBtn", true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.wordcard_header_clear_btn).getVisibility());

        // from the main screen to a settings page, and from there to the dictionary manager
        call(UTIL, "openSettingPage", "/dict.html#/setting", "Setting");
        ShadowActivity.IntentForResult toSetting = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), toSetting.intent.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting.intent).setup().get();
        call(setting.getWebView(), UTIL, "openDictsManagerPage");
        // openDictsManagerPage starts its activity from posted work, so the looper is idled first;
        // changeAppLanguage starts MainActivity without that and finishes the settings screen.
        ShadowLooper.idleMainLooper();
        assertEquals(DictsManagerActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        call(setting.getWebView(), UTIL, "changeAppLanguage");
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void wordCardDbKeepsTheWordBook() throws Exception {
        JSONArray words = new JSONArray().put(word("enid00001", "apple", 2)).put(word("enid00002", "big", 2)).put(word("enid00005", "catch", 0));
        // setWordCardData sends no answer at once: the last URL holds none for this id.
        assertEquals(null, answered(main.mainWebView, call(WORDS, "setWordCardData", words.toString(), "x", "0")));
        // Adds dog, leaving four words in the book, as allCount shows below.
        call(WORDS, "setWordCardData", new JSONArray().put(word("enid00006", "dog", 2)).toString(), "x", "1");

        // Entries in the book are answered with "1" and others with "0": apple0 is saved, cat0 is
        // not.
        JSONObject marked = (JSONObject) answer(call(WORDS, "checkEntryMarkedStatusByAssembledIds", "x", "[\"apple0\",\"cat0\"]"));
        assertEquals("1", marked.getString("apple0"));
        assertEquals("0", marked.getString("cat0"));
        JSONObject folders = (JSONObject) answer(call(WORDS, "searchAllFolderInfo", "x"));
        assertEquals("4", folders.getString("allCount"));
        assertEquals("1", folders.getString("memorizedCount"));
        assertEquals("2", folders.getString("basicCount"));
        assertEquals("4", folders.getJSONArray("folder").getJSONObject(0).getString("entry_count"));

        // Marks apple memorized, so the next search for unmemorized words leaves it out.
        call(WORDS, "setIsmemorized", "x", "[{\"is_remember\":\"1\",\"b\":\"apple\",\"o\":\"0\"}]");
        // words not memorized (filter 0), highest level first (sort 2)
        assertEquals(Arrays.asList("big", "catch"), values(answer(call(WORDS, "searchWordCardEntryByMultiCondition", "x", 0, 2, 0, 10, "", "")), "b"));
        assertEquals(2, answer(call(WORDS, "countWordCardLearnableNums", "x", "", "", 4, 0)));
        // words added within the last day, and none added later than now
        assertEquals("1", ((JSONObject) answer(call(WORDS, "hasNewWord", "x", 1))).getString("hasNewWord"));
        assertEquals("0", ((JSONObject) answer(call(WORDS, "hasNewWord", "x", 0))).getString("hasNewWord"));

        call(WORDS, "deleteWordCardData", "[{\"b\":\"dog\",\"o\":\"0\"}]");
        // Deleting dog leaves three words.
        assertEquals(3, answer(call(WORDS, "countWordCardAllNums", "x")));
        assertEquals(3, ((JSONArray) answer(call(WORDS, "searchAllWordCardEntry", "x"))).length());
        // Offset 1 and count 3 over three words leave two.
        assertEquals(2, ((JSONArray) answer(call(WORDS, "searchWordCardEntryByLimitNums", "x", 1, 3))).length());
        // Deleting the folder answers 1 and empties the book.
        assertEquals(1, answer(call(WORDS, "deleteWordCardFolder", "x", folders.getJSONArray("folder").getJSONObject(0).getString("folder_id"))));
        assertEquals(0, answer(call(WORDS, "countWordCardAllNums", "x")));
        // Called without its count argument, this action is answered with INVALID_ACTION instead
        // of study data.
        assertEquals(PluginCall.Status.INVALID_ACTION, answer(call(WORDS, "getStudyDataByLevelRandom", "x", 1)));
    }

    @Test
    public void wordCardDbBatchInsertClearsThePagesCopy() throws Exception {
        JSONArray words = new JSONArray().put(word("enid00001", "apple", 2)).put(word("enid00002", "big", 2));
        call(WORDS, "batchInsertWordCardData", words.toString());
        // Batch insert is followed by the page's clear-storage call, which is polled for as the
        // last loaded URL.
        TestServer.waitFor("the page's local storage cleared", () -> "javascript:NaverDictApp.deleteLocalstorageData();".equals(shadowOf(main.mainWebView).getLastLoadedUrl()));
        assertEquals(2, StudyDataStore.getInstance().getAllWordsCount());
        // The flag reads true when unset, so this passes only if the app stored false.
        assertFalse(main.getSharedPreferences("SettingActivity", 0).getBoolean("LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED", true));
    }

    @Test
    public void wordCardDbStudyDataComesFromTheServer() throws Exception {
        // Level 1 with count 5 brings back only catch and ice cream, in an order the test does not
        // rely on, hence the set.
        Object byLevel = answer(call(WORDS, "getStudyDataByLevelRandom", "x", 1, 5));
        assertEquals(new HashSet<>(Arrays.asList("catch", "ice cream")), new HashSet<>(values(byLevel, "b")));
        assertEquals(Arrays.asList("1", "1"), values(byLevel, "h"));
        // The fetched words are also stored locally.
        assertEquals(2, StudyDataStore.getInstance().getStudyDataCount());

        // Unknown ids are dropped and the requested order is kept.
        assertEquals(Arrays.asList("enid00006", "enid00001"), values(answer(call(WORDS, "getStudyDataByAssignedEntryIds", "x", "[\"enid00006\",\"nope\",\"enid00001\"]")), "a"));

        // words of the word book: one saved without its id, which the server supplies
        call(WORDS, "setWordCardData", new JSONArray().put(word("enid00001", "apple", 2)).put(word("", "cat", 2)).toString(), "x", "0");
        // The server fills in cat's missing id as enid00004, and apple keeps enid00001.
        Object mixed = answer(call(WORDS, "getStudyDataByRandomWordCardEntryId", "x", 2, 0, 0, "", ""));
        assertEquals(new HashSet<>(Arrays.asList("enid00001", "enid00004")), new HashSet<>(values(mixed, "a")));

        Object reload = answer(call(WORDS, "reloadStudyDataByRandomWordCardEntryId", "x", "[\"enid00001\"]", 0, 0, "", ""));
        // Given enid00001, the reload answers only the other word.
        assertEquals(Arrays.asList("enid00004"), values(reload, "a"));
    }

    @Test
    public void aKeptCallbackIsAnsweredAfterTheAppLoadsJavascript() throws Exception {
        // The callback id is kept because clearLocalStorage below loads its own javascript, and
        // the answer must still arrive after it.
        String kept = call(WORDS, "getStudyDataByLevelRandom", "x", 1, 5);
        main.clearLocalStorage();
        // the worker stores the server's words, then posts the answer; memory is reclaimed meanwhile
        for (int i = 0; i < 300 && StudyDataStore.getInstance().getStudyDataCount() < 2; i++) Thread.sleep(50);
        Thread.sleep(300);
        System.gc();
        // answer() sees the callback only if it is the last URL loaded, after the clear-storage
        // javascript.
        assertEquals(2, ((JSONArray) answer(kept)).length());
    }
}
