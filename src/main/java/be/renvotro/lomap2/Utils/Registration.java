/*
 * Runs a user or project sign-up against the web service in three steps: a validate overload
 * checks the form fields and stores them, submit or submitProject sends them if validation passed
 * and the service is reachable, and WebComms later calls error, success or failure on this object.
 * The valid flag and the stored fields are the state these steps share, so a validate call must
 * come before either submit. Each callback stops the activity's progress wheel and then reports
 * through registrationResponse or toast. On success the server's project names go into the default
 * shared preferences under "projects", and the User singleton is updated and marked registered.
 */
package be.renvotro.lomap2.Utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import be.renvotro.lomap2.MySherlockActivity;
import be.renvotro.lomap2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration implements WebCommsResponse {
	/*	Handles the registration process
	 */
	/*
	 * PUBLIC FUNCTIONS
	 * validate(String, String, String, int, String, String, String)
	 * validate(String, String, int, String, String)
	 * submit()
	 * submitProject()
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
	String email = null;
	/**
	 * Kept as a string, with "0" meaning no year was given; it is turned into an int only in
	 * success.
	 */
	String birthyear = "0";
	/**
	 * Replaced by whatever genderOption validate receives; no range is checked here.
	 */
	int gender = 2;
	String home = null;
	String password = null;
	/**
	 * Set by the latest validate call; submit and submitProject send nothing while it is false.
	 */
	boolean valid = false;
	
	MySherlockActivity mContext = null;
	WebComms mWebComms = null;
	
	public Registration(MySherlockActivity context, WebComms webComms) {
		super();
		
		mContext = context;
		mWebComms = webComms;
	}


	private String getResourceString(int id) {
		return mContext.getString(id);
	}
	
	//
	// Validation & submission code
	//
	
	public boolean validate(String nameStr, String emailStr, String birthyearStr, int genderOption, String homeStr, String passwordStr, String passwordTwoStr) {
		// Checks name, email, home and password in that order and returns at the first bad one
		// with that field's message in errorMsg; fields stored before the failure keep their new
		// values.
		Validator validator = Validator.getValidator();
			
		valid = true;
		
		// Name
		if (validator.validateName(nameStr)) {
			name = nameStr;
		} else {
			errorMsg = getResourceString(R.string.reg_error_name);
			return valid = false;
		}
		
		// Email
		if (validator.validateEmail(emailStr)) {
			email = emailStr;
		} else {
			errorMsg = getResourceString(R.string.reg_error_email);
			return valid = false;
		}
		
		// Birth year, "0" when not given
		if (birthyearStr != null && birthyearStr.length() > 0) {
			birthyear = birthyearStr;
		}
		// Whatever the branch above did, these two lines leave birthyear as the given text, or "0"
		// for null or empty input, so "" becomes "0".
		if (birthyearStr == null || birthyearStr.length() == 0) birthyearStr = "0";
		birthyear = birthyearStr;

		// Gender
		gender = genderOption;

		
		// Home area
		if (validator.validatePlaceName(homeStr)) {
			home = homeStr;
		} else {
			errorMsg = getResourceString(R.string.reg_error_home);
			return valid = false;
		}

		
		// Password - length (6)
		// Password - equal strings
		// Password - chars
		if (passwordStr == null || passwordStr.length() == 0 || passwordTwoStr == null || passwordTwoStr.length() == 0) {
			// A missing or empty password or confirmation does not return early; it falls through
			// to the generic fields message below.
			valid = false;
		} else if (passwordStr.length() < 6) {
			// Length is checked before equality, so "abc" against "abd" reports the length error
			// rather than the mismatch.
			errorMsg = getResourceString(R.string.reg_error_passwordlength);
			return valid = false;
		} else if (!passwordStr.equals(passwordTwoStr)) {
			errorMsg = getResourceString(R.string.reg_error_passwords);
			return valid = false;
		} else if (!validator.validatePassword(passwordStr)) {
			errorMsg = getResourceString(R.string.reg_error_passwordchars);
			return valid = false;
		} else {
			password = passwordStr;
		}

		
		// Return errors
		if (valid == false) {
			// Only the empty-password path gets here with valid false, because every other failure
			// has already returned.
			errorMsg = getResourceString(R.string.reg_error_fields);
		}
		
		return valid;
	}


    /**
     * The same checks without email or a confirmation password, which matches the fields
     * submitProject sends.
     */
    public boolean validate(String nameStr, String birthyearStr, int genderOption, String homeStr, String passwordStr) {
        Validator validator = Validator.getValidator();
            
        valid = true;
        
        // Name
        if (validator.validateName(nameStr)) {
            name = nameStr;
        } else {
            errorMsg = getResourceString(R.string.reg_error_name);
            return valid = false;
        }
            
        // Birth year, "0" when not given
        if (birthyearStr != null && birthyearStr.length() > 0) {
            birthyear = birthyearStr;
        }
        if (birthyearStr == null || birthyearStr.length() == 0) birthyearStr = "0";
        birthyear = birthyearStr;

        // Gender
        gender = genderOption;

        
        // Home area
        if (validator.validatePlaceName(homeStr)) {
            home = homeStr;
        } else {
            errorMsg = getResourceString(R.string.reg_error_home);
            return valid = false;
        }

        
        // Password - length (6)
        // Password - chars
        if (passwordStr == null || passwordStr.length() == 0) {
            // As in the other overload, an empty password falls through to the generic fields
            // message.
            valid = false;
        } else if (passwordStr.length() < 6) {
            errorMsg = getResourceString(R.string.reg_error_passwordlength);
            return valid = false;
        } else if (!validator.validatePassword(passwordStr)) {
            errorMsg = getResourceString(R.string.reg_error_passwordchars);
            return valid = false;
        } else {
            password = passwordStr;
        }

        
        // Return errors
        if (valid == false) {
            errorMsg = getResourceString(R.string.reg_error_fields);
        }
        
        return valid;
    }

	
    /**
     * Sends the user registration if the web service is available
     */
    public boolean submit() {
        boolean sent = false;
        
        // When nothing is sent, the progress wheel is stopped here because no callback will come
        // to stop it; when the request is sent, the callback stops it.
        if (valid) { // Send registration
            if (mWebComms.webAvailable()) {
                // Passes this object as the listener, so the reply arrives in error, success or
                // failure.
                mWebComms.registerUser(name, email, birthyear, gender, home, password, this);
                sent = true;
            } else {
                errorMsg = getResourceString(R.string.reg_error_not_sent);
                mContext.stopProgressWheel();
            }
        } else {
            mContext.stopProgressWheel();
        }
        
        return sent;
    }
    
    /**
     * Sends the project registration if the web service is available
     */
    public boolean submitProject() {
        boolean sent = false;
        
        if (valid) { // Send registration
            if (mWebComms.webAvailable()) {
                // Unlike submit, no email is sent.
                mWebComms.registerProject(name, birthyear, gender, home, password, this);
                sent = true;
            } else {
                errorMsg = getResourceString(R.string.reg_error_not_sent);
                mContext.stopProgressWheel();
            }
        } else {
            mContext.stopProgressWheel();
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
    	return getResourceString(R.string.reg_submit);
    }
    
    
    /**
     * Interface
     * ----------
     */
    

	@Override
	public void error(String message) {
        // Only shows the message; registrationResponse is not called on this path.
        mContext.stopProgressWheel();
	    mContext.toast(message);
	}

	@Override
	public void success(JSONObject response) {
        mContext.stopProgressWheel();
		// Very bad error
		if (response == null) {
			mContext.registrationResponse(false, mWebComms.messageForCode(Constants.ERROR_INVALID_RESPONSE));
			return;
		}
		
        Log.e("", "REP: " + response.toString());
		try {
            // Project parsing has its own try, so a missing key or a bad array is logged and
            // skipped and the registration still completes below.
            JSONArray jProj = response.getJSONArray("projects");
            Log.e("", "openOrClosed: " + jProj.toString());
            String openOrClosed;
            openOrClosed = response.getString("openOrClosed");
            Log.e("", "openOrClosed: " + openOrClosed);
            String list = getResourceString(R.string.noproject);
            // For "Closed", only the first project's name is kept, replacing the no-project text;
            // otherwise each name is appended to it, so projects A and B give "<noproject
            // text>;A;B".
            if (openOrClosed.contentEquals("Closed")) {
                // An empty array throws here and lands in the catch, so no projects value is
                // written.
                JSONObject obj = jProj.getJSONObject(0);
                
                // parse the JSONObject
                list = obj.getString("name");
            } else {
                for (int i = 0; i < jProj.length(); i++) {
                    JSONObject obj = jProj.getJSONObject(i);
                    
                    // parse the JSONObject
                    list += ";" + obj.getString("name");
                }
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putString("projects", list);
            editor.commit();
		} catch (JSONException ex) {
            Log.e("", "ERROR: " + ex.getMessage());
			ex.printStackTrace();
		}
		
        Log.e("", "FINISH");
		// Cache and use registration data
		User user = User.getUser();
		// Uses the fields stored by the last validate call; the default "0" parses to 0.
		user.update(name, Integer.parseInt(birthyear), gender, home, password);
		user.setRegistered(true);

		mContext.registrationResponse(true, mWebComms.messageForCode(Constants.OK_REGISTERED));
	}

	
	@Override
	public void failure(JSONObject response) {
        mContext.stopProgressWheel();
	    
		// Very bad error
		if (response == null) {
			mContext.registrationResponse(false, mWebComms.messageForCode(Constants.ERROR_INVALID_RESPONSE));
			return;
		}

		int error;
		try {
			// A missing "error" key, or a missing "username" key in the name-in-use case, jumps to
			// the catch and reports the unknown-error message.
			error = response.getInt("error");
			
			switch (error) {
				case Constants.ERROR_NAME_IN_USE:
					// Only name-in-use appends the username from the response, after a space;
					// every other code gets just its plain message.
					mContext.registrationResponse(false, mWebComms.messageForCode(error) + " " + response.getString("username"));
					break;
					
				default:
					mContext.registrationResponse(false, mWebComms.messageForCode(error));
					break;
			}
		} catch (JSONException ex) {
			// You _should_ never see this
			mContext.registrationResponse(false, mWebComms.messageForCode(Constants.ERROR_UNKNOWN));
		}
	}
}
