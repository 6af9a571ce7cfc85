/*
 * Receives the parsed friends-with-session user list, or an error with no details.
 */
package cat.redwire.imok.callbacks;

import cat.redwire.imok.model.User;

import java.util.List;

/**
 * Callback for ApiClient
 */
public interface ContactsCallback
{
    public void onError();

    public void onResults(List<User> contacts);
}
