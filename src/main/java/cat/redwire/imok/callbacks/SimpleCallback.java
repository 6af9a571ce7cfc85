package cat.redwire.imok.callbacks;

/**
 * Simple callback for ApiClient requests that return a simple BaseResponse JSON object
 */
public interface SimpleCallback
{
    /**
     * Called for any successful reply; the body is not inspected.
     */
    public void onSuccess();

    public void onFailure();
}
