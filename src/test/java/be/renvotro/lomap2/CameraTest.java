/*
 * Takes photos through CameraActivity and checks the whole path. The camera is released on pause
 * and taken again on resume, and the shutter is refused when no mood is chosen. A photo with the
 * very-negative mood yields a full-size file, a thumbnail and a processed display image, then
 * opens TagsContextActivity.
 */
package be.renvotro.lomap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import be.renvotro.lomap2.Utils.TaggedImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CameraTest extends LomapTestBase {

	@Test
	public void photoWithAMoodIsStoredProcessedAndTagged() throws Exception {
		saveRegisteredUser("ann", "secret1");
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		CameraActivity camera = controller.get();
		MyApp myApp = (MyApp) camera.getApplication();
		// the camera is let go while the screen is away, and taken again on return
		Camera held = camera.mCamera;
		controller.pause();
		assertTrue(shadowOf(held).isReleased());
		controller.resume();
		assertNotNull(camera.mCamera);

		// Choosing and then clearing a mood leaves none selected. The autofocus callback must
		// therefore end in the select-mood toast and no TaggedImage.
		camera.findViewById(R.id.neutral).performClick();
		camera.clearMood();
		viewWithText(camera, R.string.button_camera).performClick();
		shadowOf(camera.mCamera).invokeAutoFocusCallback(true, camera.mCamera);
		idle();
		assertEquals(camera.getString(R.string.error_select_mood), ShadowToast.getTextOfLatestToast());
		assertNull(myApp.mTaggedImage);

		TaggedImage image = takePhoto(R.id.very_negative, Color.rgb(200, 60, 40));
		assertTrue(new File(image.getThumbpath()).exists());
		// imageToThumb answers null for a path with no file behind it.
		assertNull(myApp.mImageStore.imageToThumb(image.getFilepath() + ".missing", "missing"));
		// the full-resolution file keeps the frame's size, below the 2048 x 1536 cap
		assertEquals(640, BitmapFactory.decodeFile(image.getFilepath()).getWidth());
		Bitmap display = BitmapFactory.decodeFile(image.getDisplaypath());
		assertEquals(myApp.dWidth, display.getWidth());
		// For rgb(200,60,40), luminance is 0.299*200+0.587*60+0.114*40 ≈ 99.6, and saturation 0
		// sets all three channels to it. Contrast 1.35 gives (99.6-128)*1.35+128 ≈ 89.6. The gains
		// 0.95, 0.95 and 1.10 then give about 85, 85 and 99 before the vignette and overlay.
		int middle = display.getPixel(display.getWidth() / 2, display.getHeight() / 2);
		// very negative: the red frame turns grey and cold, and the corners go dark
		assertTrue(Math.abs(Color.red(middle) - Color.green(middle)) < 20);
		assertTrue(Color.blue(middle) >= Color.red(middle));
		// The bottom-left pixel sits in the vignette's dark corner.
		assertTrue(Color.red(display.getPixel(0, display.getHeight() - 1)) < 20);
		assertEquals(TagsContextActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
