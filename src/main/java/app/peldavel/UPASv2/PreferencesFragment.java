/*
 * Empty preference screen: its constructor and onCreate only defer to the framework and load no
 * preferences.
 */
package app.peldavel.UPASv2;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class PreferencesFragment extends PreferenceFragment {

    public PreferencesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
