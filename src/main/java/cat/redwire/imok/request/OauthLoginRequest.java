/*
 * JSON body for a token login: the service name goes under the lowercase key oauthservice and the
 * token under token; failures are only logged.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthLoginRequest extends JSONObject {

    public OauthLoginRequest(String oauthService, String token){
        try {
            this.put("oauthservice", oauthService);
            this.put("token", token);
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create oauth login request" + this);
        }
    }
}
