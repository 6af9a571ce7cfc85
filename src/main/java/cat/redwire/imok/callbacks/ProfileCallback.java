/*
 * Receives a Session whose coordinates were updated, or an error signal.
 */
package cat.redwire.imok.callbacks;

import cat.redwire.imok.model.Session;

/**
 * Callback for ApiClient
 */
public interface ProfileCallback
{
    public void onSession(Session session);

    public void onError();
}
