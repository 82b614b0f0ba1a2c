/*
 * Supplies the device's Android ID as the DEVICE_ID property, read from secure settings through
 * the context given at construction. resolve ignores its dependencies, and isAvailable always
 * reports true.
 */
package app.analytics;

import android.content.Context;
import android.provider.Settings;
import app.proto.Messages;
import schema.Environment;
import annotation.ExposedForTesting;
import java.util.Map;

public class AndroidIdProvider extends PropertyProvider {
  public final Context context;

  public static final String keyName = Environment.DEVICE_ID.toString();

  public static String getKeyName() {
    return keyName;
  }

  public AndroidIdProvider(Context context) {
    super(keyName);
    this.context = context;
  }

  @Override public Messages.Node resolve(Map<String, Messages.Node> dependencyValues) {
    String deviceId = readAndroidId(context);

    // A null setting becomes an absent value, not a string node.
    return deviceId == null ? ValueUtils.absent() : ValueUtils.of(deviceId);
  }

  @Override public boolean isAvailable() {
    return true;
  }

  @ExposedForTesting public String readAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
