/*
 * Drives the friend screens and the sessions list with two real accounts on the backend. Helpers
 * sign in by swapping cookies, open FriendsActivity, reach its search and list fragments by
 * container id, and build rows straight from adapters so their buttons can be clicked and read.
 * Tests walk a friendship from search through request, accept, location push and removal. Others
 * cancel a pending request, check the search input rules and follow a friend's shared session from
 * the sessions list into CoordsActivity.
 */
package cat.redwire.imok.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cat.redwire.imok.AppTestBase;
import cat.redwire.imok.CoordsActivity;
import cat.redwire.imok.FriendsActivity;
import cat.redwire.imok.MainActivity;
import cat.redwire.imok.R;
import cat.redwire.imok.Recorder;
import cat.redwire.imok.model.User;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.views.SessionRowView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FriendsTest extends AppTestBase {

    private static FriendsActivity friends(String cookie) {
        // The screen loads data for the signed-in account, so signing in comes first.
        signInAs(cookie);
        return Robolectric.buildActivity(FriendsActivity.class).setup().get();
    }

    private static FriendsListFragment list(FriendsActivity activity) {
        return (FriendsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_friends_list);
    }

    private static FriendsSearchFragment search(FriendsActivity activity) {
        return (FriendsSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_friends_search);
    }

    private static View row(ListView list, int i) {
        // A row built outside the ListView still carries the adapter's click handlers, and the
        // test keeps this same View to read its button after each click.
        return list.getAdapter().getView(i, null, list);
    }

    private static String button(View row) {
        return ((TextView) row.findViewById(R.id.friend_single_row_button_follow)).getText().toString();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work queued by the positive button runs before the test checks the row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void searchFor(FriendsSearchFragment fragment, String text) {
        fragment.searchField.setText(text);
        fragment.getView().findViewById(R.id.friends_results_search_button).performClick();
    }

    @Test
    public void findAddAcceptAskLocationAndRemove() {
        String bob = signUp("bob@example.com", "bob");
        String ann = signUp("ann@example.com", "ann");
        FriendsActivity annScreen = friends(ann);
        FriendsSearchFragment annSearch = search(annScreen);
        searchFor(annSearch, "bob");
        await(() -> annSearch.results.size() == 1);
        ListView results = annScreen.findViewById(R.id.activity_friends_list_results);
        View result = row(results, 0);
        // On a result with no friendship the location button is hidden and the follow button reads
        // Add; a click shows Requested at once, before the server answers.
        assertEquals(View.GONE, result.findViewById(R.id.friend_single_row_button_request_location).getVisibility());
        assertEquals("Add", button(result));
        result.findViewById(R.id.friend_single_row_button_follow).performClick();
        assertEquals("Requested", button(result));
        // Waits until ann's own data holds the pending friend.
        await(() -> list(annScreen).dataManager.getUser().getFriends().size() == 1);

        FriendsActivity bobScreen = friends(bob);
        ListView bobList = bobScreen.findViewById(R.id.fragment_friends_list);
        await(() -> bobList.getAdapter().getCount() == 1);
        View request = row(bobList, 0);
        // Bob sees the incoming request as Accept with the location button visible, but pressing
        // it before accepting only toasts that ann is not a friend yet.
        assertEquals("Accept", button(request));
        assertEquals(View.VISIBLE, request.findViewById(R.id.friend_single_row_button_request_location).getVisibility());
        request.findViewById(R.id.friend_single_row_button_request_location).performClick();
        awaitToast(bobScreen.getString(R.string.not_friend_yet_cant_push, "ann"));
        request.findViewById(R.id.friend_single_row_button_follow).performClick();
        assertEquals("Friend", button(request));
        // After accepting, the same row reads Friend, and the location push now succeeds.
        await(() -> list(bobScreen).dataManager.getUser().getAcceptedFriends().size() == 1);

        request.findViewById(R.id.friend_single_row_button_request_location).performClick();
        awaitToast(bobScreen.getString(R.string.notification_sent_to, "ann"));

        // On a friend the follow button asks for confirmation; once confirmed, the row reads Add
        // again.
        request.findViewById(R.id.friend_single_row_button_follow).performClick();
        confirm();
        assertEquals("Add", button(request));
        await(() -> list(bobScreen).dataManager.getUser().getFriends().isEmpty());
        // A manual refresh reloads the list, so the removed friend disappears and the empty
        // indicator shows.
        list(bobScreen).onRefresh();
        await(() -> bobList.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, bobScreen.findViewById(R.id.fragment_friends_no_friends_indicator).getVisibility());
    }

    @Test
    public void aRequestCanBeCancelled() {
        String bob = signUp("bob@example.com", "bob");
        String ann = signUp("ann@example.com", "ann");
        Recorder request = new Recorder();
        signInAs(ann);
        // Ann's request is sent through ApiClient, so her list opens with a pending outgoing row.
        ApiClient.getInstance().updateFriend(backend.account("bob").id, true, app(), request);
        request.await();
        FriendsActivity annScreen = friends(ann);
        ListView annList = annScreen.findViewById(R.id.fragment_friends_list);
        await(() -> annList.getAdapter().getCount() == 1);
        View row = row(annList, 0);
        assertEquals("Requested", button(row));
        row.findViewById(R.id.friend_single_row_button_follow).performClick();
        confirm();
        assertEquals("Add", button(row));
        await(() -> list(annScreen).dataManager.getUser().getFriends().isEmpty());
    }

    @Test
    public void searchTakesThreeToTwentyFiveLettersAndLeavesMeOut() {
        signUp("anna@example.com", "anna");
        String annie = signUp("annie@example.com", "annie");
        FriendsActivity screen = friends(annie);
        FriendsSearchFragment fragment = search(screen);
        // Two letters and 26 letters break the length rule, ann1 breaks the character rule, and
        // ann finds anna but leaves out annie, who is searching.
        searchFor(fragment, "an");
        awaitToast(screen.getString(R.string.username_searched_invalid));
        searchFor(fragment, "abcdefghijklmnopqrstuvwxyz");
        awaitToast(screen.getString(R.string.username_searched_invalid));
        searchFor(fragment, "ann1");
        awaitToast(screen.getString(R.string.username_searched_invalid_tokens));
        searchFor(fragment, "ann");
        await(() -> fragment.results.size() == 1);
        assertEquals("anna", fragment.results.get(0).getOtherUser().getNickname());
    }

    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Calls the refresh listener kept in SwipeRefreshLayout's private mListener field, as a
        // finished pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void aFriendsSessionShowsWithItsPoints() throws Exception {
        String bob = signUp("bob@example.com", "bob");
        String ann = signUp("ann@example.com", "ann");
        // ann sends the request and bob accepts, so bob can see ann's sessions.
        befriend(ann, bob);
        SessionsListFragment sessions = awaitScreen(start(), SessionsListFragment.class);
        // start runs as bob, the last account befriend signed in; with no session yet, his list
        // shows the empty indicator.
        await(() -> sessions.getView().findViewById(R.id.friends_session_no_sessions_indicator).getVisibility() == View.VISIBLE);

        signInAs(ann);
        Recorder start = new Recorder();
        // As ann: start a session, add one fix, then invite bob; only after the invite does his
        // refresh list her.
        ApiClient.getInstance().startSession(app(), start);
        start.await();
        Location fix = new Location("gps");
        fix.setLatitude(41.38);
        fix.setLongitude(2.17);
        fix.setAccuracy(5);
        ApiClient.getInstance().addSessionCoords(ann, fix, app(), new Recorder());
        User watcher = new User();
        watcher.setId(backend.account("bob").id);
        Recorder invite = new Recorder();
        ApiClient.getInstance().inviteFriends(app(), Arrays.asList(watcher), invite);
        invite.await();

        signInAs(bob);
        pull(sessions.refreshLayout);
        // The wait needs the point as well as the row.
        await(() -> sessions.sessions.size() == 1 && !sessions.sessions.get(0).getActiveSession().getCoords().isEmpty());
        ListView list = sessions.getView().findViewById(R.id.friends_sessions_list);
        SessionRowView row = (SessionRowView) list.getAdapter().getView(0, null, list);
        assertEquals("ann", ((TextView) row.findViewById(R.id.session_single_row_nickname)).getText().toString());
        // With 3600 tracking seconds, a fresh session reads 60 minutes, or 59 once a second has
        // passed.
        assertTrue(((TextView) row.findViewById(R.id.session_single_row_date)).getText().toString().matches("Ends in (59|60) minutes.*"));
        // mUrl is read by reflection from the thumbnail view's class; the map URL must be centred
        // on the fix.
        Field url = row.findViewById(R.id.session_single_row_map_thumnail).getClass().getDeclaredField("mUrl");
        url.setAccessible(true);
        assertTrue(((String) url.get(row.findViewById(R.id.session_single_row_map_thumnail))).contains("center=41.38,2.17"));

        row.performClick();
        // The row click starts CoordsActivity; building it from that same intent carries the User
        // extra over.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(CoordsActivity.class.getName(), opened.getComponent().getClassName());
        CoordsActivity coords = Robolectric.buildActivity(CoordsActivity.class, opened).setup().get();
        // CoordsActivity's ListView is the only child of the content frame.
        ListView shown = (ListView) ((ViewGroup) coords.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> shown.getAdapter().getCount() == 1);
        // The latitude reads back as 41.380001 rather than 41.38, so the check matches that text.
        assertTrue(((String) shown.getAdapter().getItem(0)).startsWith("41.380001, 2.170000, "));
    }

    @Test
    public void anEndedSessionShowsEnded() {
        MainActivity activity = start();
        // A session parsed from JSON with endsIn 0 and no coords, shown in a row without any
        // request.
        User user = new Gson().fromJson("{\"id\":2,\"nickname\":\"ann\",\"activeSession\":{\"id\":1,\"endsIn\":0,\"coords\":[]}}", User.class);
        SessionRowView row = new SessionRowView(activity);
        row.setUserWithSession(user);
        assertEquals(activity.getString(R.string.has_ended), ((TextView) row.findViewById(R.id.session_single_row_date)).getText().toString());
        // 61 seconds shows as one minute and one second, both singular.
        user.getActiveSession().setEndsIn(61);
        row.setUserWithSession(user);
        assertEquals("Ends in 1 minute and 1 second", ((TextView) row.findViewById(R.id.session_single_row_date)).getText().toString());
    }
}
