/*
 * Drives the account screens through Robolectric against StubServer. It covers registering an
 * individual (success, a name already in use, and mismatched passwords), registering a closed
 * project, logging in with a wrong and then the right password, and showing and logging out a
 * stored user. Each test checks what lands in the default SharedPreferences, the User singleton,
 * the latest toast and the next started activity.
 */
package be.renvotro.lomap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import be.renvotro.lomap2.Utils.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends LomapTestBase {

	private SharedPreferences prefs;

	/**
	 * Starts the stub server before each test so registration and login have a server to answer
	 * them.
	 */
	@Before
	public void server() throws Exception {
		StubServer.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private RegisterActivity fillRegistration(String name, String password, String passwordTwo) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.dregister_namefield, name);
		type(register, R.id.dregister_emailfield, name + "@example.org");
		type(register, R.id.dregister_birthyearfield, "1990");
		type(register, R.id.dregister_homefield, "Gent");
		type(register, R.id.dregister_passwordfield, password);
		type(register, R.id.dregister_passwordfieldtwo, passwordTwo);
		return register;
	}

	@Test
	public void registerAsIndividual() throws Exception {
		// Walks the user's route from the intro screen, through the individual screen, to the
		// registration form. Each click is checked by the activity it starts.
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		viewWithText(intro, R.string.button_individual).performClick();
		assertEquals(IntroIndividualActivity.class, nextStarted(intro));
		IntroIndividualActivity individual = Robolectric.buildActivity(IntroIndividualActivity.class).setup().get();
		viewWithText(individual, R.string.button_register).performClick();
		assertEquals(RegisterActivity.class, nextStarted(individual));

		RegisterActivity register = fillRegistration("ann", "secret1", "secret1");
		register.findViewById(R.id.dregister_submit).performClick();
		// The server's reply is handled off the main thread, so the looper is pumped until
		// user_name is saved.
		Frames.waitFor(() -> prefs.contains("user_name"));
		assertEquals("ann", prefs.getString("user_name", null));
		assertEquals(1990, prefs.getInt("user_birthyear", 0));
		// Projects are stored as one semicolon-joined string: the noproject string, then School
		// and Park. This is the format MyPreferenceActivity splits.
		assertEquals(register.getString(R.string.noproject) + ";School;Park", prefs.getString("projects", null));
		assertEquals(CameraActivity.class, nextStarted(register));

		// Registering the same name a second time must fail. The toast is the name-in-use message,
		// a space, then the name.
		RegisterActivity again = fillRegistration("ann", "secret1", "secret1");
		again.findViewById(R.id.dregister_submit).performClick();
		Frames.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(again.getString(R.string.server_error_name_in_use)));
		assertEquals(again.getString(R.string.server_error_name_in_use) + " ann", ShadowToast.getTextOfLatestToast());

		// Differing passwords are rejected locally: one idle is enough, and no wait is needed. The
		// login afterwards returns error 120 for bob, showing that no registration reached the
		// server.
		RegisterActivity mismatch = fillRegistration("bob", "secret1", "secret2");
		mismatch.findViewById(R.id.dregister_submit).performClick();
		idle();
		assertEquals(mismatch.getString(R.string.reg_error_passwords), ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.post("action=login&username=bob&password=secret1").contains("\"error\":120"));
	}

	@Test
	public void registerClosedProject() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		viewWithText(intro, R.string.button_group).performClick();
		assertEquals(IntroGroupActivity.class, nextStarted(intro));
		IntroGroupActivity group = Robolectric.buildActivity(IntroGroupActivity.class).setup().get();
		viewWithText(group, R.string.button_project).performClick();
		assertEquals(RegisterProjectActivity.class, nextStarted(group));

		// A closed project is registered with a name, home and single password. Its stored project
		// list is just the leader's name, and the server records the project as Closed under that
		// name.
		RegisterProjectActivity project = Robolectric.buildActivity(RegisterProjectActivity.class).setup().get();
		type(project, R.id.dregister_namefield, "Leader");
		type(project, R.id.dregister_homefield, "Brugge");
		type(project, R.id.dregister_passwordfield, "secret1");
		project.findViewById(R.id.dregister_submit).performClick();
		Frames.waitFor(() -> prefs.contains("user_name"));
		assertEquals("Leader", prefs.getString("projects", null));
		assertTrue(StubServer.post("action=login&username=Leader&password=secret1")
				.contains("\"openOrClosed\":\"Closed\",\"projects\":[{\"name\":\"Leader\"}]"));
		assertEquals(CameraActivity.class, nextStarted(project));
	}

	@Test
	public void logIn() throws Exception {
		// Registers carl straight on the stub server, so the login dialog has an account to check.
		StubServer.post("action=register&closedProject=N&username=carl&email=carl@example.org&birthyear=1985&gender=1&home=Leuven&password=secret1");
		IntroIndividualActivity individual = Robolectric.buildActivity(IntroIndividualActivity.class).setup().get();

		viewWithText(individual, R.string.button_login).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.dlogin_namefield)).setText("carl");
		((EditText) login.findViewById(R.id.dlogin_passwordfield)).setText("wrong12");
		// A wrong password gives the wrong-password message followed directly by the name, with no
		// space, and User stays unregistered.
		login.findViewById(R.id.dlogin_submit).performClick();
		Frames.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(individual.getString(R.string.server_error_wrong_password) + "carl", ShadowToast.getTextOfLatestToast());
		assertFalse(User.getUser().isRegistered());

		((EditText) login.findViewById(R.id.dlogin_passwordfield)).setText("secret1");
		// The same dialog is submitted again with the right password. Success fills User's birth
		// year, the saved home and the project list, then opens the camera.
		login.findViewById(R.id.dlogin_submit).performClick();
		Frames.waitFor(() -> User.getUser().isRegistered());
		assertEquals(1985, User.getUser().getBirthyear());
		assertEquals("Leuven", prefs.getString("user_home", null));
		assertEquals(individual.getString(R.string.noproject) + ";School;Park", prefs.getString("projects", null));
		assertEquals(CameraActivity.class, nextStarted(individual));
	}

	@Test
	public void registeredUserSeesAccountAndLogsOut() throws Exception {
		// saveRegisteredUser stores gender 0, which the intro screen shows as gender_female.
		saveRegisteredUser("dora", "secret1");
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals("dora", ((TextView) intro.findViewById(R.id.duser_namefield)).getText().toString());
		assertEquals("1990", ((TextView) intro.findViewById(R.id.duser_birthyearfield)).getText().toString());
		assertEquals(intro.getString(R.string.gender_female), ((TextView) intro.findViewById(R.id.duser_genderfield)).getText().toString());
		assertEquals("Gent", ((TextView) intro.findViewById(R.id.duser_homefield)).getText().toString());

		// Logout asks for confirmation first. Only the positive button clears user_name,
		// unregisters User and restarts IntroActivity.
		viewWithText(intro, R.string.button_logout).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(prefs.contains("user_name"));
		assertFalse(User.getUser().isRegistered());
		assertEquals(IntroActivity.class, nextStarted(intro));
	}
}
