/*
 * Foreground service that collects accurate location fixes and uploads them for a limited time.
 * onCreate stores itself as the static instance, reads the session cookie, shows an ongoing
 * notification and connects a GoogleApiClient. onConnected starts fused updates, starts the
 * settingsChecker loop and schedules the stop. locationListener queues fixes; every 5 seconds
 * settingsChecker matches the request priority to the GPS state and uploads the oldest queued fix,
 * with "requesting" keeping one upload in flight until resultListener clears it. stopTimeout,
 * restarted by refreshTimeout, ends updates and stops the service.
 */
package cat.redwire.imok.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cat.redwire.imok.MainActivity;
import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.LocationCallback;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.utils.Logger;
import cat.redwire.imok.utils.SessionManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class LocatingService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built and connected in onCreate; the location calls that use it are first made from
     * onConnected.
     */
    GoogleApiClient apiClient;

    LocationRequest locationRequest;
    /**
     * Fixes waiting for upload, oldest first; only the head is sent, and it stays queued until the
     * backend confirms it.
     */
    ArrayList<Location> locations = new ArrayList<>();

    private boolean gpsWarningShown = false;
    private Handler handler = new Handler();

    /**
     * Session cookie captured once at creation and sent with every upload.
     */
    String userKey;

    /**
     * Set by stopTimeout and onDestroy; once true, settingsChecker stops rescheduling itself.
     */
    boolean stopped;

    private static LocatingService instance;

    /**
     * Returns the stored instance only when the system lists this class among running services,
     * otherwise null.
     */
    public static LocatingService getRunningInstance(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE keeps the lookup from truncating the list of running services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LocatingService.class.getName().equals(service.service.getClassName())) {
                return instance;
            }
        }
        return null;
    }

    public static boolean isRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocatingService.instance = this;

        userKey = SessionManager.getInstance().getSessionCookie();

        // The service becomes foreground before location work starts.
        showForegroundNotification();
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    private void showForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentText(getString(R.string.tracking_your_location));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setSmallIcon(R.mipmap.ic_launcher_imok);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // The string resource's id doubles as the notification id; onDestroy cancels with the same
        // value.
        startForeground(R.string.notification_running, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the intent itself
        // is not read.
        return START_STICKY;
    }

    /**
     * Results of addSessionCoords. On failure the fix stays at the head of the queue, so the next
     * settingsChecker tick retries it. On success the returned fix is removed by equals and the
     * next one becomes eligible.
     */
    LocationCallback resultListener = new LocationCallback() {
        @Override
        public void onLocationFailed() {
            requesting = false;
        }

        @Override
        public void onLocation(Location location) {
            locations.remove(location);
            requesting = false;
        }
    };
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes without an accuracy value are dropped silently.
            if (location.hasAccuracy()) {
                // Accuracy is in meters: a 30 m fix is queued, while an 80 m fix is dropped and
                // may trigger the GPS warning.
                if (55 > location.getAccuracy()) {
                    locations.add(location);
                } else
                    showAccuracyWarning();
            }
        }
    };

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * The earlier registration is removed first so that only one request feeds the listener.
     * Updates come every 20 s, or every 10 s at the fastest.
     */
    void startLocationUpdates(int priority) {
        if (null != locationRequest)
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
        locationRequest = new LocationRequest();
        locationRequest.setInterval(20000L);
        locationRequest.setFastestInterval(10000L);
        locationRequest.setPriority(priority);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Starts in high-accuracy mode when GPS is on, otherwise in balanced-power mode.
        startLocationUpdates(isGpsEnabled(getApplicationContext()) ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
        new Handler().post(settingsChecker);

        // The tracking countdown starts at connection, not at service creation.
        scheduleStop();
    }

    /**
     * Setting stopped first ends the settingsChecker loop; stopSelf then leads to onDestroy for
     * the remaining cleanup.
     */
    private Runnable stopTimeout = new Runnable() {
        @Override
        public void run() {
            stopped = true;
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            stopSelf();
        }
    };

    /**
     * On KitKat and later, a missing LOCATION_MODE setting counts as disabled; earlier versions
     * treat any non-empty allowed-providers list as enabled.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isLocationEnabled(Context context) {
        boolean ans = true;
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            try {
                ans = Settings.Secure.LOCATION_MODE_OFF != Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                ans = false;
            }
        } else {
            ans = !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).isEmpty();
        }
        return ans;
    }

    // Stops the service once the user's configured tracking time has elapsed.
    private void scheduleStop() {
        // Seconds become milliseconds, so 900 tracking seconds gives a 900000 ms delay.
        int waitFor = SessionManager.getInstance().getUser().getSettings().getTrackingSeconds() * 1000;

        // The pending stop is cancelled on the old handler before it is replaced, so a repeat call
        // restarts the countdown instead of adding a second one.
        handler.removeCallbacks(stopTimeout);
        handler = new Handler();
        handler.postDelayed(stopTimeout, waitFor);
    }

    public static boolean isGpsEnabled(Context context) {
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
            // Only the high-accuracy and sensors-only modes count as GPS; battery-saving mode does
            // not.
            return (Settings.Secure.LOCATION_MODE_HIGH_ACCURACY == locationMode
                    || Settings.Secure.LOCATION_MODE_SENSORS_ONLY == locationMode);
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KitKat, GPS is detected by a case-insensitive "gps" in the provider list.
            return locationProviders.toLowerCase().contains("gps");
        }
    }

    // Adjusts the request priority to the GPS state, uploads the oldest pending
    // fix and repeats every 5 seconds until the service is stopped.
    private Runnable settingsChecker = new Runnable() {
        @Override
        public void run() {
            if (isGpsEnabled(getApplicationContext())) {
                // The request is rebuilt only when the priority must change, so the checker does
                // not re-subscribe every 5 seconds.
                if (LocationRequest.PRIORITY_HIGH_ACCURACY != locationRequest.getPriority()) {
                    startLocationUpdates(LocationRequest.PRIORITY_HIGH_ACCURACY);
                }
            } else {
                if (LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY != locationRequest.getPriority()) {
                    startLocationUpdates(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                }
            }
            // Setting requesting before the call makes later ticks skip uploading until
            // resultListener clears it, which keeps uploads strictly one at a time and in order.
            if (!locations.isEmpty() && !requesting) {
                requesting = true;
                Location loc = locations.get(0);
                ApiClient.getInstance().addSessionCoords(userKey, loc, LocatingService.this, resultListener);
            }
            if (!stopped) {
                // Each tick posts the next one 5 s later, until stopped is set.
                new Handler().postDelayed(this, 5000);
            }
        }
    };
    /**
     * True from sending a fix until resultListener reports the outcome.
     */
    boolean requesting = false;

    final void showAccuracyWarning() {
        // Warns only when GPS is off and at most once per service instance; tapping the
        // notification opens the system location settings.
        if (!isGpsEnabled(getApplicationContext()) && !gpsWarningShown) {
            gpsWarningShown = true;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setAutoCancel(true);
            builder.setContentText(getString(R.string.accuracy_not_good));
            builder.setContentTitle(getString(R.string.app_name));
            builder.setSmallIcon(R.mipmap.ic_launcher_imok);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(getApplicationContext());
            notificationManager.notify(R.integer.NOTIFICATION_WARN_NO_GPS, builder.build());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.logInfo("failed to connect location services" + connectionResult.toString());
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.notification_running);
        stopped = true;
        // Updates are removed only on a connected client; the client is then disconnected if it
        // exists.
        if (null != apiClient && apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
        if (null != apiClient)
            apiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Restarts the full tracking period from now. For example, calling it 5 minutes into a
     * 15-minute period moves the stop to 15 minutes after the call.
     */
    public void refreshTimeout() {
        scheduleStop();
    }
}
