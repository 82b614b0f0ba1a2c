/*
 * Declares a final public class with no declared members or behavior.
 */
package app.notify;

public final class EmptyMarkerF7 {
}
