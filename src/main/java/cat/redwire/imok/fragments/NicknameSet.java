/*
 * Host activity hook, called by NicknameFragment once the server accepts a nickname.
 */
package cat.redwire.imok.fragments;

public interface NicknameSet
{
    public void onNicknameSaved();
}
