/*
 * Lets the user annotate the image held in MyApp.mTaggedImage. onCreate shows the shared bgBitmap,
 * the current comment, a project spinner filled from preferences and the recorded GPS text. When
 * no position was recorded, it raises a lasting alert that opens the location settings. onResume
 * rebuilds the neighbourhood spinner from the data store on each return. onSaveCommentClicked
 * copies the comment and the last reported project into the image, saves it to the database as a
 * COMMENT update and to its data file, then finishes with RESULT_OK.
 */
package be.renvotro.lomap2;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import be.renvotro.lomap2.Utils.Constants;
import be.renvotro.lomap2.Utils.Validator;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class CommentActivity extends MySherlockActivity {

	/**
	 * Written only by the project spinner listener and read on save; it stays empty until the
	 * spinner reports a selection.
	 */
	String selectedProject = "";

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/* Get image reference */
		String imagepath = "";

		// A null mTaggedImage makes this call throw, so the screen closes without building its
		// layout.
		try {
			imagepath = ((MyApp) this.getApplication()).mTaggedImage.getDisplaypath();
		} catch (Exception e) {
			/* There is no image captured yet. */
			e.printStackTrace();

			finish();
			return;
		}

		/* Set GUI */
		if (imagepath != null) {

			setContentView(R.layout.commentscene);

			/* Set background image */
			if (((MyApp) this.getApplication()).bgBitmap != null) {
				ImageView myImage = (ImageView) findViewById(R.id.tagimage);
				if (myImage != null) {
					myImage.setImageBitmap(((MyApp) this.getApplication()).bgBitmap);
				} else {
					this.toast(getString(R.string.error_image_not_found));
				}
			} else {
				this.toast(getString(R.string.error_image_not_found));
			}

			/* Fill comment field */
			EditText commentField = (EditText) findViewById(R.id.comment_field);
			commentField.setText(((MyApp) this.getApplication()).mTaggedImage.getComment());

			/* Show current project */


			Spinner spinner = (Spinner) findViewById(R.id.projectspinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			// Projects are stored as one semicolon-separated preference, so "A;B;C" gives three
			// entries; when the preference is unset, the single noproject string is offered.
			String[] projects = (PreferenceManager.getDefaultSharedPreferences(this)).getString("projects", getString(R.string.noproject)).split(";");
			int projectIndex = 0;

			String def = ((MyApp) this.getApplication()).mTaggedImage.getProject();

			/* Fall back to the default project from the preferences */
			if(def==null || def.contentEquals(""))
				def = ((PreferenceManager.getDefaultSharedPreferences(this)).getString("project", ""));

			if (projects != null) {
				for (int i = 0; i < projects.length; i++) {
					adapter.add(projects[i]);
					// The image's project, or else the preferred one, picks the starting position;
					// with no match, position 0 is used, and with duplicates the last match wins,
					// so "A;B;A" with A gives 2.
					if (projects[i].contentEquals(def)) {
						projectIndex = i;
					}
				}
			}


			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					selectedProject = (String) parent.getItemAtPosition(pos);
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			try {
				spinner.setSelection(projectIndex);

			} catch (Exception e) {
				e.printStackTrace();
			}


			/* Fill current gps location */
			TextView gpsText = (TextView) findViewById(R.id.comment_gpsfield);
			gpsText.setText(((MyApp) this.getApplication()).mTaggedImage.getGeoData());


		} else {
			this.toast(getString(R.string.error_image_not_found));
			finish();
		}


		/* NOTIFY USER ABOUT MISSING GPS LOCATION */
		if (((MyApp) this.getApplication()).mTaggedImage.getGeoData().contentEquals(getString(R.string.gps_no_location))) {

			final Crouton crouton = Crouton.makeText(this, R.string.gps_no_location, Style.ALERT);
			// With infinite duration, the alert stays until it is tapped, which opens the location
			// settings, or until onDestroy cancels it.
			crouton.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					startActivity(viewIntent);
					Crouton.hide(crouton);
				}
			});

			crouton.show();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending croutons so the infinite GPS alert does not outlive this screen.
		Crouton.cancelAllCroutons();
	}

	public void onResume() {
		super.onResume();

		// Rebuilt on every resume, so neighbourhood changes made while another screen was on top
		// show up.
		Spinner spinner = (Spinner) findViewById(R.id.setnhood_nhoodspinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		String[] neighbourhoods = ((MyApp) this.getApplication()).mDataStore.getNeighbourhoodStringListings();
		String empty = getString(R.string.noNeigh);
		// The noNeigh entry always takes position 0, which shifts every listing by one.
		adapter.add(empty);

		if (neighbourhoods != null) {
			for (int i = 0; i < neighbourhoods.length; i++) {
				adapter.add(neighbourhoods[i]);
			}
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		if (neighbourhoods != null) {
			// Example: a current listing index of 2 selects position 3, which is the third listing
			// after the empty entry.
			spinner.setSelection(((MyApp) this.getApplication()).mDataStore.getCurrentListingIndex() + 1);
		}
	}

	public void onSaveCommentClicked(View v) {

		if (((MyApp) this.getApplication()).mTaggedImage != null) {

			/* Get comment from field and set it to image. */
			EditText commentField = (EditText) findViewById(R.id.comment_field);
			((MyApp) this.getApplication()).mTaggedImage.setComment(commentField.getText().toString());

			/* Add project to image */
			((MyApp) this.getApplication()).mTaggedImage.setProject(selectedProject);

			/* Update database and save imagedata to file */
			((MyApp) this.getApplication()).mDataStore.saveTaggedImage(((MyApp) this.getApplication()).mTaggedImage, Constants.UpdateType.COMMENT);
			((MyApp) this.getApplication()).mImageStore.saveImageData(((MyApp) this.getApplication()).mTaggedImage);

			// Set before finish so the calling screen sees success.
			setResult(RESULT_OK);
			finish();
		} else {
			toast(R.string.error_image_not_found);
		}
	}

	private boolean setNewNeighbourhood(String neighbourhoodName) {
		boolean isValidNeighbourhoodName = false;
		Validator validator = Validator.getValidator();

		// Only names accepted by the validator are stored, and only then is the dialog dismissed;
		// the return value tells the caller whether the name was accepted.
		if (validator.validatePlaceName(neighbourhoodName)) {
			isValidNeighbourhoodName = true;

			((MyApp) this.getApplication()).mDataStore.setCurrentNeighbourhood(neighbourhoodName);

			if (dialog != null)
				dialog.dismiss();
		}

		return isValidNeighbourhoodName;
	}

	public void startNeig(View v) {
		startActivity(new Intent(this, EditNeighbourhoodActivity.class));
	}


	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Help").setIcon(R.drawable.ic_menu_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}


	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		// Item 0 is the Help entry added in onCreateOptionsMenu.
		case 0:
			openInfoDialogue(R.string.title_info_comment, R.string.info_comment);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
