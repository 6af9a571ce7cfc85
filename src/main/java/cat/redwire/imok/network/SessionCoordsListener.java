package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.ProfileCallback;
import cat.redwire.imok.response.CoordsResponse;
import cat.redwire.imok.model.Session;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Listener for a coordinates response; sets the coordinates on the session
 */
class SessionCoordsListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    /**
     * The session is updated in place, and the same object is handed to onSession.
     */
    final Session session;

    final ProfileCallback callback;

    SessionCoordsListener(ApiClient client, Session session, ProfileCallback callback)
    {
        this.client=client;
        this.session=session;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // If parsing fails, the session is not touched and onError is called. If onSession throws,
        // onError follows it.
        try
        {
            CoordsResponse newCoords=gson.fromJson(response.toString(), CoordsResponse.class);
            this.session.setCoords(newCoords.getCoords());
            this.callback.onSession(this.session);
        }
        catch(Exception e)
        {
            this.callback.onError();
        }
    }
}
