/*
 * Builds a readable device name from the Build manufacturer and model and returns it as a string
 * node. The provider is always available.
 */
package app.analytics;

import android.os.Build;
import app.proto.Messages;
import schema.Environment;
import java.util.Map;

public class DeviceNameProvider extends PropertyProvider {

  public static final String deviceNameKey = Environment.DEVICE_NAME.toString();

  public static String getDeviceNameKey() {
    return deviceNameKey;
  }

  public DeviceNameProvider() {
    super(deviceNameKey);
  }

  @Override public Messages.Node resolve(Map<String, Messages.Node> dependencyValues) {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // The manufacturer is left off when the model already starts with it or it is "unknown".
    // Manufacturer Acme with model X1 gives "Acme X1", but model "Acme X1" stays as is.
    String deviceName = model.startsWith(manufacturer) || manufacturer.equals("unknown") ? model : manufacturer + " " + model;

   return ValueUtils.of(deviceName); 
  }

  @Override public boolean isAvailable() {
    return true;
  }
}
