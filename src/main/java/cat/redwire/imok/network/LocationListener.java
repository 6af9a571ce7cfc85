/*
 * Reports whether the server accepted a location. The Location is stored at construction, and only
 * the result flag of the parsed BaseResponse decides the outcome: true hands that same Location
 * object back through LocationCallback.onLocation, anything else leads to onLocationFailed.
 * Nothing else in the response body is used.
 */
package cat.redwire.imok.network;

import android.location.Location;

import cat.redwire.imok.callbacks.LocationCallback;
import cat.redwire.imok.response.BaseResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Basic LocationListener that informs LocationCallback of the result
 */
class LocationListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final LocationCallback callback;

    /**
     * Held only to be passed back to onLocation on a true result.
     */
    final Location location;

    LocationListener(ApiClient client, LocationCallback callback, Location location)
    {
        this.client=client;
        this.callback=callback;
        this.location=location;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        // A false result, a parse failure or an exception from the callback leads to
        // onLocationFailed.
        try
        {
            Gson gson=new GsonBuilder().create();

            BaseResponse result=gson.fromJson(response.toString(), BaseResponse.class);

            if(result.getResult())
            {
                this.callback.onLocation(location);
            }
            else
            {
                this.callback.onLocationFailed();
            }
        }
        catch(Exception e)
        {
            this.callback.onLocationFailed();
        }
    }
}
