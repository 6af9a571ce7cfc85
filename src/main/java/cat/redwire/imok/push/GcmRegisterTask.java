/*
 * Registers the device with Google Cloud Messaging off the main thread for a GcmRegistrar. It then
 * stores the returned ID and reports it to the backend through that same registrar.
 */
package cat.redwire.imok.push;

import android.os.AsyncTask;

import cat.redwire.imok.utils.Logger;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class GcmRegisterTask extends AsyncTask<Void, Void, Void> {
    final GcmRegistrar registrar;

    GcmRegisterTask(GcmRegistrar registrar) {
        super();
        this.registrar = registrar;
    }

    @Override
    protected Void doInBackground(Void... ignore) {
        String msg;
        try {
            // The client is created on demand in case the registrar has none yet.
            if (registrar.gcm == null)
                registrar.gcm = GoogleCloudMessaging.getInstance(registrar.context);
            String regid = registrar.gcm.register(registrar.senderId);
            msg = "Device registered, registration ID=" + regid;
            // Saving must come first, because registerWithBackend reads the ID back from
            // preferences rather than taking it as an argument.
            registrar.saveRegistrationId(regid);
            registrar.registerWithBackend();
        } catch (IOException ex) {
            // On failure nothing is saved or sent; the error is only logged.
            msg = "Error :" + ex.getMessage();
        }
        Logger.logWarning("GCM, end up after register:" + msg);

        return null;
    }
}
