/*
 * Exercises the gallery screens on photos made by takePhoto and storePhoto. It covers adding,
 * saving and deleting neighbourhoods, and the grid's open, multi-select, upload and delete. It
 * also checks the pager view with its comment, tags, edit and delete, uploading to the stub
 * server, and the neighbourhood list that opens one image directly or the grid when there are
 * several.
 */
package be.renvotro.lomap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import be.renvotro.lomap2.Utils.Constants;
import be.renvotro.lomap2.Utils.DataStore;
import be.renvotro.lomap2.Utils.TaggedImage;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Utils;
import be.renvotro.lomap2.Utils.WebComms;
import be.renvotro.lomap2.Utils.WebCommsResponse;

import com.actionbarsherlock.view.ActionMode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GalleryTest extends LomapTestBase {

	@Before
	public void user() {
		// Every gallery test runs as the registered user ann.
		saveRegisteredUser("ann", "secret1");
	}

	/**
	 * Presses the positive button of the most recent dialog, then runs the looper so the work the
	 * confirmed action posts has finished before the checks.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void manageNeighbourhoods() throws Exception {
		// The launcher screen is started first, as the base class requires for later screens.
		Robolectric.buildActivity(CameraActivity.class).setup();
		EditNeighbourhoodActivity edit = Robolectric.buildActivity(EditNeighbourhoodActivity.class).setup().get();
		EditText field = (EditText) edit.findViewById(R.id.setnhood_neighbourhoodfield);
		// A name with a slash is rejected with an error on the field, and nothing is stored: the
		// listing stays null while no neighbourhood exists.
		field.setText("Bad/Name");
		viewWithText(edit, R.string.button_add).performClick();
		assertEquals(edit.getString(R.string.error_invalid_neighbourhood_data), field.getError().toString());
		assertNull(DataStore.getDataStore().getNeighbourhoodStringListings());

		// A valid name is added and the edit screen restarts, then shows that name in its field.
		field.setText("Centrum");
		viewWithText(edit, R.string.button_add).performClick();
		assertEquals(EditNeighbourhoodActivity.class, nextStarted(edit));
		edit = Robolectric.buildActivity(EditNeighbourhoodActivity.class).setup().get();
		field = (EditText) edit.findViewById(R.id.setnhood_neighbourhoodfield);
		assertEquals("Centrum", field.getText().toString());
		field.setText("Zuid");
		// Save with the new name makes Zuid the current neighbourhood and closes the screen. The
		// spinner then lists two entries, Centrum and Zuid.
		viewWithText(edit, R.string.button_save).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("Zuid", DataStore.getDataStore().getCurrentNeighbourhoodName());

		edit = Robolectric.buildActivity(EditNeighbourhoodActivity.class).setup().get();
		idle();
		Spinner spinner = (Spinner) edit.findViewById(R.id.setnhood_nhoodspinner);
		assertEquals(2, spinner.getCount());
		assertEquals("Zuid", spinner.getSelectedItem());
		// Delete removes the selected Zuid, leaving only Centrum.
		viewWithText(edit, R.string.button_delete).performClick();
		String[] left = DataStore.getDataStore().getNeighbourhoodStringListings();
		assertEquals(1, left.length);
		assertEquals("Centrum", left[0]);
	}

	@Test
	public void galleryGridOpensSelectsAndDeletes() throws Exception {
		// With no images stored, the grid screen shows the empty-gallery toast and finishes at
		// once.
		NeighbourhoodActivity empty = Robolectric.buildActivity(NeighbourhoodActivity.class).setup().get();
		idle();
		assertEquals(empty.getString(R.string.error_gallery_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());

		TaggedImage first = storePhoto(R.id.neutral);
		TaggedImage second = storePhoto(R.id.positive);
		// Only the second image is marked uploaded, so only its cell shows the icon.
		DataStore.getDataStore().updateImageUploaded(second);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		viewWithText(camera, R.string.button_gallery).performClick();
		assertEquals(NeighbourhoodActivity.class, nextStarted(camera));

		NeighbourhoodActivity grid = Robolectric.buildActivity(NeighbourhoodActivity.class).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.gallerygrid);
		assertEquals(2, view.getAdapter().getCount());
		View cell = view.getAdapter().getView(0, null, view);
		assertNotNull(((ImageView) cell.findViewById(R.id.gcellimage)).getDrawable());
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.gcellicon).getVisibility());
		assertEquals(View.VISIBLE, view.getAdapter().getView(1, null, view).findViewById(R.id.gcellicon).getVisibility());

		// A plain click on position 1 opens the viewer and sets the gallery's position to 1.
		view.performItemClick(cell, 1, 1);
		assertEquals(ViewActivity.class, nextStarted(grid));
		assertEquals(1, ((MyApp) app).mLomapGallery.getPosition());

		// A long click on position 0 starts the action mode with one image selected. The field is
		// private, so it is read by reflection.
		view.getOnItemLongClickListener().onItemLongClick(view, cell, 0, 0);
		Field field = NeighbourhoodActivity.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		ActionMode mode = (ActionMode) field.get(grid);
		assertEquals("1 selected", mode.getTitle().toString());
		// Clicks in action mode toggle selection instead of opening: position 1 is added (2
		// selected), then removed again (1 selected), leaving only the first image.
		view.performItemClick(cell, 1, 1);
		assertEquals("2 selected", mode.getTitle().toString());
		view.performItemClick(cell, 1, 1);
		assertEquals("1 selected", mode.getTitle().toString());

		// Upload on the selection leaves the first image's files in place. Delete then removes its
		// display file, keeps the second's, leaves one image in DataStore and restarts the grid.
		grid.new ActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(R.id.m_upload));
		assertTrue(new File(first.getDisplaypath()).exists());
		grid.new ActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(R.id.m_delete));
		assertFalse(new File(first.getDisplaypath()).exists());
		assertTrue(new File(second.getDisplaypath()).exists());
		assertEquals(1, DataStore.getDataStore().getUserImages().size());
		assertEquals(NeighbourhoodActivity.class, nextStarted(grid));
	}

	/**
	 * The gallery is reloaded and its position set through an unstarted ViewActivity, so the
	 * started viewer opens on that position.
	 */
	private ViewActivity viewer(int position) {
		((MyApp) app).mLomapGallery.load();
		((MyApp) app).mLomapGallery.setPosition(Robolectric.buildActivity(ViewActivity.class).get(), position);
		ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class).setup().get();
		idle();
		return viewer;
	}

	private static View page(ViewActivity viewer, TaggedImage image) {
		// Each pager page carries its image's ID as its view id.
		return viewer.findViewById(R.id.gallerypager).findViewById(image.getID());
	}

	@Test
	public void viewEditAndDeleteAnImage() throws Exception {
		TaggedImage first = storePhoto(R.id.neutral);
		first.addTagContext("nature");
		first.addTagFeeling("love");
		first.setComment("Old trees");
		// Each field is written by its own saveTaggedImage call with the matching update type.
		DataStore.getDataStore().saveTaggedImage(first, Constants.UpdateType.TAGS_CONTEXT);
		DataStore.getDataStore().saveTaggedImage(first, Constants.UpdateType.TAGS_FEELING);
		DataStore.getDataStore().saveTaggedImage(first, Constants.UpdateType.COMMENT);
		TaggedImage second = storePhoto(R.id.positive);

		ViewActivity viewer = viewer(0);
		View page = page(viewer, first);
		assertEquals("Old trees", ((TextView) page.findViewById(R.id.viewcomment)).getText().toString());
		TableLayout tags = (TableLayout) page.findViewById(R.id.viewtags);
		// The one context tag and one feeling tag give the first row two children.
		assertEquals(2, ((TableRow) tags.getChildAt(0)).getChildCount());
		assertNotNull(page(viewer, second));

		// Edit hands the page's image to MyApp.mTaggedImage and opens TagsContextActivity for it.
		page.findViewById(R.id.imgview_edit).performClick();
		assertEquals(first.getID(), ((MyApp) app).mTaggedImage.getID());
		assertEquals(TagsContextActivity.class, nextStarted(viewer));

		// After confirmation, the full-size file and the DataStore entry go, the second image
		// remains, and the viewer closes.
		viewWithText(viewer, R.string.button_delete).performClick();
		confirm();
		assertFalse(new File(first.getFilepath()).exists());
		assertEquals(1, DataStore.getDataStore().getUserImages().size());
		assertEquals(second.getID(), DataStore.getDataStore().getUserImages().get(0).getID());
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void uploadAnImage() throws Exception {
		// StubServer.start returns the directory where uploads land, checked below under the
		// user's name.
		File serverData = StubServer.start();
		StubServer.post("action=register&closedProject=N&username=erin&email=erin@example.org&birthyear=1990&gender=0&home=Gent&password=secret1");
		TaggedImage image = storePhoto(R.id.neutral);

		// While logged out, a confirmed upload only shows the register-to-upload toast.
		User.getUser().logout();
		ViewActivity viewer = viewer(0);
		page(viewer, image).findViewById(R.id.imgview_upload).performClick();
		confirm();
		assertEquals(viewer.getString(R.string.error_register_to_upload), ShadowToast.getTextOfLatestToast());

		// Logging in again goes through the saved preferences. The button is looked up afresh on
		// the page.
		saveRegisteredUser("erin", "secret1");
		Utils.loadUserFromPreferences(app);
		Button upload = (Button) page(viewer, image).findViewById(R.id.imgview_upload);
		upload.performClick();
		confirm();
		// The upload finishes in the background, so the test waits until DataStore marks the image
		// uploaded. Afterwards both the full-size and display files exist on the server, and the
		// page's upload and edit buttons are disabled.
		Frames.waitFor(() -> DataStore.getDataStore().getUserImages().get(0).isUploaded());
		assertTrue(new File(serverData, "erin/" + new File(image.getFilepath()).getName()).exists());
		assertTrue(new File(serverData, "erin/" + new File(image.getDisplaypath()).getName()).exists());
		assertFalse(upload.isEnabled());
		assertEquals(R.drawable.btn_upload_off, shadowOf(upload.getBackground()).getCreatedFromResId());
		assertFalse(page(viewer, image).findViewById(R.id.imgview_edit).isEnabled());

		// only the server's reply is reported; a file that is gone is reported at once, unsent
		TaggedImage second = storePhoto(R.id.positive);
		final List<String> replies = new ArrayList<String>();
		WebCommsResponse recorder = new WebCommsResponse() {
			public void success(JSONObject response) { replies.add("success"); }
			public void failure(JSONObject response) { replies.add("failure"); }
			public void error(String error) { replies.add("error"); }
		};
		// uploadImage returns before any callback runs: replies is still empty after the call, and
		// exactly one success arrives later.
		WebComms.getWebComms().uploadImage(second, User.getUser(), recorder);
		assertTrue(replies.isEmpty());
		Frames.waitFor(() -> !replies.isEmpty());
		assertEquals("[success]", replies.toString());

		// With the display file deleted, the upload fails at once with the "Unable to upload
		// image" toast, and no progress dialog is left showing.
		new File(second.getDisplaypath()).delete();
		viewer = viewer(1);
		page(viewer, second).findViewById(R.id.imgview_upload).performClick();
		confirm();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to upload image"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void neighbourhoodListOpensOneImageOrTheGrid() throws Exception {
		storePhoto(R.id.neutral);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ListView list = gallery.getListView();
		View row = list.getAdapter().getView(0, null, list);
		// One stored image gives a count of "1", and clicking the row opens that image in the
		// viewer.
		assertEquals("1", ((TextView) row.findViewById(R.id.listrow_count)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.listrow_image)).getDrawable());
		list.performItemClick(row, 0, 0);
		assertEquals(ViewActivity.class, nextStarted(gallery));

		storePhoto(R.id.positive);
		gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		list = gallery.getListView();
		row = list.getAdapter().getView(0, null, list);
		// With two images, the count reads "2" and the same click opens the grid instead.
		assertEquals("2", ((TextView) row.findViewById(R.id.listrow_count)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals(NeighbourhoodActivity.class, nextStarted(gallery));
	}
}
