/*
 * Response wrapping one Session under the key session, plus the inherited result flag.
 */
package cat.redwire.imok.response;

import cat.redwire.imok.model.Session;

import com.google.gson.annotations.SerializedName;

public class SessionResponse extends BaseResponse{

    @SerializedName("session")
    private Session session;

    public Session getSession() {
        return session;
    }
}
