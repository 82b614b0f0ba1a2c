/*
 * Decides which notices may be shown. filterNotices applies an optional NoticeFilter and then
 * isAvailable, which checks status, a date window measured on a server-adjusted clock, the repeat
 * interval stored in the local notice database, exact version targets, the startup-only setting
 * and a maintenance whitelist flag. A notice that fails any check is logged with its reason and
 * dropped. isValidNotification runs a looser subset of these checks. updateClosedState writes to
 * the same database that the interval check reads.
 */
package notice2;

import app.net.Logger;
import app.notice.poll.NoticeConfig;
import app.notice2.NoticeManager;
import app.notice3.Notice;
import app.notice3.NoticeStatus;
import app.notice3.NoticeTarget;
import app.notice3.NoticeType;
import app.notice3.TargetType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.db.NoticeDatabase;
import app.util.DeviceInfo;
import app.util.PreferenceUtil;
import app.util.VersionComparator;
import notice.AppContext;

public class NotificationUtil {
    public static final long ONE_HOUR_MS = 1000 * 3600;
    /**
     * The unit for a notice's interval value; it is public and mutable and defaults to one hour.
     */
    public static long intervalMs = ONE_HOUR_MS;
    public static Logger logger = new Logger("LAN-" + NotificationUtil.class.getSimpleName());

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Equivalent to filterNotices with no pre-filter, so isAvailable alone decides.
     */
    public static List<Notice> filterAvailable(List<Notice> notices) {
        return filterNotices(notices, null);
    }

    /**
     * Returns a new list in input order; null or empty input yields an empty list, not null.
     */
    public static List<Notice> filterNotices(List<Notice> noticies, NoticeFilter filter) {
        List<Notice> availableNotices = new ArrayList<>();

        if (noticies != null && noticies.size() > 0) {
            for (Notice notice : noticies) {
                // The caller's filter runs first, so notices it rejects never reach isAvailable or
                // its logging.
                if (filter != null && !filter.accept(notice)) {
                    continue;
                }
                if (isAvailable(notice)) {
                    logger.log("filterNoticeList add"+ describe(notice));
                    availableNotices.add(notice);
                }
            }
        }
        return availableNotices;
    }

    public static String describe(Notice notice) {
        return " id:" + notice.getNoticeId() + " type:" + notice.getNoticeType() + " title:" + notice.getTitle();
    }

    /**
     * The checks stop at the first failure, so only that reason is logged. A null notice is
     * rejected before any getter is called.
     */
    public static boolean isAvailable(Notice notice) {
        if (notice == null) {
            logger.log("isAvailableShowing :  notice is filtered by null.");
            return false;
        }

        if (!isOpened(notice.getNoticeStatus())) {
            logger.log("isAvailableShowing filtered by opened status:" + describe(notice));
            return false;
        }

        // Mode 2 enforces both the open time and the close time.
        if (!isWithinDateRange(notice.getOpenTime(), notice.getCloseTime(), 2)) {
            logger.log("isAvailableShowing filtered by date." + describe(notice));
            return false;
        }

        if (!isIntervalElapsed(notice.getNoticeId(), notice.isRepeat(), notice.getInterval())) {
            logger.log("isAvailableShowing filtered by Interval." + describe(notice));
            return false;
        }

        // true selects exact matching, which makes eq and ge targets strict.
        if (!passesVersionRules(notice, true)) {
            logger.log("isAvailableShowing filtered by version." + describe(notice));
            return false;
        }

        // Notices flagged immediate skip the startup-only rule.
        if (!notice.isImmediately() && !passesStartupCheck(notice.isStartupOnly())) {
            logger.log("isAvailableShowing filtered by startup only." + describe(notice));
            return false;
        }

        // When the white_list preference is set, maintenance notices are dropped here; other types
        // are never affected.
        if (isWhiteListed(notice)) {
            logger.log("isAvailableShowing filtered by whitelist." + describe(notice));
            return false;
        }

        return true;
    }

    /**
     * Measures against an estimated server clock: the local time shifted by NoticeManager's server
     * timestamp minus its local timestamp. For example, server 10000, local base 9000 and local
     * now 12000 give 13000. Only mode 2 also rejects notices that have not yet opened; any other
     * mode checks only the close time.
     */
    public static boolean isWithinDateRange(long openTimestamp, long closeTimestamp, int filterType) {
        long serverTimestamp = NoticeManager.getServerTimestamp();
        long localBaseTime = NoticeManager.getLocalTimestamp();
        long calculateServerNow = System.currentTimeMillis() + (serverTimestamp - localBaseTime);

        // The test is strictly greater than, so a notice is still in range at its exact close
        // instant.
        if (calculateServerNow > closeTimestamp) {
            logger.log("filtered by close timestamp!!");
            return false;
        }

        if ((filterType == 2) && (calculateServerNow < openTimestamp)) {
            return false;
        }

        return true;
    }

    /**
     * Non-repeating notices pass at once. A repeating notice needs a database record, and a record
     * whose lastShownTime is 0 passes immediately. With no record the method returns false, so
     * such a notice stays hidden on this path.
     */
    public static boolean isIntervalElapsed(long id, boolean isRepeat, long interval) {
        if (!isRepeat) {
            return true;
        }

        NoticeDatabase db = new NoticeDatabase(AppContext.getContext());
        NoticeDatabase.NoticeRecord record = db.getRecord(id);
        if (record != null) {
            if (record.lastShownTime == 0) {
                return true;
            }

            // For example, interval 3 with the default unit needs 10800000 ms: a notice last shown
            // at T becomes available again at T + 10800000.
            long intervalTimestamp = intervalMs * interval;
            return System.currentTimeMillis() >= record.lastShownTime + intervalTimestamp;
        } else {
            logger.log("isValidInterval : not exist DB!, notification id -> " + id);
        }

        return false;
    }

    /**
     * Looser than isAvailable: mode 1 ignores the open time, version targets use non-exact rules,
     * and the interval, startup and whitelist checks are not run.
     */
    public static boolean isValidNotification(Notice notice) {
        if (notice == null) {
            logger.log("isValidNotification notice is filtered by null.");
            return false;
        }

        if (!isOpened(notice.getNoticeStatus())) {
            logger.log("isValidNotification filtered by status." + describe(notice) + " status:" + notice.getNoticeStatus());
            return false;
        }

        if (!isWithinDateRange(notice.getOpenTime(), notice.getCloseTime(), 1)) {
            logger.log("isValidNotification filtered by close timestamp." + describe(notice) + " open:" + notice.getOpenTime() + " close:" + notice.getCloseTime());
            return false;
        }

        if (!passesVersionRules(notice, false)) {
            logger.log("isValidNotification filtered by version.:" + describe(notice));
            return false;
        }

        return true;
    }

    /**
     * The two branches exclude each other: with NoticeConfig enabled only startup-only notices
     * pass, otherwise only notices that are not startup-only pass.
     */
    public static boolean passesStartupCheck(boolean startupOnly) {
        if (NoticeConfig.isEnabled()) {
            return startupOnly;
        } else {
            return !startupOnly;
        }
    }

    public static boolean isOpened(NoticeStatus status) {
        return (status == NoticeStatus.OPENED) ? true : false;
    }

    /**
     * A null target imposes no rule. appVer targets compare the app version with version type 3;
     * every other target type compares the platform version with type 2. le fails when this
     * version is newer, eq and ge depend on isExactMatch, and an unrecognised condition passes.
     */
    public static boolean passesVersionRule(NoticeTarget target, boolean isExactMatch) {
        if (target == null) {
            return true;
        }

        String myVersion = "";
        String targetValue = "";
        int versionType = 0;
        if (target.getTargetType() == TargetType.appVer) {
            myVersion = DeviceInfo.getAppVersion();
            versionType = 3;
        } else {
            myVersion = DeviceInfo.getPlatformVersion();
            versionType = 2;
        }

        targetValue = target.getValue();
        int compare = VersionComparator.compare(myVersion, targetValue, versionType);
        if (target.getCondition().equalsIgnoreCase("le")) {
            if (compare > 0) {
                logger.log("filtered by "+target.getTargetType()+" version! " + myVersion + " le " + targetValue);
                return false;
            }

        } else if (target.getCondition().equalsIgnoreCase("eq")) {
            if (isExactMatch) {
                // In exact mode, eq demands equal versions.
                if (compare != 0) {
                    logger.log("filtered by "+target.getTargetType()+" version! " + myVersion + " eq " + targetValue);
                    return false;
                }
            } else {
                // In non-exact mode an older version also passes, so eq behaves like le: compare
                // -1 or 0 passes, and 1 fails.
                if (compare < 0) {
                    return true;
                }

                if (compare != 0) {
                    logger.log("filtered by "+target.getTargetType()+" version! " + myVersion + " eq " + targetValue);
                    return false;
                }
            }

        } else if (target.getCondition().equalsIgnoreCase("ge")) {
            // In non-exact mode ge accepts any version; in exact mode it fails only when this
            // version is older.
            if (!isExactMatch) {
                return true;
            }

            if (compare < 0) {
                logger.log("filtered by "+target.getTargetType()+" version! " + myVersion + " ge " + targetValue);
                return false;
            }
        }
        return true;
    }

    /**
     * A null or empty target list passes; otherwise every target must pass, and the loop stops at
     * the first failure.
     */
    public static boolean passesVersionRules(Notice notice, boolean isExactMatch) {
        List<NoticeTarget> targetList = notice.getTargets();
        if (targetList == null) {
            return true;
        }

        NoticeTarget target;
        for (Iterator<NoticeTarget> it = targetList.iterator(); it.hasNext(); ) {
            target = it.next();
            if (!passesVersionRule(target, isExactMatch)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isWhiteListed(Notice notice) {
        NoticeType type = notice.getNoticeType();
        // Non-maintenance types are never whitelisted, whatever the preference holds.
        if (type != NoticeType.maintenance) {
            return false;
        }
        /*   whitelist 한개만 체크   */
        return PreferenceUtil.getBoolean("white_list", false);
    }

    /**
     * Closing stores the current time in the notice's database record. Reopening deletes the
     * record, after which isIntervalElapsed returns false for a repeating notice until a new
     * record is written.
     */
    public static void updateClosedState(long id, boolean isClosed) {
        NoticeDatabase db = new NoticeDatabase(AppContext.getContext());
        if (isClosed) {
            db.updateRecord(id, null, System.currentTimeMillis());

        } else {
            db.deleteNotice(id);
            logger.log("delete db data. noticeId -> " + id);
        }
    }

    public interface NoticeFilter {
        boolean accept(Notice notice);
    }

    /**
     * Accepts notices flagged immediate, plus maintenance and forceupdate notices whether or not
     * they are flagged; every other notice is logged and rejected.
     */
    public static class PollingFilterRule implements NoticeFilter {
        @Override
        public boolean accept(Notice notice) {
            NoticeType type = notice.getNoticeType();

            if (notice.isImmediately()) {
                return true;
            } else if ((type == NoticeType.maintenance) || (type == NoticeType.forceupdate)) {
                return true;
            }

            NotificationUtil.getLogger().log("filtered by ImmediatelyFilter. id:" + notice.getNoticeId() + " type:" + notice.getNoticeType() + " title:" + notice.getTitle());
            return false;
        }
    }

    public static class ListFilterRule implements NoticeFilter {
        /**
         * The caller's list is held by reference, so later changes to it change what the filter
         * accepts.
         */
        public List<NoticeType> filterTypes;

        public ListFilterRule(List<NoticeType> list) {
            filterTypes = list;
        }

        @Override
        public boolean accept(Notice notice) {
            // A null type list accepts every notice; otherwise a notice passes only if its type is
            // in the list.
            if (filterTypes == null) {
                return true;
            }

            if (filterTypes.contains(notice.getNoticeType())) {
                return true;
            }

            NotificationUtil.getLogger().log("filtered by ShowingOptionFilter. id:" + notice.getNoticeId() + " type:" + notice.getNoticeType() + " title:" + notice.getTitle());

            return false;
        }
    }
}
