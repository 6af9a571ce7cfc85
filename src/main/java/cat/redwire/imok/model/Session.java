/*
 * A session as Gson reads it: an id, an endsIn value and the list of recorded coordinates. endsIn
 * and coords can be replaced later through setters, while id keeps its read value.
 */
package cat.redwire.imok.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Session implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("endsIn")
    private int endsIn;
    /**
     * Left null when the JSON has no coords key.
     */
    @SerializedName("coords")
    private List<LocationCoord> coords;

    public int getId() {
        return this.id;
    }

    public void setEndsIn(int endsIn) {
        this.endsIn = endsIn;
    }

    public void setCoords(List<LocationCoord> coords) {
        this.coords = coords;
    }

    public int getEndsIn() {
        return this.endsIn;
    }

    public List<LocationCoord> getCoords() {
        return this.coords;
    }
}
