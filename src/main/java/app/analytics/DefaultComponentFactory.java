/*
 * Supplies default implementations, creating a new ListenerRegistry or Store on every call.
 */
package app.analytics;

public class DefaultComponentFactory implements BufferContract {
    @Override
    public ListenerRegistryContract createBuilder() {
        return new ListenerRegistry();
    }

    @Override
    public StoreContract createSession() {
        return new Store();
    }
}
