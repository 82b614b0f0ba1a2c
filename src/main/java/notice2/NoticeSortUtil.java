/*
 * Sorts a notice list in place by notice id, ascending or descending. Both comparators compare the
 * ids directly and return 1, -1 or 0, so notices with equal ids compare as equal.
 */
package notice2;

import app.notice3.Notice;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoticeSortUtil {
    public static void sortAscending(List<Notice> notices) {
        Collections.sort(notices, new AscendingIdComparator());
    }

    public static void sortDescending(List<Notice> notices) {
        Collections.sort(notices, new DescendingIdComparator());
    }

    public static class DescendingIdComparator implements Comparator<Notice> {
        @Override
        public int compare(Notice lhs, Notice rhs) {
            // Returns 1 when lhs has the lower id, so higher ids come first: ids 3 and 7 compare
            // to 1, and 7 sorts ahead of 3.
            return lhs.getNoticeId() < rhs.getNoticeId() ? 1 : lhs.getNoticeId() > rhs.getNoticeId() ? -1 : 0;
        }
    }

    public static class AscendingIdComparator implements Comparator<Notice> {
        @Override
        public int compare(Notice lhs, Notice rhs) {
            return lhs.getNoticeId() > rhs.getNoticeId() ? 1 : lhs.getNoticeId() < rhs.getNoticeId() ? -1 : 0;
        }
    }
}
