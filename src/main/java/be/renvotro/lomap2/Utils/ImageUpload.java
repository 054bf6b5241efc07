/*
 * Sends a TaggedImage to the server through WebComms and reports the outcome to the owning
 * ViewActivity. upload remembers the image so that the WebCommsResponse callbacks can call
 * notUploaded on it when the upload fails. A success counts only when the response JSON has both
 * "filename" and "bytes". Every callback first stops the activity's progress wheel.
 */
package be.renvotro.lomap2.Utils;

import android.util.Log;

import be.renvotro.lomap2.R;
import be.renvotro.lomap2.ViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImageUpload
 * handles uploading an image to the server
 */
public class ImageUpload implements WebCommsResponse {

	WebComms mWebComms = null;
	ViewActivity parent = null;
    String errorMsg = "";
    String successMsg = "";
    TaggedImage tImage = null;
    
	public ImageUpload(ViewActivity app, WebComms comms) {
		parent = app;
		mWebComms = comms;
	}

	private String getResourceString(int resid) {
		return parent.getString(resid);
	}
	
	/**
	 * upload an image
	 * 
	 * @param img
	 */
	public boolean upload(TaggedImage img) {
		Log.e("CVE", "upload");
		boolean result = false;
		
        // Without web access a toast is shown, false is returned and no callback follows.
        if(mWebComms.webAvailable()) {
        	tImage = img;
        	mWebComms.uploadImage(img, User.getUser(), this);
        	result = true;
        } else {
        	tImage = null;
    		parent.toast(getResourceString(R.string.upload_error_not_sent));
        }
        
        return result;
	}

	/**
	 * implementation of the WebCommsResponse interface
	 */
	@Override
	public void error(String error) {
        parent.stopProgressWheel();
        if(tImage != null) {
            tImage.notUploaded();
        }
        parent.uploadResponse(false, error);
    }

	@Override
	public void success(JSONObject response) {
        parent.stopProgressWheel();

    	// A null success response marks the image not uploaded but sends no uploadResponse to the
    	// activity.
    	if(response == null) {
	    	if(tImage != null) {
	            tImage.notUploaded();
	    	}
	    	return;
    	}
    	
        try {
            // If either "filename" or "bytes" is missing, a JSONException is thrown and the call
            // is reported as an unknown error.
            String filename = response.getString("filename");
            parent.uploadResponse(true, getResourceString(R.string.upload_uploaded) + " " + response.getString("bytes") + " bytes", filename);
        } catch(JSONException e) {
	        if(tImage != null) {
	            tImage.notUploaded();
	        }
	        parent.uploadResponse(false, mWebComms.messageForCode(Constants.ERROR_UNKNOWN));
        }
        
	}

	@Override
	public void failure(JSONObject response) {
        // mark image as not uploaded
        parent.stopProgressWheel();
        if(tImage != null) {
            tImage.notUploaded();
        }
        
    	// A missing body is reported as an invalid response. Otherwise the server's "error" code
    	// chooses the message.
    	if(response == null) {
            parent.uploadResponse(false, mWebComms.messageForCode(Constants.ERROR_INVALID_RESPONSE));
    	} else {
    		try {
	            switch(response.getInt("error")) {
	            // For a file I/O error the server's "filename" is appended to the message. If that
	            // field is missing, the call falls back to the unknown-error message.
	            case Constants.ERROR_FILE_IO:
	                parent.uploadResponse(false, mWebComms.messageForCode(response.getInt("error")) + response.getString("filename"));
	                break;
	            default:
	                parent.uploadResponse(false, mWebComms.messageForCode(response.getInt("error")));
	            }		                		
    		} catch(JSONException e) {
                parent.uploadResponse(false, mWebComms.messageForCode(Constants.ERROR_UNKNOWN));
    		}
    	}
	}
}
