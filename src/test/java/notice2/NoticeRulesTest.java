/*
 * Checks the notice rules under Robolectric: NoticeSorter's order and which notices it drops,
 * NotificationUtil's availability checks, and the polling filter. The availability checks cover
 * app version targets, the server-adjusted clock, start-up state, the repeat interval and the
 * white list. Every notice comes from notice(), so each case differs from an open, immediate
 * notice only in the fields it names. Some checks set static or stored state (timestamps,
 * NoticeConfig, the notice database, preferences), and later asserts in the same method rely on
 * that order.
 */
package notice2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.NoticeDatabase;
import app.json.JsonConverter;
import app.json.NoticeTargetCodec;
import app.notice.poll.NoticeConfig;
import app.notice2.NoticeManager;
import app.notice3.Notice;
import app.util.PreferenceUtil;
import notice.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that decide which notices show, and in which order. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

    /** A notice as the server sends it: open now, the given type and id, plus extra fields. */
    static Notice notice(long id, String type, String extra) throws Exception {
        // Lenient JSON with unquoted keys and single quotes; extra begins with a comma and is
        // spliced in just before the closing brace.
        return new JsonConverter<Notice>(new NoticeTargetCodec()).parseString("{id:" + id + ",revision:1,status:'OPENED',open:0,"
                + "close:4102444800000,format:1,immediately:true,type:'" + type + "'" + extra + "}");
    }

    static List<Long> ids(List<Notice> notices) {
        List<Long> ids = new ArrayList<>();
        // The ids keep list order, so the assertions check the order and not only the contents.
        for (Notice notice : notices) ids.add(notice.getNoticeId());
        return ids;
    }

    @Test
    public void sorterPutsUpdatesAndMaintenanceFirstAndKeepsOneUpdateAndOneBanner() throws Exception {
        NoticeSorter sorter = new NoticeSorter(Arrays.asList(notice(5, "banner", ""), notice(3, "page", ""), notice(7, "update", ""),
                notice(2, "system", ""), notice(4, "maintenance", ""), notice(6, "forceupdate", ""), notice(8, "page", ""),
                notice(9, "banner", ""), notice(10, "system", "")));
        // Expected trace for input 5,3,7,2,4,6,8,9,10: forceupdate 6, maintenance 4, then system
        // 10 and 2, then page 8 and 3, then banner 9, with the higher id first inside each type;
        // update 7 and banner 5 are skipped.
        assertEquals(Arrays.asList(6L, 4L, 10L, 2L, 8L, 3L, 9L), ids(sorter.getNotices()));
        assertEquals(Arrays.asList(7L, 5L), ids(sorter.getSkippedNotices()));

        // a plain update waits behind maintenance
        assertEquals(Arrays.asList(1L, 2L), ids(new NoticeSorter(Arrays.asList(notice(2, "update", ""), notice(1, "maintenance", ""))).getNotices()));
    }

    @Test
    public void noticeShowsOnlyForItsVersionsTimeAndStart() throws Exception {
        // app 1.6.0
        assertFalse(NotificationUtil.isAvailable(notice(1, "system", ",targets:[{type:'appVer',condition:'le',value:'1.5.9'}]")));
        assertTrue(NotificationUtil.isAvailable(notice(1, "system", ",targets:[{type:'appVer',condition:'ge',value:'1.6'}]")));
        Notice older = notice(1, "system", ",targets:[{type:'appVer',condition:'eq',value:'1.7.0'}]");
        // Valid but not available: a target of 1.7.0 passes the validity check but fails the
        // version check for 1.6.0.
        assertTrue(NotificationUtil.isValidNotification(older));
        assertFalse(NotificationUtil.isAvailable(older));

        // closed by the server's clock, a day ahead of this one
        NoticeManager.setServerTimestamp(System.currentTimeMillis() + 24 * 3600 * 1000L);
        NoticeManager.setLocalTimestamp(System.currentTimeMillis());
        assertFalse(NotificationUtil.isAvailable(notice(1, "system", ",close:" + (System.currentTimeMillis() + 3600 * 1000L))));
        // Reset, since these timestamps are static and would shift every later time check.
        NoticeManager.setServerTimestamp(0);
        NoticeManager.setLocalTimestamp(0);

        // at start only start-up notices, later only the others, unless immediate
        NoticeConfig.setEnabled(true);
        // With NoticeConfig enabled, a startupOnly notice that is not immediate shows, while the
        // same notice without startupOnly does not.
        assertTrue(NotificationUtil.isAvailable(notice(1, "system", ",immediately:false,startupOnly:true")));
        assertFalse(NotificationUtil.isAvailable(notice(1, "system", ",immediately:false")));
        NoticeConfig.setEnabled(false);
        assertFalse(NotificationUtil.isAvailable(notice(1, "system", ",immediately:false,startupOnly:true")));

        // a repeating notice waits its interval after being shown; whitelisted users skip maintenance
        new NoticeDatabase(AppContext.getContext()).saveNotice(1, "{}", System.currentTimeMillis());
        assertFalse(NotificationUtil.isAvailable(notice(1, "system", ",repeat:true,interval:24")));
        assertTrue(NotificationUtil.isAvailable(notice(1, "system", ",repeat:true,interval:0")));
        // With white_list set, a maintenance notice is not available.
        PreferenceUtil.putBoolean("white_list", true);
        assertFalse(NotificationUtil.isAvailable(notice(2, "maintenance", "")));
    }

    @Test
    public void pollingShowsOnlyImmediateMaintenanceAndForcedUpdates() throws Exception {
        NoticeConfig.setEnabled(false);
        List<Notice> polled = NotificationUtil.filterNotices(Arrays.asList(notice(1, "system", ",immediately:false"),
                notice(2, "maintenance", ",immediately:false"), notice(3, "forceupdate", ",immediately:false"),
                notice(4, "page", "")), new NotificationUtil.PollingFilterRule());
        // Notice 1, a system notice that is not immediate, is dropped; maintenance 2 and forced
        // update 3 are kept although they are not immediate; page 4 is immediate and kept.
        assertEquals(Arrays.asList(2L, 3L, 4L), ids(polled));
    }
}
