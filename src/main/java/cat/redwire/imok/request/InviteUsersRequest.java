/*
 * JSON body with friendsIdsToInvite sent as one string, not an array, in whatever format the
 * caller built; a put failure is only logged.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteUsersRequest extends JSONObject {

    public InviteUsersRequest(String friendsIdsToInvite){
        try {
            this.put("friendsIdsToInvite", friendsIdsToInvite);
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create InviteUsersRequest" + this);
        }
    }
}
