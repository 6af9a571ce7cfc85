package cat.redwire.imok.fragments;

import android.app.AlertDialog;
import android.widget.Toast;

import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.SimpleCallback;
import cat.redwire.imok.utils.SessionManager;

/**
 * Hides the stopping dialog on both outcomes.
 */
class StopSessionCallback implements SimpleCallback {

    MeFragment fragment;
    AlertDialog dialog;

    StopSessionCallback(MeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        dialog.hide();
        fragment.sessionActive = false;
        fragment.setSessionState(false);
        fragment.stopLocating();
        SessionManager.getInstance().getUser().setActiveSession(null);
    }

    @Override
    public void onFailure() {
        // On failure sessionActive, the stored session and the service stay as they were, and so
        // does the UI of a running session; only a session that timed out meanwhile shows stopped.
        dialog.hide();
        if (!fragment.sessionActive)
            fragment.setSessionState(false);
        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.couldnt_finish_session), Toast.LENGTH_SHORT).show();
    }
}
