/*
 * Declares one source of the current time, read through now().
 */
package app.analytics;

public interface Clock {
  long now();
}
