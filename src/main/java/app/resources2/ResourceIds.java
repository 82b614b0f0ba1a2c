/*
 * Holds integer resource identifiers, here a single view ID constant.
 */
package app.resources2;

public final class ResourceIds {
    public static final class ViewIds {
        public static final int view_tree_view_model_store_owner = 0x7f0801be;
    }
}
