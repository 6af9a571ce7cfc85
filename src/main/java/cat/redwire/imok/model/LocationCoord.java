/*
 * One coordinate point read by Gson: latitude, longitude and an ago count, all read-only since the
 * class has no setters.
 */
package cat.redwire.imok.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationCoord implements Serializable {

    @SerializedName("latitude")
    private float latitude;
    @SerializedName("longitude")
    private float longitude;
    @SerializedName("ago")
    private int ago;

    public float getLatitude() {
        return this.latitude;
    }

    public float getLongitude() {
        return this.longitude;
    }

    public int getAgo(){
        return this.ago;
    }
}
