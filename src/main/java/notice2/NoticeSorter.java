/*
 * Orders one batch of notices into a display list when the object is constructed. arrange puts
 * each notice into a bucket by type and keeps at most one banner and one update notice; each
 * notice that loses one of those contests goes to skippedNotices. The final order is maintenance
 * and update notices at the head, then other types sorted by descending id, then pages sorted by
 * descending id, and the banner last. Both lists are filled once by the constructor and returned
 * directly by the getters.
 */
package notice2;

import app.notice3.Notice;
import app.notice3.NoticeType;

import java.util.ArrayList;
import java.util.List;

public class NoticeSorter {
    public List<Notice> notices;
    public List<Notice> skippedNotices;

    public NoticeSorter(List<Notice> list) {
        notices = new ArrayList<>();
        skippedNotices = new ArrayList<>();
        arrange(list);
    }

    /**
     * Returns true when notice2 should replace notice1. A forceupdate beats a plain update in
     * either direction; between two notices of the same kind, the higher id wins, and equal ids
     * also favour notice2.
     */
    public final boolean hasPriority(Notice notice1, Notice notice2) {
        if (notice1.getNoticeType() != NoticeType.forceupdate && notice2.getNoticeType() == NoticeType.forceupdate) {
            return true;
        }
        if (notice1.getNoticeType() == NoticeType.forceupdate && notice2.getNoticeType() != NoticeType.forceupdate) {
            return false;
        }
        if (notice2.getNoticeId() < notice1.getNoticeId()) {
            return false;
        }
        return true;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    public List<Notice> getSkippedNotices() {
        return skippedNotices;
    }

    /**
     * Keeps the notice with the larger id and moves the other one to skippedNotices; a null
     * currentMax simply takes the candidate. On equal ids the current notice stays and the
     * candidate is skipped.
     */
    public final Notice keepHigherId(Notice currentMax, Notice candidate) {
        if (currentMax != null) {
            if (currentMax.getNoticeId() < candidate.getNoticeId()) {
                skippedNotices.add(currentMax);
                currentMax = candidate;
            } else {
                skippedNotices.add(candidate);
            }
        } else {
            currentMax = candidate;
        }
        return currentMax;
    }

    /**
     * Runs the same contest as keepHigherId but decides it with hasPriority, so here equal ids let
     * the candidate replace current.
     */
    public final Notice keepPriority(Notice current, Notice candidate) {
        if (current != null) {
            if (hasPriority(current, candidate)) {
                skippedNotices.add(current);
                current = candidate;
            } else {
                skippedNotices.add(candidate);
            }
        } else {
            current = candidate;
        }
        return current;
    }

    public final void arrange(List<Notice> list) {
        List<Notice> pages = new ArrayList<>();
        List<Notice> others = new ArrayList<>();
        Notice updateNotice = null;
        Notice bannerNotice = null;
        Notice notice;
        for (int i = 0; i < list.size(); i++) {
            notice = list.get(i);

            if (notice.getNoticeType() == NoticeType.page) {
                pages.add(notice);

            } else if (notice.getNoticeType() == NoticeType.banner) {
                bannerNotice = keepHigherId(bannerNotice, notice);

            } else if (notice.getNoticeType() == NoticeType.update || notice.getNoticeType() == NoticeType.forceupdate) {
                updateNotice = keepPriority(updateNotice, notice);

            } else if (notice.getNoticeType() == NoticeType.maintenance) {
                // Each maintenance notice is inserted at index 0, so several of them end up in
                // reverse input order ahead of everything added later.
                notices.add(0, notice);
            } else {
                others.add(notice);
            }
        }

        NoticeSortUtil.sortDescending(others);
        NoticeSortUtil.sortDescending(pages);

        if (updateNotice != null) {
            // A forceupdate goes in front of a leading maintenance notice, while a plain update
            // goes just after the first one; with no maintenance notice, the update goes first.
            if (notices.size() > 0 && notices.get(0).getNoticeType() == NoticeType.maintenance &&
                    updateNotice.getNoticeType() != NoticeType.forceupdate) {
                notices.add(1, updateNotice);
            } else {
                notices.add(0, updateNotice);
            }
        }

        if (others.size() > 0) {
            notices.addAll(others);
        }

        if (pages.size() > 0) {
            notices.addAll(pages);
        }

        // The surviving banner is appended after the pages, so it always ends the list.
        if (bannerNotice != null) {
            notices.add(bannerNotice);
        }
    }
}
