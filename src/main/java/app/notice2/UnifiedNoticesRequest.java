/*
 * Notice request that adds the stored notice revision, plus a timestamp and a new-term parameter
 * for its section, to the common parameters. The section is null until setSection runs, so
 * setSection must come before the parameters are built.
 */
package app.notice2;

import app.net.RenderConfig;

import app.notice4.NoticeGetter;

public class UnifiedNoticesRequest<UnifiedNoticesData> extends NoticeGetter<UnifiedNoticesData> {

    public static final String KEY_NOTICE_TIMESTAMP = "noticeTimestamp";

    public static final String KEY_NOTICE_NEW_TERM = "noticeNewTerm";

    public static final String KEY_NOTIFICATION_LOCAL_RV = "notificationLocalRv";

    public String section;

    @Override
    public void addCommonParams(RenderConfig params) {
        super.addCommonParams(params);

        // The revision is sent as a decimal string, "0" when none has been saved.
        params.add(KEY_NOTIFICATION_LOCAL_RV, "" + NoticeManager.getLastRevision());
        addTimestampParam(params, section, KEY_NOTICE_TIMESTAMP);
        addNewTermParam(params, section, KEY_NOTICE_NEW_TERM);
    }

    public void setSection(String section) {
        this.section = section;
    }
}
