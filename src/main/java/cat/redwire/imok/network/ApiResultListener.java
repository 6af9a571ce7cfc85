/*
 * Turns a JSON response into a success or failure call on an ApiCallback. The JSON is turned back
 * into a string and parsed by Gson into BaseResponse, and its result flag picks onSuccess or
 * onFailure.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.response.ApiCallback;
import cat.redwire.imok.response.BaseResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Listener that gives back success or failure to an ApiCallback based on a boolean field in BaseResponse
 */
class ApiResultListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final ApiCallback callback;

    ApiResultListener(ApiClient client, ApiCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // Any exception in the try, from Gson parsing or thrown by the callback itself, becomes an
        // onFailure call.
        try
        {
            BaseResponse result=gson.fromJson(response.toString(), BaseResponse.class);

            if(result.getResult())
            {
                this.callback.onSuccess();
            }
            else
            {
                this.callback.onFailure();
            }
        }
        catch(Exception e)
        {
            this.callback.onFailure();
        }
    }
}
