/*
 * Robolectric tests of StudyDataStore, the word book. Each test selects the enid dictionary in the
 * settings preference and starts from a new singleton. It then saves words through saveEntry or
 * saveDictEntries and checks folders, counts, filtered and sorted lists, study data and the
 * separate e2id book. The helpers turn the store's JSON into plain lists, so a whole order can be
 * compared in one assertion.
 */
package app.dictionary;

import com.naver.android.globaldict.GlobalDictApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.dictionary2.AppUtils;

import static org.junit.Assert.assertEquals;

/** The word book's rules: folders of a thousand words, filters and sort orders, the e2id tables. */
@RunWith(RobolectricTestRunner.class)
public class StudyDataStoreTest {
    /**
     * Values these tests pass as the store's filter and sort-order arguments.
     */
    static final int NOT_MEMORIZED = 0, MEMORIZED = 1, ALL = 2;
    static final int LATEST_SEARCH = 0, EARLIEST_ADDED = 1, HIGHER_LEVEL = 2, MORE_SEARCHED = 3;
    StudyDataStore store;

    @Before
    public void setUp() {
        useDict("enid");
        // Clearing the static instance lets getInstance build the store anew, after useDict has
        // chosen its dictionary, so no test sees another's words.
        StudyDataStore.instance = null;
        store = StudyDataStore.getInstance();
    }

    static void useDict(String dict) {
        // commit stores the choice before the store reads it, and clearing AppUtils.currentDict
        // drops the value held there.
        GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", "{\"currentDict\":\"" + dict + "\"}").commit();
        AppUtils.currentDict = null;
    }

    /** Saves a word of dictionary type "1" (enid) as the word book does, searched at the given time. */
    void save(String headword, int level, long time, int remember) throws Exception {
        // "a" holds the same id as the first argument, and the assembled id is the headword with
        // "0" appended, e.g. "old0"; the time is in seconds.
        String entry = new JSONObject().put("a", "id_" + headword).put("b", headword).put("o", "0").toString();
        store.saveEntry("id_" + headword, headword + "0", entry, level, "1", time, 0, remember);
    }

    static List<String> headwords(JSONArray entries) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) list.add(entries.optJSONObject(i).optString("b"));
        return list;
    }

    /** The folders, by id: "name:count". */
    List<String> folders() throws Exception {
        JSONArray folders = store.getStatistics().getJSONArray("folder");
        String[] list = new String[folders.length()];
        for (int i = 0; i < list.length; i++) {
            JSONObject f = folders.getJSONObject(i);
            // folder_id starts at 1, so ids 1 and 2 fill indexes 0 and 1.
            list[f.getInt("folder_id") - 1] = f.getString("folder_name") + ":" + f.getString("entry_count");
        }
        return Arrays.asList(list);
    }

    @Test
    public void wordsFillAFolderOfAThousandThenANewOneOfTheSameDay() throws Exception {
        JSONArray words = new JSONArray();
        // i runs from 0 to 1000, which makes 1001 words, one more than a folder holds.
        for (int i = 0; i <= 1000; i++) words.put(new JSONObject().put("a", "id" + i).put("b", "word" + i).put("o", "0").put("h", 2));
        store.saveDictEntries(words);
        store.saveDictEntries(new JSONArray().put(words.get(5)));

        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The first folder takes today's date as its name and holds 1000 words; the 1001st opens a
        // second folder named with "(1)" appended.
        assertEquals(Arrays.asList(today + ":1000", today + "(1):1"), folders());
        assertEquals(1001, store.getAllWordsCount());
        // a word saved again is searched once more and stays in its folder
        JSONObject most = store.getFilteredEntries(ALL, MORE_SEARCHED, 0, 1, "", "").getJSONObject(0);
        assertEquals("word5", most.getString("b"));
        assertEquals("2", most.getJSONObject("other_info").getString("search_count"));

        // word10000 is word1000 followed by its "o" value, the one word in the second folder,
        // which drops to 0.
        store.deleteEntry("word10000");
        assertEquals(Arrays.asList(today + ":1000", today + "(1):0"), folders());
        // Deleting folder "1" removes its thousand words, and the second folder is already empty,
        // so the count falls to 0.
        assertEquals(1, store.deleteFolder("1"));
        assertEquals(0, store.getAllWordsCount());
    }

    @Test
    public void filtersCategoriesAndSortOrdersChooseAndOrderTheWords() throws Exception {
        // Searches fall 100, 2, 3, 1, 0 and 0.5 days before now.
        long now = System.currentTimeMillis() / 1000, day = 86400;
        save("old", 2, now - 100 * day, 0);
        save("basic", 2, now - 2 * day, 0);
        save("hard", 0, now - 3 * day, 1);
        save("middle", 1, now - day, 0);
        // basic is saved a second time, which moves its latest search to now and gives it the top
        // search count.
        save("basic", 2, now, 0);
        // Dictionary type "5" instead of "1": other shows in the plain lists but not in the
        // categories or counts.
        store.saveEntry("id_other", "other0", "{\"b\":\"other\"}", 2, "5", now - day / 2, 0, 0);

        // hard is memorized and drops out; the rest are ordered by latest search: now, 0.5, 1 and
        // 100 days ago.
        assertEquals(Arrays.asList("basic", "other", "middle", "old"), headwords(store.getFilteredEntries(NOT_MEMORIZED, LATEST_SEARCH, 0, 10, "", "")));
        // Ordered by the first save's time (-100, -3, -2, -1, -0.5 days), so basic keeps its first
        // time; offset 1 skips old.
        assertEquals(Arrays.asList("hard", "basic", "middle", "other"), headwords(store.getFilteredEntries(ALL, EARLIEST_ADDED, 1, 5, "", "")));
        assertEquals(Arrays.asList("hard"), headwords(store.getFilteredEntries(MEMORIZED, LATEST_SEARCH, 0, 10, "", "")));
        assertEquals("basic", headwords(store.getFilteredEntries(ALL, MORE_SEARCHED, 0, 1, "", "")).get(0));
        // The levels run 2, 2, 2, 1, 0, so hard, at level 0, comes fifth.
        assertEquals("hard", headwords(store.getFilteredEntries(ALL, HIGHER_LEVEL, 0, 10, "", "")).get(4));
        // categories keep to the current dictionary's words
        assertEquals(Arrays.asList("basic", "middle"), headwords(store.getFilteredEntries(ALL, LATEST_SEARCH, 0, 10, "recent", "")));
        // Of the type "1" words, only basic and old have level 2.
        assertEquals(Arrays.asList("basic", "old"), headwords(store.getFilteredEntries(ALL, LATEST_SEARCH, 0, 10, "basic", "")));
        assertEquals(Arrays.asList("hard"), headwords(store.getFilteredEntries(ALL, LATEST_SEARCH, 0, 10, "memorized", "")));
        assertEquals(2, store.getWordsCountFiltered(ALL, 4, "recent", ""));
        // The counts cover only the four type "1" words, not other: 4 in all, 3 not memorized.
        assertEquals(3, store.getWordsCountFiltered(NOT_MEMORIZED, 4, "", ""));
        assertEquals(4, store.getWordsCountFiltered(ALL, 4, "", ""));
        assertEquals(5, store.getEntryLevels(10, ALL, HIGHER_LEVEL, "", "").size());
        // The map's key order is the earliest-added order, with the memorized hard skipped.
        assertEquals(Arrays.asList("id_old", "id_basic", "id_middle"), new ArrayList<>(store.getEntryLevels(3, NOT_MEMORIZED, EARLIEST_ADDED, "", "").keySet()));

        // study data of the words, in the word book's order, at most as many as asked
        store.saveStudyData(new JSONArray().put(new JSONObject().put("a", "id_hard").put("b", "hard"))
                .put(new JSONObject().put("a", "id_old").put("b", "old")).put(new JSONObject().put("a", "id_gone").put("b", "gone")), "2");
        // id_gone is not in the word book and is left out; old precedes hard as in the
        // higher-level order.
        assertEquals(Arrays.asList("old", "hard"), headwords(store.queryStudyData(5, ALL, HIGHER_LEVEL, "", "")));
        assertEquals(Arrays.asList("old"), headwords(store.queryStudyData(5, NOT_MEMORIZED, LATEST_SEARCH, "", "")));
        // a Chinese-English word: its dictionary's categories and counts hold it alone
        useDict("cnen");
        store.saveDictEntries(new JSONArray().put(new JSONObject().put("a", "id_ten").put("b", "十").put("dicType", "3").put("h", 2)));
        assertEquals(Arrays.asList("十"), headwords(store.getFilteredEntries(ALL, LATEST_SEARCH, 0, 10, "basic", "")));
        assertEquals("1", store.getStatistics().getString("recentCount"));
    }

    @Test
    public void theE2idDictionaryKeepsItsOwnWordBook() throws Exception {
        // The headword and its "c" value sit inside an array under "a"; the assembled id apple1
        // joins the two.
        JSONObject nested = new JSONObject().put("a", new JSONArray().put(new JSONObject().put("b", "apple").put("c", "1"))).put("h", 2);
        save("apple", 2, System.currentTimeMillis() / 1000, 0);

        useDict("e2id");
        // A new getInstance after the switch gives the e2id book, which does not hold the enid
        // word apple.
        store = StudyDataStore.getInstance();
        assertEquals(0, store.getAllWordsCount());
        store.saveDictEntries(new JSONArray().put(nested));
        assertEquals(1, store.getAllWordsCount());
        // The entry comes back exactly as saved, compared as JSON text.
        assertEquals(nested.toString(), store.getEntryByAssembledId("apple1").toString());
        assertEquals("1", store.getStatistics().getJSONArray("folder").getJSONObject(0).getString("entry_count"));

        useDict("enid");
        store = StudyDataStore.getInstance();
        assertEquals(1, store.getAllWordsCount());
        // Back on enid, apple is again the only word, and the e2id entry is not found.
        assertEquals(null, store.getEntryByAssembledId("apple1"));
    }
}
