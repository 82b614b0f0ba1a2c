package app.compat.permission;

import java.util.List;

import f.a1_2;
import f.d_2;
import f.o0_2;

/**
 * A callback adapter class with empty default implementations, so that subclasses don't
 * have to implement all the methods.
 */
@a1_2(a1_2.a_2.LIBRARY_GROUP_PREFIX)
public abstract class CallbackAdapter {

    /**
     * Every callback has an empty body, so an event a subclass does not override is silently
     * ignored. Overrides need no super call.
     */
    @d_2
    public void onReady() { }

    /**
     * @param items Items containing change information.
     */
    @d_2
    public void onItemsAdded(@o0_2 List<ItemInfo> items) {
        // No-op
    }

    /**
     * @param ids IDs of the items that have been removed
     */
    @d_2
    public void onIdsRemoved(@o0_2 List<String> ids) {
        // No-op
    }

    /**
     * @param items Items containing change information.
     */
    @d_2
    public void onItemsUpdated(@o0_2 List<ItemInfo> items) {
        // No-op
    }

    /**
     * @param ids IDs of the items that have been changed.
     */
    @d_2
    public void onIdsChanged(@o0_2 List<String> ids) {
        // No-op
    }
}
