/*
 * Lists neighbourhoods, each with its image count and a thumbnail, and opens the matching view
 * when one is tapped. Each time the screen resumes, the gallery shared through the application is
 * reloaded and a new list adapter is built from the data store's listings, so counts are refreshed
 * on return from other screens. A tap sets the gallery's neighbourhood, and the gallery's size
 * then picks the next step: empty shows a toast, one image opens the single image view, and more
 * open the neighbourhood view. The help menu item and the info button open the same info dialogue.
 */
package be.renvotro.lomap2;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.renvotro.lomap2.Utils.NeighbourhoodListing;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class GalleryActivity extends MySherlockListActivity {

	private static final String TAG = "GalleryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryscene);
		// Display home
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		// The gallery is loaded before the list is built, and both run on every resume, not only
		// on first creation.
		super.onResume();
		// Load gallery
		((MyApp) getApplication()).mLomapGallery.load();
		// Show gallery list view
		loadGalleryView(getListView());
	}

	/*
	 * Loads the ListView of neighbourhood listings
	 */
	private void loadGalleryView(ListView listView) {
		// Create adapter
		listView.setAdapter(new NeighbourhoodListingAdapter(this, ((MyApp) getApplication()).mDataStore.getNeighbourhoodListings()));

		// Set adapter event handler
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns listings by position, so this cast holds. setNeighbourhood
				// is called first so the isEmpty and size checks that follow refer to the tapped
				// neighbourhood.
				NeighbourhoodListing listing = (NeighbourhoodListing) parent.getAdapter().getItem(position);
				// Set the selected neighbourhood
				((MyApp) getApplication()).mLomapGallery.setNeighbourhood(listing.getName());
				// Continue if images found
				if (((MyApp) getApplication()).mLomapGallery.isEmpty()) {
					Log.e(TAG, "No images");
					toast(GalleryActivity.this.getString(R.string.error_gallery_empty));
				} else if (((MyApp) getApplication()).mLomapGallery.size() == 1) { // only one image
					// Show the single image (loaded in gallery)
					startActivity(new Intent(GalleryActivity.this, ViewActivity.class));
				} else { 
					// Show neighbourhood
					startActivity(new Intent(GalleryActivity.this, NeighbourhoodActivity.class));
				}
			}
		});
	} 

	/*
	 * Called when info button clicked
	 */
	public void onInfoButtonClicked(View v) {
		openInfoDialogue(R.string.title_info_gallery, R.string.info_gallery);
	}

	/*
	 * Go to CAMERA scene
	 */
	public void onGoCameraButtonClicked(View v) {
		// Show camera
		startActivity(new Intent(this, CameraActivity.class));
	}

	/*
	 * Create menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Help").setIcon(R.drawable.ic_menu_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/* 
	 * Called when an options menu item is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: // Info
			// Passing null is fine because onInfoButtonClicked never reads its view.
			onInfoButtonClicked(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * NeighbourhoodListingAdapter
	 */
	private class NeighbourhoodListingAdapter extends BaseAdapter {
		// Instance variables
		private Context mContext;
		/**
		 * The list passed in is kept as given and never copied. Count, item and view all read it
		 * by position, and the item id is simply the position.
		 */
		private ArrayList<NeighbourhoodListing> listings;

		// Constructor
		public NeighbourhoodListingAdapter(Context c, ArrayList<NeighbourhoodListing> neighbourhoodListings) {
			super();
			mContext = c;
			listings = neighbourhoodListings;
		}

		// Methods
		@Override
		public int getCount() {
			return listings.size();
		}
		@Override
		public Object getItem(int position) {
			return listings.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a row is inflated only when no old view is offered. Name,
			// count and image are all set below, so nothing from a reused row is left showing.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gallerylistrow, parent, false);
			}
			TextView nameText = (TextView)convertView.findViewById(R.id.listrow_name);
			TextView countText = (TextView)convertView.findViewById(R.id.listrow_count);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.listrow_image);

			NeighbourhoodListing listing = listings.get(position);
			nameText.setText(listing.getName());
			countText.setText(Integer.toString(listing.getCount()));
			// The thumbnail file is decoded again each time a row is bound.
			imageView.setImageBitmap(BitmapFactory.decodeFile(listing.getThumbpath()));


			return convertView;
		}
	} // eof class NeighbourhoodListingAdapter 

} // eof class GalleryActivity
