/*
 * Keeps a user's saved dictionary entries (word cards), the folders that group them and a capped
 * table of study data in SQLite, behind one shared instance. getInstance resets the static
 * word-card and folder table names to match the current dictionary on every call, so every later
 * query in this class uses whichever names were last set. New entries go into the folder with the
 * highest id, and a new date-named folder is started when there is none or it holds 1000 entries;
 * folder entry counts are updated on insert and on delete. Listing and counting methods share
 * buildQuery, which turns a filter index, a sort index, a category and a row range into selection,
 * arguments, order and limit. Stored JSON text is parsed back into JSONObject and JSONArray
 * results, and the list methods skip rows whose JSON fails to parse.
 */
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

/**
 * All fields are static, so each constructor call replaces dbHelper; getInstance constructs only
 * while instance is still null.
 */
public final class StudyDataStore {
    /**
     * Compared with added_time in seconds, so (System.currentTimeMillis() / 1000) minus this value
     * is the cutoff for the recent window.
     */
    public static long retentionSeconds = 7776000L; // 90일 (초 단위)
    public static DictDbHelper dbHelper;
    /**
     * After each study-data save, rows above this count are deleted: with 210 rows, 10 go.
     */
    public static int maxStudyRows = 200; // studydata 테이블 최대 보관 개수
    /**
     * Created lazily by getInstance and then reused.
     */
    public static StudyDataStore instance;

    /**
     * Reassigns the static dbHelper with a helper built on the application context.
     */
    public StudyDataStore() {
        dbHelper = new DictDbHelper(GlobalDictApplication.getAppContext());
    }

    /**
     * Synchronized on the class so that two threads cannot both see a null instance and create two
     * stores. The table names are reset even when instance already exists, so code that switches
     * dictionary must call this again before querying.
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
     * Holds the four query parts produced by buildQuery. It is an inner class, so it is created
     * from an instance method.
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

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public void setOrderBy(String orderBy) {
            this.orderBy = orderBy;
        }

        public void setSelection(String selection) {
            this.selection = selection;
        }

        public void setSelectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
        }
    }

    /**
     * This is the folder with the highest folder_id, not the one with the newest created_time. The
     * result is null when no folder exists.
     */
    public FolderRecord findLatestFolder(SQLiteDatabase database) {
        return findFolder(database, null);
    }

    /**
     * With a null id there is no WHERE clause, so ordering by folder_id DESC with limit "1" gives
     * the highest-numbered folder. With an id, the result is that folder, or null when it is
     * missing.
     */
    public FolderRecord findFolder(SQLiteDatabase database, String folderId) {
        String selection = null;
        String[] selectionArgs = null;
        if (folderId != null) {
            selectionArgs = new String[1];
            selectionArgs[0] = folderId;
            selection = "folder_id = ?";
        }
        Cursor query = database.query(DictContract.FolderInfoTable.tableName, null, selection, selectionArgs, null, null, "folder_id DESC", "1");
        FolderRecord folderRecord = null;
        // A fresh cursor sits before the first row, so one moveToNext reads the only row the limit
        // allows.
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

    /**
     * Returns up to count study rows at the given level in random order. Rows whose content is not
     * valid JSON are skipped, so the array can be shorter than count.
     */
    public JSONArray getRandomEntriesByLevel(int level, int count) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONArray entries = new JSONArray();
        // The limit "0, " + count means offset 0 and at most count rows, for example "0, 10" for
        // ten rows.
        Cursor query = readableDatabase.query("studydata", new String[]{"content"}, "level = ?", new String[]{Integer.toString(level)}, null, null, "random()", "0, " + count);
        while (query.moveToNext()) {
            String content = query.getString(query.getColumnIndex("content"));
            try {
                entries.put(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        return entries;
    }

    /**
     * Passing start 0 and end count to buildQuery gives the limit "0, count". The "wd." prefix is
     * needed because both joined tables have an entry_id column.
     */
    public JSONArray queryStudyData(int count, int filterIndex, int sortIndex, String category, String folderId) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        SearchQuery buildQuery = buildQuery(filterIndex, sortIndex, 0, count, category, folderId, "wd.");
        JSONArray entries = new JSONArray();
        // The selection from buildQuery is at least "1" and the limit is set because start and end
        // are 0 and count, so the WHERE and LIMIT clauses always get text. DISTINCT covers the
        // whole selected pair, so a study row that joins to several word-card rows with the same
        // entry_id appears once.
        Cursor rawQuery = readableDatabase.rawQuery("SELECT DISTINCT(sd.entry_id), sd.content FROM studydata sd INNER JOIN " + DictContract.WordCardTable.tableName + " wd ON sd.entry_id = wd.entry_id WHERE " + buildQuery.getSelection() + " ORDER BY " + buildQuery.getOrderBy() + " LIMIT " + buildQuery.getLimit(), buildQuery.getSelectionArgs());
        while (rawQuery.moveToNext()) {
            String content = rawQuery.getString(rawQuery.getColumnIndex("content"));
            try {
                entries.put(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        rawQuery.close();
        return entries;
    }

    /**
     * Every row must supply the entry, dict_type, added_time, latest_search_time, search_count,
     * is_online_data and is_remember columns. Callers in this class pass null for all columns.
     * Each row's entry JSON gets an added other_info object whose numbers are stored as strings: a
     * search_count of 3 becomes "3".
     */
    public JSONArray queryEntryList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONArray entries = new JSONArray();
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        while (query.moveToNext()) {
            String entry = query.getString(query.getColumnIndex("entry"));
            String dictType = query.getString(query.getColumnIndex("dict_type"));
            long addedTime = query.getLong(query.getColumnIndex("added_time"));
            long latestSearchTime = query.getLong(query.getColumnIndex("latest_search_time"));
            int searchCount = query.getInt(query.getColumnIndex("search_count"));
            int isOnlineData = query.getInt(query.getColumnIndex("is_online_data"));
            int isRemember = query.getInt(query.getColumnIndex("is_remember"));
            try {
                JSONObject entryJson = new JSONObject(entry);
                JSONObject otherInfo = new JSONObject();
                otherInfo.put("dict_type", dictType);
                otherInfo.put("added_time", Long.toString(addedTime));
                otherInfo.put("latest_search_time", Long.toString(latestSearchTime));
                otherInfo.put("search_count", Integer.toString(searchCount));
                otherInfo.put("is_online_data", Integer.toString(isOnlineData));
                otherInfo.put("is_remember", Integer.toString(isRemember));
                // JSONObject.put replaces any other_info key already in the stored JSON.
                entryJson.put("other_info", otherInfo);
                entries.put(entryJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        return entries;
    }

    /**
     * columnName is written into the SQL text, and value is bound as its value. Only the first
     * match is read. The result is null when nothing matches or the JSON is invalid.
     */
    public JSONObject findEntry(String value, String columnName) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONObject entry = null;
        // No limit is given, so every matching row is fetched, but only the first is read.
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, null, columnName + " = ?", new String[]{value}, null, null, null);
        if (query.moveToNext()) {
            String content = query.getString(query.getColumnIndex("entry"));
            try {
                entry = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        return entry;
    }

    public JSONObject getEntryByAssembledId(String assembledId) {
        return findEntry(assembledId, "entry_assembled_id");
    }

    public JSONObject getEntryById(String entryId) {
        return findEntry(entryId, "entry_id");
    }

    /**
     * end is exclusive. For example, (20, 50) gives "20, 30": skip 20 rows, then return 30.
     */
    public JSONArray getRecentEntries(int start, int end) {
        return queryEntryList(null, null, null, null, null, "latest_search_time DESC", start + ", " + (end - start));
    }

    /**
     * An empty prefix is passed because only the word-card table is queried. A start or end of -1
     * leaves the result without a limit.
     */
    public JSONArray getFilteredEntries(int filterIndex, int sortIndex, int start, int end, String category, String folderId) {
        SearchQuery buildQuery = buildQuery(filterIndex, sortIndex, start, end, category, folderId, "");
        return queryEntryList(null, buildQuery.getSelection(), buildQuery.getSelectionArgs(), null, null, buildQuery.getOrderBy(), buildQuery.getLimit());
    }

    /**
     * Up to count random rows from the retention window are fetched, but only the first is
     * returned. The result is null when no entry was added within the window.
     */
    public JSONObject getRandomRecentEntry(int count) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONObject entry = null;
        // The cutoff is now in seconds minus retentionSeconds: 1,000,000,000 gives 992,224,000. A
        // count of 0 produces limit "0", which returns no row and so a null result.
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, null, "added_time > ?", new String[]{Long.toString((System.currentTimeMillis() / 1000) - retentionSeconds)}, null, null, "random()", Integer.toString(count));
        if (query.moveToNext()) {
            String content = query.getString(query.getColumnIndex("entry"));
            try {
                entry = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        return entry;
    }

    /**
     * columnName is written into the SQL text and value is bound. Every matching row gets the new
     * is_remember value.
     */
    public void updateRemember(String columnName, String value, int isRemember) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_remember", Integer.valueOf(isRemember));
        writableDatabase.update(DictContract.WordCardTable.tableName, contentValues, columnName + " = ?", new String[]{value});
    }

    public void setRememberByAssembledId(String assembledId, int isRemember) {
        updateRemember("entry_assembled_id", assembledId, isRemember);
    }

    public void setRememberById(String entryId, int isRemember) {
        updateRemember("entry_id", entryId, isRemember);
    }

    /**
     * Runs in a single transaction. An exception, such as getJSONObject failing on an element that
     * is not an object, skips setTransactionSuccessful, so endTransaction rolls back the whole
     * batch and the trim.
     */
    public void saveStudyData(JSONArray entries, String level) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            int length = entries.length();
            for (int i = 0; i < length; i++) {
                JSONObject entry = entries.getJSONObject(i);
                // The "a" value becomes entry_id. Entries whose "a" is missing or empty are not
                // stored.
                String entryId = entry.optString("a", "");
                if (entryId.length() > 0) {
                    insertStudyData(entryId, entry.toString(), level, writableDatabase);
                }
            }
            // The count is taken inside the same transaction, so it includes the rows just
            // written: 190 old plus 30 new gives 220, and 20 rows are deleted.
            int excessRows = countStudyData(writableDatabase) - maxStudyRows;
            if (excessRows > 0) {
                // The subquery has no ORDER BY, so which rows are removed depends on the order in
                // which SQLite scans the table.
                writableDatabase.execSQL("DELETE FROM studydata WHERE entry_id IN(SELECT entry_id FROM studydata LIMIT 0, " + excessRows + ")");
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Works like saveStudyData, except that each entry's level is looked up in levels by its "a"
     * value. An entry with no level in the map gets "2".
     */
    public void saveStudyDataWithLevels(JSONArray entries, Map<String, String> levels) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            int length = entries.length();
            for (int i = 0; i < length; i++) {
                JSONObject entry = entries.getJSONObject(i);
                String entryId = entry.optString("a", "");
                if (entryId.length() > 0) {
                    String level = levels.get(entryId);
                    if (level == null) {
                        level = "2";
                    }
                    insertStudyData(entryId, entry.toString(), level, writableDatabase);
                }
            }
            int excessRows = countStudyData(writableDatabase) - maxStudyRows;
            if (excessRows > 0) {
                writableDatabase.execSQL("DELETE FROM studydata WHERE entry_id IN(SELECT entry_id FROM studydata LIMIT 0, " + excessRows + ")");
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Each entry goes through insertEntry with added time set to now in seconds and with
     * is_online_data and is_remember set to 0. Unlike the study-data saves, entries with an empty
     * "a" are still inserted, with an empty entry_id. Any exception rolls back the whole batch.
     */
    public void saveDictEntries(JSONArray entries) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            int length = entries.length();
            for (int i = 0; i < length; i++) {
                JSONObject entry = entries.getJSONObject(i);
                String entryId = entry.optString("a", "");
                String dictionaryKey = AppUtils.getDictionaryKey(entry);
                // When optString returns the null fallback, "p" is used instead, and "" if that is
                // missing too.
                String dictType = entry.optString("dicType", null);
                if (dictType == null) {
                    dictType = entry.optString("p", "");
                }
                // The level comes from "h", defaulting to 0 in additional mode and to -1
                // otherwise. getEntryLevels leaves out rows at level -1.
                insertEntry(entryId, dictionaryKey, entry.toString(), DictionaryConfig.IS_ADDITIONAL_MODE ? entry.optInt("h", 0) : entry.optInt("h", -1), dictType, System.currentTimeMillis() / 1000, 0, 0, writableDatabase);
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Each pair sets entry_id to id2 on the word-card rows whose entry_assembled_id is id1.
     * optString without a fallback gives "" for a missing key, so a pair missing either id is
     * skipped. Rows listed by getEntriesWithoutId have an empty entry_id that this can fill.
     */
    public void updateEntryIds(JSONArray idPairs) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            int length = idPairs.length();
            for (int i = 0; i < length; i++) {
                JSONObject idPair = idPairs.getJSONObject(i);
                String assembledId = idPair.optString("id1");
                String entryId = idPair.optString("id2");
                if (assembledId.length() > 0 && entryId.length() > 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("entry_id", entryId);
                    writableDatabase.update(DictContract.WordCardTable.tableName, contentValues, "entry_assembled_id = ?", new String[]{assembledId});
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
     * Keys are assembled ids and values are the new levels. All updates are committed together
     * once the loop ends, and a key that matches no row changes nothing.
     */
    public void updateLevels(HashMap<String, String> levels) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        Iterator<Map.Entry<String, String>> it = levels.entrySet().iterator();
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
     * end is exclusive. folderId is read for the "folder" category, and columnPrefix is a column
     * prefix for joins. An empty or unknown category, or "folder" with an empty id, adds no
     * category condition.
     */
    public SearchQuery buildQuery(int filterIndex, int sortIndex, int start, int end, String category, String folderId, String columnPrefix) {
        SearchQuery searchQuery = new SearchQuery();
        // filterIndex and sortIndex pick items from the application's filter and sort lists.
        WordItem filter = GlobalDictApplication.getInstance().getWordFilters().get(filterIndex);
        WordItem sortOrder = GlobalDictApplication.getInstance().getSortOrders().get(sortIndex);
        String columnName = filter.getColumnName();
        String value = filter.getValue();
        String selection = null;
        String[] selectionArgs = null;
        // A filter applies only when both its column and value are non-null. Column "level" with
        // value "1" and prefix "wd." gives "wd.level = ?" with args ["1"].
        if (columnName != null && value != null) {
            selection = columnPrefix + columnName + " = ?";
            selectionArgs = new String[]{value};
        }
        if (category.length() > 0) {
            String categorySelection = null;
            String[] categoryArgs = null;
            if (category.equals("recent")) {
                // "recent" means added within the retention window, not marked as remembered and
                // of the current dictionary's type code.
                long recentSince = (System.currentTimeMillis() / 1000) - retentionSeconds;
                categorySelection = columnPrefix + "added_time > ? AND " + columnPrefix + "is_remember != ? AND " + columnPrefix + "dict_type = ?";
                categoryArgs = new String[]{Long.toString(recentSince), "1", DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())};
            } else if (category.equals("basic")) {
                categorySelection = columnPrefix + "level = ? AND " + columnPrefix + "is_remember = ? AND " + columnPrefix + "dict_type = ?";
                categoryArgs = new String[]{"2", "0", DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())};
            } else if (category.equals("memorized")) {
                categorySelection = columnPrefix + "is_remember = ? AND " + columnPrefix + "dict_type = ?";
                categoryArgs = new String[]{"1", DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())};
            } else if (category.equals("folder") && folderId.length() > 0) {
                categorySelection = columnPrefix + "folder_id = ?";
                categoryArgs = new String[]{folderId};
            }
            if (categorySelection != null) {
                // Filter arguments come first and category arguments follow, matching the order of
                // the placeholders. Filter ["1"] plus the basic category gives ["1", "2", "0",
                // code].
                if (selection != null) {
                    selection = selection + " AND " + categorySelection;
                    String[] joinedArgs = new String[selectionArgs.length + categoryArgs.length];
                    System.arraycopy(selectionArgs, 0, joinedArgs, 0, selectionArgs.length);
                    System.arraycopy(categoryArgs, 0, joinedArgs, selectionArgs.length, categoryArgs.length);
                    selectionArgs = joinedArgs;
                } else {
                    selection = categorySelection;
                    selectionArgs = categoryArgs;
                }
            }
        }
        // The column and value are joined with no separator, so the value must carry its own
        // leading space and direction.
        // A sort column takes the join's prefix too ("level" is in both tables).
        String orderBy = (sortOrder.getColumnName().length() > 0 ? columnPrefix : "") + sortOrder.getColumnName() + sortOrder.getValue();
        String limit = null;
        // Either bound being -1 means no limit. start 20 and end 50 gives "20, 30".
        if (!(start == -1 || end == -1)) {
            limit = start + ", " + (end - start);
        }
        // No filter and no category select every row; callers append their own conditions.
        searchQuery.setSelection(selection == null ? "1" : selection);
        // An empty array is returned instead of null because countWords drops the whole WHERE
        // clause when the args are null.
        searchQuery.setSelectionArgs(selectionArgs == null ? new String[0] : selectionArgs);
        searchQuery.setOrderBy(orderBy);
        searchQuery.setLimit(limit);
        return searchQuery;
    }

    /**
     * Number of rows in studydata, which the save methods keep at or below maxStudyRows.
     */
    public int getStudyDataCount() {
        return countStudyData(dbHelper.getReadableDatabase());
    }

    public int countStudyData(SQLiteDatabase database) {
        // count(*) returns a single row under the alias studyDataCount. count stays 0 only if no
        // row is read.
        Cursor rawQuery = database.rawQuery("SELECT count(*)studyDataCount FROM studydata", null);
        int count = 0;
        while (rawQuery.moveToNext()) {
            count = rawQuery.getInt(rawQuery.getColumnIndex("studyDataCount"));
        }
        rawQuery.close();
        return count;
    }

    /**
     * Counts every row of the current word-card table, whatever its dict_type.
     */
    public int getAllWordsCount() {
        return countWords(dbHelper.getReadableDatabase(), null, null);
    }

    public int getWordsCountFiltered(int filterIndex, int sortIndex, String category, String folderId) {
        SearchQuery buildQuery = buildQuery(filterIndex, sortIndex, -1, -1, category, folderId, "");
        // The current dictionary's type code is written into the SQL as a literal. Because the
        // selection is at least "1", this yields text such as "1 AND dict_type = 'x'", which is
        // valid. The empty args array still keeps the WHERE clause.
        return countWords(dbHelper.getReadableDatabase(), buildQuery.getSelection() + " AND dict_type = '" + DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict()) + "'", buildQuery.getSelectionArgs());
    }

    /**
     * If either selection or selectionArgs is null, the WHERE clause is left out and every row is
     * counted. A condition without placeholders must therefore be passed with an empty array.
     */
    public int countWords(SQLiteDatabase database, String selection, String[] selectionArgs) {
        String countSql = "SELECT count(*)wordsCount FROM " + DictContract.WordCardTable.tableName;
        int count = 0;
        Cursor rawQuery = (selection == null || selectionArgs == null) ? database.rawQuery(countSql, null) : database.rawQuery(countSql + " WHERE " + selection, selectionArgs);
        while (rawQuery.moveToNext()) {
            count = rawQuery.getInt(rawQuery.getColumnIndex("wordsCount"));
        }
        rawQuery.close();
        return count;
    }

    /**
     * Counts rows at the given level across all dict types.
     */
    public int countWordsByLevel(int level) {
        return countWords(dbHelper.getReadableDatabase(), "level = ?", new String[]{String.valueOf(level)});
    }

    /**
     * Folder rows are deleted only when at least one word-card row was deleted. When the word-card
     * table is already empty, the folders are left as they are.
     */
    public void clearAll() {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        if (writableDatabase.delete(DictContract.WordCardTable.tableName, null, null) > 0) {
            writableDatabase.delete(DictContract.FolderInfoTable.tableName, null, null);
        }
    }

    /**
     * folder_id is read before the delete because the row is gone afterward. When at least one row
     * was removed and its folder still exists, that folder's entry_count is lowered by one, for
     * example from 5 to 4. A folder_id of 0 skips the folder update.
     */
    public void deleteEntry(String assembledId) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        String[] selectionArgs = {assembledId};
        int folderId = 0;
        Cursor query = writableDatabase.query(DictContract.WordCardTable.tableName, null, "entry_assembled_id = ?", selectionArgs, null, null, null);
        if (query.moveToNext()) {
            folderId = query.getInt(query.getColumnIndex("folder_id"));
        }
        query.close();
        int deletedRows = writableDatabase.delete(DictContract.WordCardTable.tableName, "entry_assembled_id = ?", selectionArgs);
        if (folderId > 0) {
            FolderRecord folder = findFolderById(writableDatabase, folderId);
            if (deletedRows > 0 && folder != null) {
                // saveFolder writes the whole row, so the stored name and created time are passed
                // back unchanged.
                saveFolder(writableDatabase, folder.getFolderId(), folder.getFolderName(), folder.getEntryCount() - 1, folder.getCreatedTime());
            }
        }
    }

    /**
     * Returns how many folder rows were deleted. The folder's word cards are deleted only when the
     * folder row existed, so an unknown id returns 0 and deletes nothing.
     */
    public int deleteFolder(String folderId) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        String[] selectionArgs = {folderId};
        int deletedRows = writableDatabase.delete(DictContract.FolderInfoTable.tableName, "folder_id = ?", selectionArgs);
        if (deletedRows > 0) {
            writableDatabase.delete(DictContract.WordCardTable.tableName, "folder_id = ?", selectionArgs);
        }
        return deletedRows;
    }

    /**
     * The limit is 1, so the loop runs at most once, and the result is true when any entry was
     * added in the last days days.
     */
    public boolean hasRecentEntries(int days) {
        boolean found = false;
        // days * 86400 is computed in int. For example, 7 gives 604800. The value fits up to
        // days = 24855.
        Cursor query = dbHelper.getReadableDatabase().query(DictContract.WordCardTable.tableName, null, "added_time > ?", new String[]{Long.toString((System.currentTimeMillis() / 1000) - (days * 24 * 60 * 60))}, null, null, "added_time DESC", "1");
        while (query.moveToNext()) {
            found = true;
        }
        query.close();
        return found;
    }

    /**
     * replace inserts the row, or replaces a row that conflicts with it under the table's
     * constraints. The row id it returns, -1 on error, is sent to Logger.debug.
     */
    public void insertStudyData(String entryId, String content, String level, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("entry_id", entryId);
        contentValues.put("content", content);
        contentValues.put("level", level);
        Logger.debug(database.replace("studydata", "content", contentValues));
    }

    /**
     * Runs outside any transaction, on the writable database.
     */
    public void saveEntry(String entryId, String assembledId, String entry, int level, String dictType, long addedTime, int isOnlineData, int isRemember) {
        insertEntry(entryId, assembledId, entry, level, dictType, addedTime, isOnlineData, isRemember, dbHelper.getWritableDatabase());
    }

    /**
     * The entry goes into the latest folder. If the insert fails, the existing row's search data
     * is updated instead and the folder count is left alone. If it succeeds, the folder row is
     * written with a count one higher.
     */
    public void insertEntry(String entryId, String assembledId, String entry, int level, String dictType, long addedTime, int isOnlineData, int isRemember, SQLiteDatabase database) {
        FolderRecord latestFolder = findLatestFolder(database);
        int folderId = 0;
        String folderName = null;
        long createdTime = 0;
        int entryCount = 0;
        if (latestFolder != null) {
            folderId = latestFolder.getFolderId();
            folderName = latestFolder.getFolderName();
            createdTime = latestFolder.getCreatedTime();
            entryCount = latestFolder.getEntryCount();
        }
        // 폴더가 없거나 1000개가 차면 날짜 이름의 새 폴더를 만든다
        if (folderId < 1 || entryCount >= 1000) {
            // The new name is today's date as yyyyMMdd. Locale.US keeps the digits ASCII.
            folderName = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis()));
            FolderRecord newestFolder = findFolder(database, null);
            if (newestFolder != null) {
                String newestFolderName = newestFolder.getFolderName();
                if (newestFolderName != null && newestFolderName.contains(folderName)) {
                    // If the latest folder's name already contains today's date, a suffix is added
                    // or raised. When "(" or ")" is missing or "(" is at index 0, "(1)" is
                    // appended. Otherwise the number between them is parsed and increased, so a
                    // name D(2), where D is today's date text, becomes D(3).
                    if (newestFolderName.indexOf("(") <= 0 || newestFolderName.indexOf(")") <= 0) {
                        folderName = folderName + "(1)";
                    } else {
                        int number = Integer.parseInt(newestFolderName.substring(newestFolderName.indexOf("(") + 1, newestFolderName.indexOf(")")));
                        folderName = newestFolderName.replace("(" + number + ")", "(" + (number + 1) + ")");
                    }
                }
            }
            // The new folder takes the next id after the latest one: 0 becomes 1 when there is no
            // folder, and a full folder 4 leads to folder 5.
            folderId++;
            createdTime = System.currentTimeMillis() / 1000;
            entryCount = 0;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("entry_id", entryId);
        contentValues.put("entry_assembled_id", assembledId);
        contentValues.put("entry", entry);
        contentValues.put("dict_type", dictType);
        contentValues.put("level", Integer.valueOf(level));
        contentValues.put("folder_id", Integer.valueOf(folderId));
        contentValues.put("added_time", Long.valueOf(addedTime));
        contentValues.put("latest_search_time", Long.valueOf(addedTime));
        contentValues.put("search_count", Integer.valueOf(1));
        contentValues.put("is_online_data", Integer.valueOf(isOnlineData));
        contentValues.put("is_remember", Integer.valueOf(isRemember));
        // SQLiteDatabase.insert returns -1 when the insert fails, for example on a constraint
        // conflict with a row already stored.
        if (database.insert(DictContract.WordCardTable.tableName, "entry", contentValues) == -1) {
            // The row with the same assembled id gets latest_search_time set to addedTime and
            // search_count raised by one. The return skips the folder update because no row was
            // added.
            database.execSQL("UPDATE " + DictContract.WordCardTable.tableName + " SET " + "latest_search_time = ?, search_count = search_count+1" + " WHERE " + "entry_assembled_id = ?", new String[]{Long.toString(addedTime), assembledId});
            return;
        }
        // A new folder is created here with count 1, since entryCount was reset to 0. An existing
        // folder's count rises by one.
        saveFolder(database, folderId, folderName, entryCount + 1, createdTime);
    }

    /**
     * replace overwrites a conflicting row, so callers pass all four columns, including the name
     * and created time they want to keep.
     */
    public void saveFolder(SQLiteDatabase database, int folderId, String folderName, int entryCount, long createdTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("folder_id", Integer.valueOf(folderId));
        contentValues.put("folder_name", folderName);
        contentValues.put("entry_count", Integer.valueOf(entryCount));
        contentValues.put("created_time", Long.valueOf(createdTime));
        database.replace(DictContract.FolderInfoTable.tableName, "folder_name", contentValues);
    }

    /**
     * In SQLite, length(NULL) is NULL, so rows whose entry_id is NULL are not matched; only empty
     * strings are.
     */
    public JSONArray getEntriesWithoutId() {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        JSONArray assembledIds = new JSONArray();
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, new String[]{"entry_assembled_id"}, "length(entry_id) < 1", null, null, null, null, null);
        while (query.moveToNext()) {
            assembledIds.put(query.getString(query.getColumnIndex("entry_assembled_id")));
        }
        query.close();
        return assembledIds;
    }

    /**
     * Folders are listed newest created_time first, with their numbers stored as strings. The
     * recent, basic and memorized counts use the same conditions as the buildQuery categories, so
     * they match those lists. allCount covers every dict type.
     */
    public JSONObject getStatistics() {
        JSONArray folders = new JSONArray();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor query = readableDatabase.query(DictContract.FolderInfoTable.tableName, null, null, null, null, null, "created_time DESC");
        while (query.moveToNext()) {
            int folderId = query.getInt(query.getColumnIndex("folder_id"));
            String folderName = query.getString(query.getColumnIndex("folder_name"));
            int entryCount = query.getInt(query.getColumnIndex("entry_count"));
            long createdTime = query.getLong(query.getColumnIndex("created_time"));
            JSONObject folder = new JSONObject();
            try {
                folder.put("folder_id", Integer.toString(folderId));
                folder.put("folder_name", folderName);
                folder.put("entry_count", Integer.toString(entryCount));
                folder.put("created_time", Long.toString(createdTime));
                folders.put(folder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        query.close();
        // Same cutoff and argument order as the recent category in buildQuery: cutoff, "1" for
        // is_remember, then the type code.
        String[] recentArgs = new String[]{Long.toString((System.currentTimeMillis() / 1000) - retentionSeconds), "1", DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())};
        int allCount = countWords(readableDatabase, null, null);
        int recentCount = countWords(readableDatabase, "added_time > ? AND is_remember != ? AND dict_type = ?", recentArgs);
        int basicCount = countWords(readableDatabase, "level = ? AND is_remember = ? AND dict_type = ?", new String[]{"2", "0", DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())});
        int memorizedCount = countWords(readableDatabase, "is_remember = ? AND dict_type = ?", new String[]{"1", DictionaryConfig.DICT_TYPE_CODE_MAP.get(AppUtils.getCurrentDict())});
        JSONObject statistics = new JSONObject();
        try {
            statistics.put("allCount", Integer.toString(allCount));
            statistics.put("recentCount", Integer.toString(recentCount));
            statistics.put("basicCount", Integer.toString(basicCount));
            statistics.put("memorizedCount", Integer.toString(memorizedCount));
            statistics.put("folder", folders);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statistics;
    }

    /**
     * Every word-card row, most recently searched first, with no limit.
     */
    public JSONArray getAllEntries() {
        return queryEntryList(null, null, null, null, null, "latest_search_time DESC", null);
    }

    /**
     * Returns entry_id to level for the first count rows, keeping the sort order. Rows with an empty
     * id or level -1 are left out.
     */
    public LinkedHashMap<String, String> getEntryLevels(int count, int filterIndex, int sortIndex, String category, String folderId) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        SearchQuery buildQuery = buildQuery(filterIndex, sortIndex, 0, count, category, folderId, "");
        LinkedHashMap<String, String> levels = new LinkedHashMap<>();
        // The extra conditions can be appended because the selection from buildQuery is at least
        // "1". The level is read as text, so an integer 2 becomes "2". If an entry_id repeats, the
        // LinkedHashMap keeps its first position and takes the later level.
        Cursor query = readableDatabase.query(DictContract.WordCardTable.tableName, new String[]{"entry_id", "level"}, buildQuery.getSelection() + " AND length(entry_id) > 0 AND level > -1", buildQuery.getSelectionArgs(), null, null, buildQuery.getOrderBy(), buildQuery.getLimit());
        while (query.moveToNext()) {
            String entryId = query.getString(query.getColumnIndex("entry_id"));
            String level = query.getString(query.getColumnIndex("level"));
            if (entryId.length() > 0 && level.length() > 0) {
                levels.put(entryId, level);
            }
        }
        query.close();
        return levels;
    }

    /**
     * Exact lookup by id. The result is null when no folder has that id.
     */
    public FolderRecord findFolderById(SQLiteDatabase database, int folderId) {
        Cursor query = database.query(DictContract.FolderInfoTable.tableName, null, "folder_id = ?", new String[]{Integer.toString(folderId)}, null, null, null);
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
