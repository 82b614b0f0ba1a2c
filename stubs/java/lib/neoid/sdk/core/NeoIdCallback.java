/* Stand-in for the sign-in SDK (an outside sign-in service; no real sign-in happens). */
package lib.neoid.sdk.core;

/**
 * The outcome of a sign-in step: signed in or not, or, with a login page, that the user must sign
 * in on it first.
 */
public interface NeoIdCallback {
    void onResult(boolean loggedIn, String loginUrl, String loginPage);
}
