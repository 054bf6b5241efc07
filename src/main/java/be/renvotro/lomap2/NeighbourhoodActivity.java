/*
 * Shows the application's gallery as a grid. Each resume reloads the gallery; an empty gallery
 * gives a toast and closes the screen. A tap opens ViewActivity at that position, while a long
 * press starts a contextual action mode in which taps toggle selection. The click listeners and
 * the action mode callback coordinate through the actionMode field and the adapter's checked set.
 * Delete removes every checked image from the gallery and restarts this screen so the grid is
 * rebuilt.
 */
package be.renvotro.lomap2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import be.renvotro.lomap2.Utils.GalleryGridAdapter;
import be.renvotro.lomap2.Utils.TaggedImage;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class NeighbourhoodActivity extends MySherlockActivity {

	GridView galleryView;

	public GalleryGridAdapter mGalleryGridAdapter;

	ArrayList<TaggedImage> list = new ArrayList<TaggedImage>();
	/**
	 * Non-null only while the contextual action bar is active: set in onCreateActionMode and
	 * cleared in onDestroyActionMode.
	 */
	private ActionMode actionMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gallerygrid);          
		getSupportActionBar().show();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MyApp)this.getApplication()).mLomapGallery.load();

		if (((MyApp)this.getApplication()).mLomapGallery.isEmpty()) {
			toast(R.string.error_gallery_empty);
			finish();
		}
		else {
			galleryView = (GridView) findViewById(R.id.gallerygrid);
			// A new adapter is built on every resume, so selections made before a pause are not
			// kept.
			mGalleryGridAdapter = new GalleryGridAdapter(NeighbourhoodActivity.this, ((MyApp)getApplication()).mLomapGallery.getImages());
			galleryView.setAdapter(mGalleryGridAdapter);


			galleryView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// A long press while already in action mode is not consumed here; in that
					// mode, taps handle selection.
					if (actionMode != null) {
						return false;
					}                               
					// The pressed item is checked before the mode starts, so onPrepareActionMode
					// counts at least one item and does not end the mode at once.
					mGalleryGridAdapter.setChecked(position, true);
					// Start the contextual action bar; the callback stores the mode
					startActionMode(new ActionModeCallback());
					// onCreateActionMode sets actionMode during startActionMode, so it is non-null
					// here; invalidate runs onPrepareActionMode again to show the count.
					actionMode.invalidate();
					return true;
				}
			});               



			galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,  View view, int pos, long id) {

					if (actionMode != null) {
						mGalleryGridAdapter.toggleChecked(pos);
						// Re-preparing updates the title count and ends the mode when the last
						// item is unchecked.
						actionMode.invalidate();
					}
					else {
						((MyApp)getApplication()).mLomapGallery.setPosition(NeighbourhoodActivity.this, pos);
						startActivity(new Intent(NeighbourhoodActivity.this, ViewActivity.class));
					}
				}
			});	

		}
	}

	public void onSaveNeighbourhoodClicked(View v) {
		EditText neighbourhoodField= (EditText) findViewById(R.id.setnhood_neighbourhoodfield);
		String neighbourhoodName= neighbourhoodField.getText().toString();
		

	}

	public void onInfoButtonClicked(View v) {	
		this.openInfoDialogue(R.string.title_info_gallery, R.string.info_neighbourhoodgrid);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item id 0 is matched in onOptionsItemSelected to open the help info dialogue.
		menu.add(0, 0, 0, "Help").setIcon(R.drawable.ic_menu_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result= true;

		switch (item.getItemId()) {
		case 0: 
			onInfoButtonClicked(null);
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			result= super.onOptionsItemSelected(item);
		}

		return result;
	}

	class ActionModeCallback implements ActionMode.Callback {

		/**
		 * Suffix for the mode title; with three items checked the title reads "3 selected".
		 */
		private String selected = " selected";

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mGalleryGridAdapter.enterMultiMode();
			actionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// The menu is cleared on every prepare and re-inflated below, so it never holds
			// duplicate items.
			menu.clear();
			int checked = mGalleryGridAdapter.getCheckedItemCount();
			mode.setTitle(checked + selected);
			// Zero checked items, for example after toggling off the last one, ends the mode,
			// which runs onDestroyActionMode.
			switch (checked) {
			case 0:
				mode.finish();
				break;
			default:
				getSupportMenuInflater().inflate(R.menu.gallery, menu);        
				break;
			}

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean result= true;

			switch (item.getItemId()) {

			// Upload takes no action here, as ImageUpload answers only a ViewActivity
			case R.id.m_upload: 
				break;

			case R.id.m_delete: 
				// Each checked index refers to the adapter's current list. After deleting, the
				// screen restarts itself, so a fresh resume loads the gallery and builds a new
				// grid.
				for (int index : mGalleryGridAdapter.checkedimages) {
					((MyApp)getApplication()).mLomapGallery.deleteImage(mGalleryGridAdapter.getImageAt(index));
				}
				startActivity(new Intent(NeighbourhoodActivity.this, NeighbourhoodActivity.class));
				finish();
				break;

			default:
				result= false;
			}
			return result;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Leaves multi-select in the adapter and clears actionMode, so the next long press can
			// start a new mode.
			mGalleryGridAdapter.exitMultiMode();
			actionMode = null;
		}
	}
}
