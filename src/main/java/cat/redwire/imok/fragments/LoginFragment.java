/*
 * Starts either sign-in route and finishes both the same way. A Facebook login arrives through
 * onFacebookLogin and is sent to ApiClient.login with this fragment as the callback. The email
 * dialog is shown under EMAIL_DIALOG_TAG so that it can be found and dismissed once a cookie
 * arrives. onCookieReceived then stores the cookie and hands over to MainActivity.loadUser, which
 * picks the next screen.
 */
package cat.redwire.imok.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cat.redwire.imok.MainActivity;
import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.AuthCallback;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.utils.SessionPrefs;

import com.facebook.widget.LoginButton;

/**
 * The sign-in screen: Facebook's login button and a button that opens EmailLoginDialog, which
 * hands its cookie back here.
 */
public class LoginFragment extends FacebookLoginFragment implements AuthCallback {

    /**
     * MainActivity shows this fragment under this tag, and tests find it by it.
     */
    public static final String TAG = "LOGIN_METHOD_FRAGMENT";

    private static final String EMAIL_DIALOG_TAG = "EMAIL_LOGIN_DIALOG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        ((LoginButton) view.findViewById(R.id.login_fragment_facebook_button)).setFragment(this);
        view.findViewById(R.id.login_fragment_email_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EmailLoginDialog().show(getFragmentManager(), EMAIL_DIALOG_TAG);
            }
        });
        return view;
    }

    @Override
    void onFacebookLogin(String fbToken, String socialNetwork) {
        ApiClient.getInstance().login(getActivity(), socialNetwork, fbToken, this);
    }

    /**
     * Stores the session cookie and loads the user, as a start with a valid cookie does.
     */
    @Override
    public void onCookieReceived(String cookie) {
        // A reply can arrive after the fragment is detached; with no activity there is nothing to
        // store into or show, so the cookie is dropped.
        if (getActivity() == null) {
            return;
        }
        // The dialog is looked up by tag because no reference to it is kept; on the Facebook route
        // none is open, so the lookup gives null.
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(EMAIL_DIALOG_TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
        // The cookie is stored before loadUser so that the requests it starts go out as the new
        // user.
        SessionPrefs.getInstance(getActivity()).setSessionCookie(cookie);
        ((MainActivity) getActivity()).loadUser();
    }

    @Override
    public void onFailure() {
        // The same detached guard as above: getString and the toast both need an attached
        // activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onInvalidSession() {
    }

    @Override
    public void onValidSession() {
    }
}
