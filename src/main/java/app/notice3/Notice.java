/*
 * Holds one server notice as public fields with getters and setters. Status and type arrive as
 * strings and are matched against the NoticeStatus and NoticeType names, leaving null when nothing
 * matches. Identity rests on noticeId alone: equals and hashCode ignore revision and every other
 * field. A newer revision of the same notice therefore counts as equal, and it collides with the
 * older one in hash-based collections.
 */
package app.notice3;

import java.util.List;

/**
 * One notification from the server. Two notices are equal when their ids are.
 */
public class Notice {

    public long noticeId;
    public long revision;
    public NoticeStatus noticeStatus;
    public String body;
    public String title;
    public String contentUrl;
    public long openTime;
    public long closeTime;
    public boolean immediately;
    public boolean startupOnly;
    public boolean repeat;
    public NoticeType noticeType;
    public int format;
    public int buttonType;
    public String linkUrl;
    public String marketAppLink;
    /** hours between two showings of a repeating notice */
    public int interval;
    /**
     * setTargets keeps the caller's list itself, so later changes to that list show here.
     */
    public List<NoticeTarget> targets;

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public long getRevision() {
        return revision;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public NoticeStatus getNoticeStatus() {
        return noticeStatus;
    }

    /**
     * An unknown status leaves the notice with none, so it is never shown.
     */
    public void setStatus(String status) {
        // Cleared first, so a status that matches nothing wipes any earlier value instead of
        // keeping it.
        noticeStatus = null;
        for (NoticeStatus s : NoticeStatus.values()) {
            // The match ignores case, so "opened" gives OPENED, while a null status matches
            // nothing because equalsIgnoreCase returns false for null.
            if (s.name().equalsIgnoreCase(status)) {
                noticeStatus = s;
            }
        }
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }

    public boolean isStartupOnly() {
        return startupOnly;
    }

    public void setStartupOnly(boolean startupOnly) {
        this.startupOnly = startupOnly;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public NoticeType getNoticeType() {
        return noticeType;
    }

    /**
     * An unknown type leaves the notice with none.
     */
    public void setType(String type) {
        // Cleared first, so an unmatched type wipes any earlier value.
        noticeType = null;
        for (NoticeType t : NoticeType.values()) {
            // Unlike setStatus, this match is case-sensitive: "update" gives update, but "Update"
            // gives null.
            if (t.name().equals(type)) {
                noticeType = t;
            }
        }
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getMarketAppLink() {
        return marketAppLink;
    }

    public void setMarketAppLink(String marketAppLink) {
        this.marketAppLink = marketAppLink;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public List<NoticeTarget> getTargets() {
        return targets;
    }

    public void setTargets(List<NoticeTarget> targets) {
        this.targets = targets;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) is false, and a subclass instance with the
        // same id compares equal.
        return o instanceof Notice && ((Notice) o).noticeId == noticeId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, so ids that differ only above bit 31 still
        // hash apart; for example, noticeId 1L<<32 gives 0x100000001, which casts to 1.
        return (int) (noticeId ^ (noticeId >>> 32));
    }
}
