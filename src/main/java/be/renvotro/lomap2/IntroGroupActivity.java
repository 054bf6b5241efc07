package be.renvotro.lomap2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import be.renvotro.lomap2.Utils.Login;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Utils;
import be.renvotro.lomap2.Utils.Validator;

/*
 * Displays introduction screens for GROUP
 */
public class IntroGroupActivity extends MySherlockActivity {

	/*
	 * onCreate
	 */
	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		isIntro = true;
		//Create (or get) validator
		Validator.newValidator();
		// Hide action bar
		getSupportActionBar().hide();

		// Load registered user data if exists to userdata object
		Utils.loadUserFromPreferences(this);

		// loadUserFromPreferences runs first, so this check sees the stored registration.
		if (User.getUser().isRegistered() == false) {
			// Display intro screen
			setContentView(R.layout.introgroupscene); 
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
				// finish() only schedules closing, so the logout and restart below still run.
				finish();
				// Reset user
				User user = User.getUser();
				user.logout();
				// Saved after logout so the next loadUserFromPreferences reads the logged-out
				// user.
				saveUserToPreferences();
				// Refresh intro scene
				Intent intent = new Intent(IntroGroupActivity.this, IntroGroupActivity.class);
				// Clears activities above this one and starts a fresh IntroGroupActivity, which
				// now shows the group intro layout.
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
	 * PROJECT LEADER button clicked 
	 */
	public void onProjectClicked(View v) {
		// Both registration screens are opened only while the web is available. Otherwise only a
		// toast is shown.
		if (((MyApp) getApplication()).mWebComms.webAvailable()) {
			startActivity(new Intent(this, RegisterProjectActivity.class));
		}
		else {
			toast(R.string.error_no_internet);
		}
	}

	/*
	 * PARTICIPANT button clicked 
	 */
	public void onRegisterClicked(View v) {
		if (((MyApp) getApplication()).mWebComms.webAvailable()) {
			startActivity(new Intent(this, RegisterActivity.class));
		}
		else {
			toast(R.string.error_no_internet);
		}
	}

	/*
	 * Try to login
	 */
	private void doLogin() {
		// Get input fields
		EditText namefield = (EditText)dialog.findViewById(R.id.dlogin_namefield);
		// The fields are looked up on dialog, so this works only while openLoginDialogue has set
		// the login layout on it.
		EditText passwordfield = (EditText)dialog.findViewById(R.id.dlogin_passwordfield);
		String name = namefield.getText().toString();
		String password = passwordfield.getText().toString();
		// Create login object
		Login login = new Login(this, ((MyApp) getApplication()).mWebComms);
		// Check validity parameters
		if (login.validate(name, password)) {	
			// Successful validation, show progress indicator
			progWheel = ProgressDialog.show(this, "", login.getSubmitMessage(), true, false);
			// Try to login
			if (login.submit() == false) {
				// Failed
				toast(login.getErrorMessage());
				// The wheel is shown before submit. It is stopped here only when submit returns
				// false. A true result leaves it showing, and nothing in this method stops it.
				stopProgressWheel();
			}
		}
		else { // On fail toast the error message
			// A failed validation shows no wheel, only the error.
			toast("Invalid: " + login.getErrorMessage());
		}
	} // doLogin

	/*
	 * LOGIN clicked
	 */
	public void onLoginClicked(View v) {
		openLoginDialogue();
	}

	/*
	 * Open LOGIN dialogue
	 */
	private void openLoginDialogue() {

		// hide any other opened dialogue
		if (dialog.isShowing()) dialog.hide();

		// check web connection
		if (((MyApp) getApplication()).mWebComms.webAvailable()) {

			// open new dialogue
			dialog.setContentView(R.layout.logindialogue);
			dialog.setTitle(R.string.title_login);

			// submit button
			ImageButton submitButton = (ImageButton)dialog.findViewById(R.id.dlogin_submit);
			// The fields are read at click time, not when the dialog opens.
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					doLogin();
				}
			}); 

			// Window attributes are changed after show(), so the full-width size applies to the
			// shown window.
			dialog.show();

			// full width dialogue dimensions
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		} // if web connection
		else {
			// No dialog is opened without a connection.
			toast(getString(R.string.error_no_internet));
		}
	} // eof openLoginDialogue


} // eof class IntroGroupActivity
