package app.startup;

import android.content.Context;

import annotation.NeverNull;

import java.util.List;

/**
 * StartupManager builds implementations through a no-argument constructor and caches create's
 * result per class.
 */
public interface Initializer<T> {

    /**
     * Creates and initializes an object.
     */
    @NeverNull
    T create(@NeverNull Context context);

    /**
     * Gets the list of dependencies this {@link Initializer} expects to be initialized before
     * it is initialized.
     */
    @NeverNull
    List<Class<? extends Initializer<?>>> getDependencies();
}
