/*
 * A test double that implements every ApiClient callback interface, so one object can be passed to
 * any request. Each callback goes through record, which keeps only the first method name and its
 * argument and ignores later calls. A test sends a request, calls await to pump the main looper
 * until call is set, compares the returned name and reads value for the payload, such as a cookie
 * or a User.
 */
package cat.redwire.imok;

import android.location.Location;

import cat.redwire.imok.callbacks.AuthCallback;
import cat.redwire.imok.callbacks.BooleanCallback;
import cat.redwire.imok.callbacks.ContactListCallback;
import cat.redwire.imok.callbacks.ContactsCallback;
import cat.redwire.imok.callbacks.DetailCallback;
import cat.redwire.imok.callbacks.ItemCallback;
import cat.redwire.imok.callbacks.LocationCallback;
import cat.redwire.imok.callbacks.NicknameCallback;
import cat.redwire.imok.callbacks.ProfileCallback;
import cat.redwire.imok.callbacks.RefreshCallback;
import cat.redwire.imok.callbacks.SimpleCallback;
import cat.redwire.imok.callbacks.SyncCallback;
import cat.redwire.imok.model.Session;
import cat.redwire.imok.model.User;
import cat.redwire.imok.response.ApiCallback;

import java.util.List;

/**
 * Every ApiClient callback at once: keeps the name of the first method called and its argument.
 */
public class Recorder implements AuthCallback, BooleanCallback, ContactListCallback, ContactsCallback, DetailCallback,
        ItemCallback, LocationCallback, NicknameCallback, ProfileCallback, RefreshCallback, SimpleCallback, SyncCallback,
        ApiCallback {

    /**
     * Both stay null until the first callback. await polls call; value stays null for callbacks
     * without an argument.
     */
    public String call;
    public Object value;

    private void record(String name, Object argument) {
        // Only the first reply counts, so a second callback on the same object cannot change what
        // the test sees.
        if (call == null) {
            call = name;
            value = argument;
        }
    }

    /**
     * Waits for the reply and gives the name of the method it reached.
     */
    public String await() {
        // Fails through AppTestBase.await after ten seconds if no callback arrives.
        AppTestBase.await(() -> call != null);
        return call;
    }

    /**
     * Each override records its own method name, which is the string tests compare against; one
     * method serves every interface that declares it.
     */
    @Override public void onCookieReceived(String cookie) { record("onCookieReceived", cookie); }
    @Override public void onFailure() { record("onFailure", null); }
    @Override public void onInvalidSession() { record("onInvalidSession", null); }
    @Override public void onValidSession() { record("onValidSession", null); }
    @Override public void onYes() { record("onYes", null); }
    @Override public void onNo() { record("onNo", null); }
    @Override public void onError() { record("onError", null); }
    @Override public void onList(List<User> contacts) { record("onList", contacts); }
    @Override public void onResults(List<User> contacts) { record("onResults", contacts); }
    @Override public void onSession(Session session) { record("onSession", session); }
    @Override public void onItem(User user) { record("onItem", user); }
    @Override public void onLocationFailed() { record("onLocationFailed", null); }
    @Override public void onLocation(Location location) { record("onLocation", location); }
    @Override public void onNicknameAccepted() { record("onNicknameAccepted", null); }
    @Override public void onNicknameTaken() { record("onNicknameTaken", null); }
    @Override public void onNetworkError() { record("onNetworkError", null); }
    @Override public void onRefreshed(List<User> users) { record("onRefreshed", users); }
    @Override public void onRefreshFailed(List<User> users) { record("onRefreshFailed", users); }
    @Override public void onSuccess() { record("onSuccess", null); }
    @Override public void onSynced(List<User> users) { record("onSynced", users); }
    @Override public void onSyncFailed(List<User> users) { record("onSyncFailed", users); }
}
