package shared.auth.base.callback;

/**
 * Hears the sign-in state after a login, a logout or a login-info request.
 */
public interface AuthHandler {
    void onAuthResult(boolean loggedIn, String userId, String sessionToken);
}
