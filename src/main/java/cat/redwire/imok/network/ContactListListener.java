/*
 * Parses a JSON response into UsersResponse with Gson and hands its user list to
 * ContactListCallback.onList.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.ContactListCallback;
import cat.redwire.imok.response.UsersResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Listener for a response with a list of users
 */
class ContactListListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final ContactListCallback callback;

    ContactListListener(ApiClient client, ContactListCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // A parse failure, or an exception thrown by onList, is reported as onError; the list
        // passed on is whatever getUsers returns.
        try
        {
            UsersResponse result=gson.fromJson(response.toString(), UsersResponse.class);
            this.callback.onList(result.getUsers());
        }
        catch(Exception e)
        {
            this.callback.onError();
        }
    }
}
