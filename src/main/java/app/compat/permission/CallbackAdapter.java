package app.compat.permission;

import java.util.List;

import androidx.core.content.pm.ShortcutInfoCompat;

import androidx.annotation.RestrictTo;
import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * A callback adapter class with empty default implementations, so that subclasses don't
 * have to implement all the methods.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public abstract class CallbackAdapter {

    /**
     * Every callback has an empty body, so an event a subclass does not override is silently
     * ignored. Overrides need no super call.
     */
    @AnyThread
    public void onReady() { }

    /**
     * @param items Items containing change information.
     */
    @AnyThread
    public void onItemsAdded(@NonNull List<ShortcutInfoCompat> items) {
        // No-op
    }

    /**
     * @param ids IDs of the items that have been removed
     */
    @AnyThread
    public void onIdsRemoved(@NonNull List<String> ids) {
        // No-op
    }

    /**
     * @param items Items containing change information.
     */
    @AnyThread
    public void onItemsUpdated(@NonNull List<ShortcutInfoCompat> items) {
        // No-op
    }

    /**
     * @param ids IDs of the items that have been changed.
     */
    @AnyThread
    public void onIdsChanged(@NonNull List<String> ids) {
        // No-op
    }
}
