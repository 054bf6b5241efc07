/*
 * Checks the validation and reply rules behind registration and login, and LomoProc's look for
 * each mood. Registration.validate reports a message naming the broken field, and both
 * Registration and Login turn server error codes and a null reply into toasts. Login.success
 * stores the user's projects, or logs out on an incomplete reply. LomoProc must give five
 * distinguishable colours and dark corners when its assets are found.
 */
package be.renvotro.lomap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import be.renvotro.lomap2.Utils.Constants;
import be.renvotro.lomap2.Utils.ImageStore;
import be.renvotro.lomap2.Utils.Login;
import be.renvotro.lomap2.Utils.LomoProc;
import be.renvotro.lomap2.Utils.Registration;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Validator;
import be.renvotro.lomap2.Utils.WebComms;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The rules and error paths that registration, login, upload and the photo's look rest on. */
public class RulesTest extends LomapTestBase {

	private RegisterActivity screen;
	private WebComms web;

	@Before
	public void screen() {
		// A fresh Validator and a WebComms bound to the register screen are created before each
		// test.
		Validator.newValidator();
		screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		web = WebComms.initWebComms(screen);
	}

	/**
	 * Each case uses a new Registration whose validate must fail. The empty third argument and the
	 * 2 are the same in every case.
	 */
	private String registrationError(String name, String email, String home, String password, String passwordTwo) {
		Registration reg = new Registration(screen, web);
		assertFalse(reg.validate(name, email, "", 2, home, password, passwordTwo));
		return reg.getErrorMessage();
	}

	@Test
	public void registrationChecksEachFieldInTurn() {
		// Each case breaks one field, and the message names it: a "!" in the name, an email
		// without a dot, a slash in the home, a three-letter password, a space in the password.
		// Empty passwords give the generic fields message rather than the length one.
		assertEquals(screen.getString(R.string.reg_error_name), registrationError("ann!", "a@b.org", "Gent", "secret1", "secret1"));
		assertEquals(screen.getString(R.string.reg_error_email), registrationError("ann", "a@b", "Gent", "secret1", "secret1"));
		assertEquals(screen.getString(R.string.reg_error_home), registrationError("ann", "a@b.org", "Gent/Zuid", "secret1", "secret1"));
		assertEquals(screen.getString(R.string.reg_error_passwordlength), registrationError("ann", "a@b.org", "Gent", "abc", "abc"));
		assertEquals(screen.getString(R.string.reg_error_passwordchars), registrationError("ann", "a@b.org", "Gent", "secret 1", "secret 1"));
		assertEquals(screen.getString(R.string.reg_error_fields), registrationError("ann", "a@b.org", "Gent", "", ""));

		// The five-argument form validates a project registration: "secret1" passes, while the
		// five-letter "short" fails.
		Registration project = new Registration(screen, web);
		assertTrue(project.validate("Lead", "", 1, "Gent", "secret1"));
		assertFalse(new Registration(screen, web).validate("Lead", "", 1, "Gent", "short"));
	}

	@Test
	public void serverRepliesBecomeMessages() throws Exception {
		Registration reg = new Registration(screen, web);
		// A null reply is shown with code 140's message. An unknown code such as 999 gives the
		// unknown-code message, a space, and the code.
		reg.failure(null);
		idle();
		assertEquals(web.messageForCode(140), ShadowToast.getTextOfLatestToast());
		reg.failure(new JSONObject("{\"status\":0,\"error\":999}"));
		idle();
		assertEquals(screen.getString(R.string.server_error_unknown_code) + " 999", ShadowToast.getTextOfLatestToast());

		Login login = new Login(screen, web);
		// The three-letter password fails, and submit then refuses, keeping the fields message.
		assertFalse(login.validate("ann", "abc"));
		assertFalse(login.submit());
		assertEquals(screen.getString(R.string.login_error_fields), login.getErrorMessage());
		// Error 120 takes the name from the reply's username, so the toast is the not-registered
		// message directly followed by "zoe".
		login.failure(new JSONObject("{\"status\":0,\"error\":120,\"username\":\"zoe\"}"));
		idle();
		assertEquals(screen.getString(R.string.server_error_not_registered) + "zoe", ShadowToast.getTextOfLatestToast());

		// a closed project's member keeps only that project; a reply missing a field logs out
		assertTrue(login.validate("ann", "secret1"));
		// Of the two projects in a Closed reply, only "Lead" is stored. A following reply carrying
		// only birthyear unregisters the user.
		login.success(new JSONObject("{\"birthyear\":1990,\"gender\":0,\"home\":\"Gent\",\"openOrClosed\":\"Closed\","
				+ "\"active\":\"Y\",\"projects\":[{\"name\":\"Lead\"},{\"name\":\"Other\"}]}"));
		assertEquals("Lead", PreferenceManager.getDefaultSharedPreferences(app).getString("projects", null));
		assertTrue(User.getUser().isRegistered());
		login.success(new JSONObject("{\"birthyear\":1990}"));
		assertFalse(User.getUser().isRegistered());
	}

	/** The processed frame's middle and corner pixels. */
	private int[] process(LomoProc proc, Constants.MoodType mood) throws Exception {
		// A 320x240 frame in rgb(200,60,40) is written, then processed in place. The middle pixel
		// (160,120) and one near the bottom-left corner (2,237) are returned.
		File file = new File(app.getCacheDir(), "display.jpg");
		Files.write(file.toPath(), Frames.jpeg(320, 240, Color.rgb(200, 60, 40)));
		assertTrue(proc.process(file.getPath(), mood));
		Bitmap done = BitmapFactory.decodeFile(file.getPath());
		return new int[] {done.getPixel(160, 120), done.getPixel(2, 237)};
	}

	@Test
	public void eachMoodHasItsOwnLookAndMissingAssetsAreLeftOut() throws Exception {
		MyApp myApp = (MyApp) app;
		// init sets up mImageStore, which LomoProc writes through.
		myApp.init();
		LomoProc proc = new LomoProc(screen, myApp.mImageStore);
		proc.setDisplayDimensions(320, 240);
		proc.setVignette("vignette_320.png");
		proc.setOverlay("overlay_320.png");
		Set<Integer> looks = new HashSet<Integer>();
		for (Constants.MoodType mood : Constants.MoodType.values()) {
			int[] pixels = process(proc, mood);
			// Masking with 0xe0e0e0 keeps the top three bits of each channel, so JPEG noise can't
			// make one look count twice; red 200 (0xc8), for example, masks to 0xc0. Five masked
			// values mean the five moods differ.
			looks.add(pixels[0] & 0xe0e0e0);
			assertTrue(Color.red(pixels[1]) < 20);
		}
		assertEquals(5, looks.size());

		// With no asset found under these names, assetPixels returns null, so nothing darkens the
		// corner. Its red stays within 10 of the middle's.
		proc.setVignette("vignette_1.png");
		proc.setOverlay("overlay_1.png");
		int[] plain = process(proc, Constants.MoodType.NEUTRAL);
		assertTrue(Math.abs(Color.red(plain[0]) - Color.red(plain[1])) < 10);
	}
}
