package be.renvotro.lomap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import be.renvotro.lomap2.Utils.DataStore;
import be.renvotro.lomap2.Utils.TaggedImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

public class TaggingTest extends LomapTestBase {

	private TaggedImage image;

	@Before
	public void photo() throws Exception {
		saveRegisteredUser("ann", "secret1");
		image = takePhoto(R.id.positive, Color.rgb(90, 140, 60));
	}

	private TaggedImage storedRow() {
		assertEquals(1, DataStore.getDataStore().getUserImages().size());
		return DataStore.getDataStore().getUserImages().get(0);
	}

	private String json() throws Exception {
		return new String(Files.readAllBytes(new File(image.getFilepath().replace(".jpg", ".json")).toPath()), "UTF-8");
	}

	@Test
	public void contextTagsAreSavedBeforeFeelingTags() throws Exception {
		TagsContextActivity context = Robolectric.buildActivity(TagsContextActivity.class).setup().get();
		context.findViewById(R.id.tag_nature).performClick();
		context.findViewById(R.id.tag_mobility).performClick();
		context.findViewById(R.id.tag_mobility).performClick();
		assertEquals("nature", image.getTagsContextString());

		viewWithText(context, R.string.button_save).performClick();
		assertEquals("nature", storedRow().getTagsContextString());
		assertTrue(storedRow().getTagsFeeling().isEmpty());
		assertTrue(json().contains("context:['nature']"));
		assertEquals(TagsFeelingActivity.class, nextStarted(context));
	}

	@Test
	public void feelingTagsAreSavedBeforeComment() throws Exception {
		image.addTagContext("nature");
		TagsFeelingActivity feeling = Robolectric.buildActivity(TagsFeelingActivity.class).setup().get();
		feeling.findViewById(R.id.tag_favorite).performClick();
		feeling.findViewById(R.id.tag_alone).performClick();
		feeling.findViewById(R.id.tag_alone).performClick();
		assertEquals("love", image.getTagsFeelingString());

		viewWithText(feeling, R.string.button_save).performClick();
		assertEquals("love", storedRow().getTagsFeelingString());
		assertTrue(json().contains("context:['nature'],\n\tfeeling:['love']"));
		assertEquals(CommentActivity.class, nextStarted(feeling));
	}

	@Test
	public void commentAndProjectCloseTheChain() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("projects", "No project;School;Park").commit();
		ActivityController<TagsFeelingActivity> feeling = Robolectric.buildActivity(TagsFeelingActivity.class).setup();
		viewWithText(feeling.get(), R.string.button_save).performClick();
		Intent toComment = shadowOf(feeling.get()).getNextStartedActivity();

		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class).setup().get();
		idle();
		// no location fix here: the image's geo text says so, and a crouton beside the field too
		assertEquals(comment.getString(R.string.gps_no_location), image.getGeoData());
		assertEquals(2, viewsWithText(comment, R.string.gps_no_location).size());
		Spinner projects = (Spinner) comment.findViewById(R.id.projectspinner);
		assertEquals(3, projects.getCount());
		projects.setSelection(2);
		idle();

		((EditText) comment.findViewById(R.id.comment_field)).setText("Anna's quiet square");
		viewWithText(comment, R.string.button_save).performClick();
		assertEquals("Anna's quiet square", storedRow().getComment());
		assertEquals("Park", storedRow().getProject());
		assertTrue(json().contains("project:'Park'"));
		assertTrue(json().contains("comment:'Anna\\'s quiet square'"));
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		assertTrue(comment.isFinishing());

		shadowOf(feeling.get()).receiveResult(toComment, Activity.RESULT_OK, null);
		assertTrue(feeling.get().isFinishing());
	}
}
