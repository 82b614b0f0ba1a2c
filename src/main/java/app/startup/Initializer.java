package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * StartupManager builds implementations through a no-argument constructor and caches create's
 * result per class.
 */
public interface Initializer<T> {

    /**
     * Creates and initializes an object.
     */
    @NonNull
    T create(@NonNull Context context);

    /**
     * Gets the list of dependencies this {@link Initializer} expects to be initialized before
     * it is initialized.
     */
    @NonNull
    List<Class<? extends Initializer<?>>> getDependencies();
}
