package listener;

/**
 * Callbacks of PullToLoadMoreListView. Positions are list positions, as getAdapter().getItem takes
 * them; progress is the front view's horizontal offset in pixels. Every callback does nothing by
 * default, so a listener overrides only what it needs.
 */
public class SwipeListViewListener {
    public void onSwipeProgress(int position, float progress) {
    }

    public void onItemSwipedAway(int position, float progress) {
    }

    public void onItemOpened(int position, boolean toRight) {
    }

    public void onItemClosed(int position, boolean fromRight) {
    }

    public void onItemClicked(int position) {
    }

    public void onItemsRemoved(int[] positions) {
    }
}
