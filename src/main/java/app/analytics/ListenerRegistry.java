package app.analytics;

import java.util.Set;

// No-op registry that hands out a fresh ProviderFactory.
public class ListenerRegistry implements ListenerRegistryContract {
    @Override
    public void onListenersChanged(Set<Listeners.Listener> listeners) {
    }

    @Override
    public ProviderFactoryContract getFactory() {
        // Each call returns a new ProviderFactory, never a shared one.
        return new ProviderFactory();
    }
}
