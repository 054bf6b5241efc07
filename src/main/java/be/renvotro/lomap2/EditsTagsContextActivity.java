package be.renvotro.lomap2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import be.renvotro.lomap2.Utils.Constants;
import be.renvotro.lomap2.Utils.ImageStore;
import be.renvotro.lomap2.Utils.TagButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashSet;
import java.util.Iterator;

/*
 * Displays the context tags selected for the image
 * Allows to change context tags selected
 */
public class EditsTagsContextActivity extends MySherlockActivity {


	/**
	 * Called when the activity is first created.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState); // call superclass

		// An image must already be held by MyApp. Otherwise this toasts and finishes without
		// setting a layout.
		if (((MyApp) getApplication()).mTaggedImage != null) {

			// extract image displaypath if it exists 
			String imagepath = ((MyApp) getApplication()).mTaggedImage.getDisplaypath();

			if (imagepath != null) {

				setContentView(R.layout.tagscontextscene); // set scene.xml file

				// Decoded only when MyApp holds no bitmap, scaled to dWidth by dHeight. Otherwise
				// the bitmap already held is shown as is.
				if (((MyApp) getApplication()).bgBitmap == null) {
					((MyApp) getApplication()).bgBitmap = 
						ImageStore.decodeFile(imagepath, ((MyApp) getApplication()).dWidth, ((MyApp) getApplication()).dHeight);
				}
				if (((MyApp) getApplication()).bgBitmap != null) {
					ImageView myImage = (ImageView)findViewById(R.id.tagimage);
					if (myImage != null) myImage.setImageBitmap(((MyApp) getApplication()).bgBitmap);
				}

				// Get saved image tagscontext
				HashSet<String> tagscontext = ((MyApp) getApplication()).mTaggedImage.getTagsContext();
				// Restores checked state. Each saved tag checks its button. Tags that map to -1 or
				// to no view in this layout are skipped.
				for (Iterator<String> it = tagscontext.iterator(); it.hasNext(); ) {
					String tag = it.next();
					Log.e("","TAGCo: " + tag);
					int btnID = getButtonForTag(tag);
					if (btnID != -1) {
						TagButton tagbtn = (TagButton)findViewById(btnID);
						if (tagbtn != null) {
							tagbtn.setChecked(true);
						}
					}
				} // for each tag

			} // if (displaypath != null)

			else {
				toast(R.string.error_image_not_found); // toast
				finish(); // Terminate activity
			}
		} // if (mTaggedImage != null)

		else {
			toast(R.string.error_image_not_selected); // toast
			finish(); // Terminate activity
		}

	} // onCreate


	/**
	 * Called when the SAVE button is clicked
	 */
	public void onSaveTagsClicked(View v) {

		// Saves, then opens TagsFeelingActivity with request code 0. This activity finishes only
		// when that child returns RESULT_OK.
		if (((MyApp) getApplication()).mTaggedImage != null) { // if image

			// save image to DB
			((MyApp) getApplication()).mDataStore.saveTaggedImage(((MyApp) getApplication()).mTaggedImage, Constants.UpdateType.TAGS_CONTEXT);

			// save imagedata to xml
			((MyApp) getApplication()).mImageStore.saveImageData(((MyApp) getApplication()).mTaggedImage);

			// call TagsFeelingActivity.java
			startActivityForResult(new Intent(this, TagsFeelingActivity.class),0);

		} // if (mTaggedImage != null)

		else finish();

	} // onSaveTagsClicked


	/** 
	 * Called when a tag button is clicked
	 */
	public void onTagButtonClicked(View v) {

		TagButton selected = (TagButton) v;

		// The label is shown only when a tag is turned on, not when it is turned off.
		if (selected.isChecked())
			statusMessage(getLabelForTag(selected.getTagString()));

		// Check if there is a current image else return
		if (((MyApp) getApplication()).mTaggedImage != null) {

			// Checked adds the tag to the image's context set and unchecked removes it. Without a
			// current image the click changes only the button.
			if (selected.isChecked()) {
				// add tag
				((MyApp) getApplication()).mTaggedImage.addTagContext(selected.getTagString());
			}
			else {
				// remove entry
				((MyApp) getApplication()).mTaggedImage.removeTagContext(selected.getTagString());
			}

		} // if mTaggedImage

	} // eof onTagButtonClicked



	/*
	 * When child activity terminates
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK leaves this screen open so the tags can be changed
		// again.
		if (requestCode == 0) { // SAVE clicked => TagsFeelingActivity Clicked
			if (resultCode == Activity.RESULT_OK){ 
				setResult(Activity.RESULT_OK); // Pass value to caller
				finish(); // TERMINATE 
			}
		}

	} // onActivityResult



	/*
	 * Create menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		Log.e("CONTEXT","MENU");
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Help").setIcon(R.drawable.ic_menu_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/* 
	 * Called when an options menu item is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 is the Help item added in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case 0: // Info
			openInfoDialogue(R.string.title_info_edit_tags, R.string.info_tags_feeling);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


} // eof class EditsTagsContextActivity
