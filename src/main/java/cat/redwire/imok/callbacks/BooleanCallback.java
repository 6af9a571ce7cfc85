package cat.redwire.imok.callbacks;

/**
 * Simple callback that can be either onYes or onNo
 */
public interface BooleanCallback
{
    public void onYes();

    /**
     * Also called when the request fails or the reply cannot be parsed.
     */
    public void onNo();
}
