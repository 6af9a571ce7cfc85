/*
 * Button handler of the location-disabled dialog: it opens the system location settings screen
 * from the fragment, then dismisses the dialog.
 */
package cat.redwire.imok.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenLocationSettingsListener implements DialogInterface.OnClickListener {

    StartClickListener listener;

    OpenLocationSettingsListener(StartClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        listener.fragment.startActivity(intent);
        dialogInterface.dismiss();
    }
}
