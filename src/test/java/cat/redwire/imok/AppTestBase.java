/*
 * Base for the Robolectric tests. Before each test it stops the old request queue, nulls the app's
 * static singletons by reflection and starts a new Backend, so no cookie, user or queue carries
 * over. Helpers drive ApiClient directly to create and sign in accounts, start MainActivity, find
 * its shown fragments and read visible text. They follow one pattern: send a request with a
 * Recorder, pump the main looper until the first callback, then check its name.
 */
package cat.redwire.imok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import cat.redwire.imok.model.User;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.network.RequestQueueManager;
import cat.redwire.imok.push.GcmRegistrar;
import cat.redwire.imok.services.LocatingService;
import cat.redwire.imok.utils.SessionManager;
import cat.redwire.imok.utils.SessionPrefs;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend stand-in on loopback for each test and clears the app's process-wide
 * singletons, which Robolectric keeps from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;

    /**
     * Tracking length given to each new Backend; subclasses may override it. FriendsTest's "Ends
     * in 59 or 60 minutes" check depends on 3600.
     */
    protected int trackingSeconds() {
        return 3600;
    }

    @Before
    public void startBackend() throws Exception {
        // The old queue is stopped before its field is nulled, so its threads stop delivering
        // replies from the previous test's backend.
        RequestQueue queue = (RequestQueue) field(RequestQueueManager.class, "requestQueue").get(null);
        if (queue != null) queue.stop();
        // Each listed class keeps a static instance; nulling it makes the next getInstance build a
        // fresh one.
        for (Class<?> type : new Class<?>[]{RequestQueueManager.class, SessionPrefs.class, SessionManager.class, GcmRegistrar.class, LocatingService.class}) {
            field(type, "instance").set(null, null);
        }
        field(RequestQueueManager.class, "requestQueue").set(null, null);
        // These statics would otherwise still point at the previous test's activity and Facebook
        // session.
        MainActivity.instance = null;
        com.facebook.Session.setActiveSession(null);
        // A new backend per test starts with no accounts, and its URL must reach ApiClient before
        // any request goes out.
        backend = new Backend(0, trackingSeconds());
        ApiClient.setBaseUrl(backend.url());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers through ApiClient, keeps the cookie as the app does and, if given, sets the
     * nickname. Returns the cookie.
     */
    protected static String signUp(String email, String nickname) {
        Recorder login = new Recorder();
        // The password is always secret1, which SignInTest's email sign-in reuses.
        ApiClient.getInstance().loginEmail(app(), email, "secret1", true, login);
        assertEquals("onCookieReceived", login.await());
        // Storing the cookie makes the nickname request, and later calls, run as this account.
        SessionPrefs.getInstance(app()).setSessionCookie((String) login.value);
        if (nickname != null) {
            Recorder set = new Recorder();
            ApiClient.getInstance().setNickname(app(), nickname, set);
            assertEquals("onNicknameAccepted", set.await());
        }
        return (String) login.value;
    }

    /**
     * Signs in as the owner of the cookie and loads that user into SessionManager.
     */
    protected static User signInAs(String cookie) {
        // Switching accounts only swaps the stored cookie; getMe then fetches the matching user
        // for code that reads SessionManager.
        SessionPrefs.getInstance(app()).setSessionCookie(cookie);
        Recorder me = new Recorder();
        ApiClient.getInstance().getMe(app(), me);
        assertEquals("onItem", me.await());
        SessionManager.getInstance().setUser((User) me.value);
        return (User) me.value;
    }

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs onCreate, but the first screen waits on a network reply, so this loops until
        // the container holds a fragment.
        await(() -> screen(activity) != null);
        return activity;
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Waits until a fragment of that type is shown (the main screen shows two).
     */
    public static <T extends Fragment> T awaitScreen(MainActivity activity, Class<T> type) {
        await(() -> shown(activity, type) != null);
        return shown(activity, type);
    }

    public static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // isAdded leaves out fragments that are listed but not currently attached.
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
        }
        return null;
    }

    /**
     * Makes the two accounts friends: a request from the first, accepted by the second.
     */
    protected void befriend(String requesterCookie, String receiverCookie) {
        // Both ids are read first because each signInAs swaps the current account. The requester
        // then asks for the receiver, and the receiver, signed in again, accepts with the same
        // call; both steps must answer onYes.
        int receiver = signInAs(receiverCookie).getId();
        int requester = signInAs(requesterCookie).getId();
        Recorder request = new Recorder();
        ApiClient.getInstance().updateFriend(receiver, true, app(), request);
        assertEquals("onYes", request.await());
        signInAs(receiverCookie);
        Recorder accept = new Recorder();
        ApiClient.getInstance().updateFriend(requester, true, app(), accept);
        assertEquals("onYes", accept.await());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper until the condition holds; replies arrive from Volley's threads.
     */
    public static void await(BooleanSupplier condition) {
        // Gives up after ten seconds. Each pass runs pending main-looper tasks, checks the
        // condition, then sleeps 10 ms so Volley's threads can post more.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting makes a later awaitToast for the same text wait for a new toast rather than
        // match this one.
        ShadowToast.reset();
    }

    /**
     * The visible texts under a view, in order, joined by " | ".
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, and empty TextViews add nothing. Children are
        // walked depth first, so visible texts A then B give "A | B | ".
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
