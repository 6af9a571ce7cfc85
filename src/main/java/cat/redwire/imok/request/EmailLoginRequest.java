/*
 * JSON body with email, password and a register flag; a JSONException is only logged, so keys put
 * before the failing one stay in place.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginRequest extends JSONObject {

    public EmailLoginRequest(String email, String password, boolean register){
        try {
            this.put("email", email);
            this.put("password", password);
            this.put("register", register);
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create email login request" + this);
        }
    }
}
