package cat.redwire.imok.response;

import cat.redwire.imok.model.Session2;

import com.google.gson.annotations.SerializedName;

public class SessionResponse extends BaseResponse{

    @SerializedName("session")
    private Session2 session;

    /**
     * Null if the response carries no "session" object.
     */
    public Session2 getSession() {
        return session;
    }
}
