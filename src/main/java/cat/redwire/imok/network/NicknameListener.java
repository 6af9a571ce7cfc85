/*
 * Maps a nickname response onto NicknameCallback: a true result in the parsed BaseResponse means
 * onNicknameAccepted, and false means onNicknameTaken.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.NicknameCallback;
import cat.redwire.imok.response.BaseResponse;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Listener for nickname-related requests
 */
class NicknameListener implements Response.Listener<JSONObject>
{
    final ApiClient client;

    final NicknameCallback callback;

    NicknameListener(ApiClient client, NicknameCallback callback)
    {
        this.client=client;
        this.callback=callback;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        Gson gson=new GsonBuilder().create();

        // Any exception inside, from Gson parsing or thrown by either callback method, is reported
        // as onNetworkError, so a throwing onNicknameAccepted is followed by onNetworkError.
        try
        {
            BaseResponse result=gson.fromJson(response.toString(), BaseResponse.class);

            if(result.getResult())
            {
                this.callback.onNicknameAccepted();
            }
            else
            {
                this.callback.onNicknameTaken();
            }
        }
        catch(Exception e)
        {
            this.callback.onNetworkError();
        }
    }
}
