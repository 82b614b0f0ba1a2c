/*
 * Holds one view tag id constant inside a nested ViewTagIds class.
 */
package app.resources;

public final class AppResourceIds {
    public static final class ViewTagIds {
        public static final int view_tree_lifecycle_owner = 2131231164;
    }
}
