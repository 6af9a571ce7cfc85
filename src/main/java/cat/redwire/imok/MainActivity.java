/*
 * Decides the first screen and swaps the sign-in, nickname and main screens in one container. On a
 * fresh start checkSession either shows sign-in at once or asks the server whether the stored
 * cookie still works. A valid cookie leads to loadUser, which fetches the user, keeps it in
 * SessionManager, registers for push and picks the nickname or main screen. onNicknameSaved leads
 * to the main screen. onAccessForbidden clears the signed-in state and returns to sign-in. The
 * menu's user group shows only while SessionManager holds a user, so every screen swap invalidates
 * the menu.
 */
package cat.redwire.imok;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cat.redwire.imok.callbacks.AuthCallback;
import cat.redwire.imok.callbacks.ItemCallback;
import cat.redwire.imok.db.InvitedUsersDbHelper;
import cat.redwire.imok.fragments.LoginFragment;
import cat.redwire.imok.fragments.MeFragment;
import cat.redwire.imok.fragments.NicknameFragment;
import cat.redwire.imok.fragments.NicknameSet;
import cat.redwire.imok.fragments.SessionsListFragment;
import cat.redwire.imok.model.User;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.network.ImageLoaderManager;
import cat.redwire.imok.push.GcmRegistrar;
import cat.redwire.imok.utils.SessionManager;
import cat.redwire.imok.utils.SessionPrefs;

import com.facebook.Session;

/**
 * The launcher. Checks the stored cookie and shows the sign-in screen, the nickname screen or the
 * main screen (MeFragment above SessionsListFragment).
 */
public class MainActivity extends AppCompatActivity implements NicknameSet {

    /**
     * Set on each onCreate to the newest activity; nothing in this class clears it.
     */
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // SessionPrefs is created with this context here, before checkSession reads the session
        // state.
        SessionPrefs.getInstance(this);
        ImageLoaderManager.getInstance().init(this);
        setContentView(R.layout.activity_main);

        // After a recreation the fragment manager restores the shown screen, so the check runs
        // only on a fresh start.
        if (savedInstanceState == null) {
            checkSession();
        }
    }

    private void checkSession() {
        if (!SessionManager.getInstance().hasSession()) {
            showLogin();
            return;
        }
        // onCookieReceived and onFailure do nothing, so on a failed check the container keeps
        // whatever it held.
        ApiClient.getInstance().checkCookie(this, new AuthCallback() {
            @Override
            public void onValidSession() {
                loadUser();
            }

            @Override
            public void onInvalidSession() {
                showLogin();
            }

            @Override
            public void onCookieReceived(String cookie) {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Loads the signed-in user, registers the device for push and shows the next screen.
     */
    public void loadUser() {
        ApiClient.getInstance().getMe(this, new ItemCallback() {
            @Override
            public void onItem(User user) {
                SessionManager.getInstance().setUser(user);
                GcmRegistrar.getInstance().init(MainActivity.this);
                // A user without a nickname must choose one first; onNicknameSaved, from
                // NicknameSet, later shows the main screen.
                if (user.getHasSetNickName()) {
                    showMain();
                } else {
                    show(new NicknameFragment(), null);
                }
            }

            @Override
            public void onError() {
                Toast.makeText(MainActivity.this, getString(R.string.network_issues), Toast.LENGTH_SHORT).show();
                showLogin();
            }
        });
    }

    private void show(Fragment fragment, String tag) {
        // commitAllowingStateLoss lets a reply that lands after onSaveInstanceState still switch
        // screens instead of throwing. replace removes every fragment in the container, including
        // both parts of the main screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment, tag).commitAllowingStateLoss();
        supportInvalidateOptionsMenu();
    }

    private void showLogin() {
        show(new LoginFragment(), LoginFragment.TAG);
    }

    private void showMain() {
        show(new MeFragment(), null);
        // add rather than replace keeps the MeFragment committed just before, so both fragments
        // share the container with MeFragment first.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, new SessionsListFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onNicknameSaved() {
        showMain();
    }

    /**
     * Signs out: called for a 403 and by the sign-out menu entry.
     */
    public void onAccessForbidden() {
        // Posting to the UI thread lets callers on any thread use this. Push registration, invited
        // users, any Facebook token, the cookie and the user are all cleared before sign-in shows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GcmRegistrar.getInstance().unregister(MainActivity.this);
                InvitedUsersDbHelper invitedUsers = new InvitedUsersDbHelper(MainActivity.this);
                invitedUsers.open();
                invitedUsers.clearUsers();
                Session facebookSession = Session.getActiveSession();
                if (facebookSession != null) {
                    facebookSession.closeAndClearTokenInformation();
                }
                SessionPrefs.getInstance(MainActivity.this).setSessionCookie(null);
                // The user is cleared before showLogin, so the menu invalidation inside show hides
                // the user group.
                SessionManager.getInstance().setUser(null);
                showLogin();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Example: at sign-in getUser is null, so Friends, Settings and Sign out stay hidden.
        menu.setGroupVisible(R.id.menu_group_user, SessionManager.getInstance().getUser() != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_friends) {
            startActivity(new Intent(this, FriendsActivity.class));
        } else if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (item.getItemId() == R.id.menu_sign_out) {
            // Sign-out reuses the 403 path, so both clear exactly the same state.
            onAccessForbidden();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
