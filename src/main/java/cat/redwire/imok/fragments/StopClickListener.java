/*
 * Handles a tap on the stop button or location icon while a session runs by asking for
 * confirmation. Yes goes through ConfirmStopListener to MeFragment.stopSession, while No or a
 * touch outside the dialog closes it and the session keeps running.
 */
package cat.redwire.imok.fragments;

import android.app.AlertDialog;
import android.view.View;

import cat.redwire.imok.R;

class StopClickListener implements View.OnClickListener {

    MeFragment fragment;

    StopClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getActivity().getString(R.string.stopping_session))
                .setMessage(fragment.getActivity().getString(R.string.confirm_stop_session))
                .setPositiveButton(fragment.getActivity().getString(R.string.yes),
                        new ConfirmStopListener(this))
                .setNegativeButton(fragment.getActivity().getString(R.string.no),
                        null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
