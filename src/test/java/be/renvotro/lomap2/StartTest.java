package be.renvotro.lomap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Html;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends LomapTestBase {

	@Test
	public void firstStartOpensIntroWithInfoAndSkipToCamera() throws Exception {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		assertEquals(IntroActivity.class, nextStarted(camera));
		assertTrue(camera.isFinishing());

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertNotNull(viewWithText(intro, R.string.button_individual));
		assertNull(intro.findViewById(R.id.duser_namefield));

		viewWithText(intro, R.string.button_info).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(Html.fromHtml(intro.getString(R.string.info_intro)).toString(),
				((TextView) info.findViewById(R.id.infotext)).getText().toString());

		viewWithText(intro, R.string.button_skip).performClick();
		assertEquals(CameraActivity.class, nextStarted(intro));
	}

	@Test
	public void appMenuAboutAndScreenHelpOpenTheirTexts() {
		EditNeighbourhoodActivity screen = Robolectric.buildActivity(EditNeighbourhoodActivity.class).setup().get();

		assertTrue(shadowOf(screen).clickMenuItem(R.id.m_about));
		assertEquals(Html.fromHtml(screen.getString(R.string.info_about)).toString(),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dabout_text)).getText().toString());

		assertTrue(shadowOf(screen).clickMenuItem(0));
		assertEquals(screen.getString(R.string.info_neighbourhood),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.infotext)).getText().toString());
	}
}
