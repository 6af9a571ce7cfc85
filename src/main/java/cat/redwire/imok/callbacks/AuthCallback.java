/*
 * Receives the results of cookie-returning and session-validity requests.
 */
package cat.redwire.imok.callbacks;

public interface AuthCallback
{
    public void onCookieReceived(String cookie);

    public void onFailure();

    public void onInvalidSession();

    public void onValidSession();
}
