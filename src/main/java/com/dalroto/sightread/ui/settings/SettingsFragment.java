/*
 * Builds the settings screen from the preference XML R.xml.preferences, starting at rootKey so
 * that a nested preference screen can be shown on its own.
 */
package com.dalroto.sightread.ui.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.dalroto.sightread.R;

/**
 * Holds the volume threshold ("volume_threshold") that MainActivity.getThreshold reads.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
