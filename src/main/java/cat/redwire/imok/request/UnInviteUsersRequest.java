/*
 * JSON body with friendsIdsToUnInvite sent as one caller-formatted string; a JSONException is only
 * logged.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UnInviteUsersRequest extends JSONObject {

    public UnInviteUsersRequest(String friendsIdsToUnInvite){
        try {
            this.put("friendsIdsToUnInvite", friendsIdsToUnInvite);
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create UnInviteUsersRequest" + this);
        }
    }
}
