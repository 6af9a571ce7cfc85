/*
 * Receives one parsed Session, or an error signal with no details.
 */
package cat.redwire.imok.callbacks;

import cat.redwire.imok.model.Session;

/**
 * Callback for ApiClient
 */
public interface DetailCallback
{
    public void onError();

    public void onSession(Session session);
}
