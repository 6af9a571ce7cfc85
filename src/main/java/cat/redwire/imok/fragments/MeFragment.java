/*
 * Main screen for running a tracking session: a button starts or stops it, a menu item counts down
 * the minutes left, and a text lists the friends allowed to watch. Starting and stopping go
 * through a confirmation dialog and then an API call. That call's callback updates sessionActive,
 * the stored session and the locating service before setSessionState redraws the buttons, pulse
 * animation, countdown and timeout. The watcher list lives in a local database, and selection
 * changes reach the API only while a session is active. Four flags keep the text at loading until
 * a pending request's callback answers, and onDestroy clears the handler timeout and the countdown
 * timer.
 */
package cat.redwire.imok.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cat.redwire.imok.R;
import cat.redwire.imok.db.InvitedUsersDbHelper;
import cat.redwire.imok.dialogs.SelectionListener;
import cat.redwire.imok.model.Session;
import cat.redwire.imok.model.User;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.services.LocatingService;

import java.util.List;
import java.util.Timer;

public class MeFragment extends BaseFragment implements SelectionListener {

    private ImageButton locationButton;
    private TextView startButton;
    TextView watchersText;
    /**
     * True while a session is running; resumeLocating acts only when it is set, and
     * TimeoutRunnable clears it when the time runs out.
     */
    boolean sessionActive = false;
    /**
     * Local store of the friends chosen as watchers; opened in onActivityCreated and read by
     * updateWatcherText.
     */
    InvitedUsersDbHelper watcherList;
    /**
     * Posted on handler to switch the UI to stopped once the session's seconds run out; every
     * repost first removes the pending one.
     */
    private Runnable timeoutRunnable;
    private Handler handler;
    private ObjectAnimator pulseAnimator;
    /**
     * Null until onCreateOptionsMenu finds the item, so setSessionState checks it before use.
     */
    MenuItem countdownItem;
    private Timer countdownTimer;
    private TextView okText;
    /**
     * watchersLoaded and permissionsLoaded mark that a request for invited or uninvited friends
     * goes to the API, and the matching checked flag is set when that request's callback succeeds;
     * updateWatcherText shows loading while a pair differs.
     */
    private boolean watchersLoaded;
    private boolean permissionsLoaded;
    boolean watchersChecked;
    boolean permissionsChecked;
    private View.OnClickListener stopClickListener = new StopClickListener(this);
    private View.OnClickListener startClickListener = new StartClickListener(this);

    public MeFragment() {
        super();

        // The handler is bound to the looper of the thread that constructs the fragment, and the
        // timeout runs there.
        handler = new Handler();
        timeoutRunnable = new TimeoutRunnable(this);
    }

    /**
     * Shows a progress dialog that neither back nor an outside touch can dismiss;
     * StopSessionCallback hides it when the API answers.
     */
    final void stopSession() {
        ProgressBar progress = new ProgressBar(getActivity());
        progress.setIndeterminate(true);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.stopping_session))
                .setView(progress)
                .setCancelable(false)
                .show();
        dialog.setCanceledOnTouchOutside(false);

        ApiClient.getInstance().stopSession(getActivity(), new StopSessionCallback(this, dialog));
    }

    void startCountdown(int minutes) {
        // The session end is reset to the minutes passed in, which the title also shows, and the
        // timeout below is posted that far ahead.
        dataManager.getUser().getActiveSession().setEndsIn(minutes*60);

        // Example: 60 gives endsIn 3600 seconds, a title of 60 plus the min_left suffix, and a
        // timeout 3,600,000 ms away.
        countdownItem.setTitle(minutes + getActivity().getString(R.string.min_left));
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, dataManager.getUser().getActiveSession().getEndsIn() * 1000);
        // A running locating service is told to refresh its timeout to match the new end.
        if (getActivity() != null && LocatingService.isRunning(getActivity(), LocatingService.class)) {
            LocatingService service = LocatingService.getRunningInstance(getActivity());
            service.refreshTimeout();
        }
    }

    /**
     * With no session, or with no uninvited friends to send (permissionsLoaded false), the friends
     * are just removed from the local list. Otherwise the API is asked to uninvite them, and
     * PermissionsLoadCallback removes those it confirms.
     */
    private void loadPermissions(List<User> friends) {
        if (!permissionsLoaded || dataManager.getUser().getActiveSession() == null) {
            for (User user : friends)
                watcherList.deleteUser(user);
            updateWatcherText(false);
        } else
            api.uninviteFriends(getActivity(), friends, new PermissionsLoadCallback(this));
    }

    /**
     * The condition reads as (watchersLoaded and a session is active) or forced. Forced calls from
     * StartSessionCallback send the whole stored list even when watchersLoaded is false. Otherwise
     * friends are only added to the local list, skipping ids already there.
     */
    void loadWatchers(List<User> friends, boolean forced) {
        if (watchersLoaded && dataManager.getUser().getActiveSession() != null || forced)
            api.inviteFriends(getActivity(), friends, new WatchersLoadCallback(this, forced));
        else {
            for (User user : friends) {
                if (!watcherList.existsUser(user.getId())) {
                    watcherList.insertUser(user);
                }
            }

            updateWatcherText(false);
        }
    }

    /**
     * Unless forced, shows loading while either request is unanswered. Otherwise it joins the
     * stored nicknames, so x and y give "x, y, ", trimmed to "x, y", and it shows a hint to pick
     * friends when the list is empty.
     */
    void updateWatcherText(boolean forced) {
        String text;
        if ((watchersLoaded != watchersChecked || permissionsLoaded != permissionsChecked) && !forced)
            text = getActivity().getString(R.string.loading);
        else {
            text = "";
            for (User user : watcherList.getAllUsers()) {
                text += user.getNickname() + ", ";
            }

            if (text.endsWith(", ")) {
                text = text.substring(0, text.length() - 2);
            }

            if (text.isEmpty())
                text = getActivity().getString(R.string.press_right_button_permission_friends);
        }

        watchersText.setText(text);
    }

    /**
     * Same blocking progress dialog as stopSession; StartSessionCallback hides it and, on success,
     * stores the session and switches the UI.
     */
    final void startSession() {
        ProgressBar progress = new ProgressBar(getActivity());
        progress.setIndeterminate(true);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.starting_session))
                .setView(progress)
                .setCancelable(false)
                .show();
        dialog.setCanceledOnTouchOutside(false);

        api.startSession(getActivity(), new StartSessionCallback(this, dialog));
    }

    /**
     * Rebinds both buttons to the start or stop flow and sets the texts to match, so the bound
     * listener decides what the next tap does.
     */
    final void setSessionState(boolean started) {
        if (countdownItem != null)
            countdownItem.setVisible(started);

        if (!started) {
            locationButton.setOnClickListener(startClickListener);
            startButton.setOnClickListener(startClickListener);

            okText.setText(getActivity().getString(R.string.i_will_be_ok));
            startButton.setText(getActivity().getString(R.string.start));

            if (pulseAnimator != null)
                pulseAnimator.cancel();
            // Animates the button back to rest from wherever the pulse left it, so stopping does
            // not snap it into place.
            pulseAnimator = ObjectAnimator.ofFloat(locationButton, "translationY", locationButton.getTranslationY(), 0);
            pulseAnimator.setDuration(300);
            pulseAnimator.start();

            // Ends the minute ticks; the menu item was already hidden above.
            if (countdownTimer != null)
                countdownTimer.cancel();
        } else {
            okText.setText(getActivity().getString(R.string.im_ok));
            startButton.setText(getActivity().getString(R.string.stop));
            locationButton.setOnClickListener(stopClickListener);
            startButton.setOnClickListener(stopClickListener);
            if (pulseAnimator != null)
                pulseAnimator.cancel();

            if (locationButton.getHeight() == 0) {
                // Not laid out yet, try again shortly
                new Handler().postDelayed(new ShowStopStateRunnable(this), 200);
            } else {
                // Pulse: the button moves down by a tenth of its height and back, endlessly, so a
                // 200 px button travels 20 px every 700 ms.
                pulseAnimator = ObjectAnimator.ofFloat(locationButton, "translationY", 0, locationButton.getHeight() * 0.1f);
                pulseAnimator.setDuration(700);
                pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
                pulseAnimator.start();

                // After endsIn seconds, TimeoutRunnable switches the UI to the stopped state. An
                // earlier session's pending timeout is dropped first.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, dataManager.getUser().getActiveSession().getEndsIn() * 1000);

                if (countdownItem != null) {
                    if (countdownTimer != null)
                        countdownTimer.cancel();

                    // Shows whole minutes left, rounded down after taking off one second: endsIn
                    // 3600 shows 59 and endsIn 60 shows 0. CountdownTask then lowers the title by
                    // one every 60 s, starting a minute from now.
                    countdownItem.setTitle(((dataManager.getUser().getActiveSession().getEndsIn() - 1) / 60) + getString(R.string.min_left));
                    // A fresh Timer replaces the cancelled one, because a cancelled Timer cannot
                    // accept new tasks.
                    countdownTimer = new Timer();
                    countdownTimer.scheduleAtFixedRate(new CountdownTask(this), 60000, 60000);
                }
            }
        }
    }

    /**
     * Starts the locating service if it is not running, otherwise asks the running one to refresh
     * its timeout; does nothing outside a session.
     */
    final void resumeLocating() {
        if (sessionActive) {
            if (!LocatingService.isRunning(getActivity(), LocatingService.class)) {
                Intent service = new Intent(getActivity(), LocatingService.class);
                getActivity().startService(service);
            } else {
                LocatingService service = LocatingService.getRunningInstance(getActivity());
                service.refreshTimeout();
            }
        }
    }

    final void stopLocating() {
        Intent service = new Intent(getActivity(), LocatingService.class);
        getActivity().stopService(service);
    }

    /**
     * The loaded flags record which lists go to the API: a non-empty list during an active
     * session. Clearing the checked flags makes updateWatcherText show loading until those
     * requests answer, while a list handled locally leaves its pair equal, false and false.
     */
    @Override
    public void onSelectionChanged(List<User> invitedFriends, List<User> uninvitedFriends) {
        watchersText.setText(getActivity().getString(R.string.loading));
        watchersLoaded = !invitedFriends.isEmpty() && dataManager.getUser().getActiveSession() != null;
        permissionsLoaded = !uninvitedFriends.isEmpty() && dataManager.getUser().getActiveSession() != null;
        watchersChecked = false;
        permissionsChecked = false;

        loadWatchers(invitedFriends, false);
        loadPermissions(uninvitedFriends);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.me_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper must be open before updateWatcherText reads it below.
        watcherList = new InvitedUsersDbHelper(getActivity());
        watcherList.open();

        if (getView() != null) {
            locationButton = (ImageButton) getView().findViewById(R.id.me_fragment_location_button);
            startButton = (TextView) getView().findViewById(R.id.me_fragment_start);
            locationButton.setOnClickListener(startClickListener);
            startButton.setOnClickListener(startClickListener);
            watchersText = (TextView) getView().findViewById(R.id.me_fragment_users_watching);
            okText = (TextView) getView().findViewById(R.id.me_fragment_i_will_be_ok);
            watchersText.setOnClickListener(new WatchersClickListener(this));

            // Forced, so the stored list shows even though no request has run.
            updateWatcherText(true);
        }

        // sessionActive must be set before resumeLocating, which acts only when it is true.
        setSessionState(dataManager.getUser().getActiveSession() != null);
        sessionActive = dataManager.getUser().getActiveSession() != null;
        resumeLocating();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to run, and that is where the countdown item is found.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timeout touches this fragment's views; a fragment made anew, as after turning the
        // device, posts its own.
        handler.removeCallbacks(timeoutRunnable);
        // Also stops the minute ticks, which would otherwise keep running on the Timer thread.
        if (countdownTimer != null)
            countdownTimer.cancel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        countdownItem = menu.findItem(R.integer.ITEM_MENU_COUNTDOWN);
        if (countdownItem != null) {
            countdownItem.setOnMenuItemClickListener(new CountdownMenuClickListener(this));

            // Visibility and title follow the stored session, with the same rounding as
            // setSessionState.
            Session session = dataManager.getUser().getActiveSession();
            countdownItem.setVisible(session != null);
            if (session != null)
                countdownItem.setTitle(((dataManager.getUser().getActiveSession().getEndsIn()-1) / 60) + getString(R.string.min_left));
        }
    }

}
