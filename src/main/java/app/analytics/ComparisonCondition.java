/*
 * Base for conditions that test a condition value against an environment value. matches turns both
 * nodes into Values and calls the subclass's compareValues only when neither is the default value.
 */
package app.analytics;

import app.proto.Messages;
import java.util.Map;

public abstract class ComparisonCondition extends Condition {
  @Override public boolean matches(
      Messages.Node conditionValue, Messages.Node environmentValue, Map<String, Messages.Node> dependencyValues) {

    Value condition = ValueUtils.toValue(conditionValue);
    Value environment = ValueUtils.toValue(environmentValue);

    // Don't bother comparing if we don't have the conditions or environment.
    if (condition == ValueUtils.defaultValue() || environment == ValueUtils.defaultValue()) {
      // The check uses ==, so only the exact default instance counts as missing.
      return false;
    }

    // dependencyValues is passed through unchanged.
    return compareValues(condition, environment, dependencyValues);
  }

  public abstract boolean compareValues(
      Value condition, Value environment, Map<String, Messages.Node> dependencyValues);

  public ComparisonCondition(String key) {
    super(key);
  }
}
