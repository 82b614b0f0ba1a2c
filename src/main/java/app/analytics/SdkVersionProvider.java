/*
 * Reports the device's platform API level as the SDK_VERSION property. It has no dependencies and
 * is always available.
 */
package app.analytics;

import android.os.Build;
import app.proto.Messages;
import schema.Environment;
import java.util.Map;

public class SdkVersionProvider extends PropertyProvider {

  public static final String sdkVersionKey = Environment.SDK_VERSION.toString();

  public static String getSdkVersionKey() {
    return sdkVersionKey;
  }

  public SdkVersionProvider() {
    super(sdkVersionKey);
  }

  @Override public Messages.Node resolve(Map<String, Messages.Node> dependencyValues) {
    // SDK_INT is passed as an int.
    return ValueUtils.of(Build.VERSION.SDK_INT);
  }

  @Override public boolean isAvailable() {
    return true;
  }
}
