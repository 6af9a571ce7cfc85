/*
 * Tests LocatingService under Robolectric against the test backend. Each test sets the device's
 * location mode, signs in, starts a tracking session through ApiClient and creates the service. It
 * then feeds simulated fixes through the shadow LocationManager and advances the main looper in
 * 5-second ticks. The assertions check the service's queued locations, its requesting and stopped
 * flags, the points the backend session stored, and whether the no-GPS warning notification is
 * posted.
 */
package cat.redwire.imok.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import backend.Backend;
import cat.redwire.imok.AppTestBase;
import cat.redwire.imok.R;
import cat.redwire.imok.Recorder;
import cat.redwire.imok.network.ApiClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocatingServiceTest extends AppTestBase {

    private LocatingService service;

    @Override
    protected int trackingSeconds() {
        return 120;
    }

    /**
     * The location mode is written before sign-in, and the service is created only after the
     * session start has answered, so a session is already running when the service starts; returns
     * the backend's record of that session for ann.
     */
    private Backend.Session startTracking(int locationMode) {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, locationMode);
        signInAs(signUp("ann@example.com", "ann"));
        Recorder start = new Recorder();
        ApiClient.getInstance().startSession(app(), start);
        start.await();
        service = Robolectric.buildService(LocatingService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return backend.session(backend.account("ann"));
    }

    /**
     * Shared by all tests and never reset, so fix times keep rising from one test to the next; it
     * starts at wall-clock time.
     */
    private static long clock = System.currentTimeMillis();

    /**
     * A fix ten seconds after the last one, as often as the service asks for them.
     */
    private static void fix(String provider, float accuracy) {
        clock += 10000;
        Location fix = new Location(provider);
        fix.setLatitude(41.38);
        fix.setLongitude(2.17);
        // An accuracy of 0 leaves the fix with no accuracy at all, which the first fix in
        // poorFixesAreDroppedAndWarnOnceWithoutGps relies on.
        if (accuracy > 0) fix.setAccuracy(accuracy);
        fix.setTime(clock);
        // The same instant in nanoseconds (10000 ms becomes 10,000,000,000 ns), so both timestamps
        // of the fix agree.
        fix.setElapsedRealtimeNanos(clock * 1000000L);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Gives 1 when the no-GPS warning notification is posted, else 0.
     */
    private int warnings() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.integer.NOTIFICATION_WARN_NO_GPS) == null ? 0 : 1;
    }

    @Test
    public void uploadsGoodFixesOneAtATimeAndStopsAfterTheTrackingTime() {
        Backend.Session session = startTracking(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        fix(LocationManager.GPS_PROVIDER, 10);
        fix(LocationManager.GPS_PROVIDER, 20);
        assertEquals(2, service.locations.size());
        tick();
        // Each 5-second tick is expected to upload one queued fix: after the first tick, one point
        // is on the backend and one fix is still queued.
        await(() -> session.points.size() == 1 && service.locations.size() == 1);
        tick();
        await(() -> session.points.size() == 2 && service.locations.isEmpty());
        assertEquals(41.38, session.points.get(0)[0], 1e-6);
        assertEquals(2.17, session.points.get(0)[1], 1e-6);

        // Idling for the 120 tracking seconds reaches the end of the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void poorFixesAreDroppedAndWarnOnceWithoutGps() {
        startTracking(Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        fix(LocationManager.NETWORK_PROVIDER, 0);
        fix(LocationManager.NETWORK_PROVIDER, 55);
        assertTrue(service.locations.isEmpty());
        assertEquals(1, warnings());
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fix(LocationManager.NETWORK_PROVIDER, 80);
        assertEquals(0, warnings());
    }

    @Test
    public void poorFixesDoNotWarnWithGps() {
        startTracking(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        fix(LocationManager.GPS_PROVIDER, 100);
        assertTrue(service.locations.isEmpty());
        assertEquals(0, warnings());
    }

    @Test
    public void aFailedUploadIsKeptForTheNextTick() {
        Backend.Session session = startTracking(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        String backendUrl = backend.url();
        // Nothing is expected to listen on port 1 of the loopback address, so the upload fails.
        ApiClient.setBaseUrl("http://127.0.0.1:1");
        fix(LocationManager.GPS_PROVIDER, 10);
        tick();
        // Waits for the failed request to finish before checking that the fix stayed queued.
        await(() -> !service.requesting);
        assertEquals(1, service.locations.size());

        ApiClient.setBaseUrl(backendUrl);
        tick();
        await(() -> session.points.size() == 1 && service.locations.isEmpty());
        // A failed upload must not stop the service.
        assertFalse(service.stopped);
    }
}
