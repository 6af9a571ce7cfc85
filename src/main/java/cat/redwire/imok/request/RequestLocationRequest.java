/*
 * JSON body whose friendId key is filled from the userId argument; a put failure is logged and the
 * object is returned as built.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLocationRequest extends JSONObject {

    public RequestLocationRequest(int userId){
        try {
            this.put("friendId", userId);
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create RequestLocationRequest" + this);
        }
    }
}
