package cat.redwire.imok.callbacks;

/**
 * Interface for callbacks that process responses to nickname
 * related requests
 */
public interface NicknameCallback
{
    public void onNicknameAccepted();

    public void onNicknameTaken();

    /**
     * Covers both request failures and replies that cannot be parsed.
     */
    public void onNetworkError();
}
