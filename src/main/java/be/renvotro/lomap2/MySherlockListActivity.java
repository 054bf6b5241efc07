/*
 * Shared base for list screens. onCreate applies the saved language before the superclass sets up
 * the screen, initialises the application object, and creates or re-parents the geo data held on
 * the application. onResume closes the screen for unregistered users; otherwise it resumes geo
 * data and loads the gallery when the application holds none. onPause pauses geo data, and finish
 * cleans up the image store. One reusable Dialog serves the info, about, neighbourhood and
 * settings dialogues, and three parallel lookups map tag strings to button ids, icons and labels.
 */
package be.renvotro.lomap2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import be.renvotro.lomap2.Utils.Constants;
import be.renvotro.lomap2.Utils.GeoData;
import be.renvotro.lomap2.Utils.LomapGallery;
import be.renvotro.lomap2.Utils.TagButton;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Utils;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

public class MySherlockListActivity extends SherlockListActivity {

	// The dialogue for showing quick pop-up info windows
	Dialog dialog;
	/**
	 * Holds the wheel between startProgressWheel and stopProgressWheel, and is null when no wheel
	 * is showing, so a second stop call does nothing.
	 */
	ProgressDialog progWheel;
	boolean isIntro= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The stored "language" preference is passed to Utils.setLang before super.onCreate runs;
		// when none is saved, the device locale string, such as "en_US", is used.
		Utils.setLang(this, PreferenceManager.getDefaultSharedPreferences(this).getString("language", Locale.getDefault().toString()));
		super.onCreate(savedInstanceState);
		((MyApp)this.getApplication()).init();
		// Creates the shared dialog up front; later openers call initDialogue again, which does
		// nothing once the dialog exists.
		initDialogue();
		
		// getSupportActionBar can return null, for example under a theme without an action bar, so
		// the up arrow is enabled only when a bar exists.
		if (getSupportActionBar()!=null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// Geo data lives on the application and outlives this activity: the first screen creates
		// it and builds its API client, and later screens only set themselves as its parent.
		if (((MyApp)this.getApplication()).mGeoData == null) {
			((MyApp)this.getApplication()).mGeoData = new GeoData(this);
			((MyApp)this.getApplication()).mGeoData.buildGoogleApiClient();
		}
		else {
			((MyApp)this.getApplication()).mGeoData.setParent(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// An unregistered user's screen closes here, before the geo data and the gallery below.
		if (!User.getUser().isRegistered()) {
			finish();
			return;
		}
		
		((MyApp)this.getApplication()).mGeoData.resume();

		// The gallery is fetched and loaded only when the application holds none, so returning to
		// a screen does not reload it here.
		if (((MyApp)this.getApplication()).mLomapGallery == null) {
			((MyApp)this.getApplication()).mLomapGallery = LomapGallery.getLomapGallery();
			((MyApp)this.getApplication()).mLomapGallery.load();
		}
	}

	/* Open the info dialogue with the given text */
	public void openInfoDialogue(int title, int content) {
		// Reuses the single dialog; setting a new content view replaces whatever an earlier
		// dialogue showed in it.
		initDialogue();
		dialog.setContentView(R.layout.infodialogue);
		dialog.setTitle(this.getString(title));
		TextView text = (TextView) dialog.findViewById(R.id.infotext);
		// The string resource is parsed as HTML, so markup in it renders as formatting rather than
		// as literal tags.
		text.setText(Html.fromHtml(this.getString(content)));
		dialog.show();

	}

	/* Create the info dialogue if it does not exist */
	private void initDialogue() {
		// Lazily creates the one dialog shared by every dialogue in this class; it is cancelable,
		// so back dismisses it.
		if (dialog == null) {
			dialog = new Dialog(this);
			dialog.setCancelable(true);
		}
	}

	public void statusMessage(String message){
		// Screens whose layout has a status_text view show the message there; all others fall back
		// to the action bar title.
		TextView statusText= (TextView)findViewById(R.id.status_text);
		if(statusText!=null){
			statusText.setText(message);
		}
		else {
			getSupportActionBar().setTitle(message);
		}
	}

	@Override 
	protected void onPause() {
		super.onPause();
		if (((MyApp)this.getApplication()).mGeoData != null) 
			((MyApp)this.getApplication()).mGeoData.pause();
	}

	@Override
	public void finish() {	
		// Because finish is overridden, the image store is cleaned up whenever this screen closes
		// through finish: up button, unregistered user in onResume, or saveUserToPreferences.
		if (((MyApp)this.getApplication()).mImageStore != null) {
			((MyApp)this.getApplication()).mImageStore.cleanup();
		}
		super.finish();
	}

	public void clearStatusMessage(){
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflates the statusbar layout and adds it on top of the current content, full width and
		// wrapped height; each call adds one more such view.
		View overView= inflater.inflate(R.layout.statusbar,null);
		this.addContentView(overView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void toast(int msgid) {
		// Resolves the resource first, then uses the String overload.
		toast(getString(msgid));
	}

	public void toast(final String msg) {
		// The toast is posted to the UI thread so code on a background thread can call this, and
		// it uses the application context rather than this activity.
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}		
		});
	}

	/* Listener for when a GUI tag button is clicked */
	public void onTagButtonClicked(View v)
	{
		TagButton selected = (TagButton) v;
		// A checked tag shows its own label; an unchecked one restores the activity's manifest
		// label, read through PackageManager as labelRes.
		if (selected.isChecked())
			statusMessage(getLabelForTag(selected.getTagString()));
		else
			try {
				PackageManager pm = getPackageManager();
				ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), 0);
				statusMessage(activityInfo.labelRes);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the component cannot be found, the status line is cleared instead.
				statusMessage("");
			}

		// mTaggedImage is null when no image is being tagged; then only the status text changes.
		// Otherwise its tag context follows the button's checked state.
		if (((MyApp)this.getApplication()).mTaggedImage != null)
		{
			if (selected.isChecked())
			{
				((MyApp)this.getApplication()).mTaggedImage.addTagContext(selected.getTagString());
			}
			else
			{
				((MyApp)this.getApplication()).mTaggedImage.removeTagContext(selected.getTagString());
			}
		}
	}

	public void statusMessage(int msgid){
		// Resolves the resource id, then delegates to the String overload above.
		statusMessage(getString(msgid));
	}


	/* Returns a GUI button Id for a given tag string */
	public static int getButtonForTag(String tag)
	{
		// Each test uses String.matches, which compares the whole string against a regular
		// expression; these literals hold no special characters, so it acts as exact equality. For
		// example, "food_shopping" gives R.id.tag_food_shopping, "love" gives R.id.tag_favorite,
		// and an unknown or differently cased tag such as "Nature" gives -1. A null tag throws
		// NullPointerException.
		return  	tag.matches("nature") 					?				R.id.tag_nature :
			tag.matches("mobility")			? 				R.id.tag_mobility :
				tag.matches("sports")			? 				R.id.tag_sports :
					tag.matches("economy")			?				R.id.tag_economy :	
						tag.matches("culture")			? 				R.id.tag_culture :
							tag.matches("architecture")		? 				R.id.tag_architecture :
								tag.matches("food_shopping")	?				R.id.tag_food_shopping :
									tag.matches("school_work")		? 				R.id.tag_school_work :
										tag.matches("meeting")        	? 		 		R.id.tag_meeting :
											tag.matches("idea")             ?                               R.id.tag_idea :	
												tag.matches("alone")			?				R.id.tag_alone :
													tag.matches("group")			?				R.id.tag_group :
														tag.matches("girls")			?				R.id.tag_girls :
															tag.matches("boys")				?				R.id.tag_boys :
																tag.matches("scent")				?				R.id.tag_scent :
																	tag.matches("sound")				?				R.id.tag_sound :
																		tag.matches("taste")				?				R.id.tag_taste :
																			tag.matches("sight")				?				R.id.tag_sight :
																				tag.matches("danger")				?				R.id.tag_danger :
																					tag.matches("love")					?				R.id.tag_favorite :
																						-1;
	}

	/* Returns a drawable resource id for a tag icon */
	public int getIconForTag(String tag)
	{
		// Same twenty tags as the button and label lookups, tested in a different order; each
		// literal appears once, so the order does not change any result. Unknown tags give -1.
		return 		tag.matches("nature")           ? 		R.drawable.tag_nature_icon :
			tag.matches("mobility")         ?		R.drawable.tag_mobility_icon :
				tag.matches("sports")           ?		R.drawable.tag_sports_icon :
					tag.matches("economy")          ?		R.drawable.tag_economy_icon :
						tag.matches("culture")          ?		R.drawable.tag_culture_icon :
							tag.matches("architecture")     ?		R.drawable.tag_architecture_icon :
								tag.matches("food_shopping")    ?		R.drawable.tag_food_shopping_icon :	
									tag.matches("school_work")      ?               R.drawable.tag_school_work_icon :
										tag.matches("meeting")          ? 		R.drawable.tag_meeting_icon :
											tag.matches("danger")           ?               R.drawable.tag_danger_icon :
												tag.matches("alone")            ?               R.drawable.tag_alone_icon :
													tag.matches("group")            ?               R.drawable.tag_group_icon :
														tag.matches("girls")            ?               R.drawable.tag_girls_icon :
															tag.matches("boys")             ?               R.drawable.tag_boys_icon :
																tag.matches("scent")            ?               R.drawable.tag_scent_icon :
																	tag.matches("sound")            ?               R.drawable.tag_sound_icon :
																		tag.matches("taste")            ?               R.drawable.tag_taste_icon :
																			tag.matches("sight")            ?               R.drawable.tag_sight_icon :
																				tag.matches("idea")             ?               R.drawable.tag_idea_icon :
																					tag.matches("love")             ?               R.drawable.tag_favorite_icon :
																						-1;
	}

	/*
	 * Returns a string ID for a tag name to populate the tag button
	 */
	public static int getLabelForTag(String tag)
	{
		// The result is passed to statusMessage(int) by onTagButtonClicked, so a tag outside these
		// twenty would reach getString with -1.
		return tag.matches("nature") 				? R.string.tag_label_nature :
			tag.matches("mobility") 		? R.string.tag_label_mobility :
				tag.matches("sports") 			? R.string.tag_label_sports :
					tag.matches("economy") 			? R.string.tag_label_economy :
						tag.matches("culture") 			? R.string.tag_label_culture :
							tag.matches("architecture") 		? R.string.tag_label_architecture :
								tag.matches("school_work")   		? R.string.tag_label_school_work :
									tag.matches("food_shopping")            ? R.string.tag_label_food_shopping :
										tag.matches("meeting")          ? R.string.tag_label_meeting :    
											tag.matches("idea")             ? R.string.tag_label_idea :
												tag.matches("alone")            ? R.string.tag_label_alone :
													tag.matches("group")            ? R.string.tag_label_group :
														tag.matches("girls")            ? R.string.tag_label_girls :
															tag.matches("boys")             ? R.string.tag_label_boys :
																tag.matches("scent")            ? R.string.tag_label_scent :
																	tag.matches("sound")            ? R.string.tag_label_sound :
																		tag.matches("taste")            ? R.string.tag_label_taste :
																			tag.matches("sight")            ? R.string.tag_label_sight :
																				tag.matches("danger")           ? R.string.tag_label_danger :
																					tag.matches("love")             ? R.string.tag_label_favorite :
																						-1;
	}

	public void startProgressWheel(String message)
	{
		// Shown with an empty title, indeterminate and not cancelable, so back cannot dismiss it;
		// stopProgressWheel is the way this class closes it.
		progWheel = ProgressDialog.show(this, "", message, true, false);
	}

	public void startProgressWheel(int msgid)
	{
		startProgressWheel(getString(msgid));
	}

	public void stopProgressWheel()
	{
		// Clearing the reference after dismiss makes repeated stop calls harmless.
		if (progWheel != null) {
			progWheel.dismiss();
			progWheel= null;
		}
	}

	// This methods writes the user into the Preferences
	public void saveUserToPreferences()
	{
		// Uses the same default preferences file that onCreate reads "language" from.
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = mPrefs.edit();

		User user= User.getUser();
		// A registered user's five fields are written under fixed keys; otherwise the same five
		// keys are removed, so a later read finds no stale user.
		if (user.isRegistered()){
			edit.putString("user_name", user.getName());

			edit.putInt("user_birthyear", user.getBirthyear());

			edit.putInt("user_gender", user.getGender());

			edit.putString("user_home", user.getHome());

			edit.putString("user_password", user.getPassword());
		}
		else
		{
			edit.remove("user_name");

			edit.remove("user_birthyear");

			edit.remove("user_gender");

			edit.remove("user_home");

			edit.remove("user_password");
			// finish is requested before commit, but the removals are still committed because
			// commit runs next in this same call.
			finish();
		}

		// commit writes synchronously and returns whether it succeeded; that result is not
		// checked.
		edit.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.appmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result= true;

		// The superclass handler runs for every item first; its second result is used only for ids
		// the switch does not handle.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes the screen through the overridden finish, which also cleans up the image
			// store.
			finish();
			break;
		case R.id.m_settings:
			Intent prefs = new Intent(MySherlockListActivity.this, MyPreferenceActivity.class);
			startActivity(prefs);
			break;
		case R.id.m_about:
			openAboutDialogue();
			break;
		default:
			result= super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Fills the shared dialog with the data store's current neighbourhood name and the geo data's
	 * location string; the New button passes this activity, the dialog and the data store to
	 * Utils.onNewNeighbourhoodButtonClicked.
	 */
	private void openNeighbourhoodDialogue()
	{
		initDialogue();
		dialog.setContentView(R.layout.neighbourhooddialogue);
		dialog.setTitle(R.string.title_neighbourhood);

		TextView infoText= (TextView) dialog.findViewById(R.id.dneighbourhood_infotext);
		infoText.setText(Html.fromHtml(this.getString(R.string.info_neighbourhood)));

		EditText nameField= (EditText) dialog.findViewById(R.id.dneighbourhood_namefield);
		nameField.setText(((MyApp)this.getApplication()).mDataStore.getCurrentNeighbourhoodName());

		TextView gpsField= (TextView) dialog.findViewById(R.id.dneighbourhood_gpsfield);
		gpsField.setText(((MyApp)this.getApplication()).mGeoData.getLocationString());

		Button newNeighbourhoodButton= (Button) dialog.findViewById(R.id.dneighbourhood_new);
		newNeighbourhoodButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Utils.onNewNeighbourhoodButtonClicked(MySherlockListActivity.this, dialog, ((MyApp)getApplication()).mDataStore);
			}
		});
		dialog.show();
	}

	private void openSettingsDialogue()
	{
		initDialogue();
		dialog.setContentView(R.layout.settingsdialogue);
		dialog.setTitle(R.string.title_settings);

		TextView infoText= (TextView) dialog.findViewById(R.id.dsettings_infotext);
		infoText.setText(Html.fromHtml(this.getString(R.string.info_settings)));

		Button gpsButton= (Button) dialog.findViewById(R.id.dsettings_gpsbtn);
		gpsButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				onChangeGPSClicked();
			}
		});

		TextView webText= (TextView) dialog.findViewById(R.id.dsettings_webtext);
		// The web status line reflects mWebComms.webAvailable() when the dialog opens and is
		// refreshed by onChangeWebCompleted after the wireless settings screen returns.
		if (((MyApp)this.getApplication()).mWebComms.webAvailable()) webText.setText(getString(R.string.info_settings_web_on));
		else webText.setText(getString(R.string.info_settings_web_off));

		Button webButton= (Button) dialog.findViewById(R.id.dsettings_webbtn);
		webButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				onChangeWebClicked();
			}
		});

		dialog.show();
	}	

	private void onChangeGPSClicked()
	{
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request codes CHANGE_GPS and CHANGE_WEB are matched in onActivityResult.
		startActivityForResult(intent, Constants.CHANGE_GPS);
	}

	private void onChangeGPSCompleted()
	{
		((MyApp)this.getApplication()).mGeoData.buildGoogleApiClient();
	}

	private void onChangeWebClicked()
	{
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		startActivityForResult(intent, Constants.CHANGE_WEB);
	}

	private void onChangeWebCompleted()
	{
		// Updates the web status line in the shared dialog to the connectivity state after
		// returning from the wireless settings.
		TextView webText= (TextView) dialog.findViewById(R.id.dsettings_webtext);
		if (((MyApp)this.getApplication()).mWebComms.webAvailable()) webText.setText(getString(R.string.info_settings_web_on));
		else webText.setText(getString(R.string.info_settings_web_off));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are not read, so leaving either settings screen with back still
		// triggers the refresh; other request codes are ignored.
		switch(requestCode)
		{
		case Constants.CHANGE_GPS: onChangeGPSCompleted();
		break;
		case Constants.CHANGE_WEB: onChangeWebCompleted();
		break;
		}
	}

	private void openAboutDialogue()
	{
		initDialogue();
		dialog.setContentView(R.layout.aboutdialogue);
		dialog.setTitle(R.string.title_about);
		TextView aboutText= (TextView) dialog.findViewById(R.id.dabout_text);
		// LinkMovementMethod makes links in the HTML about text respond to taps.
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());
		aboutText.setText(Html.fromHtml(this.getString(R.string.info_about)));
		dialog.show();
	}
}
