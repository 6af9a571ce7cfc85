/*
 * Positive-button handler of the start confirmation dialog: it reaches the fragment through the
 * StartClickListener that built the dialog and starts a session.
 */
package cat.redwire.imok.fragments;

import android.content.DialogInterface;

class ConfirmStartListener implements DialogInterface.OnClickListener {

    StartClickListener listener;

    ConfirmStartListener(StartClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        listener.fragment.startSession();
    }
}
