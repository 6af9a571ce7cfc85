/*
 * Tests push registration and push messages in the Robolectric app. The registration tests run
 * GcmRegistrar.init and read its stored state, the registration id, the sent_to_backend flag and
 * the app version, from a preferences file named after MainActivity, and compare it with the
 * device the backend holds for ann. The message tests broadcast a GCM receive intent and run the
 * GcmIntentService that the receiver starts. They then return the notification the service posted,
 * or null when the message's setting is off.
 */
package cat.redwire.imok.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import backend.Backend;
import cat.redwire.imok.AppTestBase;
import cat.redwire.imok.MainActivity;
import cat.redwire.imok.SettingsActivity;
import cat.redwire.imok.fragments.MeFragment;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.utils.DeviceUtils;
import cat.redwire.imok.views.MySwitchPreference;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends AppTestBase {

    private static SharedPreferences registration() {
        // The registrar stores its state in this file, under the keys registration_id,
        // sent_to_backend and appVersion.
        return app().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private Backend.Device device() {
        return backend.account("ann").device;
    }

    @Test
    public void signInRegistersTheDevice() {
        signUp("ann@example.com", "ann");
        awaitScreen(start(), MeFragment.class);
        await(() -> device() != null);
        assertEquals(registration().getString("registration_id", null), device().token);
        assertEquals(DeviceUtils.getAppVersion(app()), device().appVersion);
        assertEquals(DeviceUtils.getDeviceName(app()), device().device);
        // Registration also sends "android" as the provider, alongside the token, version and
        // device name.
        assertEquals("android", device().provider);
    }

    @Test
    public void aStoredIdIsKeptUntilTheAppVersionChanges() {
        signInAs(signUp("ann@example.com", "ann"));
        GcmRegistrar.getInstance().init(app());
        await(() -> registration().getBoolean("sent_to_backend", false));
        String first = device().token;

        // With the id stored and the app version unchanged, a second init keeps the same id.
        GcmRegistrar.getInstance().init(app());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, registration().getString("registration_id", null));

        // Storing a version one lower than the installed one makes the next init get a new id and
        // upload it.
        registration().edit().putInt("appVersion", DeviceUtils.getAppVersion(app()) - 1).commit();
        GcmRegistrar.getInstance().init(app());
        await(() -> !first.equals(device().token));
        assertEquals(registration().getString("registration_id", null), device().token);
    }

    @Test
    public void aFailedUploadIsRetriedAtTheNextInit() {
        signInAs(signUp("ann@example.com", "ann"));
        String backendUrl = backend.url();
        ApiClient.setBaseUrl("http://127.0.0.1:1");
        GcmRegistrar.getInstance().init(app());
        // With the backend unreachable, the id is still stored, and sent_to_backend is written as
        // false.
        await(() -> registration().contains("registration_id") && registration().contains("sent_to_backend"));
        await(() -> !registration().getBoolean("sent_to_backend", true));

        ApiClient.setBaseUrl(backendUrl);
        // Once the backend is back, init finds the id not yet sent and uploads it.
        GcmRegistrar.getInstance().init(app());
        await(() -> device() != null);
        assertEquals(registration().getString("registration_id", null), device().token);
    }

    /**
     * Broadcasts a message as GCM delivers it and runs the service the receiver hands it to.
     */
    private static Notification deliver(String type, String sender) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
        message.putExtra("type", type).putExtra("sender", sender).putExtra("msg", "hello from " + sender);
        app().sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver must hand the message to GcmIntentService; the test then starts that
        // service itself.
        Intent handed = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Snapshot of the notifications already shown, so that only the one posted for this
        // message is returned.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        Robolectric.buildService(GcmIntentService.class, handed).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 1000;
        // Polls for up to one second of real time, until a notification appears or the time runs
        // out.
        while (shadowOf(manager).size() == before.size() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (!before.contains(shown)) return shown;
        }
        // No new notification within the second means the message was not shown.
        return null;
    }

    private static String text(Notification notification) {
        return shadowOf(notification).getContentText().toString();
    }

    @Test
    public void messagesShowWhenTheirSettingIsOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference added = settings.getPreferenceScreen().findPreference("pref_push_user_added_you");
        assertTrue(added instanceof MySwitchPreference);
        // The added-you setting starts off, so a type 3 message shows nothing.
        assertEquals(null, deliver("3", "bob"));

        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks the list row that holds the preference, which turns the switch, and its
            // stored value, on.
            if (list.getAdapter().getItem(i) == added) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_push_user_added_you", false));
        assertEquals("bob added you as a friend", text(deliver("3", "bob")));
    }

    @Test
    public void eachTypeHasItsGate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Type 2 is shown even though no push setting has been turned on.
        assertNotNull("type 2 is never gated", deliver("2", "bob"));
        assertEquals(null, deliver("1", "bob"));
        // Waits until the latest wake lock is released before delivering the next message.
        await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(null, deliver("4", "bob"));
        assertEquals(null, deliver("5", "bob"));
        prefs.edit().putBoolean("pref_push_friend_share_with_you", true).putBoolean("pref_push_user_added_you", true)
                .putBoolean("pref_push_allow_your_location", true).commit();
        // With these three settings on, types 1, 4 and 5 each show their own text.
        assertEquals("bob is sharing the location with you", text(deliver("1", "bob")));
        assertEquals("bob accepted your friend request", text(deliver("4", "bob")));
        assertEquals("bob asks for your location", text(deliver("5", "bob")));
        // An unknown type shows nothing, even with the settings on.
        assertEquals(null, deliver("9", "bob"));
        assertNotEquals(null, deliver("2", "bob"));
    }
}
