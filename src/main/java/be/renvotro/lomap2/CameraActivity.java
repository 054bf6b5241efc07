/*
 * Drives the capture screen. onCreate caps the display image width at 480 and sets its height to
 * three quarters of that, applies a saved language, and waits for the background app
 * initialisation; it then builds the LomoProc filter, the five mood buttons, the preview surface
 * and a permission request. onResume opens and configures the camera, and onPause releases it. A
 * shot runs from the camera button or key through autofocus into doPictureStuff, which needs a
 * chosen mood, stores a NEW TaggedImage in MyApp and calls takePicture. onPictureTaken then writes
 * the full-resolution, display and thumbnail files, filters the display copy and opens
 * TagsContextActivity. cameraLocked blocks further shots until fullResImageSaved reports the
 * full-resolution file written.
 */
package be.renvotro.lomap2;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import be.renvotro.lomap2.Utils.Constants;
import be.renvotro.lomap2.Utils.FullResCallback;
import be.renvotro.lomap2.Utils.ImageStore;
import be.renvotro.lomap2.Utils.LomoProc;
import be.renvotro.lomap2.Utils.MoodButton;
import be.renvotro.lomap2.Utils.Preview;
import be.renvotro.lomap2.Utils.TaggedImage;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Utils;
import be.renvotro.lomap2.Utils.Validator;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own picture callback for every takePicture stage, and as the FullResCallback handed
 * to the image store.
 */
public class CameraActivity extends MySherlockActivity implements Camera.PictureCallback, FullResCallback {

	Dialog dialog = null;
	int cameraCurrentlyLocked;
	/**
	 * Set when a capture starts and cleared only by fullResImageSaved; while it is true,
	 * doPictureStuff refuses new shots.
	 */
	boolean cameraLocked = false;
	private Preview mPreview;
	Camera mCamera;
	int defaultCameraId;
	/**
	 * Null until a mood button is pressed; onResume and clearMood reset it, and doPictureStuff
	 * will not shoot while it is null.
	 */
	Constants.MoodType selectedMood;
	private LomoProc mLomoProc = null;
	public boolean stopCam = true;
	private ArrayList<MoodButton> moodButtons = new ArrayList<MoodButton>();

	public void onCreate(Bundle savedInstanceState) {

		init = false;

		// Example: a 720-pixel-wide display gives dWidth 480 and dHeight 360, and a 320-pixel one
		// gives 320 and 240; these sizes are shared through MyApp for the display image and the
		// filter.
		Display display = getWindowManager().getDefaultDisplay();

		((MyApp) this.getApplication()).dWidth = display.getWidth();
		((MyApp) this.getApplication()).dWidth = ((MyApp) this.getApplication()).dWidth > 480 ? 480 : ((MyApp) this.getApplication()).dWidth;
		((MyApp) this.getApplication()).dHeight = (int) (((MyApp) this.getApplication()).dWidth * 0.75);

		/* GUI language - initialise the language setting */
		String lan = ((PreferenceManager.getDefaultSharedPreferences(this)).getString("language", ""));

		// An empty preference keeps the system locale; otherwise the language code becomes the
		// default locale and the base resources are reconfigured before setContentView, so the
		// layout strings load in that language.
		if (!lan.contentEquals("")) {
			Configuration config = getBaseContext().getResources().getConfiguration();
			Locale locale = new Locale(lan);
			Locale.setDefault(locale);
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, null);
		}

		/* Start new thread for initialization of resource intensive variables */
		Thread initThread = new Thread(new Runnable() {
			// Runs off the main thread while the screen is set up; LomoProc below waits for it,
			// as it needs the image store.
			public void run() {
				((MyApp) CameraActivity.this.getApplication()).init();
			}
		});
		initThread.start();

		/* Check if user is registered, open intro activity if not. */
		User.newUser(this);
		Utils.loadUserFromPreferences(this);

		if (!User.getUser().isRegistered()) {
			startActivity(new Intent(this, IntroActivity.class));
			finish();
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cameraoverlay);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setIcon(android.R.color.transparent);

		Validator.newValidator();

		try {
			// An interrupt here is swallowed, so setup carries on even if the wait was cut short.
			initThread.join();
		} catch (InterruptedException e) {
		}
		mLomoProc = new LomoProc(this, ((MyApp) this.getApplication()).mImageStore);
		mLomoProc.setDisplayDimensions(((MyApp) this.getApplication()).dWidth, ((MyApp) this.getApplication()).dHeight);
		// Asset names follow the width; for example, dWidth 480 gives vignette_480.png and
		// overlay_480.png.
		mLomoProc.setVignette(screenSizedFileName("vignette_", ((MyApp) this.getApplication()).dWidth, ".png"));
		mLomoProc.setOverlay(screenSizedFileName("overlay_", ((MyApp) this.getApplication()).dWidth, ".png"));
		this.initMoodButtons();

		/* Set dialog to full width */
		dialog = new Dialog(this);
		dialog.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window w = dialog.getWindow();
		lp.copyFrom(w.getAttributes());

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		w.setAttributes(lp);

		LinearLayout container = (LinearLayout) findViewById(R.id.surfaceview);

		LinearLayout.LayoutParams size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mPreview = new Preview(this);
		mPreview.setLayoutParams(size);
		container.addView(mPreview);
		// Stored as the locked camera id in onResume; Camera.open() with no id opens the first
		// back-facing camera.
		defaultCameraId = 0;

		String[] PERMISSIONS = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA
		};


		// The request is only made when a permission is missing, and onCreate does not wait for
		// the user's answer.
		if (!hasPermissions(this, PERMISSIONS)) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
		}
	}

	/**
	 * Returns true below API level M, and also when the context or the list is null; otherwise it
	 * logs and returns false at the first permission not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	
					Log.e("CVE", "PERM---- " + permission);
					return false;
				}
			}
		}

		return true;
	}


	public void onResume() {

		// Reset each time so that onPause releases the camera unless something sets this to
		// false.
		stopCam = true;

		((MyApp) this.getApplication()).mGeoData.setParent(this);
		super.onResume();

		// Because moods are cleared on each return, every new shot needs a fresh mood choice.
		for (MoodButton button : moodButtons)
			button.setChecked(false);

		selectedMood = null;

		// Opens a camera only when none is held, so a camera kept across a pause with stopCam
		// false is reused.
		if (mCamera == null) {
			try {

				mCamera = Camera.open();
				Camera.Parameters params = mCamera.getParameters();
				// Each setting sits in its own try, so a device lacking one feature (for instance,
				// a null list of flash modes) still gets the others applied.
				if (params != null) {
					try {
						List<Integer> formats = params.getSupportedPictureFormats();

						// RGB_565 is used when the device lists it, and JPEG otherwise.
						if (formats.contains(ImageFormat.RGB_565)) {
							params.setPictureFormat(ImageFormat.RGB_565);
						} else {
							params.setPictureFormat(ImageFormat.JPEG);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						List<String> flashModes = params.getSupportedFlashModes();
						if (flashModes.size() > 0) {
							params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						List<String> scenes = params.getSupportedSceneModes();

						// The action scene mode is chosen when offered, and auto otherwise.
						if (scenes.contains(Camera.Parameters.SCENE_MODE_ACTION))
							params.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
						else
							params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// If the device rejects the combined settings, the camera keeps its
						// defaults and the preview is still attached below.
						mCamera.setParameters(params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Log.e("", "CVE OK");

				cameraCurrentlyLocked = defaultCameraId;
				// If opening threw, mCamera stays null and doPictureStuff opens a camera at
				// capture time.
				mPreview.setCamera(mCamera);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onInfoButtonClicked(View v) {
		openInfoDialogue(R.string.title_info_camera, R.string.info_camera);
	}

	protected void onPause() {

		super.onPause();

		Log.e("", "CVE ONPAUSE");

		// Releases the camera only while stopCam is true; onResume opens it again.
		if (mCamera != null && stopCam) {
			// The preview lets go of the camera before it is released.
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}


	// here, the picture is taken and the application logic kicks in
	public void onCameraButtonClicked(View v) {
		try {
			// The shot is taken from the autofocus callback whatever the focus result; if
			// autofocus itself throws, for example with no open camera, the shot is attempted
			// directly.
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					doPictureStuff();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			doPictureStuff();
		}
	}

	public void doPictureStuff() {


		// Example: a second press while a capture is pending only shows the busy message.
		if (!cameraLocked) {
			try {

				if (selectedMood == null) {
					cameraLocked = false;

					toast(getString(R.string.error_select_mood));
				} else {

					if (mCamera == null)
						mCamera = Camera.open();

					// This activity is passed as the raw, postview and JPEG callback, so
					// onPictureTaken can run for more than one stage; no shutter callback is set.
					mCamera.takePicture(null, this, this, this);
					// The lock is set only after takePicture returns; if that call throws, the
					// catch leaves the camera unlocked.
					cameraLocked = true;

					((MyApp) this.getApplication()).mTaggedImage = new TaggedImage(selectedMood);

					if (((MyApp) this.getApplication()).mTaggedImage != null) {
						// The progress dialog stays up until onPictureTaken calls
						// stopProgressWheel.
						this.progWheel = ProgressDialog.show(this, "", getString(R.string.progress_processing_image), true,
								false);

						((MyApp) this.getApplication()).mTaggedImage
						.setGeoData(((MyApp) this.getApplication()).mGeoData.getLocationString());
						// The record is saved as NEW before any picture data arrives;
						// onPictureTaken later fills the name and paths on this same shared
						// object, and the returned id is kept on it.
						int imgID = ((MyApp) this.getApplication()).mDataStore.saveTaggedImage(((MyApp) this.getApplication()).mTaggedImage,
								Constants.UpdateType.NEW);
						((MyApp) this.getApplication()).mTaggedImage.setID(imgID);
						Log.e("CamActivity", "saving ended ");
					} else {
						this.toast(getString(R.string.error_process_image));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.toast(getString(R.string.alert_camera_busy));
		}
	}

	public void fullResImageSaved(String filename) {

		// Invoked through the FullResCallback passed to createFullResImage, and re-enables
		// capture.
		cameraLocked = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {

		// The hardware camera key follows the same path as the on-screen button and is consumed;
		// other keys get the default handling.
		case KeyEvent.KEYCODE_CAMERA: {
			this.onCameraButtonClicked(null);
			result = true;
			break;
		}

		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void finish() {

		try {
			// Errors while closing the data store are swallowed, so super.finish is always
			// reached.
			cleanup();
		} catch (Exception e) {
		}

		super.finish();
	}

	public void cleanup() {

		((MyApp) this.getApplication()).mDataStore.close();
	}

	/*
	 * This is the camera control callback, which starts all routines after
	 * taking a picture
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Stages that deliver no data skip processing but still dismiss the progress wheel below.
		if (data != null) {
			try {

				BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
				// The purgeable options let the system reclaim the decoded pixels under memory
				// pressure.
				bmpOpts.inPurgeable = true;
				bmpOpts.inInputShareable = true;

				// Held here as well, so the display image below still has it.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bmpOpts);
				// The full-resolution writer gets only a weak reference, plus this activity as its
				// completion callback.
				WeakReference bmpref = new WeakReference(bitmap);

				String imgname = ((MyApp) this.getApplication()).mImageStore.newImageName();
				String imagepath = ((MyApp) this.getApplication()).mImageStore.createFullResImage(bmpref, imgname, this);
				// The display copy is made from the same bitmap at dWidth by dHeight.
				String displaypath = ((MyApp) this.getApplication()).mImageStore.createDisplayImage(bitmap, imgname,
						((MyApp) this.getApplication()).dWidth, ((MyApp) this.getApplication()).dHeight);

				// If either file could not be created, nothing is recorded on the image and no
				// further screen opens.
				if (imagepath == null || displaypath == null) {
				} else {
					try {
						((MyApp) this.getApplication()).mTaggedImage.setName(imgname);
						((MyApp) this.getApplication()).mTaggedImage.setFilepath(imagepath);
						((MyApp) this.getApplication()).mTaggedImage.setDisplaypath(displaypath);
						// The mood filter runs on the display path before the thumbnail and
						// background bitmap are made from that same path.
						mLomoProc.process(((MyApp) this.getApplication()).mTaggedImage.getDisplaypath(), ((MyApp) this.getApplication()).mTaggedImage.getMood());

						// bgBitmap is the shared background that later screens such as
						// CommentActivity display.
						String thumbpath = ((MyApp) this.getApplication()).mImageStore.imageToThumb(displaypath, imgname);
						((MyApp) this.getApplication()).mTaggedImage.setThumbpath(thumbpath);
						((MyApp) this.getApplication()).bgBitmap = ImageStore.decodeFile(displaypath, ((MyApp) this.getApplication()).dWidth,
								((MyApp) this.getApplication()).dHeight);

						((MyApp) this.getApplication()).mTaggedImage.setGeoData(((MyApp) this.getApplication()).mGeoData.getLocationString());

						// open tags context activity

						Intent myIntent = new Intent(this, TagsContextActivity.class);
						this.startActivity(myIntent);
					} catch (Exception e) {
						Log.e("", "ERROR" + e.getMessage());
						e.printStackTrace();
						// A failure after the files exist is reported to the user, and the tags
						// screen is not opened.
						toast(getString(R.string.error_process_image));
					}
				}
			} catch (Exception e) {
				Log.e("", "ERROR" + e.getMessage());
				e.printStackTrace();
			}
		}
		stopProgressWheel();
	}

	private String screenSizedFileName(String filename, int w, String ext) {
		// This cap repeats the one in onCreate, so even an uncapped width yields a name of at most
		// 480.
		return filename + (w > 480 ? 480 : w) + ext;
	}

	private void initMoodButtons() {

		// Clearing first keeps exactly five buttons in the list if this runs again.
		moodButtons.clear();

		setupMoodButton(R.id.very_negative, Constants.MoodType.VERY_NEGATIVE);
		setupMoodButton(R.id.negative, Constants.MoodType.NEGATIVE);
		setupMoodButton(R.id.neutral, Constants.MoodType.NEUTRAL);
		setupMoodButton(R.id.positive, Constants.MoodType.POSITIVE);
		setupMoodButton(R.id.very_positive, Constants.MoodType.VERY_POSITIVE);
	}

	private void setupMoodButton(int ref, Constants.MoodType mood) {
		MoodButton button = (MoodButton) findViewById(ref);
		button.setMood(mood);
		moodButtons.add(button);
	}

	/**
	 * Unchecks every other button, so at most one mood stays checked; the clicked button's own
	 * state is left to the button itself.
	 */
	public void onMoodButtonClicked(View v) {
		MoodButton selected = (MoodButton) v;
		for (MoodButton btn : moodButtons) {
			if (btn != selected)
				btn.setChecked(false);
		}
		this.selectedMood = selected.getMood();
	}

	public void clearMood() {

		selectedMood = null;

		for (MoodButton button : moodButtons)
			button.setChecked(false);
	}

	public void onGalleryButtonClicked(View v) {
		startActivity(new Intent(this, NeighbourhoodActivity.class));
	}


	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Help").setIcon(R.drawable.ic_menu_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}


	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		// Home is consumed without any action; item 0 is the Help entry added in
		// onCreateOptionsMenu.
		case android.R.id.home:

			break;

		case 0:
			onInfoButtonClicked(null);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
