package be.renvotro.lomap2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import be.renvotro.lomap2.Utils.Validator;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/*
 * Displays current neighbourhood
 * Allows to change current neighbourhood
 * Allows to add existing or new neighbourhood
 */
public class EditNeighbourhoodActivity extends MySherlockActivity {
	// Instance variables
	EditText neighbourhoodField;
	/**
	 * Holds the last item reported by the spinner. It stays null until a selection is reported,
	 * and delete passes it on unchanged.
	 */
	public String selected;

	/*
	 * onCreate
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.neighbourhoodscene);	
		// Locate neighbourhood EditText
		neighbourhoodField = (EditText)findViewById(R.id.setnhood_neighbourhoodfield);
		// Display current neighbourhood
		neighbourhoodField.setText(((MyApp) getApplication()).mDataStore.getCurrentNeighbourhoodName());
		// Get spinner
		Spinner spinner = (Spinner)findViewById(R.id.setnhood_nhoodspinner);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<String> adapter  = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// Add all neighbourhood listings to adapter
		// Loop and add neighbourhood names to adapter
		String[] neighbArray = ((MyApp) getApplication()).mDataStore.getNeighbourhoodStringListings();
		// The listings can be null. The spinner is then left empty and no initial selection is set
		// below.
		if (neighbArray != null) {
			for(int i=0; i < neighbArray.length; i++) {
				adapter.add(neighbArray[i]);
			}
		}
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		// Setup a neighbourhood selected listener
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// Picking an item replaces whatever was typed in the field with the name from that
				// listing. A Spinner also reports its initial selection after layout, so the field
				// is overwritten once on opening.
				setSelectedNeighbourhood((String)parent.getItemAtPosition(pos));
				selected=(String)parent.getItemAtPosition(pos);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		});
		// Set current neighbourhood to be selected in spinner
		if (neighbArray != null) {
			// The index from the data store has to fall inside the adapter's range to select an
			// item. It is applied only when listings exist.
			spinner.setSelection(((MyApp) getApplication()).mDataStore.getCurrentListingIndex());
		}
	} // onCreate

	/*
	 * Sets the selected value from the Neighbourhoods Spinner
	 */
	public void setSelectedNeighbourhood(String listing) {
		// Locate neighbourhood EditText
		EditText neighbourhoodField = (EditText)findViewById(R.id.setnhood_neighbourhoodfield);
		// Get name from listing and display	
		neighbourhoodField.setText(((MyApp) getApplication()).mDataStore.getNameFromListing(listing));
	}

	/*
	 * Called when SAVE button clicked
	 */
	public void onSaveNeighbourhoodClicked(View v) {
		// Locate neighbourhood EditText
		EditText neighbourhoodField = (EditText)findViewById(R.id.setnhood_neighbourhoodfield);
		// Get neighbourhood name
		String neighbourhoodName = neighbourhoodField.getText().toString();
		// Check name
		if (setNewNeighbourhood(neighbourhoodName)) {
			// Success, finish activity
			finish();
		} 
		else {
			// Failed, toast error
			toast(R.string.error_invalid_neighbourhood_data);
		}
	}

	/*
	 * Creates new neighbourhood
	 */
	private boolean setNewNeighbourhood(String neighbourhoodName) {
		// Check validity of parameters
		Validator mValidator = Validator.getValidator();
		// Only a name accepted by validatePlaceName becomes current. On false the caller toasts
		// and the activity stays open.
		if (mValidator.validatePlaceName(neighbourhoodName)) {
			// Set as current neighbourhood
			((MyApp) getApplication()).mDataStore.setCurrentNeighbourhood(neighbourhoodName);
			// Close dialogue if opened
			if (dialog != null) dialog.dismiss();
			return true;
		}
		else return false;
	}
	
	/*
	 * Called when ADD button clicked
	 */
	public void add(View v) {
		// Locate neighbourhood EditText
		EditText neighbourhoodField = (EditText)findViewById(R.id.setnhood_neighbourhoodfield);
		// Get neighbourhood name
		String neighbourhoodName = neighbourhoodField.getText().toString();
		// Check name
		Validator mValidator = Validator.getValidator();
		if (mValidator.validatePlaceName(neighbourhoodName)) {
			// Set as current neighbourhood
			((MyApp) getApplication()).mDataStore.setCurrentNeighbourhood(neighbourhoodName);
			// Close dialogue if opened
			if (dialog != null) dialog.dismiss();
			// Success, restart activity
			finish();
			// Finishing and starting a fresh instance reruns onCreate, so the spinner is rebuilt
			// with the newly added name.
			startActivity(new Intent(this, EditNeighbourhoodActivity.class));
		} 
		else {
			// Failed, show error
			if (neighbourhoodField != null)
				neighbourhoodField.setError(getString(R.string.error_invalid_neighbourhood_data));
			else
				toast(R.string.error_invalid_neighbourhood_data);
		}
	}
	
	/*
	 * Deletes a neighborhood
	 */
	public void delete(View v)
	{
		((MyApp) getApplication()).mDataStore.deleteNeighbourhood(selected);
		// Recreating the activity rebuilds the spinner list without the deleted entry.
		finish();
		startActivity(new Intent(this, EditNeighbourhoodActivity.class));
	}
	
	/*
	 * Create options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 here must match the case handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "Help").setIcon(R.drawable.ic_menu_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/* 
	 * Called when an options menu item is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 is the Help item added in onCreateOptionsMenu. Any other id goes to the superclass.
		switch (item.getItemId()) {
		case 0: // Info
			openInfoDialogue(R.string.title_info_neighbourhood, R.string.info_neighbourhood);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

} // eof class EditNeighbourhoodActivity
