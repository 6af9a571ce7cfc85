/*
 * Response adding a users list to the inherited result flag, null when Gson finds no users key.
 */
package cat.redwire.imok.response;

import cat.redwire.imok.model.User;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersResponse extends BaseResponse {

    @SerializedName("users")
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
