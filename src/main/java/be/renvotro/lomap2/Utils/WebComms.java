/*
 * Sends registration, login and image-upload requests to the project API URL taken from string
 * resources, and turns the server's one-line JSON replies into callbacks on a WebCommsResponse.
 * Public methods build the form fields, URL-encoded for user actions and multipart for uploads,
 * then hand them to an AsyncTask. The task's doInBackground posts the form and reads the first
 * line of the reply. Its onPostExecute then stops the progress wheel and picks success or failure
 * from the "status" field. A single shared instance is created by initWebComms, and its stored
 * Context supplies strings, connectivity and the activity whose progress wheel is stopped.
 */
package be.renvotro.lomap2.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import be.renvotro.lomap2.MySherlockActivity;
import be.renvotro.lomap2.MySherlockListActivity;
import be.renvotro.lomap2.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class WebComms {
	/**
	 * Shared instance, set only by initWebComms, so getWebComms returns null until that has been
	 * called once.
	 */
	private static WebComms ref			= null;

	private final String TAG			= "FP01:WebComms";
	
	/**
	 * Used for resource strings, the connectivity service and the progress-wheel and finish calls,
	 * so it must be set before any of those run; setContext can point it at the current activity.
	 */
	private Context mContext 			= null;
	
	public WebComms(Context ctx) {
		this.setContext(ctx);
	}
	
	public void setContext(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Never creates an instance; callers get null if initWebComms has not run yet.
	 */
	public static WebComms getWebComms() {
		return ref;
	}
	
	/**
	 * Synchronized so concurrent first calls can't create two instances; later calls return the
	 * existing one and ignore ctx, so setContext is the only way to change the context afterwards.
	 */
	public static synchronized WebComms initWebComms(Context ctx) {
		if(ref == null) ref = new WebComms(ctx);
		return ref;
	}
	
	/**
	 * True while any network is connected or connecting, which says nothing about whether the
	 * server itself answers; false when there is no active network.
	 */
	public boolean webAvailable() {
		ConnectivityManager cm 		= (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo 		= cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) return true;
	    return false;
	}
	/**
	 * Maps result codes from Constants to localized text; an unmatched code gives the unknown-code
	 * message plus the number, e.g. 99 yields that message followed by " 99".
	 */
	public String messageForCode(int code) {
		String msgReturn = null;
		switch(code) {
			case Constants.ERROR_UNKNOWN:
				msgReturn = getResourceString(R.string.server_error_unknown);
			break;
			case Constants.ERROR_NOT_VALID:
				msgReturn = getResourceString(R.string.server_error_not_valid);
			break;
			case Constants.ERROR_NAME_IN_USE:
				msgReturn = getResourceString(R.string.server_error_name_in_use);
			break;
			case Constants.ERROR_NOT_REGISTERED:
				msgReturn = getResourceString(R.string.server_error_not_registered);
			break;
			case Constants.ERROR_WRONG_PASSWORD:
				msgReturn = getResourceString(R.string.server_error_wrong_password);
			break;
			case Constants.ERROR_PROJECT_INACTIVE:
				msgReturn = getResourceString(R.string.server_error_project_inactive);
			break;
			case Constants.ERROR_FILE_IO:
				msgReturn = getResourceString(R.string.server_error_file_io);
			break;
			case Constants.ERROR_FILE_TOO_LARGE:
				msgReturn = getResourceString(R.string.server_error_file_too_large);
			break;
			case Constants.ERROR_FILE_MISSING:
				msgReturn = getResourceString(R.string.server_error_file_missing);
			break;
			case Constants.ERROR_INVALID_RESPONSE:
				msgReturn = getResourceString(R.string.server_error_invalid_response);
			break;
			case Constants.ERROR_DATABASE:
				msgReturn = getResourceString(R.string.server_error_database);
			break;
			case Constants.ERROR_DATABASE_UNAVAILABLE:
				msgReturn = getResourceString(R.string.server_error_database_unavailable);
			break;
			case Constants.ERROR_UNRECOGNISED_INPUT:
				msgReturn = getResourceString(R.string.server_error_unrecognised_input);
			break;
			
			case Constants.OK_REGISTERED:
				msgReturn = getResourceString(R.string.server_ok_registered);
			break;
			case Constants.OK_LOGGED_IN:
				msgReturn = getResourceString(R.string.server_ok_logged_in);
			break;
			case Constants.OK_UPLOADED:
				msgReturn = getResourceString(R.string.server_ok_uploaded);
			break;
			
			default:
				msgReturn = getResourceString(R.string.server_error_unknown_code) + " " + code;
		}
		return msgReturn;
	}
	private String getResourceString(int resId) {
		return mContext.getString(resId);
	}
	/**
	 * Posts closedProject "N" plus email; eight fields are added, so the initial capacity of 7 is
	 * only a sizing hint, and the reply arrives later through responseHandler.
	 */
	public void registerUser(String username, String email, String birthyear, int gender, String location, String password, WebCommsResponse responseHandler) {
		List <NameValuePair> nvps = new ArrayList <NameValuePair>(7);
		
		nvps.add(new BasicNameValuePair("closedProject", 	"N"));
		nvps.add(new BasicNameValuePair("username", 		username));
		nvps.add(new BasicNameValuePair("email", 			email));
		nvps.add(new BasicNameValuePair("birthyear", 		birthyear));
		// The int is sent as its decimal string, e.g. 2 becomes "2".
		nvps.add(new BasicNameValuePair("gender", 			"" + gender));
		nvps.add(new BasicNameValuePair("home", 			location));
		nvps.add(new BasicNameValuePair("password", 		password));
		nvps.add(new BasicNameValuePair("action", 			"register"));
		
		UserTask ut = new UserTask(responseHandler, mContext.getString(R.string.api_url_project), Constants.ACTION_REGISTER);
		ut.execute(nvps);
	}
	/**
	 * Same request as registerUser except closedProject is "Y" and no email field is sent.
	 */
	public void registerProject(String username, String birthyear, int gender, String location, String password, WebCommsResponse responseHandler) {
		List <NameValuePair> nvps = new ArrayList <NameValuePair>(7);
		
		nvps.add(new BasicNameValuePair("closedProject", 	"Y"));
		nvps.add(new BasicNameValuePair("username", 		username));
		nvps.add(new BasicNameValuePair("birthyear", 		birthyear));
		nvps.add(new BasicNameValuePair("gender", 			"" + gender));
		nvps.add(new BasicNameValuePair("home", 			location));
		nvps.add(new BasicNameValuePair("password", 		password));
		nvps.add(new BasicNameValuePair("action", 			"register"));
		
		UserTask ut = new UserTask(responseHandler, mContext.getString(R.string.api_url_project), Constants.ACTION_REGISTER);
		ut.execute(nvps);
	}
	/**
	 * Sends only credentials and the "login" action; the outcome is reported asynchronously to
	 * responseHandler.
	 */
	public void loginUser(String username, String password, WebCommsResponse responseHandler) {
		List <NameValuePair> nvps = new ArrayList <NameValuePair>(3);
		
		nvps.add(new BasicNameValuePair("username", 		username));
		nvps.add(new BasicNameValuePair("password", 		password));
		nvps.add(new BasicNameValuePair("action", 			"login"));
		
		UserTask ut = new UserTask(responseHandler, mContext.getString(R.string.api_url_project), Constants.ACTION_LOGIN);
		ut.execute(nvps);
	}
	
	/**
	 * Builds the multipart form on the calling thread and returns its serialized text for logging;
	 * when a file part can't be read, nothing is sent and the handler's error reports it.
	 */
	public String uploadImage(TaggedImage img, User user, WebCommsResponse responseHandler) {
		
		// Left null when building fails, which is what later decides between starting the upload
		// and reporting an error.
		MultipartEntity multipartEntity = null;
		String debug = "Info sent to the server should appear here: ";
		try {	
			multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
			multipartEntity.addPart("action", 		new StringBody("uploadimage"));
			multipartEntity.addPart("username", 	new StringBody(user.getName()));
			multipartEntity.addPart("password", 	new StringBody(user.getPassword()));
			multipartEntity.addPart("date", 		new StringBody(img.getDateString()));
			multipartEntity.addPart("mood", 		new StringBody(img.getMoodString()));
			multipartEntity.addPart("context", 		new StringBody(img.getTagsContextString()));
			multipartEntity.addPart("feeling", 		new StringBody(img.getTagsFeelingString()));
			multipartEntity.addPart("comment", 		new StringBody(img.getComment()));
			multipartEntity.addPart("geodata", 		new StringBody(img.getGeoData()));
			multipartEntity.addPart("project", 		new StringBody(img.getProject()));
			multipartEntity.addPart("display", 		new FileBody(new File(img.getDisplaypath())));
	
			Log.e("CVE", img.getFilepath());
			multipartEntity.addPart("image", 		new FileBody(new File(img.getFilepath())));
		
	
			// Serializing into memory reads both files, so a missing or unreadable display or
			// image file surfaces here as an IOException.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	        multipartEntity.writeTo(out);
	
	        // The whole body, file bytes included, is turned into text with the platform default
	        // charset, so this return value can be large.
	        debug = out.toString();
        } catch(IOException ioe) {
        	ioe.printStackTrace();
        	Log.e(TAG, ioe.getMessage());
        	// Nulling the entity prevents a partially built form from being sent.
        	multipartEntity = null;
        }
		
		Log.e(TAG, img.getTagsFeelingString());

		// The task reports the server's reply to the handler.
		if(multipartEntity != null) {
			// ACTION_UPLOADIMAGE is what the reply's "action" field must equal for success to be
			// reported.
			UploadTask ut = new UploadTask(responseHandler, mContext.getString(R.string.api_url_project), Constants.ACTION_UPLOADIMAGE);
			ut.execute(multipartEntity);	
		} else {
			// Runs on the calling thread before this method returns, unlike the asynchronous
			// callbacks of a started task.
			responseHandler.error("Unable to upload image: " + img.getFilename());
		}
		// If an exception occurred before serialization, this is still the placeholder text set
		// above.
		return debug;

	}
	
	/**
	 * Posts an already built multipart entity with a default client, with no timeout set here.
	 * Success is reported only when the reply's action matches the one expected.
	 */
	class UploadTask extends AsyncTask<MultipartEntity, Void, String> {
		   WebCommsResponse responseHandler 	= null;
		   String url 		= null;
		   /**
		    * Compared with the reply's "action" field in onPostExecute.
		    */
		   int userAction	= -1;

	   UploadTask(WebCommsResponse rh, String urlstring, int action) {
		   super();
		   responseHandler 	= rh;
		   url				= urlstring;
		   userAction 		= action;
	   }
	   /**
	    * Only the first line of the response body is taken as the JSON; any exception leaves null,
	    * which onPostExecute reports as failure(null).
	    */
	   protected String doInBackground(MultipartEntity ... params) {
		   
		   String JSON = null;
		   Log.e(TAG, "URL: " + url);
		   try {
			   MultipartEntity multipartEntity = params[0];
			   
			   HttpClient httpclient = new DefaultHttpClient();
			   HttpContext localContext = new BasicHttpContext();
			   HttpPost httpPost = new HttpPost(url);
			   
			   httpPost.setEntity(multipartEntity);
			   HttpResponse response =  httpclient.execute(httpPost, localContext);
	
	           BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	           JSON = reader.readLine();
	           if(JSON != null) Log.e(TAG, JSON);
	           
			   Log.e(TAG, "OK: " + JSON);
	
	
		   } catch(Exception e) {
			   Log.e(TAG, e.getMessage(),e);
			   stopProgressWheel();
		   }
		   return JSON;
	   } 
	   protected void onProgressUpdate(Void... progress) { 
		   
	   } 
	   /**
	    * Runs on the UI thread. A null reply, a non-matching action, an unknown status or any
	    * parse error all give failure(null). STATUS_ERROR gives failure with the parsed reply, and
	    * STATUS_SUCCESS with a matching action gives success.
	    */
	   protected void onPostExecute(String sResponse) {
		   stopProgressWheel();
	       try {
	            if (sResponse != null) {

	            	JSONObject JResponse = new JSONObject(sResponse);
	            	
	                int status = JResponse.getInt("status");
	                // Read before status is checked, so an error reply without an "action" key
	                // throws and ends in failure(null) rather than failure(JResponse).
	                int action = JResponse.getInt("action");
	                
	                if(status == Constants.STATUS_ERROR) {
		                responseHandler.failure(JResponse);
	                } else if (status == Constants.STATUS_SUCCESS) {
	    				Log.e(TAG, "is success");
	                	if(action == userAction) {
			                responseHandler.success(JResponse);
	                	} else {
	                		responseHandler.failure(null);
	                	}
	                } else {
	                	responseHandler.failure(null);
	                }

	    		} else {	
	    			responseHandler.failure(null);
	    		}
	        } catch (Exception e) {
				 Log.e(TAG, e.getMessage(), e);
				 responseHandler.failure(null);
	        }
	   }
	 }
	
	/**
	 * Posts URL-encoded fields with a connection timeout and dispatches on "status" alone; the
	 * stored userAction is not compared with the reply.
	 */
	public class UserTask extends AsyncTask<List<NameValuePair>, Void, String> {
		   WebCommsResponse responseHandler 	= null;
		   String url 		= null;
		   int userAction	= -1;

	   UserTask(WebCommsResponse rh, String urlstring, int action) {
		   super();
		   responseHandler 	= rh;
		   url				= urlstring;
		   userAction 		= action;
	   }

	   protected String doInBackground(List<NameValuePair> ... params) {
		   String JSON = null;
		   try {
			   List <NameValuePair> nvps = params[0];
			   
			   HttpParams httpParams = new BasicHttpParams();
			   // 10000 ms limits only connection setup; reading the reply uses the client's
			   // default.
			   HttpConnectionParams.setConnectionTimeout(httpParams, 10000);

			   
			   HttpClient httpclient = new DefaultHttpClient(httpParams);
			   HttpContext localContext = new BasicHttpContext();
			   HttpPost httpPost = new HttpPost(url);
			   
			   httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			   HttpResponse response =  httpclient.execute(httpPost, localContext);
	   	
	           BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	           // Only the first line is kept, so a reply spread over several lines would not
	           // parse.
	           JSON = reader.readLine();
		   } catch(Exception e) {
			   e.printStackTrace();
		   }
		   return JSON;
	   } 
	   protected void onProgressUpdate(Void... progress) { 
		   
	   } 
	   /**
	    * A null reply or a parse error gives failure(null). A status other than STATUS_ERROR or
	    * STATUS_SUCCESS invokes no callback at all.
	    */
	   protected void onPostExecute(String sResponse) {

		   stopProgressWheel();

		   try {
	            if (sResponse != null) {

	            	JSONObject JResponse = new JSONObject(sResponse);
	            	
	                int status = JResponse.getInt("status");
	                Log.e("CVE", "STAT " + status);
	                
	                if(status == Constants.STATUS_ERROR) {
		                responseHandler.failure(JResponse);
	                } else if (status == Constants.STATUS_SUCCESS) {
		                responseHandler.success(JResponse);
	                } 
	    		} else {	
	    			responseHandler.failure(null);
	    		}
	        } catch (Exception e) {
				 e.printStackTrace();
				 responseHandler.failure(null);
	        }
	   }
	 }
	
	/**
	 * Dispatches on the context's activity type; any other context does nothing.
	 */
	public void stopProgressWheel() {
		if(mContext instanceof MySherlockActivity) {
			((MySherlockActivity)mContext).stopProgressWheel();
		} else if(mContext instanceof MySherlockListActivity) {
			((MySherlockListActivity)mContext).stopProgressWheel();
		}
	}
	/**
	 * Closes the context activity if it is one of the two activity types; otherwise nothing
	 * happens.
	 */
	public void finish() {
		if(mContext instanceof MySherlockActivity) {
			((MySherlockActivity)mContext).finish();
		} else if(mContext instanceof MySherlockListActivity) {
			((MySherlockListActivity)mContext).finish();
		}
	}
}
