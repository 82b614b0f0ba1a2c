package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored notices: each notice's JSON and when it was last shown (0 for never). Callers make one
 * per use, so each method closes the database when done.
 */
public class NoticeDatabase extends SQLiteOpenHelper {

    public static final String DB_NAME = "lan_notice.db";
    public static final String TABLE = "notices";
    public static final String COL_ID = "id";
    public static final String COL_JSON = "json";
    public static final String COL_LAST_SHOWN = "last_shown_time";

    public static class NoticeRecord {
        public long id;
        public String jsonData;
        public long lastShownTime;
    }

    public NoticeDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY, "
                + COL_JSON + " TEXT, " + COL_LAST_SHOWN + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Null when no notice has this id.
     */
    public NoticeRecord getRecord(long id) {
        Cursor c = getReadableDatabase().query(TABLE, null, COL_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null);
        try {
            return c.moveToFirst() ? toRecord(c) : null;
        } finally {
            c.close();
            close();
        }
    }

    public List<NoticeRecord> getAllRecords() {
        List<NoticeRecord> list = new ArrayList<NoticeRecord>();
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, COL_ID);
        try {
            while (c.moveToNext()) {
                list.add(toRecord(c));
            }
        } finally {
            c.close();
            close();
        }
        return list;
    }

    public static NoticeRecord toRecord(Cursor c) {
        NoticeRecord record = new NoticeRecord();
        record.id = c.getLong(c.getColumnIndexOrThrow(COL_ID));
        record.jsonData = c.getString(c.getColumnIndexOrThrow(COL_JSON));
        record.lastShownTime = c.getLong(c.getColumnIndexOrThrow(COL_LAST_SHOWN));
        return record;
    }

    /**
     * Stores a new notice with the given last-shown time. A notice already stored gets the new
     * JSON and keeps its last-shown time.
     */
    public void saveNotice(long id, String json, long lastShownTime) {
        if (getRecord(id) != null) {
            updateRecord(id, json, -1);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_JSON, json);
        values.put(COL_LAST_SHOWN, lastShownTime);
        getWritableDatabase().insert(TABLE, null, values);
        close();
    }

    /**
     * Sets the JSON unless it is null, and the last-shown time unless it is negative.
     */
    public void updateRecord(long id, String json, long lastShownTime) {
        ContentValues values = new ContentValues();
        if (json != null) {
            values.put(COL_JSON, json);
        }
        if (lastShownTime >= 0) {
            values.put(COL_LAST_SHOWN, lastShownTime);
        }
        if (values.size() > 0) {
            getWritableDatabase().update(TABLE, values, COL_ID + "=?", new String[] { String.valueOf(id) });
            close();
        }
    }

    /**
     * A notice left out of the shown list counts as shown now, so a repeating one waits its
     * interval.
     */
    public void markSkipped(long id) {
        updateRecord(id, null, System.currentTimeMillis());
    }

    public void deleteNotice(long id) {
        getWritableDatabase().delete(TABLE, COL_ID + "=?", new String[] { String.valueOf(id) });
        close();
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
        close();
    }
}
