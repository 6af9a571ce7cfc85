/*
 * Parses a JSON response into FriendsWithSessionResponse with Gson and passes its
 * friends-with-session list to ContactsCallback.onResults.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.ContactsCallback;
import cat.redwire.imok.response.FriendsWithSessionResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Listener for a response with friends that have a session
 */
class ContactsListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final ContactsCallback callback;

    ContactsListener(ApiClient client, ContactsCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // Parse errors and exceptions thrown by onResults both end in onError, so the caller sees
        // a single error path for bad or unusable responses.
        try
        {
            FriendsWithSessionResponse result=gson.fromJson(response.toString(), FriendsWithSessionResponse.class);
            this.callback.onResults(result.getFriendsWithSession());
        }
        catch(Exception e)
        {
            this.callback.onError();
        }
    }
}
