/*
 * Answers MeFragment.startSession's API call and hides the progress dialog on both outcomes.
 */
package cat.redwire.imok.fragments;

import android.app.AlertDialog;
import android.widget.Toast;

import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.DetailCallback;
import cat.redwire.imok.model.Session;

class StartSessionCallback implements DetailCallback {

    MeFragment fragment;
    AlertDialog dialog;

    StartSessionCallback(MeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onError() {
        // On error, the session state and UI stay as they were.
        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.couldnt_start_session), Toast.LENGTH_SHORT).show();
        dialog.hide();
    }

    @Override
    public void onSession(Session session) {
        // Order matters: sessionActive and the stored session are set first, because
        // resumeLocating checks the flag and setSessionState reads endsIn from the session.
        fragment.sessionActive = true;
        fragment.dataManager.getUser().setActiveSession(session);
        fragment.resumeLocating();
        fragment.setSessionState(true);
        dialog.hide();

        // Forced, so every stored watcher is invited to the new session even without a pending
        // selection change.
        fragment.loadWatchers(fragment.watcherList.getAllUsers(), true);
    }
}
