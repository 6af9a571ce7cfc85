/*
 * Checks that a first start with no stored cookie reaches the sign-in screen, found by
 * LoginFragment's tag, and that the email button's text is visible in the window.
 */
package cat.redwire.imok;

import static org.junit.Assert.assertTrue;

import cat.redwire.imok.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void withoutCookieShowsSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG) != null);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.login_with_email)));
    }
}
