package common;

/**
 * Told when a list row's checked state is set.
 */
public interface CheckChangeListener {
    void onCheckChanged(int position, boolean checked);
}
