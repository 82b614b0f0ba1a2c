/*
 * Creates and upgrades the local SQLite database that holds word cards, folders and study data.
 * SQLiteOpenHelper calls onCreate when the database does not exist yet and onUpgrade when its
 * stored version is below SCHEMA_VERSION. Both read the current dictionary from AppUtils, and for
 * the enid or e2id codes they add a second word card table and folder table with an _e2id suffix.
 */
package app.dictionary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.dictionary2.AppUtils;

public class DictDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "LineDict.db";

    public static final int DATABASE_VERSION = 2;
    public static final int SCHEMA_VERSION = 2;

    public static final String TEXT_TYPE = " TEXT";
    public static final String INTEGER_TYPE = " INTEGER";

    public static final String COMMA_SEP = ",";

    // %s is the table name
    public static final String SQL_CREATE_WORDCARD = "CREATE TABLE %s (entry_id TEXT,entry_assembled_id TEXT PRIMARY KEY,entry TEXT,dict_type TEXT,folder_id INTEGER,level INTEGER,added_time INTEGER,latest_search_time INTEGER,search_count INTEGER,is_online_data INTEGER,is_remember INTEGER)";
    /**
     * Unlike the other two statements, this one has a fixed table name and no IF NOT EXISTS, so
     * running it on a database that already has studydata fails.
     */
    public static final String SQL_CREATE_STUDYDATA = "CREATE TABLE studydata (entry_id TEXT PRIMARY KEY,content TEXT,level INTEGER)";
    // %s is the table name
    public static final String SQL_CREATE_FOLDERINFO = "CREATE TABLE %s (folder_id INTEGER PRIMARY KEY AUTOINCREMENT,folder_name TEXT,created_time INTEGER,entry_count INTEGER)";

    public DictDbHelper(Context context) {
        // SCHEMA_VERSION, not DATABASE_VERSION, is the version handed to the helper, so it decides
        // whether onUpgrade runs.
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String currentDict = AppUtils.getCurrentDict();
        if (currentDict.equals("enid") || currentDict.equals("e2id")) {
            db.execSQL(String.format(SQL_CREATE_WORDCARD, "wordcard_e2id"));
            db.execSQL(String.format(SQL_CREATE_FOLDERINFO, "folderinfo_e2id"));
        }

        // The unsuffixed tables are created for every dictionary, enid and e2id included.
        db.execSQL(String.format(SQL_CREATE_WORDCARD, "wordcard"));
        db.execSQL(String.format(SQL_CREATE_FOLDERINFO, "folderinfo"));
        db.execSQL(SQL_CREATE_STUDYDATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String currentDict = AppUtils.getCurrentDict();

        // A database first created at version 1 gains the _e2id tables here, based on the
        // dictionary that is current at upgrade time.
        if (oldVersion < 2) {
            if (currentDict.equals("enid") || currentDict.equals("e2id")) {
                db.execSQL(String.format(SQL_CREATE_WORDCARD, "wordcard_e2id"));
                db.execSQL(String.format(SQL_CREATE_FOLDERINFO, "folderinfo_e2id"));
            }
        }
    }
}
