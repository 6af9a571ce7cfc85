/*
 * Both outcomes receive the user list that was given to the listener, as the same reference.
 */
package cat.redwire.imok.callbacks;

import cat.redwire.imok.model.User;

import java.util.List;

/**
 * Callback for ApiClient
 */
public interface RefreshCallback
{
    public void onRefreshed(List<User> users);

    public void onRefreshFailed(List<User> users);
}
