package be.renvotro.lomap2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

public class SettingsTest extends LomapTestBase {

	@SuppressWarnings("deprecation")
	private ListPreference preference(String key) throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertTrue(shadowOf(intro).clickMenuItem(R.id.m_settings));
		assertEquals(MyPreferenceActivity.class, nextStarted(intro));
		MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
		return (ListPreference) settings.findPreference(key);
	}

	@Test
	public void chosenLanguageShowsOnTheNextScreen() throws Exception {
		Locale before = Locale.getDefault();
		try {
			ListPreference language = preference("language");
			language.setValue(language.getEntryValues()[1].toString());
			IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
			Button individual = (Button) viewWithText(intro, R.string.button_individual);
			assertNotNull(individual);
			assertEquals("Individueel", individual.getText().toString());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void chosenProjectIsPreselectedForTheComment() throws Exception {
		saveRegisteredUser("ann", "secret1");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("projects", "No project;School;Park").commit();
		ListPreference project = preference("project");
		assertArrayEquals(new CharSequence[] {"No project", "School", "Park"}, project.getEntryValues());
		project.setValue("Park");

		takePhoto(R.id.neutral, Color.GRAY);
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class).setup().get();
		assertEquals("Park", ((Spinner) comment.findViewById(R.id.projectspinner)).getSelectedItem());
	}
}
