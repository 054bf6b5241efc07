/*
 * Application object holding the app-wide shared state as public fields that activities reach by
 * casting getApplication(). init creates each object lazily, only while its field is still null,
 * so calling it from every activity's onCreate reuses the same instances. mGeoData, mTaggedImage,
 * bgBitmap and the display sizes are not set here.
 */
package be.renvotro.lomap2;

import android.app.Application;
import android.graphics.Bitmap;

import be.renvotro.lomap2.Utils.DataStore;
import be.renvotro.lomap2.Utils.GeoData;
import be.renvotro.lomap2.Utils.ImageStore;
import be.renvotro.lomap2.Utils.LomapGallery;
import be.renvotro.lomap2.Utils.TaggedImage;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.Utils;
import be.renvotro.lomap2.Utils.WebComms;

public class MyApp extends Application {
	
	public User user;
	public DataStore mDataStore;
	public GeoData mGeoData;
	public TaggedImage mTaggedImage = null;
	public ImageStore mImageStore;
	public int dWidth,dHeight;
	public Bitmap bgBitmap = null;
	public LomapGallery mLomapGallery = null;
	public WebComms mWebComms = null;
	
	public void init() {
		if (mDataStore == null) {					
			mDataStore = DataStore.newDataStore(this);
			mDataStore.init();
		}	
		if (user == null) {
			User.newUser(this);
			// The user is created first and then filled from stored preferences, so the cached
			// user field already holds the saved values.
			Utils.loadUserFromPreferences(this);
			user = User.getUser();
		}				
		if (mImageStore == null) {
			mImageStore = new ImageStore(this);
			mImageStore.initDirs();
		}
		if (mWebComms == null)
			mWebComms = WebComms.initWebComms(this);
		if (mLomapGallery == null)
			mLomapGallery = LomapGallery.getLomapGallery();		
	}

}
