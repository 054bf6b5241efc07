/*
 * Intro screen that, on creation, reloads the stored user and asks the shared geo data to handle
 * the last location, then waits for button taps. Its handlers go straight to the camera screen,
 * close the screen, open the registration screens only when the web is reachable, or confirm a
 * logout and relaunch this screen. Login reuses the base class's single dialog: openLoginDialogue
 * fills it with the login layout and wires its submit button to doLogin. doLogin validates the
 * fields and submits them through a Login object while a progress wheel shows. The wheel is
 * stopped here only when submit fails at once; the base class's loginResponse stops it on the
 * other paths.
 */
package be.renvotro.lomap2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import be.renvotro.lomap2.Utils.Login;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Utils;
import be.renvotro.lomap2.Utils.Validator;

public class IntroIndividualActivity extends MySherlockActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because it calls MyApp.init, prepares the shared dialog and
        // creates mGeoData, all of which later lines rely on.
        super.onCreate(savedInstanceState);
		Log.e("START", "INDIVIDU");
        // Marks this screen as the intro through the base-class field.
        isIntro = true;      
        // Creates a fresh shared validator; later code fetches it with Validator.getValidator.
        Validator.newValidator();
        getSupportActionBar().hide();
        // Runs after MyApp.init has already created the user object, so the stored values are read
        // into an existing user.
        Utils.loadUserFromPreferences(this);
        setContentView(R.layout.introindividualscene);
    	
    	((MyApp)getApplication()).mGeoData.doLastLocStuff();          
    }
	
	public void onSkipIntroClicked(View v) {
		startActivity(new Intent(this, CameraActivity.class));	   
	}
	
	public void onOkClicked(View v) {
		finish();
	}
	
	public void onLogoutUserClicked(View v) {
    	// to force the intro screen to appear
        AlertDialog.Builder builder = new AlertDialog.Builder(this);            
        builder.setTitle(R.string.intro_logout);
        builder.setMessage(R.string.confirm);
        // Order matters: the result is set and this instance finished before the user is logged
        // out and saved. If logout leaves the user unregistered, saveUserToPreferences removes the
        // stored name, password and profile keys.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { 
            	setResult(RESULT_OK);
            	finish();
            	User user = User.getUser();
            	user.logout();
            	saveUserToPreferences();
            	// CLEAR_TOP removes any activities above an existing instance of this screen, so
            	// the relaunched intro starts from a clean back stack.
            	Intent intent = new Intent(IntroIndividualActivity.this, IntroIndividualActivity.class);
            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
            }
        });        
        builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; no user state is touched.
            public void onClick(DialogInterface dialog, int id) {  }
        });    
        AlertDialog dialog = builder.create();            
        dialog.show();    
    }
	
	public void onInfoButtonClicked(View v) {
		openInfoDialogue(R.string.title_info_intro,R.string.info_intro);
	}
	
	public void onProjectClicked(View v) {
		// The registration screens are opened only when the web is reachable; otherwise a toast
		// explains why nothing opened.
		if (((MyApp)getApplication()).mWebComms.webAvailable())
			startActivity(new Intent(this, RegisterProjectActivity.class));
		else
			toast(R.string.error_no_internet);
	}
	
	public void onRegisterClicked(View v) {
		if (((MyApp)getApplication()).mWebComms.webAvailable())
			startActivity(new Intent(this, RegisterActivity.class));
		else
			toast(R.string.error_no_internet);
	}
	
	// ************** LOGIN ****************
	
	private void doLogin() {
		// Precondition: the shared dialog must currently hold the login layout, or these lookups
		// return null and reading their text throws.
		EditText namefield = (EditText) dialog.findViewById(R.id.dlogin_namefield);
		EditText passwordfield = (EditText) dialog.findViewById(R.id.dlogin_passwordfield);
		String name = namefield.getText().toString();
		String password = passwordfield.getText().toString();
		Login login = new Login(this,((MyApp)getApplication()).mWebComms);
		if (login.validate(name,password)) {
			// The wheel is indeterminate and cannot be cancelled, and it is kept in progWheel so
			// stopProgressWheel can dismiss it later.
			progWheel = ProgressDialog.show(this, "", login.getSubmitMessage(), true, false);
	        // When submit fails at once there will be no response callback, so the error is shown
	        // and the wheel is dismissed here.
	        if (!login.submit()) {
	        	toast(login.getErrorMessage());
	        	stopProgressWheel();
	        }
		}
		else
			toast("Invalid: "+login.getErrorMessage());
	}
	
	public void onLoginClicked(View v) {
		openLoginDialogue();
	}
	
	private void openLoginDialogue() {
		// Any content already showing in the shared dialog is hidden before its layout is replaced
		// with the login form.
		if (dialog.isShowing())
			dialog.hide();
		if (((MyApp)getApplication()).mWebComms.webAvailable()) {
			dialog.setContentView(R.layout.logindialogue);
			dialog.setTitle(R.string.title_login);
			ImageButton submitButton = (ImageButton) dialog.findViewById(R.id.dlogin_submit);
			submitButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					doLogin();					
				}
			});
			dialog.show();
			// note that dialog is in here to make the width correctly larger
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    Window window = dialog.getWindow();
		    lp.copyFrom(window.getAttributes());
		    // Widens the dialog after show() so it spans the screen width while its height follows
		    // the content.
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    window.setAttributes(lp);
		}
		else
			toast(getString(R.string.error_no_internet));
	}
	
	

    
}
