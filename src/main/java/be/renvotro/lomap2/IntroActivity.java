package be.renvotro.lomap2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Utils;
import be.renvotro.lomap2.Utils.Validator;

public class IntroActivity extends MySherlockActivity {

	/*
	 * onCreate
	 */
	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		isIntro = true;
		//Create and/or get validator object
		Validator.newValidator();
		// Status messages
		Log.e("START","INTRO");

		// Hide action bar
		getSupportActionBar().hide();

		// Load registered user data if exists to userdata object
		Utils.loadUserFromPreferences(this);

		// loadUserFromPreferences runs first, so this check sees the stored registration.
		if (User.getUser().isRegistered() == false) {
			// Display intro screen
			setContentView(R.layout.introscene); 
		}
		else {
			// User is registered, display info about user, set logout option
			// Set view
			setContentView(R.layout.logoutscene);

			// Get user object
			User user = User.getUser();

			// Locate textviews
			TextView nameText = (TextView)findViewById(R.id.duser_namefield);
			TextView birthyearText = (TextView)findViewById(R.id.duser_birthyearfield);
			TextView genderText = (TextView)findViewById(R.id.duser_genderfield);
			TextView homeText = (TextView)findViewById(R.id.duser_homefield);
			TextView regText = (TextView)findViewById(R.id.duser_regfield);

			if (user.isRegistered()) { // User is successfully registered
				// Display received user data
				nameText.setText(user.getName());
				// The birth year is converted to text. setText(int) would treat the number as a
				// string resource id.
				birthyearText.setText(Integer.toString(user.getBirthyear()));
				genderText.setText(user.getGenderString());
				homeText.setText(user.getHome());
				regText.setText(getString(R.string.user_is_registered));
			}
			else { // Display message no user registered
				nameText.setText(getString(R.string.user_none));
				birthyearText.setText("");
				genderText.setText("");
				homeText.setText("");
				regText.setText(getString(R.string.user_not_registered));
			}
		} // if else user registered

		// Get and save new user location if available
		((MyApp) getApplication()).mGeoData.doLastLocStuff();

	} // eof onCreate

	
	/*
	 * SKIP INTRO BUTTON clicked
	 */
	public void onSkipIntroClicked(View v) {
		// Go straight to CAMERA
		startActivity(new Intent(this, CameraActivity.class));
	}

	/*
	 * OK clicked (User is registered)
	 */
	public void onOkClicked(View v) {
		finish(); // return
	}

	/*
	 * LOGOUT button clicked (User is registered)
	 */
	public void onLogoutUserClicked(View v) {
		// Confirm dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.intro_logout);
		builder.setMessage(R.string.confirm);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			// Runs only after the user confirms. Cancel leaves everything as it was.
			public void onClick(DialogInterface dialog, int id) {
				// Return OK value
				setResult(Activity.RESULT_OK);
				// finish() only schedules closing, so the steps below still run.
				finish();
				// Reset user
				User user = User.getUser();
				user.logout();
				// Saved after logout so the next loadUserFromPreferences reads the logged-out
				// user.
				saveUserToPreferences();
				// Refresh intro scene
				Intent intent = new Intent(IntroActivity.this, IntroActivity.class);
				// Clears activities above this one and starts a fresh IntroActivity, which now
				// shows the intro layout.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
				startActivity(intent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Do nothing
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/*
	 * INFO button clicked
	 */
	public void onInfoButtonClicked(View v) {
		openInfoDialogue(R.string.title_info_intro, R.string.info_intro);
	}

	/*
	 * INDIVIDUAL USER (register) button clicked 
	 */
	public void onIndividualClicked(View v) {
		// Both registration screens use request code 0 and are handled alike in onActivityResult.
		startActivityForResult(new Intent(this, IntroIndividualActivity.class),0);
	}

	/*
	 * GROUP USER (register) button clicked 
	 */
	public void onGroupClicked(View v) {
		startActivityForResult(new Intent(this, IntroGroupActivity.class),0);
	}

	// Passed in from child
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK from either registration screen closes the intro. Any other result keeps it
		// open.
		if (requestCode == 0) { // new registration
			if (resultCode == Activity.RESULT_OK){
				Log.e("CVE","OK, close");
				// Intro ok, terminate activity
				finish();
			}
			else { // Canceled
				Log.e("CVE","NOK, Do nothing");
			}
		} // if just got back from INDIVIDUAL or GROUP ACTIVITY

	} // eof onActivityResult



} // eof class IntroActivity
