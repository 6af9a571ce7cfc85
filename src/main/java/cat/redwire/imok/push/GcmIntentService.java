/*
 * Turns incoming push messages into notifications. onHandleIntent accepts only messages whose type
 * is exactly "gcm" and that carry extras. It builds text from the numeric "type" extra, checking
 * the default shared preferences for each type, and passes any non-empty text to showNotification,
 * which posts a notification that opens MainActivity. After handling, the intent is passed to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package cat.redwire.imok.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import cat.redwire.imok.MainActivity;
import cat.redwire.imok.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        // The name given to the superclass labels the IntentService's worker thread, where
        // onHandleIntent runs.
        super("GcmIntentService");
    }

    private void showNotification(final String msg) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification brings MainActivity forward, reusing an instance already on top
        // because of SINGLE_TOP.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Notification n = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setVibrate(new long[] { 0, 150, 200, 150, 200, 150, 200, 150 })
                .setLights(0xFF3F51B5, 1500, 1000)
                .setSmallIcon(R.drawable.ic_launcher_imok)
                .setContentIntent(contentIntent).setAutoCancel(true).build();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id in 0..999998 keeps each message from replacing the previous notification,
        // unless two draws happen to collide.
        nm.notify(new Random().nextInt(999999), n);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Because messageType must equal "gcm", the send_error and deleted_messages checks cannot
        // change the result; only ordinary data messages with extras get past here.
        if (!extras.isEmpty() && !"send_error".equals(messageType) &&
            !"deleted_messages".equals(messageType) &&
            "gcm".equals(messageType)) {
            // An empty string means "show nothing"; unknown type numbers and switched-off
            // preferences both leave it empty.
            String msg = "";
            // The "type" extra must be a decimal integer string; a missing or non-numeric value
            // makes parseInt throw.
            int type = Integer.parseInt(extras.getString("type"));
            // Every type except 2 is gated by a preference that defaults to off, and shows nothing
            // when it is off.
            switch (type) {
                case 1:
                    if (prefs.getBoolean("pref_push_friend_share_with_you", false)) {
                        msg = getString(R.string.sharing_location_with_you, extras.getString("sender"));
                    }
                    break;

                case 2:
                    msg = extras.getString("msg");
                    break;

                case 3:
                    if (prefs.getBoolean("pref_push_user_added_you", false)) {
                        msg = getString(R.string.he_added_you, extras.getString("sender"));
                    }
                    break;

                case 4:
                    // Confirmations are gated by the same preference as "added you" (type 3).
                    if (prefs.getBoolean("pref_push_user_added_you", false)) {
                        msg = getString(R.string.he_confirmed_you, extras.getString("sender"));
                    }
                    break;

                case 5:
                    if (prefs.getBoolean("pref_push_allow_your_location", false))
                        msg = getString(R.string.he_asks_your_location, extras.getString("sender"));
                    break;

            }
            if (!msg.isEmpty()) {
                showNotification(msg);
            }

        }
        // Reached both for messages that were shown and for ones filtered out above.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
