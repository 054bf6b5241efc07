/*
 * Base activity for the app's screens that links each one to the shared MyApp state and supplies
 * common UI helpers. onCreate applies the chosen language, calls MyApp.init, prepares one reusable
 * Dialog, and creates GeoData or points the existing one at this activity. onResume and onPause
 * forward to GeoData, and finish cleans the image store first. The one dialog field serves the
 * info, about, settings, login and neighbourhood content by swapping its content view, so only one
 * of these shows at a time. Other helpers map tag strings to resource ids, toast from any thread,
 * manage a progress wheel, and save the user after login or registration responses.
 */
package be.renvotro.lomap2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import be.renvotro.lomap2.Utils.GeoData;
import be.renvotro.lomap2.Utils.LomapGallery;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Utils;
import be.renvotro.lomap2.Utils.Validator;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

public class MySherlockActivity extends SherlockActivity {
		
	/**
	 * Holds the progress dialog currently shown, or null once stopProgressWheel has run.
	 */
	ProgressDialog progWheel;
	/**
	 * Created once by initDialogue and reused for every dialog this activity shows.
	 */
	Dialog dialog;
	
	/**
	 * onCreate calls MyApp.init only while this is true; it starts true.
	 */
	boolean init = true;
	/**
	 * Set to true by the intro screen in its onCreate.
	 */
	boolean isIntro = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and before any layout is set, using the "language"
		// preference or, when it is absent, the device's default locale string.
		Utils.setLang(this, PreferenceManager.getDefaultSharedPreferences(this).getString("language",Locale.getDefault().toString()));
		super.onCreate(savedInstanceState);
		if (init)
			((MyApp)getApplication()).init();
		// Done here so subclasses can use dialog without a null check; openLoginDialogue calls
		// dialog.isShowing directly.
		initDialogue();
		if (getSupportActionBar() != null) {
			// The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles by
			// finishing.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// The first activity creates GeoData and builds its API client; every later activity only
		// hands the existing instance a reference to itself.
		if (((MyApp)getApplication()).mGeoData == null) {
	    	((MyApp)getApplication()).mGeoData = new GeoData(this);
	    	((MyApp)getApplication()).mGeoData.buildGoogleApiClient();
	    }
	    else
	    	((MyApp)getApplication()).mGeoData.setParent(this);	 				
    }
	
	///////////////////// INFO DIALOGUE ///////////////////
	
	public void openInfoDialogue(int title,int content) {
		initDialogue();
		dialog.setContentView(R.layout.infodialogue);
		dialog.setTitle(getString(title));
		TextView text = (TextView) dialog.findViewById(R.id.infotext);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		// The string resource is parsed as HTML, then Linkify adds links for plain URLs, emails,
		// phone numbers and map addresses, and LinkMovementMethod makes them tappable.
		SpannableString s = new SpannableString(Html.fromHtml(getString(content)));
		Linkify.addLinks(s, Linkify.ALL);
		text.setText(s);
		dialog.show();
	}
	
	private void initDialogue() {
		if (dialog == null) {
			// THIS IS TO MAKE DIALOGS LARGER
			dialog = new Dialog(this);							
			dialog.setCancelable(true);
			// Copying the current attributes keeps the window's other settings, so only width and
			// height change.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	        Window window = dialog.getWindow();
	        lp.copyFrom(window.getAttributes());	        
	        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        window.setAttributes(lp);	 
		}
	}
	
	///////////////// GEODATA ///////////////////
	
	@Override
	public void onResume() {
		super.onResume();
		((MyApp)getApplication()).mGeoData.resume();
    	// MyApp.init already assigns the gallery without loading it, so load here runs only when
    	// the field is still null on resume.
    	if (((MyApp)getApplication()).mLomapGallery == null) {
    		((MyApp)getApplication()).mLomapGallery = LomapGallery.getLomapGallery();
    		((MyApp)getApplication()).mLomapGallery.load();
    	}
	}
	
	@Override
	protected void onPause() {
		((MyApp)getApplication()).mGeoData.pause();
        // GeoData is paused before the superclass pause.
        super.onPause();
	}
	
	@Override
	public void finish() {	
		// clean up the image store before finishing
		if (((MyApp)getApplication()).mImageStore != null)
    		((MyApp)getApplication()).mImageStore.cleanup();		
		super.finish();
	}
	
	////////////////  ERROR //////////////
	
	public void toast(int msgid) {
		toast(getString(msgid));
	}
	
	public void toast(final String msg) {
		// Posting to the UI thread lets callbacks on background threads show toasts; the
		// application context is used for the toast.
		runOnUiThread(new Runnable() {
			public void run() {				
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void statusMessage(String message) {
		// Uses the status_text view if the current layout has one; otherwise the message becomes
		// the action bar title, wrapped in a white HTML font tag.
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(message);
		else {
			Log.e("CVELOC","CVELOC STATUSMESSAGE "+message);
			getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+message+"</font>"));
		}
	}
	
	public void statusMessage(int msgid) {
		statusMessage(getString(msgid));
	}
	
	/////////////////// TAGS ////////////////////
	
	public static int getButtonForTag(String tag) {
		// String.matches tests the whole string against a regex, and for these plain lowercase
		// words it acts like equals: "sports" gives R.id.tag_sports, but "Sports" gives -1. The
		// tag "love" maps to the favorite button. Any unlisted tag returns -1, and a null tag
		// throws.
		if (tag.matches("nature"))
			return R.id.tag_nature;
		else if (tag.matches("mobility"))
			return R.id.tag_mobility;
		else if (tag.matches("sports"))
			return R.id.tag_sports;
		else if (tag.matches("economy"))
			return R.id.tag_economy;
		else if (tag.matches("culture"))
			return R.id.tag_culture;
		else if (tag.matches("architecture"))
			return R.id.tag_architecture;
		else if (tag.matches("food_shopping"))
			return R.id.tag_food_shopping;
		else if (tag.matches("school_work"))
			return R.id.tag_school_work;
		else if (tag.matches("meeting"))
			return R.id.tag_meeting;
		else if (tag.matches("idea"))
			return R.id.tag_idea;
		else if (tag.matches("alone"))
			return R.id.tag_alone;
		else if (tag.matches("group"))
			return R.id.tag_group;
		else if (tag.matches("girls"))
			return R.id.tag_girls;
		else if (tag.matches("boys"))
			return R.id.tag_boys;
		else if (tag.matches("scent"))
			return R.id.tag_scent;
		else if (tag.matches("sound"))
			return R.id.tag_sound;
		else if (tag.matches("taste"))
			return R.id.tag_taste;
		else if (tag.matches("sight"))
			return R.id.tag_sight;
		else if (tag.matches("danger"))
			return R.id.tag_danger;
		else if (tag.matches("love"))
			return R.id.tag_favorite;
		else
			return -1;
	}
	
	public int getIconForTag(String tag) {
		// Same tag set and matching as getButtonForTag, returning drawable ids; this one is an
		// instance method, unlike the other two.
		if (tag.matches("nature"))
			return R.drawable.tag_nature_icon;
		else if (tag.matches("mobility"))
			return R.drawable.tag_mobility_icon;
		else if (tag.matches("sports"))
			return R.drawable.tag_sports_icon;
		else if (tag.matches("economy"))
			return R.drawable.tag_economy_icon;
		else if (tag.matches("culture"))
			return R.drawable.tag_culture_icon;
		else if (tag.matches("architecture"))
			return R.drawable.tag_architecture_icon;
		else if (tag.matches("food_shopping"))
			return R.drawable.tag_food_shopping_icon;
		else if (tag.matches("school_work"))
			return R.drawable.tag_school_work_icon;
		else if (tag.matches("meeting"))
			return R.drawable.tag_meeting_icon;
		else if (tag.matches("danger"))
			return R.drawable.tag_danger_icon;
		else if (tag.matches("alone"))
			return R.drawable.tag_alone_icon;
		else if (tag.matches("group"))
			return R.drawable.tag_group_icon;
		else if (tag.matches("girls"))
			return R.drawable.tag_girls_icon;
		else if (tag.matches("boys"))
			return R.drawable.tag_boys_icon;
		else if (tag.matches("scent"))
			return R.drawable.tag_scent_icon;
		else if (tag.matches("sound"))
			return R.drawable.tag_sound_icon;
		else if (tag.matches("taste"))
			return R.drawable.tag_taste_icon;
		else if (tag.matches("sight"))
			return R.drawable.tag_sight_icon;	
		else if (tag.matches("idea"))
			return R.drawable.tag_idea_icon;
		else if (tag.matches("love"))
			return R.drawable.tag_favorite_icon;
		else			
			return -1;
	}
	
	public static int getLabelForTag(String tag) {
		// Same tag set and matching, returning string resource ids; "love" maps to the favorite
		// label, and unknown tags give -1.
		if (tag.matches("nature"))
			return R.string.tag_label_nature;
		else if (tag.matches("mobility"))
			return R.string.tag_label_mobility;
		else if (tag.matches("sports"))
			return R.string.tag_label_sports;
		else if (tag.matches("economy"))
			return R.string.tag_label_economy;
		else if (tag.matches("culture"))
			return R.string.tag_label_culture;
		else if (tag.matches("architecture"))
			return R.string.tag_label_architecture;
		else if (tag.matches("school_work"))
			return R.string.tag_label_school_work;
		else if (tag.matches("food_shopping"))
			return R.string.tag_label_food_shopping;
		else if (tag.matches("meeting"))
			return R.string.tag_label_meeting;
		else if (tag.matches("idea"))
			return R.string.tag_label_idea;
		else if (tag.matches("alone"))
			return R.string.tag_label_alone;
		else if (tag.matches("group"))
			return R.string.tag_label_group;
		else if (tag.matches("girls"))
			return R.string.tag_label_girls;
		else if (tag.matches("boys"))
			return R.string.tag_label_boys;
		else if (tag.matches("scent"))
			return R.string.tag_label_scent;
		else if (tag.matches("sound"))
			return R.string.tag_label_sound;
		else if (tag.matches("taste"))
			return R.string.tag_label_taste;
		else if (tag.matches("sight"))
			return R.string.tag_label_sight;	
		else if (tag.matches("danger"))
			return R.string.tag_label_danger;
		else if (tag.matches("love"))
			return R.string.tag_label_favorite;
		else			
			return -1;
	}
	
	//////////////// PROGRESSWHEEL //////////////////
	
	public void startProgressWheel(String message) {
		progWheel = ProgressDialog.show(this, "", message, true, false);
		// Unlike the wheel in doLogin, this one can be dismissed with the back button.
		progWheel.setCancelable(true);		
	}
	
	public void startProgressWheel(int msgid) {
		startProgressWheel(getString(msgid));
	}
	
	public void stopProgressWheel() {
		// Calling this twice does nothing the second time, because the field is cleared after
		// dismissing.
		if (progWheel != null) {
			progWheel.dismiss();
			progWheel = null;
		}
	}
	
	////////////////////  WEBPROJECT //////////////////////
	
	public void registrationResponse(boolean success,String message) {
		// On success the user is saved before this screen finishes and the camera screen opens; on
		// failure the user stays on this screen with only a toast.
		if (success) {			
			toast(message);
			saveUserToPreferences();
			finish();
			startActivity(new Intent(this, CameraActivity.class));
		}
		else {
			toast(message);
		}
	}

	public void loginResponse(boolean success,String message) {
		// The wheel is stopped on both outcomes. On success the login dialog closes, RESULT_OK is
		// set for the caller, the user is saved, and the camera screen replaces this one.
		stopProgressWheel();
		if (success) {
			toast(message);
			if (dialog != null)
				dialog.dismiss();
			setResult(RESULT_OK);
			saveUserToPreferences();
			finish();
			startActivity(new Intent(this, CameraActivity.class));
		}
		else {
			toast(message);
		}
	}
	
	public void saveUserToPreferences() {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = mPrefs.edit();		
		User user = User.getUser();
		// A registered user has name, birth year, gender, home and password written; otherwise the
		// same five keys are removed.
		if (user.isRegistered()) {
			edit.putString("user_name", user.getName());
			edit.putInt("user_birthyear", user.getBirthyear());
			edit.putInt("user_gender", user.getGender());
			edit.putString("user_home", user.getHome());
			edit.putString("user_password", user.getPassword());		
		}
		else {
			edit.remove("user_name");
			edit.remove("user_birthyear");
			edit.remove("user_gender");
			edit.remove("user_home");
			edit.remove("user_password");
			// Unregistered users also finish the current screen; the commit below still runs
			// because finish does not return early.
			finish();
		}
		// commit writes synchronously and returns whether the write succeeded; its result is not
		// checked.
		edit.commit();
	}
	
	public void hideDialog() {
		// hide keeps the dialog object, so it can be shown again with new content.
		if (dialog != null && dialog.isShowing())
    		dialog.hide();
	}
	
	///////////////////// APP MENU ////////////////
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.appmenu, menu);        
        return true;
    }
	
	@Override       	
    public boolean onOptionsItemSelected(MenuItem item) {	
    	super.onOptionsItemSelected(item);        		
    	// ret stays true for the three items handled below; only other items take the superclass
    	// result.
    	boolean ret = true;
        
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			finish();
    			break;
    		case R.id.m_settings:
    			startActivity(new Intent(this, MyPreferenceActivity.class));  			
    			break;
    		case R.id.m_about:
    			openAboutDialogue();
    			break;
    		default:
    			ret = super.onOptionsItemSelected(item);
    			break;        
        }      
        return ret;
    }
    
    /////////////////// NEW NEIGHBOURHOOD /////////////////////
    
    private void onNewNeighbourhoodButtonClicked() {
    	// Needs the neighbourhood layout in the shared dialog. getText().toString() never returns
    	// null, so the check reduces to non-empty: "" toasts error_no_neighbourhood_name.
    	EditText nameField = (EditText) dialog.findViewById(R.id.dneighbourhood_namefield);
		String name = nameField.getText().toString();		
		if (name != null && name.length() > 0) {			
			if (setNewNeighbourhood(name))
				toast(getString(R.string.alert_new_neighbourhood)+" "+name);
			else
				toast(R.string.error_invalid_neighbourhood_data);
		}
		else {
			toast(R.string.error_no_neighbourhood_name);
		}
    }
    
    ///////////////////// SETTINGS /////////////////////////
    
    private void openSettingsDialogue() {
    	initDialogue();
		dialog.setContentView(R.layout.settingsdialogue);
		dialog.setTitle(R.string.title_settings);
		TextView infoText = (TextView) dialog.findViewById(R.id.dsettings_infotext);
		infoText.setText(Html.fromHtml(getString(R.string.info_settings)));
		// Both buttons open system settings for a result, and onActivityResult refreshes the
		// matching state on return.
		Button gpsButton = (Button) dialog.findViewById(R.id.dsettings_gpsbtn);
		gpsButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onChangeGPSClicked();
			}
		});
		TextView webText = (TextView) dialog.findViewById(R.id.dsettings_webtext);
		if (((MyApp)getApplication()).mWebComms.webAvailable())
			webText.setText(getString(R.string.info_settings_web_on));
		else
			webText.setText(getString(R.string.info_settings_web_off));
		Button webButton = (Button) dialog.findViewById(R.id.dsettings_webbtn);
		webButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onChangeWebClicked();
			}
		});
		dialog.show();
    }
    
    /**
     * Request codes that let onActivityResult tell the two settings screens apart.
     */
    private final static int GPS_SETTINGS_RESULT = 200;
    private final static int WEB_SETTINGS_RESULT = 201;    
    
    private void onChangeGPSClicked() {
    	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, GPS_SETTINGS_RESULT);       
    }
    
    private void onChangeGPSCompleted() {
    	((MyApp)getApplication()).mGeoData.buildGoogleApiClient();
    }
    
    private void onChangeWebClicked() {
    	Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivityForResult(intent, WEB_SETTINGS_RESULT);
    }
    
    private void onChangeWebCompleted() {
    	// Expects the shared dialog to still hold the settings layout, or the lookup returns null.
    	TextView webText = (TextView) dialog.findViewById(R.id.dsettings_webtext);
		if (((MyApp)getApplication()).mWebComms.webAvailable())
			webText.setText(getString(R.string.info_settings_web_on));
		else
			webText.setText(getString(R.string.info_settings_web_off));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	// resultCode and data are not read: coming back from either settings screen triggers the
    	// refresh, and other request codes are ignored.
    	switch (requestCode) {
    		case GPS_SETTINGS_RESULT:
    			onChangeGPSCompleted();
    			break;
    		case WEB_SETTINGS_RESULT:
    			onChangeWebCompleted();
    			break;
    	}
    }
    
    
    //////////////////// ABOUT /////////////////////////
    
    private void openAboutDialogue() {
    	// initDialogue guarantees the shared dialog exists before its content is replaced.
    	initDialogue();
		dialog.setContentView(R.layout.aboutdialogue);
		dialog.setTitle(R.string.title_about);
		TextView aboutText = (TextView) dialog.findViewById(R.id.dabout_text);
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());
		aboutText.setText(Html.fromHtml(getString(R.string.info_about)));		
		dialog.show();
    }    
    
    //////////////////// VALIDATION /////////////////////////
    
    private boolean setNewNeighbourhood(String neighbourhoodName) {
    	Validator validator = Validator.getValidator();
    	boolean ret = true;
		// Only a name the shared validator accepts is stored as the current neighbourhood, and the
		// dialog then closes. A rejected name returns false and leaves the dialog open so it can
		// be corrected.
		if (validator.validatePlaceName(neighbourhoodName)) {				
			((MyApp)getApplication()).mDataStore.setCurrentNeighbourhood(neighbourhoodName);
			if (dialog != null) dialog.dismiss();
		}
		else {
			ret = false;
		}		
		return ret;
	}
    
}
