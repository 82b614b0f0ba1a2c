/*
 * A process-wide singleton runs app initializers. discoverAndInitialize reads the meta-data of the
 * InitializationProvider entry and loads each key whose value matches a string resource as an
 * Initializer class. doInitialize builds each one depth-first, with dependencies before the
 * component, and caches every result by class so create runs at most once. initialize builds a
 * single component on request. All initialization runs under the static lock, and a per-call
 * initializing set detects dependency cycles.
 */
package app.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.startup.InitializationProvider;

import androidx.annotation.NonNull;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StartupManager {

    public static final String TAG = "Startup";
    /**
     * Volatile for the double-checked locking in getInstance, so other threads see a fully built
     * instance.
     */
    public static volatile StartupManager instance;
    public static final Object lock = new Object();
    @NonNull
    public final Context context;
    @NonNull
    public final Set<Class<? extends Initializer<?>>> discoveredInitializers;
    @NonNull
    public final Map<Class<?>, Object> results;

    @NonNull
    public static StartupManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StartupManager(context);
                }
            }
        }
        return instance;
    }

    public StartupManager(@NonNull Context context) {
        // Keeps the application context, so the singleton holds no shorter-lived context.
        this.context = context.getApplicationContext();
        this.discoveredInitializers = new HashSet<>();
        this.results = new HashMap<>();
    }

    /**
     * Discovers all the {@link Initializer}s within an application.
     */
    public void discoverAndInitialize() {
        try {
            Trace.beginSection(TAG);
            ComponentName provider =
                    new ComponentName(context.getPackageName(),
                            InitializationProvider.class.getName());

            // If the provider is not declared, NameNotFoundException is thrown and wrapped in
            // StartupException below.
            Bundle metadata = context.getPackageManager().getProviderInfo(provider,
                    PackageManager.GET_META_DATA).metaData;
            String startup = context.getString(StartupResources.Ids.androidx_startup);
            if (metadata != null) {
                // One initializing set is shared across all discovered keys in a single discovery
                // pass.
                Set<Class<?>> initializing = new HashSet<>();
                Set<String> keys = metadata.keySet();
                for (String key : keys) {
                    String value = metadata.getString(key, null);
                    // Only entries whose value equals the startup string are used, and all other
                    // meta-data is ignored.
                    if (startup.equals(value)) {
                        Class<?> clazz = Class.forName(key);
                        // A loaded class that does not implement Initializer is skipped without
                        // error.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            Class<? extends Initializer<?>> component =
                                    (Class<? extends Initializer<?>>) clazz;
                            discoveredInitializers.add(component);
                            doInitialize(component, initializing);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException exception) {
            throw new StartupException(exception);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Initializes the provided {@link Initializer} and its dependencies.
     *
     * @param component  The {@link Initializer}.
     * @param initializing The set of {@link Initializer}s that are being initialized, used to detect cycles.
     * @param <T>        The return type of the {@link Initializer}.
     * @return The instance.
     */
    public @NonNull
    <T> T doInitialize(@NonNull Class<? extends Initializer<?>> component,
            @NonNull Set<Class<?>> initializing) {
        // The lock is reentrant, so the recursive calls for dependencies take it again on the same
        // thread.
        synchronized (lock) {
            boolean isTracingEnabled = Trace.isEnabled();
            try {
                if (isTracingEnabled) {
                    String section = component.getSimpleName();
                    Trace.beginSection(section);
                }

                // For example, if A depends on B and B on A, the set holds A and B when A is
                // requested again, so that call throws. The enclosing call's catch then wraps the
                // error in StartupException.
                if (initializing.contains(component)) {
                    String message = String.format(
                            "Cannot initialize %s. Cycle detected.",
                            component.getName()
                    );
                    throw new IllegalStateException(message);
                }

                Object result;
                if (!results.containsKey(component)) {
                    initializing.add(component);
                    try {
                        // Each initializer needs a no-argument constructor, and any reflection or
                        // create failure is wrapped in StartupException.
                        Object instance = component.getDeclaredConstructor().newInstance();
                        Initializer<?> initializer = (Initializer<?>) instance;

                        List<Class<? extends Initializer<?>>> dependencies = initializer
                                .getDependencies();
                        if (!dependencies.isEmpty()) {
                            for (Class<? extends Initializer<?>> clazz : dependencies) {
                                // Dependencies already in results are skipped, so shared
                                // dependencies are built only once.
                                if (!results.containsKey(clazz)) {
                                    doInitialize(clazz, initializing);
                                }
                            }
                        }

                        // create runs only after every dependency has been built, and its result
                        // is cached for later calls.
                        result = initializer.create(context);
                        initializing.remove(component);
                        results.put(component, result);
                    } catch (Throwable throwable) {
                        throw new StartupException(throwable);
                    }
                } else {
                    // A cached component returns its stored result without being constructed
                    // again.
                    result = results.get(component);
                }
                return (T) result;
            } finally {
                Trace.endSection();
            }
        }
    }

    /**
     * Initializes a particular {@link Initializer}.
     *
     * @param component The {@link Initializer} to be initialized.
     * @param <T>       The return type of the {@link Initializer}.
     * @return The instance.
     */
    public @NonNull <T> T initialize(@NonNull Class<? extends Initializer<T>> component) {
        // Uses a fresh cycle-detection set and does not mark the component as discovered.
        return doInitialize(component, new HashSet<>());
    }

    public boolean isDiscovered(@NonNull Class<? extends Initializer<?>> component) {
        // True only for classes registered through the manifest meta-data during
        // discoverAndInitialize, not for those built through initialize.
        return discoveredInitializers.contains(component);
    }
}
