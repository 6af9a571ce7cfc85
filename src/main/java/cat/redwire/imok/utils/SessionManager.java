/*
 * Process-wide singleton that holds the signed-in User in memory and reads the session cookie
 * through SessionPrefs. It passes a null Context, so SessionPrefs must already have been created
 * with a real Context, or its preferences stay unset.
 */
package cat.redwire.imok.utils;

import cat.redwire.imok.model.User;

public class SessionManager {
    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    private User user;

    private SessionManager() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(final User user) {
        this.user = user;
    }

    public boolean hasSession() {
        // A session counts only when the stored cookie is non-null and non-empty.
        String sessionCookie = SessionPrefs.getInstance(null).getSessionCookie();
        return (sessionCookie != null && !sessionCookie.isEmpty());
    }

    public String getSessionCookie() {
        return SessionPrefs.getInstance(null).getSessionCookie();
    }
}
