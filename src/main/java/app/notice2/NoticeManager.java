/*
 * Keeps the shared notice state: an in-memory list of notices waiting to be shown, a database of
 * received notices, and three preference-backed numbers (a revision and two timestamps), each read
 * back as 0 when never set. mergeNotices reconciles an incoming batch with the database and
 * records the revision. The list is held by reference, so code that removes entries from
 * getNotices() changes the shared list itself.
 */
package app.notice2;

import notice.AppContext;
import app.db.NoticeDatabase;
import app.json.JsonConverter;
import app.json.NoticeTargetCodec;
import app.net.Logger;
import app.notice3.Notice;
import app.util.PreferenceUtil;

import notice2.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NoticeManager {
    // 接受到公告的数据
    public static List<Notice> notices = new ArrayList<Notice>();

    public static Logger logger = new Logger("LAN-NDManager");

    /**
     * 将公告合并到数据库,返回数据库中有效的公告信息
     *
     * @param notificationList 当前添加进来的信息
     * @param lastRevision     不为0时保存为最后的修订号
     * @return 有效的公告信息
     */
    public static synchronized List<Notice> mergeNotices(List<Notice> notificationList,
                                                         long lastRevision) {
        // The method is synchronized on the class, so only one merge at a time reads and rewrites
        // the database.
        NoticeDatabase noticeDb = new NoticeDatabase(AppContext.getContext());
        JsonConverter<Notice> noticeConverter = new JsonConverter<Notice>(new NoticeTargetCodec());

        // A notice that passes validation is kept here even if saving its JSON fails, so it can
        // still match by id in the second pass.
        List<Notice> validNotificationList = new ArrayList<Notice>();
        for (Notice notice : notificationList) {
            if (NotificationUtil.isValidNotification(notice)) {
                validNotificationList.add(notice);
                try {
                    String noticeJsonString = noticeConverter.toJsonString(notice);
                    noticeDb.saveNotice(notice.getNoticeId(), noticeJsonString, 0L);
                } catch (JSONException e) {
                    logger.warn("mergeToNotificationListInDB id:" + notice.getNoticeId(), e);
                }
            } else {
                // 无效的公告从数据库删除
                noticeDb.deleteNotice(notice.getNoticeId());
            }
        }

        // The result is built from all stored records, not just the incoming batch. Example:
        // incoming valid A and invalid B, with C still valid and D no longer valid in the
        // database: B is deleted, A is saved, D is deleted in this loop, and the result holds A
        // and C in the order the database returns them.
        List<Notice> result = new ArrayList<Notice>();
        List<NoticeDatabase.NoticeRecord> listInDB = noticeDb.getAllRecords();
        logger.debug("notification db size : " + listInDB.size());
        for (NoticeDatabase.NoticeRecord noticeRecord : listInDB) {
            try {
                Notice tNotice = noticeConverter.parseString(noticeRecord.jsonData);
                if (tNotice != null) {
                    // An incoming notice that passed validation is kept by id even if its reparsed
                    // copy would fail the check now.
                    if (containsId(validNotificationList, tNotice.getNoticeId())
                            || NotificationUtil.isValidNotification(tNotice)) {
                        result.add(tNotice);
                    } else {
                        noticeDb.deleteNotice(noticeRecord.id);
                    }
                } else {
                    // A record that parses to null is only logged and stays in the database; a
                    // JSONException likewise leaves the record in place and skips it.
                    logger.error("db data to notiData error JsonData : " + noticeRecord.jsonData);
                }
            } catch (JSONException e) {
                logger.warn("NoticePrefData json", e);
            }
        }

        // A revision of 0 leaves the stored revision unchanged.
        if (lastRevision != 0) {
            setLastRevision(lastRevision);
        }
        return result;
    }

    /**
     * 检查列表中是否包含该id
     */
    public static boolean containsId(List<Notice> notificationList, long id) {
        // Linear scan; with n incoming notices and m stored records the merge makes up to n times
        // m id comparisons.
        for (Notice tNotification : notificationList) {
            if (tNotification.getNoticeId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清除弹出事件在内存中的保存值
     */
    public static synchronized void clearNotices() {
        // Replaces the list rather than emptying it, so a reference obtained earlier from
        // getNotices keeps its old contents.
        notices = new ArrayList<Notice>();
    }

    /**
     * 设置当前的公告列表
     */
    public static synchronized void setNotices(List<Notice> ds) {
        // Stores the given list itself, not a copy; the notification activity removes shown
        // notices from it in place.
        notices = ds;
    }

    /**
     * 得到当前补弹出的事件
     */
    public static synchronized List<Notice> getNotices() {
        return notices;
    }

    /**
     * The setters are synchronized on the class but the getters are not; each value is a single
     * long in preferences, defaulting to 0.
     */
    public static synchronized void setLastRevision(long revision) {
        PreferenceUtil.putLong("notice_last_revision", revision);
    }

    public static long getLastRevision() {
        return PreferenceUtil.getLong("notice_last_revision", 0L);
    }

    public static synchronized void setLocalTimestamp(long timestamp) {
        PreferenceUtil.putLong("notice_local_timestamp", timestamp);
    }

    public static long getLocalTimestamp() {
        return PreferenceUtil.getLong("notice_local_timestamp", 0L);
    }

    public static synchronized void setServerTimestamp(long timestamp) {
        PreferenceUtil.putLong("notice_server_timestamp", timestamp);
    }

    public static long getServerTimestamp() {
        return PreferenceUtil.getLong("notice_server_timestamp", 0L);
    }

    /**
     * Deletes every stored notice record and calls PreferenceUtil.clearAll; the in-memory list set
     * by setNotices is left as it is.
     */
    public static void clearNoticeData() {
        new NoticeDatabase(AppContext.getContext()).deleteAll();
        PreferenceUtil.clearAll();
    }
}
