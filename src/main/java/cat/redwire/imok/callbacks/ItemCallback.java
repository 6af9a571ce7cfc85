/*
 * Receives one parsed User object, or an error with no details.
 */
package cat.redwire.imok.callbacks;

import cat.redwire.imok.model.User;

/**
 * Callback for ApiClient
 */
public interface ItemCallback
{
    public void onItem(User user);

    public void onError();
}
