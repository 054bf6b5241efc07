package be.renvotro.lomap2.Utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import be.renvotro.lomap2.MySherlockActivity;
import be.renvotro.lomap2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one login attempt. validate() stores the fields and submit() sends them. WebComms then
 * calls back error(), success() or failure() on this object.
 */
public class Login implements WebCommsResponse {
	/*	Handles the login process
	 */
	/*
	 * PUBLIC FUNCTIONS
	 * validate(String, String)
	 * submit()
	 * getErrorMessage()
	 * getSuccessMessage()
	 * getSubmitMessage()
	 * 
	 * interface WebCommsResponse
	 * error(String)
	 * success(JSONObject)
	 * failure(JSONObject)
	 */
	String errorMsg = "";
	String successMsg = "";
	
	String name = null;
	String password = null;
	boolean valid = false;
	
	WebComms mWebComms = null;
	MySherlockActivity parent = null;
	
	public Login(MySherlockActivity app, WebComms webComms) {
		super();
		
		parent = app;
		mWebComms = webComms;
	}


	private String getResourceString(int id) {
		return parent.getString(id);
	}
	
	//
	// Validation & submission code
	//
	
	public boolean validate(String nameStr, String passwordStr) {
		Validator validator = Validator.getValidator();
			
		// Both fields are checked even when the first fails, so only one general message is set. A
		// field is overwritten only when it passes, and valid stays false so submit() sends
		// nothing.
		valid = true;
		
		// Name = username
		if (validator.validateName(nameStr)) {
			name = nameStr;
		} else {
			valid = false;
		}
		
		// Password

		if (validator.validatePassword(passwordStr)) {
			password = passwordStr;
		} else {
			valid = false;
		}
		
		// Return errors
		if (valid == false) {
			errorMsg = getResourceString(R.string.login_error_fields);
		}
		
		return valid;
	}
	
	
    /**
     * Sends the login request if the web service is available
     */
    public boolean submit() {
        boolean sent = false;
        
		User user = User.getUser();
		// The user counts as logged out as soon as a login is tried. This holds even when nothing
		// is sent because validation failed or the web is unavailable.
		user.setRegistered(false);

		if (valid) {
			// Send login
			if (mWebComms.webAvailable()) {
				// Every callback below stops the progress wheel, so it keeps turning until one of
				// them runs.
				mWebComms.loginUser(name, password, this);
				sent = true;
			} else {
				errorMsg = getResourceString(R.string.login_error_not_sent);
			}
		}
		
		return sent;
    }

    /**
     * Returns any error that occurs
     * 
     * Use as:
     * 		if (validate(...)) < if no error
     * 			...
     * 		} else {
     * 			UI.toast(reg.getErrorMessage())	< Show the error in the UI
     *  	}
     */
    public String getErrorMessage() {
    	return errorMsg;
    }
    
    
    /**
     * Returns any success message that's generated
     * 
     * Use as:
     * 		if (validate(...) && submit()) { 	< if no error
     * 			toast(reg.getSuccessMessage())	< Show the message in the UI
     * 			...
     * 		} else {
     * 			toast(reg.getErrorMessage())	< Show the error in the UI
     *  	}
     */
    public String getSuccessMessage() {
    	return successMsg;
    }
    
    public String getSubmitMessage() {
    	return getResourceString(R.string.login_submit);
    }
    
    
    /**
     * Interface
     * ----------
     */
    

	@Override
	public void error(String message) {
        parent.stopProgressWheel();
	    parent.toast(message);
	}

	@Override
	public void success(JSONObject response) {
        parent.stopProgressWheel();
	    User user = User.getUser();

		// Very bad error
		if (response == null) {
			// A null response counts as a failure with code 140 and logs the user out.
			user.setRegistered(false);
			parent.loginResponse(false, mWebComms.messageForCode(Constants.ERROR_INVALID_RESPONSE));
			return;
		}

		
		// We parse the json
		int birthyear, gender;
		String home, openOrClosed, active;
		JSONArray jProjects;
		// A missing or mistyped key throws JSONException and lands in the catch. So the user is
		// marked registered only after every field has parsed.
		try {
			birthyear = response.getInt("birthyear");
			gender = response.getInt("gender");
			home = response.getString("home");
			
			openOrClosed = response.getString("openOrClosed");
			active = response.getString("active");
            Log.e("", "O:" + openOrClosed + " - a:" + active);
			
			jProjects = response.getJSONArray("projects");
            String list = getResourceString(R.string.noproject);
            // The comparison is case-sensitive, so anything but exactly "Closed" takes the open
            // branch. For "Closed" only the first project's name is stored, and an empty array
            // throws here, failing the login with code 0. Otherwise each name is appended to the
            // noproject text after ";". For example, names A and B give "<noproject>;A;B".
            if (openOrClosed.contentEquals("Closed")) {
                JSONObject obj = jProjects.getJSONObject(0);
                
                // parse the JSONObject
                list = obj.getString("name");
            } else {
                for (int i = 0; i < jProjects.length(); i++) {
                    JSONObject obj = jProjects.getJSONObject(i);
                    
                    // parse the JSONObject
                    list += ";" + obj.getString("name");
                }
            }
            // commit() writes synchronously, and its boolean result is ignored.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(parent).edit();
            editor.putString("projects", list);
            editor.commit();
			
			// Cache and use login data
			user.update(name, birthyear, gender, home, password);
			user.setRegistered(true);

			parent.loginResponse(true, mWebComms.messageForCode(Constants.OK_LOGGED_IN));
		} catch (JSONException ex) {
			user.setRegistered(false);	// Logout

			ex.printStackTrace();
			
			// You _should_ never see this
			parent.loginResponse(false, mWebComms.messageForCode(Constants.ERROR_UNKNOWN));
			return;
		}
	}

	@Override
	public void failure(JSONObject response) {
        parent.stopProgressWheel();
	    
		// Very bad error
		if (response == null) {
			parent.loginResponse(false, mWebComms.messageForCode(Constants.ERROR_INVALID_RESPONSE));
			return;
		}

		int error;
		try {
			error = response.getInt("error");
			
			switch (error) {
				// handle username
				case Constants.ERROR_NAME_IN_USE:
				// For these codes the username from the response is appended straight after the
				// message, with no separator. A missing "username" key falls into the catch and
				// reports code 0.
				case Constants.ERROR_NOT_REGISTERED:
				case Constants.ERROR_WRONG_PASSWORD:
					parent.loginResponse(false, mWebComms.messageForCode(error) + response.getString("username"));
					break;
					
				default:
					// general error message
					parent.loginResponse(false, mWebComms.messageForCode(error));
					break;
			}
		} catch (JSONException ex) {
			// You _should_ never see this
			parent.loginResponse(false, mWebComms.messageForCode(Constants.ERROR_UNKNOWN));
			return;
		}
	}
}
