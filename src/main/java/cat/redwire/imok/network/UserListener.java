/*
 * Parses the JSON body straight into a User with Gson and passes it to ItemCallback.onItem, doing
 * the same work as ItemListener.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.ItemCallback;
import cat.redwire.imok.model.User;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Listener for basic request returning a user; calls onItem on the callback
 */
class UserListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final ItemCallback callback;

    UserListener(ApiClient client, ItemCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // With no try block, a parse exception escapes onResponse and onError is not called.
        User userResponse=gson.fromJson(response.toString(), User.class);
        this.callback.onItem(userResponse);
    }
}
