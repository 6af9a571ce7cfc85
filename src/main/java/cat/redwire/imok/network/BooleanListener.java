/*
 * Parses a JSON response into BaseResponse with Gson and answers a BooleanCallback: onYes when the
 * result flag is true, onNo when it is false.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.BooleanCallback;
import cat.redwire.imok.response.BaseResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Basic BooleanListener that gives back either a Yes or a No function call on BooleanCallback
 */
class BooleanListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final BooleanCallback callback;

    BooleanListener(ApiClient client, BooleanCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        // Gson is built inside the try, so any exception here, including one thrown from onYes, is
        // answered with onNo.
        try
        {
            Gson gson=new GsonBuilder().create();

            BaseResponse result=gson.fromJson(response.toString(), BaseResponse.class);

            if(result.getResult())
            {
                this.callback.onYes();
            }
            else
            {
                this.callback.onNo();
            }
        }
        catch(Exception e)
        {
            this.callback.onNo();
        }
    }
}
