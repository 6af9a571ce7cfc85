/*
 * Response carrying users under friendsWithSession alongside the inherited result flag; the getter
 * returns null if the key is missing.
 */
package cat.redwire.imok.response;

import cat.redwire.imok.model.User;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendsWithSessionResponse extends BaseResponse {

    @SerializedName("friendsWithSession")
    private List<User> friendsWithSession;

    public List<User> getFriendsWithSession() {
        return friendsWithSession;
    }
}
