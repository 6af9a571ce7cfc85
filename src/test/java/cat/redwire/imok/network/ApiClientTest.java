/*
 * Checks each ApiClient call against the test backend and against hand-made failing servers. Every
 * call gets a Recorder, whose await returns the name of the callback that was invoked and whose
 * value holds that callback's argument. The success tests chain calls through accounts created by
 * signUp and switch users with signInAs. The error tests move ApiClient's base URL to a closed
 * port or to a loopback server with a fixed reply, and then check which failure callback each call
 * reaches.
 */
package cat.redwire.imok.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import backend.Backend;
import cat.redwire.imok.AppTestBase;
import cat.redwire.imok.Recorder;
import cat.redwire.imok.model.Session;
import cat.redwire.imok.model.User;
import cat.redwire.imok.utils.DeviceUtils;
import cat.redwire.imok.utils.SessionPrefs;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ApiClientTest extends AppTestBase {

    /**
     * One shared client for all tests: the base URL set through the static setter applies to it.
     */
    private final ApiClient api = ApiClient.getInstance();

    @Test
    public void signInCallsReachTheirCallbacks() {
        Recorder register = new Recorder();
        // With true the call signs up, so a second sign-up with the same email fails; with false
        // it signs in, and a wrong password fails.
        api.loginEmail(app(), "ann@example.com", "secret1", true, register);
        assertEquals("onCookieReceived", register.await());
        // The value passed to onCookieReceived is the session cookie, starting with "session=".
        assertTrue(((String) register.value).startsWith("session="));

        Recorder again = new Recorder();
        api.loginEmail(app(), "ann@example.com", "secret1", true, again);
        assertEquals("email in use", "onFailure", again.await());

        Recorder wrong = new Recorder();
        api.loginEmail(app(), "ann@example.com", "secret2", false, wrong);
        assertEquals("wrong password", "onFailure", wrong.await());

        Recorder oauth = new Recorder();
        api.login(app(), "facebook", "token", oauth);
        assertEquals("onCookieReceived", oauth.await());

        // Stores the cookie from the sign-up, so that checkCookie sends a cookie the backend
        // knows; the forged one below must be rejected.
        SessionPrefs.getInstance(app()).setSessionCookie((String) register.value);
        Recorder valid = new Recorder();
        api.checkCookie(app(), valid);
        assertEquals("onValidSession", valid.await());

        SessionPrefs.getInstance(app()).setSessionCookie("session=forged");
        Recorder invalid = new Recorder();
        api.checkCookie(app(), invalid);
        assertEquals("onInvalidSession", invalid.await());
    }

    @Test
    public void sessionCallsCarryTheirData() {
        String bob = signUp("bob@example.com", "bob");
        signUp("ann@example.com", "ann");
        Recorder taken = new Recorder();
        // ann, the last to sign up, asks for "Bob" while "bob" exists, and the backend reports
        // that name as taken.
        api.setNickname(app(), "Bob", taken);
        assertEquals("onNicknameTaken", taken.await());

        User me = signInAs(bob);
        assertEquals("bob", me.getNickname());
        // New accounts track for 3600 seconds, the span the session tests rely on.
        assertEquals(3600, me.getSettings().getTrackingSeconds());

        Recorder start = new Recorder();
        api.startSession(app(), start);
        assertEquals("onSession", start.await());
        Session session = (Session) start.value;
        // Allows a few seconds to pass between the backend creating the session and this check.
        assertTrue(session.getEndsIn() > 3590);

        Location fix = new Location("gps");
        fix.setLatitude(41.5);
        fix.setLongitude(2.25);
        fix.setAccuracy(10);
        Recorder add = new Recorder();
        // The first argument is the string that signUp returned for bob, given as the cookie for
        // the call.
        api.addSessionCoords(bob, fix, app(), add);
        assertEquals("onLocation", add.await());
        // onLocation hands back the very Location that was sent.
        assertSame(fix, add.value);

        Recorder coords = new Recorder();
        // The coordinates are written into the Session object that is passed in, so it is read
        // again after the call.
        api.getSessionCoords(app(), session, coords);
        assertEquals("onSession", coords.await());
        assertEquals(41.5, session.getCoords().get(0).getLatitude(), 1e-4);
        assertEquals(2.25, session.getCoords().get(0).getLongitude(), 1e-4);

        Recorder stop = new Recorder();
        api.stopSession(app(), stop);
        assertEquals("onSuccess", stop.await());
        assertNull(backend.session(backend.account("bob")));
    }

    @Test
    public void friendCallsCarryTheirData() {
        String ann = signUp("ann@example.com", "ann");
        String bob = signUp("bob@example.com", "bob");
        int annId = backend.account("ann").id;

        Recorder add = new Recorder();
        // bob, the last to sign up, sends ann a friend request by her backend id.
        api.updateFriend(annId, true, app(), add);
        assertEquals("onYes", add.await());
        Recorder list = new Recorder();
        api.getFriendList(app(), list);
        assertEquals("onItem", list.await());
        // The friend list arrives as a User whose friends hold the other side as receiver.
        assertEquals("ann", ((User) list.value).getFriends().get(0).getUserReceiver().getNickname());

        Recorder search = new Recorder();
        api.searchFriends(app(), "an", search);
        assertEquals("onList", search.await());
        // Searching "an" returns users whose nickname matches, with ann first.
        assertEquals("ann", ((List<User>) search.value).get(0).getNickname());

        signInAs(ann);
        Recorder accept = new Recorder();
        // ann accepts bob's request; both sides must be friends before she can invite him.
        api.updateFriend(backend.account("bob").id, true, app(), accept);
        assertEquals("onYes", accept.await());
        Recorder start = new Recorder();
        api.startSession(app(), start);
        start.await();
        // Only the id is set, since the backend identifies invited friends by id.
        User bobUser = new User();
        bobUser.setId(backend.account("bob").id);
        List<User> watchers = Arrays.asList(bobUser);
        Recorder invite = new Recorder();
        api.inviteFriends(app(), watchers, invite);
        assertEquals("onSynced", invite.await());
        // onSynced passes back the same list that was sent.
        assertSame(watchers, invite.value);

        signInAs(bob);
        Recorder sessions = new Recorder();
        api.getFriendSessions(app(), sessions);
        assertEquals("onResults", sessions.await());
        // bob sees ann, who invited him, among the friends with an active session.
        assertEquals("ann", ((List<User>) sessions.value).get(0).getNickname());
        assertNotNull(((List<User>) sessions.value).get(0).getActiveSession());

        signInAs(ann);
        Recorder uninvite = new Recorder();
        api.uninviteFriends(app(), watchers, uninvite);
        assertEquals("onRefreshed", uninvite.await());
        // Uninviting the same list empties the invited set of ann's backend session.
        assertTrue(backend.session(backend.account("ann")).invited.isEmpty());
    }

    @Test
    public void emptySelectionsAnswerAtOnce() {
        Recorder invite = new Recorder();
        api.inviteFriends(app(), Collections.<User>emptyList(), invite);
        // No await: with an empty selection the callback has already run by the time the call
        // returns, without a network round trip.
        assertEquals("onSynced", invite.call);
        Recorder uninvite = new Recorder();
        api.uninviteFriends(app(), Collections.<User>emptyList(), uninvite);
        assertEquals("onRefreshed", uninvite.call);
    }

    @Test
    public void registerDeviceSendsVersionAndName() {
        signUp("ann@example.com", "ann");
        Recorder register = new Recorder();
        // With true the token is registered together with the app version and device name.
        api.registerDevice(app(), "token-1", true, register);
        assertEquals("onSuccess", register.await());
        Backend.Device device = backend.account("ann").device;
        assertEquals("token-1", device.token);
        assertEquals(DeviceUtils.getAppVersion(app()), device.appVersion);
        assertEquals(DeviceUtils.getDeviceName(app()), device.device);

        Recorder unregister = new Recorder();
        // With false and a null token the device is unregistered, so the backend keeps no device
        // for the account.
        api.registerDevice(app(), null, false, unregister);
        assertEquals("onSuccess", unregister.await());
        assertNull(backend.account("ann").device);
    }

    @Test
    public void falseResultsReachTheFailureMethods() {
        signUp("ann@example.com", "ann");
        Recorder remove = new Recorder();
        // No user 99 exists, so removing that friend reaches onNo.
        api.updateFriend(99, false, app(), remove);
        assertEquals("onNo", remove.await());
        Recorder unregister = new Recorder();
        // ann never registered a device, so unregistering reaches onFailure.
        api.registerDevice(app(), null, false, unregister);
        assertEquals("onFailure", unregister.await());
        Recorder add = new Recorder();
        // Coordinates sent while there is no session reach onLocationFailed.
        api.addSessionCoords(SessionPrefs.getInstance(app()).getSessionCookie(), new Location("gps"), app(), add);
        assertEquals("no session", "onLocationFailed", add.await());
    }

    @Test
    public void aRefusedOauthLoginReachesOnFailure() throws Exception {
        // The server answers every request with a result of false; the try block makes sure it is
        // closed even when the assertion fails.
        ServerSocket server = replyAlways("{\"result\":false}");
        try {
            Recorder login = new Recorder();
            api.login(app(), "facebook", "expired", login);
            assertEquals("onFailure", login.await());
        } finally {
            server.close();
        }
    }

    /**
     * A server on loopback that gives every request the same JSON reply.
     */
    private static ServerSocket replyAlways(String body) throws Exception {
        // Port 0 lets the system pick a free port, and the socket listens on loopback only.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread replies = new Thread(() -> {
            while (!server.isClosed()) {
                // Each connection gets the whole reply and is closed straight away; once close()
                // is called, accept throws, the catch ends this turn and the loop exits.
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes());
                } catch (Exception e) {
                    // closed
                }
            }
        });
        replies.start();
        // Points the client at this server, so every later call in the test reaches it.
        ApiClient.setBaseUrl("http://127.0.0.1:" + server.getLocalPort());
        return server;
    }

    @Test
    public void unreachableServerReachesTheErrorMethods() throws Exception {
        SessionPrefs.getInstance(app()).setSessionCookie("session=x");
        // Binds a free port and closes it at once, so calls to that port fail to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        ApiClient.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort());
        // A failed connection must reach the same failure callbacks as a reply that cannot be
        // parsed, as the next test shows.
        assertErrors("onFailure", "onInvalidSession", "onError", "onNo", "onLocationFailed", "onSyncFailed");
    }

    @Test
    public void unparseableRepliesReachTheErrorMethods() throws Exception {
        SessionPrefs.getInstance(app()).setSessionCookie("session=x");
        // A 200 reply whose body is not JSON, so every call fails while parsing rather than while
        // connecting.
        ServerSocket server = replyAlways("not json");
        try {
            assertErrors("onFailure", "onInvalidSession", "onError", "onNo", "onLocationFailed", "onSyncFailed");
        } finally {
            server.close();
        }
    }

    /**
     * Runs one call of each callback family and checks which failure method it reached, taking the
     * expected names as arguments; setNickname is always expected to reach onNetworkError.
     */
    private void assertErrors(String auth, String check, String item, String no, String location, String sync) {
        Recorder login = new Recorder();
        api.loginEmail(app(), "ann@example.com", "secret1", false, login);
        assertEquals(auth, login.await());
        Recorder cookie = new Recorder();
        api.checkCookie(app(), cookie);
        assertEquals(check, cookie.await());
        Recorder me = new Recorder();
        api.getMe(app(), me);
        assertEquals(item, me.await());
        Recorder friend = new Recorder();
        api.updateFriend(1, true, app(), friend);
        assertEquals(no, friend.await());
        Recorder add = new Recorder();
        api.addSessionCoords("session=x", new Location("gps"), app(), add);
        assertEquals(location, add.await());
        Recorder invite = new Recorder();
        User user = new User();
        user.setId(1);
        api.inviteFriends(app(), Arrays.asList(user), invite);
        assertEquals(sync, invite.await());
        Recorder nickname = new Recorder();
        api.setNickname(app(), "ann", nickname);
        assertEquals("onNetworkError", nickname.await());
    }
}
