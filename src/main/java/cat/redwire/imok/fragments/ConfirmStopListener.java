/*
 * Positive-button handler of the stop confirmation dialog: through the StopClickListener that
 * built the dialog, it makes the fragment stop the session.
 */
package cat.redwire.imok.fragments;

import android.content.DialogInterface;

class ConfirmStopListener implements DialogInterface.OnClickListener {

    StopClickListener listener;

    ConfirmStopListener(StopClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        listener.fragment.stopSession();
    }
}
