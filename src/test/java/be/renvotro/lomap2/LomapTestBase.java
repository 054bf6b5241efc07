package be.renvotro.lomap2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.widget.TextView;

import be.renvotro.lomap2.Utils.Constants;
import be.renvotro.lomap2.Utils.TaggedImage;

import be.renvotro.lomap2.Utils.DataStore;
import be.renvotro.lomap2.Utils.LomapGallery;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Validator;
import be.renvotro.lomap2.Utils.WebComms;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts as a fresh install: the app's singletons and Crouton's queue are cleared, and the
 * device's part is done (permissions granted, external storage mounted). A test of a later screen
 * starts the launcher CameraActivity first, as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LomapTestBase {

	protected Application app;

	@Before
	public void freshInstall() throws Exception {
		for (Class<?> c : new Class<?>[] {User.class, DataStore.class, WebComms.class, LomapGallery.class, Validator.class}) {
			Field ref = c.getDeclaredField("ref");
			ref.setAccessible(true);
			ref.set(null, null);
		}
		Crouton.cancelAllCroutons();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A user saved as a registered one, as saveUserToPreferences leaves it. */
	protected void saveRegisteredUser(String name, String password) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_name", name)
				.putInt("user_birthyear", 1990).putInt("user_gender", 0).putString("user_home", "Gent")
				.putString("user_password", password).commit();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : Class.forName(next.getComponent().getClassName());
	}

	/** The first view showing the given text, as a user finds a button by its word. */
	protected static View viewWithText(Activity activity, int textId) {
		List<View> found = viewsWithText(activity, textId);
		return found.isEmpty() ? null : found.get(0);
	}

	protected static List<View> viewsWithText(Activity activity, int textId) {
		List<View> found = new ArrayList<View>();
		find(activity.getWindow().getDecorView(), activity.getString(textId), found);
		return found;
	}

	private static void find(View view, String text, List<View> found) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), text, found);
	}

	/** A photo taken as a user takes it: a mood, the camera button, the camera's frame. */
	protected TaggedImage takePhoto(int moodId, int frameColour) throws Exception {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		camera.findViewById(moodId).performClick();
		viewWithText(camera, R.string.button_camera).performClick();
		shadowOf(camera.mCamera).invokeAutoFocusCallback(true, camera.mCamera);
		camera.onPictureTaken(Frames.jpeg(640, 480, frameColour), camera.mCamera);
		final TaggedImage image = ((MyApp) camera.getApplication()).mTaggedImage;
		Frames.waitFor(() -> new File(image.getFilepath()).length() > 0);
		return image;
	}

	/** A photo taken and stored as TagsContextActivity's Save stores it. */
	protected TaggedImage storePhoto(int moodId) throws Exception {
		TaggedImage image = takePhoto(moodId, Color.rgb(40, 120, 200));
		MyApp myApp = (MyApp) app;
		myApp.mDataStore.saveTaggedImage(image, Constants.UpdateType.TAGS_CONTEXT);
		myApp.mImageStore.saveImageData(image);
		return image;
	}
}
