/*
 * Provides a constant property whose result is whatever was resolved under the VALUE field name.
 * resolve just looks that key up in the dependency map.
 */
package app.analytics;

import app.proto.Messages;
import schema.Environment;
import schema.Fields;
import java.util.Map;

public class ConstantProvider extends PropertyProvider {

  public static final String constantKey = Environment.CONSTANT.toString();
  public static final String valueKey = Fields.VALUE.toString();

  public static String getConstantKey() {
    return constantKey;
  }

  public static String getValueKey() {
    return valueKey;
  }

  public ConstantProvider() {
    super(constantKey, valueKey);
  }

  @Override public Messages.Node resolve(Map<String, Messages.Node> dependencyValues) {
   // A missing key yields null, not an absent value.
   return dependencyValues.get(valueKey);
  }

  @Override public boolean isAvailable() {
    return true;
  }
}
