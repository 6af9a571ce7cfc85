package cat.redwire.imok.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's settings as the backend sends them with the user.
 */
public class UserSettings implements Serializable {

    @SerializedName("trackingSeconds")
    private int trackingSeconds;

    /**
     * How long a session shares the location, in seconds.
     */
    public int getTrackingSeconds() {
        return this.trackingSeconds;
    }
}
