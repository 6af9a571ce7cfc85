/*
 * Handles a tap on the start button or location icon. With location enabled it asks for
 * confirmation: Yes goes through ConfirmStartListener to MeFragment.startSession, and No just
 * closes the dialog. With location off it shows instead a dialog whose only button opens the
 * location settings, so that path starts no session.
 */
package cat.redwire.imok.fragments;

import android.app.AlertDialog;
import android.view.View;

import cat.redwire.imok.R;
import cat.redwire.imok.services.LocatingService;

class StartClickListener implements View.OnClickListener {

    MeFragment fragment;

    StartClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        // Location is checked on each tap, so turning it on in settings and tapping again reaches
        // the confirmation.
        if (LocatingService.isLocationEnabled(fragment.getActivity())) {
            AlertDialog dialog = builder.setTitle(fragment.getActivity().getString(R.string.starting_session))
                    .setMessage(fragment.getActivity().getString(R.string.confirm_start_tracking))
                    .setPositiveButton(fragment.getActivity().getString(R.string.yes),
                            new ConfirmStartListener(this))
                    .setNegativeButton(fragment.getActivity().getString(R.string.no),
                            null)
                    .create();
            // Both dialogs close on an outside touch, which starts nothing.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            AlertDialog dialog = builder.setTitle(fragment.getActivity().getString(R.string.location_disabled_title))
                    .setMessage(fragment.getActivity().getString(R.string.location_disabled_body))
                    .setPositiveButton(fragment.getActivity().getString(R.string.open_settings),
                            new OpenLocationSettingsListener(this))
                    .create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
