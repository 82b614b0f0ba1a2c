/*
 * Reports a fixed runtime version under the RUNTIME_VERSION key, returning the same long constant
 * on every resolve regardless of dependencies.
 */
package app.analytics;

import app.proto.Messages;
import schema.Environment;
import java.util.Map;

public class RuntimeVersionProvider extends PropertyProvider {

  /**
   * Declared as a long, so resolve passes ValueUtils.of a long rather than an int.
   */
  public static final long RUNTIME_VERSION_VALUE = 62676326L;

  public static final String runtimeVersionKey =  Environment.RUNTIME_VERSION.toString();

  public static String getRuntimeVersionKey() {
    return runtimeVersionKey;
  }

  public RuntimeVersionProvider() {
    super(runtimeVersionKey);
  }

  @Override public Messages.Node resolve(Map<String, Messages.Node> dependencyValues) {
    return ValueUtils.of(RUNTIME_VERSION_VALUE);
  }

  @Override public boolean isAvailable() {
    return true;
  }
}
