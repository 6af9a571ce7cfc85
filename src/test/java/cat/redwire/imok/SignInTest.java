/*
 * Runs the sign-in flows through the real screens against the backend: the email dialog's register
 * and login forms, a Facebook session, the nickname screen, sign-out and a stale cookie. Helpers
 * click the email button, find the EmailLoginDialog in the fragment manager and fill its fields by
 * id. Each test waits for the screen or toast the app should show, and some also check the
 * backend's stored account. The rule tests stay on one screen and try each bad input in turn.
 */
package cat.redwire.imok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cat.redwire.imok.fragments.EmailLoginDialog;
import cat.redwire.imok.fragments.LoginFragment;
import cat.redwire.imok.fragments.MeFragment;
import cat.redwire.imok.fragments.NicknameFragment;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.network.RequestQueueManager;
import cat.redwire.imok.utils.SessionManager;
import cat.redwire.imok.utils.SessionPrefs;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.Host;

public class SignInTest extends AppTestBase {

    private static Dialog emailDialog(MainActivity activity, boolean register) {
        activity.findViewById(R.id.login_fragment_email_button).performClick();
        // The click shows the dialog through a fragment transaction, which runs only when the main
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EmailLoginDialog) {
                Dialog dialog = ((EmailLoginDialog) fragment).getDialog();
                // The dialog opens on its sign-in form, and this click switches it to the register
                // form.
                if (register) dialog.findViewById(R.id.dialog_email_login_no_account_yet).performClick();
                return dialog;
            }
        }
        throw new AssertionError("no email dialog");
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void register(Dialog dialog, String email, String password, String repeat) {
        type(dialog, R.id.dialog_email_login_register_et_mail, email);
        type(dialog, R.id.dialog_email_login_register_et_pwd, password);
        type(dialog, R.id.dialog_email_login_register_et_repwd, repeat);
        dialog.findViewById(R.id.dialog_email_login_register_button).performClick();
    }

    private static void login(Dialog dialog, String email, String password) {
        type(dialog, R.id.dialog_email_login_login_et_email, email);
        type(dialog, R.id.dialog_email_login_login_et_pwd, password);
        dialog.findViewById(R.id.dialog_email_login_login_button).performClick();
    }

    static void setNickname(MainActivity activity, String nickname) {
        ((EditText) activity.findViewById(R.id.set_nickname_et)).setText(nickname);
        activity.findViewById(R.id.set_nickname_button_proceed).performClick();
    }

    @Test
    public void registerSetNicknameThenStartAgainWithTheCookie() {
        MainActivity activity = start();
        register(emailDialog(activity, true), "ann@example.com", "secret1", "secret1");
        awaitScreen(activity, NicknameFragment.class);
        setNickname(activity, "Annie");
        awaitScreen(activity, MeFragment.class);
        // Reading the backend's account shows that the nickname was saved on the server, not only
        // on screen.
        assertEquals("Annie", backend.account("Annie").nickname);

        // A second start with the cookie still stored takes the valid-cookie path straight to the
        // main screen.
        MainActivity again = start();
        awaitScreen(again, MeFragment.class);
        assertEquals("Annie", SessionManager.getInstance().getUser().getNickname());
    }

    @Test
    public void signInWithEmail() {
        signUp("ann@example.com", "Annie");
        // Dropping the cookie makes start show the sign-in screen.
        SessionPrefs.getInstance(app()).setSessionCookie(null);
        MainActivity activity = start();
        login(emailDialog(activity, false), "ann@example.com", "secret1");
        awaitScreen(activity, MeFragment.class);
    }

    @Test
    public void signInWithFacebook() {
        MainActivity activity = start();
        // Opens an active Facebook session from an existing token instead of using the login UI; a
        // new account has no nickname, so success ends on the nickname screen.
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fb-token", null, null,
                AccessTokenSource.CLIENT_TOKEN, Arrays.asList("public_profile")), null);
        awaitScreen(activity, NicknameFragment.class);
        assertTrue(SessionManager.getInstance().hasSession());
    }

    @Test
    public void signOutReturnsToSignIn() {
        signUp("ann@example.com", "Annie");
        MainActivity activity = start();
        awaitScreen(activity, MeFragment.class);
        // Waits for push registration to reach the backend, so the final check shows that sign-out
        // removed it.
        await(() -> backend.account("Annie").device != null);

        Host.menu(activity).performIdentifierAction(R.id.menu_sign_out, 0);
        awaitScreen(activity, LoginFragment.class);
        assertNull(SessionPrefs.getInstance(app()).getSessionCookie());
        assertNull(SessionManager.getInstance().getUser());
        await(() -> backend.account("Annie").device == null);
    }

    @Test
    public void invalidCookieShowsSignIn() {
        // The backend never issued this cookie, so the app is expected to end on the sign-in
        // screen.
        SessionPrefs.getInstance(app()).setSessionCookie("session=stale");
        awaitScreen(start(), LoginFragment.class);
    }

    @Test
    public void registerRulesShowToastsAndStay() {
        // Without a nickname, signUp only takes the address, which the fourth register attempt
        // reuses.
        signUp("taken@example.com", null);
        SessionPrefs.getInstance(app()).setSessionCookie(null);
        MainActivity activity = start();
        Dialog dialog = emailDialog(activity, true);
        // Each attempt breaks one rule: no @, a five-letter password, a mismatched repeat, then an
        // address already in use. The dialog stays open, so the same one is reused.
        register(dialog, "no-at-sign", "secret1", "secret1");
        awaitToast(activity.getString(R.string.email_invalid));
        register(dialog, "ann@example.com", "short", "short");
        awaitToast(activity.getString(R.string.password_too_short));
        register(dialog, "ann@example.com", "secret1", "secret2");
        awaitToast(activity.getString(R.string.both_passwords_not_match));
        register(dialog, "taken@example.com", "secret1", "secret1");
        awaitToast(activity.getString(R.string.email_inuse));
        // Wrong password on the sign-in form of a newly opened dialog.
        login(emailDialog(activity, false), "taken@example.com", "secret9");
        awaitToast(activity.getString(R.string.email_or_pwd_incorrect));
        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void nicknameRulesShowToastsAndStay() {
        signUp("bob@example.com", "Bobby");
        signUp("ann@example.com", null);
        MainActivity activity = start();
        awaitScreen(activity, NicknameFragment.class);
        // ann1 and an both get the format message; Bobby is already taken by the first account.
        setNickname(activity, "ann1");
        awaitToast(activity.getString(R.string.regex_failed_nickname));
        setNickname(activity, "an");
        awaitToast(activity.getString(R.string.regex_failed_nickname));
        setNickname(activity, "Bobby");
        awaitToast(activity.getString(R.string.nickname_try_any_other));
        assertTrue(screen(activity) instanceof NicknameFragment);
    }

    @Test
    public void aNicknameErrorAfterLeavingTheScreenIsDropped() {
        signUp("ann@example.com", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitScreen(controller.get(), NicknameFragment.class);
        boolean[] finished = {false};
        // The listener is attached before the base URL moves to an address where the request is
        // expected to fail, so the test can see when the nickname request finishes.
        RequestQueueManager.getInstance(app()).getRequestQueue().addRequestFinishedListener(request -> finished[0] |= request.getUrl().endsWith("/api/nickname"));
        ApiClient.setBaseUrl("http://127.0.0.1:1");
        setNickname(controller.get(), "Annie");
        // The activity is destroyed while the request is in flight; once it finishes, no toast may
        // have been shown.
        controller.pause().stop().destroy();
        await(() -> finished[0]);
        assertNull(ShadowToast.getLatestToast());
    }
}
