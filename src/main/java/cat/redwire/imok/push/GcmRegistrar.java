/*
 * Single shared object that keeps the device's push registration ID in private preferences, tagged
 * with the app version, and records in "sent_to_backend" whether the backend has it. init must be
 * called first: it sets the context, preferences, GCM client and ApiClient that the other methods
 * use. It then either starts GcmRegisterTask when no usable ID is stored, or resends a stored ID
 * the backend has not confirmed. The backend reports through onSuccess and onFailure, which set
 * the flag; unregister clears it and sends a deregistration.
 */
package cat.redwire.imok.push;

import android.content.Context;
import android.content.SharedPreferences;

import cat.redwire.imok.MainActivity;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.response.ApiCallback;
import cat.redwire.imok.utils.DeviceUtils;
import cat.redwire.imok.utils.Logger;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmRegistrar implements ApiCallback {
    String senderId = "YOUR_GCM_SENDER_ID";
    Context context;
    GoogleCloudMessaging gcm;

    private SharedPreferences prefs;
    private static GcmRegistrar instance;
    private ApiClient backend;

    private GcmRegistrar() {}

    void saveRegistrationId(String regId) {
        int appVersion = DeviceUtils.getAppVersion(context);
        Logger.logWarning("GCM, Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        // Storing the app version with the ID lets getRegistrationId reject the ID after an app
        // update, which makes init register again.
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    /**
     * Lazily creates the instance; its fields stay null until init runs.
     */
    public static GcmRegistrar getInstance() {
        if (null == instance) {
            instance = new GcmRegistrar();
        }
        return instance;
    }

    private boolean isSentToBackend() {
        return prefs.getBoolean("sent_to_backend", false);
    }

    private String getRegistrationId() {
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Logger.logWarning("Registration not found.");
            return "";
        }

        // MIN_VALUE as the default guarantees a mismatch when no version was saved. Example:
        // stored 3 and current 4 returns "", so init re-registers.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        if (registeredVersion != DeviceUtils.getAppVersion(context)) {
            Logger.logWarning("GCM, App version changed.");
            return "";
        }
        return registrationId;
    }

    final void registerWithBackend() {
        String regId = getRegistrationId();
        // This registrar is passed as the callback, so the outcome lands in onSuccess or onFailure
        // and updates "sent_to_backend".
        backend.registerDevice(context, regId, true, this);
    }

    @Override
    public void onSuccess() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sent_to_backend", true);
        editor.commit();
    }

    public void init(Context _context) {
        context = _context;
        // Uses a private preferences file named after MainActivity's simple name, separate from
        // the default preferences read by GcmIntentService.
        prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        gcm = GoogleCloudMessaging.getInstance(context);

        backend = ApiClient.getInstance();

        String regId = getRegistrationId();
        if (regId.isEmpty()) {
            // The flag is reset before registering so a fresh ID is not taken as already sent;
            // only a later onSuccess sets it.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sent_to_backend", false);
            editor.commit();

            GcmRegisterTask registerTask = new GcmRegisterTask(this);
            registerTask.execute();
        } else if (!isSentToBackend()) {
            registerWithBackend();
        }
    }

    @Override
    public void onFailure() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sent_to_backend", false);
        editor.commit();
    }

    public void unregister(Context context) {
        // The flag is cleared before the backend call, whatever its outcome.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sent_to_backend", false);
        editor.commit();

        // Sends a null ID with false; success is only logged, and failure is ignored.
        backend.registerDevice(context, null, false, new ApiCallback() {
            @Override
            public void onSuccess() {
                Logger.logWarning("GCM device unregistered");
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
