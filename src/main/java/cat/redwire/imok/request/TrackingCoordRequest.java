/*
 * JSON body for one tracked position with the short keys lat, lon and acc.
 */
package cat.redwire.imok.request;

import cat.redwire.imok.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingCoordRequest extends JSONObject {

    /**
     * Arguments come longitude first but are written latitude first; a NaN or infinite value makes
     * put throw, which is only logged and leaves the later keys out.
     */
    public TrackingCoordRequest(double longitude, double latitude, float accuracy){
        try {
            this.put("lat", latitude);
            this.put("lon", longitude);
            this.put("acc", accuracy);
        } catch (JSONException e) {
            Logger.logInfo("Couldn't create tracking coord request" + this);
        }
    }
}
