/*
 * Receives either a parsed list of users or an error with no details.
 */
package cat.redwire.imok.callbacks;

import cat.redwire.imok.model.User;

import java.util.List;

/**
 * Callback for ApiClient
 */
public interface ContactListCallback
{
    public void onError();

    public void onList(List<User> contacts);
}
