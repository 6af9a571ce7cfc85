/*
 * JSON body naming a session id under the key session; a JSONException is logged and construction
 * still completes.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionRequest extends JSONObject {

    public GetSessionRequest(int sessionId){
        try {
            this.put("session", sessionId);
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create GetSessionRequest request" + this);
        }
    }
}
