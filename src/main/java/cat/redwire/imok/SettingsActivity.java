package cat.redwire.imok;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The push notification switches, kept in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
