/*
 * Builds the settings screen in the stored language and fills the default-project list from the
 * stored "projects" string. That string is split on semicolons, so each stored project becomes
 * both a shown entry and its saved value.
 */
package be.renvotro.lomap2;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import be.renvotro.lomap2.Utils.Utils;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.Locale;

/**
 * Settings: the app's "language" and the default "project", chosen among the stored "projects".
 */
public class MyPreferenceActivity extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before the preferences are inflated. Without a stored
		// "language", the device locale's name is passed instead.
		Utils.setLang(this, PreferenceManager.getDefaultSharedPreferences(this).getString("language", Locale.getDefault().toString()));
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// With nothing stored, the list holds just the noproject string. For example,
		// "noproject;School;Park" gives three entries.
		String[] projects = PreferenceManager.getDefaultSharedPreferences(this).getString("projects", getString(R.string.noproject)).split(";");
		ListPreference project = (ListPreference) findPreference("project");
		project.setEntries(projects);
		project.setEntryValues(projects);
	}
}
