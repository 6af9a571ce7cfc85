/*
 * Calls SyncCallback.onSynced with the user list given at construction once the response parses as
 * BaseResponse; the parsed result flag is not read.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.SyncCallback;
import cat.redwire.imok.response.BaseResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.json.JSONObject;

/**
 * Listener for sync response
 */
class SyncListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final SyncCallback callback;

    final List users;

    SyncListener(ApiClient client, SyncCallback callback, List users)
    {
        this.client=client;
        this.callback=callback;
        this.users=users;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // Example: a body with result false still parses and leads to onSynced; only an exception,
        // from Gson or from onSynced, leads to onSyncFailed.
        try
        {
            BaseResponse result=gson.fromJson(response.toString(), BaseResponse.class);
            this.callback.onSynced(this.users);
        }
        catch(Exception e)
        {
            this.callback.onSyncFailed(this.users);
        }
    }
}
