/*
 * On any Volley error, hands the user list given at construction back through
 * SyncCallback.onSyncFailed, so the caller gets the same list reference back even when the request
 * fails.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.SyncCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * Simple error listener for sync calls
 */
class SyncErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final SyncCallback callback;

    final List users;

    SyncErrorListener(ApiClient client, SyncCallback callback, List users)
    {
        this.client=client;
        this.callback=callback;
        this.users=users;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onSyncFailed(this.users);
    }
}
