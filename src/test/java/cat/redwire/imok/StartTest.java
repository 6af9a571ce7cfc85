package cat.redwire.imok;

import static org.junit.Assert.assertNotNull;

import cat.redwire.imok.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void withoutCookieShowsSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG) != null);
        assertNotNull(activity.findViewById(R.id.login_fragment_email_button));
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
