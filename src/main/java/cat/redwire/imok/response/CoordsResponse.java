/*
 * Response adding a coords list to the inherited result flag; the list is null when the JSON lacks
 * that key.
 */
package cat.redwire.imok.response;

import cat.redwire.imok.model.LocationCoord;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoordsResponse extends BaseResponse {

    @SerializedName("coords")
    private List<LocationCoord> coords;

    public List<LocationCoord> getCoords() {
        return coords;
    }
}
