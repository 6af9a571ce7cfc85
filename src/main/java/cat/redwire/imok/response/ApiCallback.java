/*
 * Callback with one method for success and one for failure, neither carrying data.
 */
package cat.redwire.imok.response;

public interface ApiCallback {
    public void onSuccess();
    public void onFailure();
}
