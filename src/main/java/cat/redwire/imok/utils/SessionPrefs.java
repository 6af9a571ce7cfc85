/*
 * Singleton that stores the session cookie under "sessionCookie" in the private "imok" preferences
 * file. The preferences are bound only on the first getInstance call, and only if that call passes
 * a non-null Context; contexts passed later are ignored.
 */
package cat.redwire.imok.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPrefs {
    private static SessionPrefs instance;
    static SharedPreferences prefs;

    private SessionPrefs() {
    }

    public static SessionPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SessionPrefs();
            if (context != null)
                prefs = context.getSharedPreferences("imok", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public String getSessionCookie() {
        return prefs.getString("sessionCookie", null);
    }

    public void setSessionCookie(String sessionCookie) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sessionCookie", sessionCookie);
        // commit writes synchronously before returning.
        editor.commit();
    }
}
