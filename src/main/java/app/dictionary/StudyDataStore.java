package app.dictionary;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.naver.android.globaldict.GlobalDictApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.DictionaryConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.folder.FolderRecord;
import model.WordItem;

public final class StudyDataStore {
    /**
     * 7776000 = 90 * 24 * 60 * 60. It is compared against added_time, which is stored in seconds.
     */
    public static long retentionSeconds = 7776000L; // 90일 (초 단위)
    public static DictDbHelper dbHelper;
    /**
     * saveStudyData and saveStudyDataWithLevels trim the studydata table down to this many rows
     * after each save.
     */
    public static int maxStudyRows = 200; // studydata 테이블 최대 보관 개수
    public static StudyDataStore instance;

    public StudyDataStore() {
        dbHelper = new DictDbHelper(GlobalDictApplication.getAppContext());
    }

    /**
     * Every call first points the shared static table names at the current dictionary, so any
     * query that follows uses the word card and folder tables of the most recent call. After
     * switching dictionaries, call this again before doing any queries.
     */
    public synchronized static StudyDataStore getInstance() {

        // 현재 사전에 맞게 wordcard 테이블과 folderinfo 테이블명을 정한다.
        if (AppUtils.getCurrentDict().equals("e2id")) {
            DictContract.WordCardTable.tableName = "wordcard_e2id";
            DictContract.FolderInfoTable.tableName = "folderinfo_e2id";
        } else {
            DictContract.WordCardTable.tableName = "wordcard";
            DictContract.FolderInfoTable.tableName = "folderinfo";
        }

        if (instance == null) {
            instance = new StudyDataStore();
        }
        return instance;
    }

    /**
     * Holds the pieces of a query built by buildQuery. The limit is a SQLite "offset, count"
     * string, or null for no limit.
     */
    public class SearchQuery {
        public String selection = null;
        public String[] selectionArgs = null;
        public String orderBy = null;
        public String limit = null;

        public String getLimit() {
            return this.limit;
        }

        public String getOrderBy() {
            return this.orderBy;
        }

        public String getSelection() {
            return this.selection;
        }

        public String[] getSelectionArgs() {
            return this.selectionArgs;
        }

        public void setLimit(String str) {
            this.limit = str;
        }

        public void setOrderBy(String str) {
            this.orderBy = str;
        }

        public void setSelection(String str) {
            this.selection = str;
        }

        public void setSelectionArgs(String[] strArr) {
            this.selectionArgs = strArr;
        }
    }

    public FolderRecord findLatestFolder(SQLiteDatabase sQLiteDatabase) {
        return findFolder(sQLiteDatabase, null);
    }

    /**
     * With a null id this returns the folder with the highest folder_id. It returns null when no
     * row matches or the table is empty.
     */
    public FolderRecord findFolder(SQLiteDatabase sQLiteDatabase, String str) {
        String str2 = null;
        String[] strArr = null;
        if (str != null) {
            strArr = new String[1];
            strArr[0] = str;
            str2 = "folder_id = ?";
        }
        Cursor query = sQLiteDatabase.query(DictContract.FolderInfoTable.tableName, null, str2, strArr, null, null, "folder_id DESC", "1");
        FolderRecord folderRecord = null;
        if (query.moveToNext()) {
            folderRecord = new FolderRecord();
            folderRecord.setFolderId(query.getInt(query.getColumnIndex("folder_id")));
            folderRecord.setFolderName(query.getString(query.getColumnIndex("folder_name")));
            folderRecord.setCreatedTime(query.getLong(query.getColumnIndex("created_time")));
            folderRecord.setEntryCount(query.getInt(query.getColumnIndex("entry_count")));
        }
        query.close();
        return folderRecord;
    }

    public JSONArray getRandomEntriesByLevel(int i, int i2) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONArray jSONArray = new JSONArray();
        // The limit "0, n" means offset 0 and at most n rows, picked in random order from one
        // level.
        Cursor query = readableDatabase.query("studydata", new String[]{"content"}, "level = ?", new String[]{Integer.toString(i)}, null, null, "random()", "0, " + i2);
        while (query.moveToNext()) {
            String string = query.getString(query.getColumnIndex("content"));
            try {
                jSONArray.put(new JSONObject(string));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        return jSONArray;
    }

    /**
     * i is the row count, i2 the filter index and i3 the sort index. Passing start 0 and end i to
     * buildQuery gives the limit "0, i". The "wd." prefix is needed because both joined tables
     * have an entry_id column.
     */
    public JSONArray queryStudyData(int i, int i2, int i3, String str, String str2) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        SearchQuery buildQuery = buildQuery(i2, i3, 0, i, str, str2, "wd.");
        JSONArray jSONArray = new JSONArray();
        Cursor rawQuery = readableDatabase.rawQuery("SELECT DISTINCT(sd.entry_id), sd.content FROM studydata sd INNER JOIN " + DictContract.WordCardTable.tableName + " wd ON sd.entry_id = wd.entry_id WHERE " + buildQuery.getSelection() + " ORDER BY " + buildQuery.getOrderBy() + " LIMIT " + buildQuery.getLimit(), buildQuery.getSelectionArgs());
        while (rawQuery.moveToNext()) {
            String string = rawQuery.getString(rawQuery.getColumnIndex("content"));
            try {
                jSONArray.put(new JSONObject(string));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        rawQuery.close();
        return jSONArray;
    }

    /**
     * Rows whose entry column does not parse as JSON are dropped. The other columns are added as
     * strings under "other_info".
     */
    public JSONArray queryEntryList(String[] strArr, String str, String[] strArr2, String str2, String str3, String str4, String str5) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONArray jSONArray = new JSONArray();
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, strArr, str, strArr2, str2, str3, str4, str5);
        while (query.moveToNext()) {
            String string = query.getString(query.getColumnIndex("entry"));
            String string2 = query.getString(query.getColumnIndex("dict_type"));
            long j = query.getLong(query.getColumnIndex("added_time"));
            long j2 = query.getLong(query.getColumnIndex("latest_search_time"));
            int i = query.getInt(query.getColumnIndex("search_count"));
            int i2 = query.getInt(query.getColumnIndex("is_online_data"));
            int i3 = query.getInt(query.getColumnIndex("is_remember"));
            try {
                JSONObject jSONObject = new JSONObject(string);
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("dict_type", string2);
                jSONObject2.put("added_time", Long.toString(j));
                jSONObject2.put("latest_search_time", Long.toString(j2));
                jSONObject2.put("search_count", Integer.toString(i));
                jSONObject2.put("is_online_data", Integer.toString(i2));
                jSONObject2.put("is_remember", Integer.toString(i3));
                jSONObject.put("other_info", jSONObject2);
                jSONArray.put(jSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        return jSONArray;
    }

    /**
     * str2 is a column name written into the SQL text, and str is bound as its value. Only the
     * first match is read. The result is null when nothing matches or the JSON is invalid.
     */
    public JSONObject findEntry(String str, String str2) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONObject jSONObject = null;
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, null, str2 + " = ?", new String[]{str}, null, null, null);
        if (query.moveToNext()) {
            String string = query.getString(query.getColumnIndex("entry"));
            try {
                jSONObject = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        return jSONObject;
    }

    public JSONObject getEntryByAssembledId(String str) {
        return findEntry(str, "entry_assembled_id");
    }

    public JSONObject getEntryById(String str) {
        return findEntry(str, "entry_id");
    }

    /**
     * i is the start offset and i2 the exclusive end. For example, (20, 50) gives "20, 30": skip
     * 20 rows, then return 30.
     */
    public JSONArray getRecentEntries(int i, int i2) {
        return queryEntryList(null, null, null, null, null, "latest_search_time DESC", i + ", " + (i2 - i));
    }

    public JSONArray getFilteredEntries(int i, int i2, int i3, int i4, String str, String str2) {
        SearchQuery buildQuery = buildQuery(i, i2, i3, i4, str, str2, "");
        return queryEntryList(null, buildQuery.getSelection(), buildQuery.getSelectionArgs(), null, null, buildQuery.getOrderBy(), buildQuery.getLimit());
    }

    /**
     * Up to i random rows from the retention window are fetched, but only the first is returned.
     * The result is null when no entry was added within the window.
     */
    public JSONObject getRandomRecentEntry(int i) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONObject jSONObject = null;
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, null, "added_time > ?", new String[]{Long.toString((System.currentTimeMillis() / 1000) - retentionSeconds)}, null, null, "random()", Integer.toString(i));
        if (query.moveToNext()) {
            String string = query.getString(query.getColumnIndex("entry"));
            try {
                jSONObject = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        return jSONObject;
    }

    public void updateRemember(String str, String str2, int i) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_remember", Integer.valueOf(i));
        writableDatabase.update(DictContract.WordCardTable.tableName, contentValues, str + " = ?", new String[]{str2});
    }

    public void setRememberByAssembledId(String str, int i) {
        updateRemember("entry_assembled_id", str, i);
    }

    public void setRememberById(String str, int i) {
        updateRemember("entry_id", str, i);
    }

    /**
     * Objects with an empty or missing "a" are skipped. Because rows are written with replace, a
     * repeated entry_id overwrites the earlier content. Any exception rolls back the whole batch
     * and is swallowed.
     */
    public void saveStudyData(JSONArray jSONArray, String str) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String optString = jSONObject.optString("a", "");
                if (optString.length() > 0) {
                    insertStudyData(optString, jSONObject.toString(), str, writableDatabase);
                }
            }
            // For example, 230 rows gives 30. The subquery has no ORDER BY, so which 30 rows are
            // deleted depends on SQLite's scan order, not on level or content.
            int countStudyData = countStudyData(writableDatabase) - maxStudyRows;
            if (countStudyData > 0) {
                writableDatabase.execSQL("DELETE FROM studydata WHERE entry_id IN(SELECT entry_id FROM studydata LIMIT 0, " + countStudyData + ")");
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public void saveStudyDataWithLevels(JSONArray jSONArray, Map<String, String> map) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String optString = jSONObject.optString("a", "");
                if (optString.length() > 0) {
                    // The map is keyed by the same "a" id. Entries with no level in the map are
                    // stored as level "2".
                    String str = map.get(optString);
                    if (str == null) {
                        str = "2";
                    }
                    insertStudyData(optString, jSONObject.toString(), str, writableDatabase);
                }
            }
            int countStudyData = countStudyData(writableDatabase) - maxStudyRows;
            if (countStudyData > 0) {
                writableDatabase.execSQL("DELETE FROM studydata WHERE entry_id IN(SELECT entry_id FROM studydata LIMIT 0, " + countStudyData + ")");
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * All entries are inserted in one transaction, so one failure discards the whole batch.
     */
    public void saveDictEntries(JSONArray jSONArray) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String optString = jSONObject.optString("a", "");
                String dictionaryKey = AppUtils.getDictionaryKey(jSONObject);
                // The dictionary type comes from "dicType", falling back to "p" and then to an
                // empty string.
                String optString2 = jSONObject.optString("dicType", null);
                if (optString2 == null) {
                    optString2 = jSONObject.optString("p", "");
                }
                // The level comes from "h". When "h" is missing it defaults to 0 in additional
                // mode and -1 otherwise, and getEntryLevels leaves out rows with level -1.
                insertEntry(optString, dictionaryKey, jSONObject.toString(), DictionaryConfig.IS_ADDITIONAL_MODE ? jSONObject.optInt("h", 0) : jSONObject.optInt("h", -1), optString2, System.currentTimeMillis() / 1000, 0, 0, writableDatabase);
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Each object maps an assembled id ("id1") to an entry_id ("id2"). Pairs where either is empty
     * are skipped.
     */
    public void updateEntryIds(JSONArray jSONArray) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String optString = jSONObject.optString("id1");
                String optString2 = jSONObject.optString("id2");
                if (optString.length() > 0 && optString2.length() > 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("entry_id", optString2);
                    writableDatabase.update(DictContract.WordCardTable.tableName, contentValues, "entry_assembled_id = ?", new String[]{optString});
                }
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Keys are assembled ids and values are the new levels.
     */
    public void updateLevels(HashMap<String, String> hashMap) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        Iterator<Map.Entry<String, String>> it = hashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> next = it.next();
            String key = next.getKey();
            String value = next.getValue();
            ContentValues contentValues = new ContentValues();
            contentValues.put("level", value);
            writableDatabase.update(DictContract.WordCardTable.tableName, contentValues, "entry_assembled_id = ?", new String[]{key});
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    /**
     * i is the filter index, i2 the sort index, i3 the start and i4 the exclusive end. str is the
     * category, str2 the folder id for "folder", and str3 a column prefix for joins. An empty or
     * unknown category, or "folder" with an empty id, adds no category condition.
     */
    public SearchQuery buildQuery(int i, int i2, int i3, int i4, String str, String str2, String str3) {
        SearchQuery searchQuery = new SearchQuery();
        WordItem wordItem = (WordItem) GlobalDictApplication.getInstance().getWordFilters().get(i);
        WordItem wordItem2 = (WordItem) GlobalDictApplication.getInstance().getSortOrders().get(i2);
        String columnName = wordItem.getColumnName();
        String value = wordItem.getValue();
        String str4 = null;
        String[] strArr = null;
        if (columnName != null && value != null) {
            str4 = str3 + columnName + " = ?";
            strArr = new String[]{value};
        }
        if (str.length() > 0) {
            String str5 = null;
            String[] strArr2 = null;
            if (str.equals("recent")) {
                long j = (System.currentTimeMillis() / 1000) - retentionSeconds;
                str5 = str3 + "added_time > ? AND " + str3 + "is_remember != ? AND " + str3 + "dict_type = ?";
                strArr2 = new String[]{Long.toString(j), "1", (String) DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())};
            } else if (str.equals("basic")) {
                str5 = str3 + "level = ? AND " + str3 + "is_remember = ? AND " + str3 + "dict_type = ?";
                strArr2 = new String[]{"2", "0", (String) DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())};
            } else if (str.equals("memorized")) {
                str5 = str3 + "is_remember = ? AND " + str3 + "dict_type = ?";
                strArr2 = new String[]{"1", (String) DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())};
            } else if (str.equals("folder") && str2.length() > 0) {
                str5 = str3 + "folder_id = ?";
                strArr2 = new String[]{str2};
            }
            if (str5 != null) {
                // When both conditions apply they are joined with AND. The arguments are
                // concatenated in the same order, so each value lines up with its placeholder.
                if (str4 != null) {
                    str4 = str4 + " AND " + str5;
                    String[] strArr3 = new String[strArr.length + strArr2.length];
                    System.arraycopy(strArr, 0, strArr3, 0, strArr.length);
                    System.arraycopy(strArr2, 0, strArr3, strArr.length, strArr2.length);
                    strArr = strArr3;
                } else {
                    str4 = str5;
                    strArr = strArr2;
                }
            }
        }
        // The column and value are joined with no separator, so the value must carry its own
        // leading space and direction.
        // A sort column takes the join's prefix too ("level" is in both tables).
        String str10 = (wordItem2.getColumnName().length() > 0 ? str3 : "") + wordItem2.getColumnName() + wordItem2.getValue();
        String str11 = null;
        // If either bound is -1 there is no limit. Otherwise, for example, start 10 and end 30
        // give "10, 20".
        if (!(i3 == -1 || i4 == -1)) {
            str11 = i3 + ", " + (i4 - i3);
        }
        // No filter and no category select every row; callers append their own conditions.
        searchQuery.setSelection(str4 == null ? "1" : str4);
        searchQuery.setSelectionArgs(strArr == null ? new String[0] : strArr);
        searchQuery.setOrderBy(str10);
        searchQuery.setLimit(str11);
        return searchQuery;
    }

    public int getStudyDataCount() {
        return countStudyData(dbHelper.getReadableDatabase());
    }

    /**
     * Returns 0 when the query yields no row. The alias studyDataCount must match the name read
     * below.
     */
    public int countStudyData(SQLiteDatabase sQLiteDatabase) {
        Cursor rawQuery = sQLiteDatabase.rawQuery("SELECT count(*)studyDataCount FROM studydata", null);
        int i = 0;
        while (rawQuery.moveToNext()) {
            i = rawQuery.getInt(rawQuery.getColumnIndex("studyDataCount"));
        }
        rawQuery.close();
        return i;
    }

    public int getAllWordsCount() {
        return countWords(dbHelper.getReadableDatabase(), null, null);
    }

    public int getWordsCountFiltered(int i, int i2, String str, String str2) {
        // Start and end of -1 keep buildQuery from adding a limit, so the whole filtered set is
        // counted.
        SearchQuery buildQuery = buildQuery(i, i2, -1, -1, str, str2, "");
        return countWords(dbHelper.getReadableDatabase(), buildQuery.getSelection() + " AND dict_type = '" + ((String) DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())) + "'", buildQuery.getSelectionArgs());
    }

    public int countWords(SQLiteDatabase sQLiteDatabase, String str, String[] strArr) {
        String str2 = "SELECT count(*)wordsCount FROM " + DictContract.WordCardTable.tableName;
        int i = 0;
        // Both the selection and its arguments are needed. If either is null, the whole table is
        // counted.
        Cursor rawQuery = (str == null || strArr == null) ? sQLiteDatabase.rawQuery(str2, null) : sQLiteDatabase.rawQuery(str2 + " WHERE " + str, strArr);
        while (rawQuery.moveToNext()) {
            i = rawQuery.getInt(rawQuery.getColumnIndex("wordsCount"));
        }
        rawQuery.close();
        return i;
    }

    public int countWordsByLevel(int i) {
        return countWords(dbHelper.getReadableDatabase(), "level = ?", new String[]{String.valueOf(i)});
    }

    /**
     * Folders are removed only when at least one word card was deleted.
     */
    public void clearAll() {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        if (writableDatabase.delete(DictContract.WordCardTable.tableName, null, null) > 0) {
            writableDatabase.delete(DictContract.FolderInfoTable.tableName, null, null);
        }
    }

    public void deleteEntry(String str) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        String[] strArr = {str};
        int i = 0;
        // The folder id is read before the delete, because the row is gone afterwards.
        Cursor query = writableDatabase.query(DictContract.WordCardTable.tableName, null, "entry_assembled_id = ?", strArr, null, null, null);
        if (query.moveToNext()) {
            i = query.getInt(query.getColumnIndex("folder_id"));
        }
        query.close();
        int delete = writableDatabase.delete(DictContract.WordCardTable.tableName, "entry_assembled_id = ?", strArr);
        if (i > 0) {
            FolderRecord findFolderById = findFolderById(writableDatabase, i);
            // The folder count drops by one only if a row was actually deleted and its folder
            // still exists.
            if (delete > 0 && findFolderById != null) {
                saveFolder(writableDatabase, findFolderById.getFolderId(), findFolderById.getFolderName(), findFolderById.getEntryCount() - 1, findFolderById.getCreatedTime());
            }
        }
    }

    /**
     * Word cards in the folder are deleted only when the folder row existed. The return value is
     * the number of folder rows removed.
     */
    public int deleteFolder(String str) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        String[] strArr = {str};
        int delete = writableDatabase.delete(DictContract.FolderInfoTable.tableName, "folder_id = ?", strArr);
        if (delete > 0) {
            writableDatabase.delete(DictContract.WordCardTable.tableName, "folder_id = ?", strArr);
        }
        return delete;
    }

    public boolean hasRecentEntries(int i) {
        boolean z = false;
        // i is in days, and i * 86400 is computed in int. For example, 7 gives 604800. The value
        // fits up to i = 24855.
        Cursor query = dbHelper.getReadableDatabase().query(DictContract.WordCardTable.tableName, null, "added_time > ?", new String[]{Long.toString((System.currentTimeMillis() / 1000) - (i * 24 * 60 * 60))}, null, null, "added_time DESC", "1");
        while (query.moveToNext()) {
            z = true;
        }
        query.close();
        return z;
    }

    public void insertStudyData(String str, String str2, String str3, SQLiteDatabase sQLiteDatabase) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("entry_id", str);
        contentValues.put("content", str2);
        contentValues.put("level", str3);
        // replace overwrites any row with a conflicting key. The logged value is the row id, or -1
        // on failure.
        Logger.debug(sQLiteDatabase.replace("studydata", "content", contentValues));
    }

    public void saveEntry(String str, String str2, String str3, int i, String str4, long j, int i2, int i3) {
        insertEntry(str, str2, str3, i, str4, j, i2, i3, dbHelper.getWritableDatabase());
    }

    /**
     * Each new word goes into the latest folder. A new folder is made when there is none or the
     * latest one holds 1000 entries.
     */
    public void insertEntry(String str, String str2, String str3, int i, String str4, long j, int i2, int i3, SQLiteDatabase sQLiteDatabase) {
        String str5;
        FolderRecord findLatestFolder = findLatestFolder(sQLiteDatabase);
        int i4 = 0;
        String str6 = null;
        long j2 = 0;
        int i5 = 0;
        if (findLatestFolder != null) {
            i4 = findLatestFolder.getFolderId();
            str6 = findLatestFolder.getFolderName();
            j2 = findLatestFolder.getCreatedTime();
            i5 = findLatestFolder.getEntryCount();
        }
        int i6 = i4;
        String str7 = str6;
        long j3 = j2;
        int i7 = i5;
        // 폴더가 없거나 1000개가 차면 날짜 이름의 새 폴더를 만든다
        if (i6 < 1 || i7 >= 1000) {
            // The date is formatted with Locale.US so the folder name always uses ASCII digits.
            str7 = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis()));
            FolderRecord findFolder = findFolder(sQLiteDatabase, null);
            if (findFolder != null) {
                String folderName = findFolder.getFolderName();
                if (folderName != null && folderName.contains(str7)) {
                    // A name with no parenthesis, or one at index 0, gets "(1)". Otherwise the
                    // number in parentheses is raised by one, for example "X(3)" becomes "X(4)".
                    // Non-numeric text between the parentheses throws NumberFormatException.
                    if (folderName.indexOf("(") <= 0 || folderName.indexOf(")") <= 0) {
                        str5 = str7 + "(1)";
                    } else {
                        int parseInt = Integer.parseInt(folderName.substring(folderName.indexOf("(") + 1, folderName.indexOf(")")));
                        str5 = folderName.replace("(" + parseInt + ")", "(" + (parseInt + 1) + ")");
                    }
                    str7 = str5;
                }
            }
            // The new folder id is one above the latest, or 1 when there are no folders.
            i6++;
            j3 = System.currentTimeMillis() / 1000;
            i7 = 0;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("entry_id", str);
        contentValues.put("entry_assembled_id", str2);
        contentValues.put("entry", str3);
        contentValues.put("dict_type", str4);
        contentValues.put("level", Integer.valueOf(i));
        contentValues.put("folder_id", Integer.valueOf(i6));
        contentValues.put("added_time", Long.valueOf(j));
        contentValues.put("latest_search_time", Long.valueOf(j));
        contentValues.put("search_count", Integer.valueOf(1));
        contentValues.put("is_online_data", Integer.valueOf(i2));
        contentValues.put("is_remember", Integer.valueOf(i3));
        // A failed insert is treated as a word already saved. Its search time and count are
        // updated instead, and no folder is created or counted.
        if (sQLiteDatabase.insert(DictContract.WordCardTable.tableName, "entry", contentValues) == -1) {
            sQLiteDatabase.execSQL("UPDATE " + DictContract.WordCardTable.tableName + " SET " + "latest_search_time = ?, search_count = search_count+1" + " WHERE " + "entry_assembled_id = ?", new String[]{Long.toString(j), str2});
            return;
        }
        saveFolder(sQLiteDatabase, i6, str7, i7 + 1, j3);
    }

    /**
     * replace rewrites the whole row, so all four fields must be passed, not just the changed one.
     */
    public void saveFolder(SQLiteDatabase sQLiteDatabase, int i, String str, int i2, long j) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("folder_id", Integer.valueOf(i));
        contentValues.put("folder_name", str);
        contentValues.put("entry_count", Integer.valueOf(i2));
        contentValues.put("created_time", Long.valueOf(j));
        sQLiteDatabase.replace(DictContract.FolderInfoTable.tableName, "folder_name", contentValues);
    }

    public JSONArray getEntriesWithoutId() {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONArray jSONArray = new JSONArray();
        // Only empty-string ids match. A NULL entry_id gives a NULL length and is not returned.
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, new String[]{"entry_assembled_id"}, "length(entry_id) < 1", null, null, null, null, null);
        while (query.moveToNext()) {
            jSONArray.put(query.getString(query.getColumnIndex("entry_assembled_id")));
        }
        query.close();
        return jSONArray;
    }

    /**
     * Folders are listed newest created first. allCount covers every dictionary type, while the
     * other three counts cover only the current one.
     */
    public JSONObject getStatistics() {
        JSONArray jSONArray = new JSONArray();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor query = readableDatabase.query(DictContract.FolderInfoTable.tableName, null, null, null, null, null, "created_time DESC");
        while (query.moveToNext()) {
            int i = query.getInt(query.getColumnIndex("folder_id"));
            String string = query.getString(query.getColumnIndex("folder_name"));
            int i2 = query.getInt(query.getColumnIndex("entry_count"));
            Long valueOf = Long.valueOf(query.getLong(query.getColumnIndex("created_time")));
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("folder_id", Integer.toString(i));
                jSONObject.put("folder_name", string);
                jSONObject.put("entry_count", Integer.toString(i2));
                jSONObject.put("created_time", Long.toString(valueOf.longValue()));
                jSONArray.put(jSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        // These conditions and arguments must stay the same as the "recent", "basic" and
        // "memorized" branches in buildQuery, so the counts match the lists.
        String[] recentArgs = new String[]{Long.toString((System.currentTimeMillis() / 1000) - retentionSeconds), "1", (String) DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())};
        int countWords = countWords(readableDatabase, null, null);
        int countWords2 = countWords(readableDatabase, "added_time > ? AND is_remember != ? AND dict_type = ?", recentArgs);
        int countWords3 = countWords(readableDatabase, "level = ? AND is_remember = ? AND dict_type = ?", new String[]{"2", "0", (String) DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())});
        int countWords4 = countWords(readableDatabase, "is_remember = ? AND dict_type = ?", new String[]{"1", (String) DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())});
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2.put("allCount", Integer.toString(countWords));
            jSONObject2.put("recentCount", Integer.toString(countWords2));
            jSONObject2.put("basicCount", Integer.toString(countWords3));
            jSONObject2.put("memorizedCount", Integer.toString(countWords4));
            jSONObject2.put("folder", jSONArray);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return jSONObject2;
    }

    public JSONArray getAllEntries() {
        return queryEntryList(null, null, null, null, null, "latest_search_time DESC", null);
    }

    /**
     * Returns entry_id to level for the first i rows, keeping the sort order. Rows with an empty
     * id or level -1 are left out.
     */
    public LinkedHashMap<String, String> getEntryLevels(int i, int i2, int i3, String str, String str2) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        SearchQuery buildQuery = buildQuery(i2, i3, 0, i, str, str2, "");
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, new String[]{"entry_id", "level"}, buildQuery.getSelection() + " AND length(entry_id) > 0 AND level > -1", buildQuery.getSelectionArgs(), null, null, buildQuery.getOrderBy(), buildQuery.getLimit());
        while (query.moveToNext()) {
            String string = query.getString(query.getColumnIndex("entry_id"));
            String string2 = query.getString(query.getColumnIndex("level"));
            if (string.length() > 0 && string2.length() > 0) {
                linkedHashMap.put(string, string2);
            }
        }
        query.close();
        return linkedHashMap;
    }

    public FolderRecord findFolderById(SQLiteDatabase sQLiteDatabase, int i) {
        Cursor query = sQLiteDatabase.query(DictContract.FolderInfoTable.tableName, null, "folder_id = ?", new String[]{Integer.toString(i)}, null, null, null);
        FolderRecord folderRecord = null;
        if (query.moveToNext()) {
            folderRecord = new FolderRecord();
            folderRecord.setFolderId(query.getInt(query.getColumnIndex("folder_id")));
            folderRecord.setFolderName(query.getString(query.getColumnIndex("folder_name")));
            folderRecord.setCreatedTime(query.getLong(query.getColumnIndex("created_time")));
            folderRecord.setEntryCount(query.getInt(query.getColumnIndex("entry_count")));
        }
        query.close();
        return folderRecord;
    }
}
