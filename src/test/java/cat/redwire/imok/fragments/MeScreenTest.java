/*
 * Robolectric tests for the screen where the signed-in user starts and stops a tracking session,
 * driven through the real MainActivity against the test backend. Each test signs up an account,
 * opens the screen with open() or its own activity controller, and then taps views and dialogs. It
 * checks three things against each other: the start button's text, the backend's session for
 * "ann", and the services and activities the app starts. The main looper's fake clock is advanced
 * with idleFor to reach session timeouts without waiting, while backend calls are waited for with
 * await.
 */
package cat.redwire.imok.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cat.redwire.imok.AppTestBase;
import cat.redwire.imok.FriendsActivity;
import cat.redwire.imok.MainActivity;
import cat.redwire.imok.R;
import cat.redwire.imok.db.InvitedUsersDbHelper;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.services.LocatingService;
import cat.redwire.imok.utils.SwitchCompatRoboto;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

public class MeScreenTest extends AppTestBase {

    private MainActivity activity;
    private MeFragment me;

    @Before
    public void locationOn() {
        // Runs before every test, so location starts on and tapping start goes to the confirmation
        // dialog; a test that needs location off overwrites this setting after it has run.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /**
     * Sets both fields that the helpers below read, so each test must call it, or set them itself,
     * before using them.
     */
    private void open() {
        activity = start();
        me = awaitScreen(activity, MeFragment.class);
    }

    private String buttonText() {
        return ((TextView) activity.findViewById(R.id.me_fragment_start)).getText().toString();
    }

    private String watchersText() {
        // Reads the fragment's watchersText view directly rather than looking it up in the
        // activity.
        return me.watchersText.getText().toString();
    }

    private Backend.Session session() {
        // Returns null while ann has no active session on the backend, which the stop and prompt
        // checks rely on.
        return backend.session(backend.account("ann"));
    }

    /**
     * Both starting and stopping ask for confirmation, so one helper serves both: tap the button,
     * then press the positive button of the most recent dialog.
     */
    private void tapAndConfirm() {
        activity.findViewById(R.id.me_fragment_start).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void startAndStopASession() {
        signUp("ann@example.com", "ann");
        open();
        tapAndConfirm();
        // Waits for the button and the backend together, so that neither state can race ahead of
        // the other.
        await(() -> buttonText().equals("Stop") && session() != null);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocatingService.class.getName(), started.getComponent().getClassName());

        tapAndConfirm();
        await(() -> buttonText().equals("Start") && session() == null);
        assertEquals(LocatingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The local user model must drop its session too, not only the backend.
        assertNull(me.dataManager.getUser().getActiveSession());

        // The first session's timeout does not end a session started half an hour later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        tapAndConfirm();
        await(() -> buttonText().equals("Stop"));
        // 1800 + 1801 = 3601 seconds have now passed since the first start, past its 3600-second
        // span, but only 1801 since the second start, so the button must still read Stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1801));
        assertEquals("Stop", buttonText());
    }

    @Test
    public void locationOffShowsTheSettingsPrompt() {
        // Overrides the high-accuracy mode set by locationOn, which ran before this test.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        signUp("ann@example.com", "ann");
        open();
        activity.findViewById(R.id.me_fragment_start).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_disabled_title), shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run on the main looper before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        // Declining to start because location is off must not create a session on the backend.
        assertNull(session());
    }

    @Test
    public void failedStartAndStopShowToasts() throws Exception {
        signUp("ann@example.com", "ann");
        open();
        String backendUrl = backend.url();
        // Points every call at port 1 on loopback, where the start request fails, so the failure
        // toast can be checked.
        ApiClient.setBaseUrl("http://127.0.0.1:1");
        tapAndConfirm();
        await(() -> activity.getString(R.string.couldnt_start_session).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Start", buttonText());

        ApiClient.setBaseUrl(backendUrl);
        tapAndConfirm();
        await(() -> buttonText().equals("Stop"));
        // With the backend stopped after a successful start, the finish request fails: the button
        // and the local user's session must stay as they were.
        backend.stop();
        tapAndConfirm();
        await(() -> activity.getString(R.string.couldnt_finish_session).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Stop", buttonText());
        assertNotNull(me.dataManager.getUser().getActiveSession());
    }

    @Test
    public void countdownTicksResetsAndEnds() throws Exception {
        signUp("ann@example.com", "ann");
        open();
        tapAndConfirm();
        await(() -> buttonText().equals("Stop"));
        await(() -> me.countdownItem != null && me.countdownItem.isVisible());
        // Right after starting, a little under 3600 seconds remain, which the title shows as 59
        // minutes.
        assertEquals("59 min left", me.countdownItem.getTitle().toString());

        // Sleeps on the real clock, so that the backend's endsIn, which follows real time, falls
        // below 3600.
        Thread.sleep(1100);
        assertTrue(session().endsIn() < 3600);
        // Triggers the countdown menu item, which resets the session: the title goes back to 60
        // and the backend's remaining time returns to 3600.
        Host.menu(activity).performIdentifierAction(R.integer.ITEM_MENU_COUNTDOWN, 0);
        assertEquals("60 min left", me.countdownItem.getTitle().toString());
        await(() -> session().endsIn() == 3600);

        // A tick a minute later takes a minute off the title and leaves the end where it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        new CountdownTask(me).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59 min left", me.countdownItem.getTitle().toString());
        // 60 + 3541 = 3601 seconds since the reset, one past the hour, so the session has ended
        // and the countdown item is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3541));
        assertEquals("Start", buttonText());
        assertFalse(me.countdownItem.isVisible());
    }

    @Test
    public void turningTheDeviceKeepsTheMainScreenAndItsSession() {
        signUp("ann@example.com", "ann");
        // Builds the activity through a controller rather than start(), so that it can be
        // recreated as on a rotation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        me = awaitScreen(activity, MeFragment.class);
        tapAndConfirm();
        await(() -> buttonText().equals("Stop"));

        controller.recreate();
        activity = controller.get();
        // After recreation the awaited fragment is SessionsListFragment, yet the start button must
        // still be found and show the running session.
        awaitScreen(activity, SessionsListFragment.class);
        assertEquals("Stop", buttonText());
        // The timeout must survive recreation: 3601 seconds after the start, the session has
        // ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3601));
        assertEquals("Start", buttonText());
    }

    private AlertDialog openWatchers() {
        // The watchers text opens the dialog for choosing friends; idling lets it appear before
        // the latest dialog is read.
        me.watchersText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void toggle(AlertDialog dialog, String nickname) {
        ListView list = dialog.findViewById(R.id.friends_in_session_dialog_list_friends);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row view for each position, because the list in an unshown dialog has
            // no laid-out children to read.
            SwitchCompatRoboto row = (SwitchCompatRoboto) list.getAdapter().getView(i, null, list);
            if (row.getText().toString().equals(nickname)) row.toggle();
        }
        // Presses the neutral button after toggling; the tests rely on this to apply the changed
        // choices.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    @Test
    public void watchersChosenBeforeAndDuringASession() {
        String bob = signUp("bob@example.com", "bob");
        String ann = signUp("ann@example.com", "ann");
        befriend(bob, ann);
        open();
        // With no watchers chosen, the text shows the prompt string instead of nicknames.
        assertEquals(activity.getString(R.string.press_right_button_permission_friends), watchersText());

        toggle(openWatchers(), "bob");
        await(() -> watchersText().equals("bob"));
        // Choices are also stored locally, in the invited-users database, and are checked there by
        // the user's backend id.
        InvitedUsersDbHelper stored = new InvitedUsersDbHelper(activity);
        stored.open();
        assertTrue(stored.existsUser(backend.account("bob").id));

        tapAndConfirm();
        // Watchers chosen before the session are sent with it when it starts.
        await(() -> session() != null && session().invited.contains(backend.account("bob")));

        // Toggling bob off during the session uninvites him on the backend, restores the prompt
        // text and removes him from the local store.
        toggle(openWatchers(), "bob");
        await(() -> session().invited.isEmpty());
        await(() -> watchersText().equals(activity.getString(R.string.press_right_button_permission_friends)));
        assertFalse(stored.existsUser(backend.account("bob").id));
    }

    @Test
    public void withoutFriendsTheDialogLinksToFriends() {
        signUp("ann@example.com", "ann");
        open();
        AlertDialog dialog = openWatchers();
        // ann has no friends, so the dialog shows a link to search for friends, which opens
        // FriendsActivity.
        dialog.findViewById(R.id.friends_in_session_no_friends_search_friends).performClick();
        assertEquals(FriendsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
