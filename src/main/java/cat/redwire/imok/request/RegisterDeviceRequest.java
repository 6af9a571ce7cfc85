/*
 * JSON body registering a device: the push token, app version and phone model, plus a provider
 * value that is always android. A JSONException is only logged.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceRequest extends JSONObject {

    public RegisterDeviceRequest(String gcmToken, int appVersion, String phoneModel){
        try {
            this.put("token", gcmToken);
            this.put("appVersion", appVersion);
            this.put("device", phoneModel);
            this.put("provider", "android");
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create RegisterDevice request" + this);
        }
    }
}
