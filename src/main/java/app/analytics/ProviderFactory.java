/*
 * Each create method returns a new object. The four provider methods return Callbacks whose notify
 * ignores its arguments, the two store methods return a new Store, and onValueChanged drops the
 * value.
 */
package app.analytics;

import app.proto.Messages;
import java.util.List;

// No-op factory: every provider and store it hands out does nothing.
public class ProviderFactory implements ProviderFactoryContract {
  @Override public ProviderContract createPrimaryProvider() { return new Callbacks(); }
  @Override public ProviderContract createSecondaryProvider() { return new Callbacks(); }
  @Override public StoreContract createStore() { return new Store(); }
  @Override public void onValueChanged(Messages.Node value) {}

  /**
   * Callbacks is a non-static inner class, so each instance keeps a reference to the factory that
   * made it.
   */
  public class Callbacks implements ProviderContract {
    @Override public void notify(List<Listeners.Listener> listeners, List<String> keys) {}
  }

  @Override public ProviderContract createTertiaryProvider() { return new Callbacks(); }
  @Override public ProviderContract createQuaternaryProvider() { return new Callbacks(); }
  @Override public StoreContract createSecureStore() { return new Store(); }
}
