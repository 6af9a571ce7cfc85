/*
 * JSON body holding the nickname under the key nickname; a JSONException is logged and the object
 * is returned without it.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameRequest extends JSONObject {

    public NicknameRequest(String nickname){
        try {
            this.put("nickname", nickname);
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create NicknameRequest" + this);
        }
    }
}
