/*
 * Builds the settings screen from R.xml.preferences and copies a new language choice into
 * Config.language at once, so code that reads that static sees the choice without calling
 * loadConfig again.
 */
package com.soldenex.kerstbierfest2023;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.soldenex.kerstbierfest2023.Model.Config;

/**
 * The settings screen: the language behind Config.language and the two-column list.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Returning true lets the preference save the new value too; the cast expects the
        // preference to hold string values.
        findPreference("pref_language").setOnPreferenceChangeListener((preference, newValue) -> {
            Config.language = (String) newValue;
            return true;
        });
    }
}
