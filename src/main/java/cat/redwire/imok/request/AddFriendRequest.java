/*
 * JSON request body holding a single friendId; if put fails the error is only logged and the
 * object lacks that key.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendRequest extends JSONObject {

    public AddFriendRequest(int friendId){
        try {
            this.put("friendId", friendId);
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create friendship request" + this);
        }
    }
}
