/*
 * On any Volley error, hands the user list given at construction back through
 * RefreshCallback.onRefreshFailed, so the caller gets the same list reference back even when the
 * request fails.
 */
package cat.redwire.imok.network;

import cat.redwire.imok.callbacks.RefreshCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * Simple error listener for refresh calls
 */
class RefreshErrorListener implements Response.ErrorListener
{
    final ApiClient client;

    final RefreshCallback callback;

    final List users;

    RefreshErrorListener(ApiClient client, RefreshCallback callback, List users)
    {
        this.client=client;
        this.callback=callback;
        this.users=users;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.callback.onRefreshFailed(this.users);
    }
}
