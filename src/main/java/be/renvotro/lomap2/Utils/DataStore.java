/*
 * Keeps one shared DataStore over a SQLite database opened through DBHelper, with tables for
 * users, neighbourhoods and images. The instance also remembers a current user ID and a current
 * neighbourhood, and these scope most queries and inserts. Call order matters:
 * newDataStore(context) must run before getDataStore() returns anything but null, and init() or
 * open() must run before any query, because each query method calls db.isOpen() on the field.
 * setCurrentUser should come before the neighbourhood and image calls, which filter by or store
 * currentUserID. Many methods close the connection when they finish, and the next call reopens it
 * through its isOpen() check.
 */
package be.renvotro.lomap2.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

public class DataStore {

	private static final String TAG = "DataStore";							// Class identifier used with Log
	
	/**
	 * The single shared instance; it stays null until newDataStore() first runs.
	 */
	private static DataStore ref;

	private final DBHelper dbHelper;
	private final Context mContext;
	/**
	 * Stays null until open() runs; after that close() may shut it and the query methods reopen it
	 * on demand.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Remains ID_UNDEFINED until setCurrentNeighbourhood() resolves or inserts a row.
	 */
	private int currentNeighbourhoodID = Constants.ID_UNDEFINED;
	private String currentNeighbourhoodName = "";
	
	/**
	 * Used as the user filter in neighbourhood and image queries and written as the user column on
	 * inserts; it stays ID_UNDEFINED until setCurrentUser() finds a matching name.
	 */
	private int currentUserID = Constants.ID_UNDEFINED;
	
	/**
	 * Holds the position of currentNeighbourhoodName in the last array built by
	 * getNeighbourhoodStringListings(); it is reset to 0 at the start of each build.
	 */
	private int listingIndex = 0;
	
	private DataStore(Context context) {
		mContext = context;
		dbHelper = new DBHelper(mContext, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
	}

	/**
	 * Returns null if newDataStore() has not been called yet.
	 */
	public static DataStore getDataStore() {
		return ref;
	}

	/**
	 * Synchronized, so first calls racing from several threads still create only one instance;
	 * later calls ignore their context and return the existing one.
	 */
	public synchronized static DataStore newDataStore(Context context) {
		if (ref == null) {
			ref = new DataStore(context);
		}
		return ref;
	}
	
	public void close() {
		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * If a writable connection cannot be obtained, falls back to a read-only one; a failure of
	 * that second attempt propagates to the caller.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}
	
	public void init() {
		open();
	}
	
	/**
	 * An unknown name sets the current user to ID_UNDEFINED, because that is what getUserID()
	 * returns when nothing matches.
	 */
	public void setCurrentUser(String name) {
		currentUserID = getUserID(name);
	}
	
	// select id from users where name == name
	public int getUserID(String name) {
		int userID = Constants.ID_UNDEFINED;
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		
		// If several rows share the name, the id of the first row the cursor returns wins; every
		// caught exception leaves ID_UNDEFINED as the result.
		try {
			Cursor c = db.rawQuery("SELECT * FROM users WHERE name = ?", new String[] {name});
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndexOrThrow("id");
				userID = c.getInt(columnIndex);
			}
			c.close();
		} catch (CursorIndexOutOfBoundsException e) {
		} catch (SQLiteException e) {
		} catch (IllegalArgumentException e) {
		}
		return userID;
	}
	
	// insert into users(name,age,sex,home) values(name,age,sex,home)
	public long insertUser(String name, int age, String sex, String home) {
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		// -1 is the value SQLiteDatabase.insert() returns on failure, and it is also kept when the
		// insert throws.
		long rowID = -1;
		try {
			// Create a new row of values
			ContentValues newValues = new ContentValues();
			newValues.put("name", name);
			newValues.put("age", age);
			newValues.put("sex", sex);
			newValues.put("home", home);
			rowID = db.insert("users", null, newValues);
		} catch (SQLiteException e) {}
		return rowID;
	}
	
	/**
	 * Looks the name up for the current user and inserts it if absent, so calling it twice with
	 * "North" creates only one row; the name is recorded even if the insert fails.
	 */
	public void setCurrentNeighbourhood(String neighbourhood) {
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		
		int storedID = getNeighbourhoodID(neighbourhood);		// check if neighbourhhod is stored in database
		if (storedID < 0) {										// if <0 not found...
			insertNeighbourhood(neighbourhood);				// insert into database
			// Reads the id column back by name rather than using the row ID that insert() returns;
			// if the insert failed, this yields ID_UNDEFINED.
			currentNeighbourhoodID = getNeighbourhoodID(neighbourhood);
		} else {
			currentNeighbourhoodID = storedID;
		}
		currentNeighbourhoodName = neighbourhood;
	}
	
	public int getCurrentNeighbourhoodID() {
		return currentNeighbourhoodID;
	}
	
	public String getCurrentNeighbourhoodName() {
		return currentNeighbourhoodName;
	}
	
	// select name from neighbourhoods where id == neighbourhoodID
	public String getNeighbourhoodName(int neighbourhoodID) {
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		// This placeholder is returned when no row has the ID or a query error is swallowed.
		String name = "name not found";
		try {
			Cursor c = db.rawQuery("SELECT name FROM neighbourhoods WHERE id = ?", new String[] {Integer.toString(neighbourhoodID)});
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndexOrThrow("name");
				name = c.getString(columnIndex);
				c.close();
				close();
			} else {
				c.close();
			}
		} catch (CursorIndexOutOfBoundsException e) {
		} catch (SQLiteException e) {
		} catch (IllegalArgumentException e) {
		}
		return name;
	}
	
	/**
	 * Collects distinct neighbourhood values from all image rows, without a user filter; it
	 * returns null rather than an empty array when the query fails or finds nothing.
	 */
	public String[] getNeighbourhoodNames() {
		
		String[] listingAr = null;
		ArrayList<String> listing = new ArrayList<String>();
		String postcode;
		
		if (db.isOpen() == false) {
			open();
		}
		
		Cursor c;
		
		try {
			c = db.rawQuery("SELECT DISTINCT neighbourhood FROM images", null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			return listingAr;
		}
		
		Log.e(TAG, "CURSOR: " + c.getCount());
		
		// On an empty cursor moveToFirst() leaves it after the last row, so the do-while body is
		// skipped.
		c.moveToFirst();
		    if (!c.isAfterLast()) {
			do {
				// A row whose column cannot be read is logged and left out, and the loop goes on
				// to the next row.
				try {
					postcode = c.getString(c.getColumnIndexOrThrow("neighbourhood"));
					listing.add(postcode);

				} catch (SQLiteException e) {
					Log.e(TAG, e.getMessage());
				} catch (IllegalArgumentException e) {
					Log.e(TAG, e.getMessage());
				}
			} while (c.moveToNext());
		}
		
		c.close();
		close();
		
		if (listing.size() > 0) {
			// Because the list holds at least one entry here, the returned array has exactly
			// listing.size() elements.
			listingAr = listing.toArray(new String[1]);
		}
		
		return listingAr;
	}
	
	/**
	 * Concatenating with "" turns a null argument into the text "null" instead of failing.
	 */
	public String formatNeighbourhoodListing(String data) {
		return "" + data;
	}
	
	public String getNameFromListing(String listing) {
		return listing;
	}
	
	public String getPostcodeFromListing(String listing) {
		return listing;
	}
	
	/**
	 * Deletes every neighbourhood row with this name, whatever its user, and returns the count;
	 * any exception is printed and 0 is returned.
	 */
	public int deleteNeighbourhood(String name) {
		int rows = 0;
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		
		try {
			rows = db.delete("neighbourhoods", "name=?", new String[] { name });
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return rows;
	}
	
	// select * from neighbourhoods where user = userID
	public String[] getNeighbourhoodStringListings() {
		
		String[] listingAr = null;
		ArrayList<String> listing = new ArrayList<String>();
		String name;
		
		int current = 0;

		listingIndex = 0;
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		Cursor c;

		try {
			c = db.rawQuery("SELECT * FROM neighbourhoods WHERE user = ?", new String[] {Integer.toString(currentUserID)});
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			return listingAr;
		}
		
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				try {
					name = c.getString(c.getColumnIndexOrThrow("name"));
					listing.add(formatNeighbourhoodListing(name));
					if (name.equals(currentNeighbourhoodName)) {
						listingIndex = current;
					}
					Log.e(TAG, "NAME: " + name);
				} catch (SQLiteException e) {
					Log.e(TAG, e.getMessage());
				} catch (IllegalArgumentException e) {
					Log.e(TAG, e.getMessage());
				}
				// The counter advances even when a row fails to read, so listingIndex follows
				// cursor position; after a skipped row it is one past the entry's place in the
				// returned array.
				current++;
			} while (c.moveToNext());
		}
		
		c.close();
		close();
		
		if (listing.size() > 0) {
			listingAr = listing.toArray(new String[1]);
		}
		
		return listingAr;
	}
	
	public int getCurrentListingIndex() {
		return listingIndex;
	}
	
	// select id from neighbourhoods where name == neighbourhoodName and user == currentUserID
	public int getNeighbourhoodID(String name) {
		int id = Constants.ID_UNDEFINED;
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		int columnIndex;
		try {
			Cursor c = db.rawQuery("SELECT * FROM neighbourhoods WHERE name = ?  AND user = ?", new String[] {name, Integer.toString(currentUserID)});
			if (c.moveToFirst()) {
				columnIndex = c.getColumnIndexOrThrow("id");
				id = c.getInt(columnIndex);
			}
			c.close();
		} catch (CursorIndexOutOfBoundsException e) {
		} catch (SQLiteException e) {
		} catch (IllegalArgumentException e) {
		}
		
		return id;
	}
	
	// insert into neighbourhoods(user, name) values(currentUserID, neighbourhoodName)
	public long insertNeighbourhood(String name) {
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		long rowID = -1;
		try {
			// Create a new row of values
			ContentValues newValues = new ContentValues();
			newValues.put("user", currentUserID);
			newValues.put("name", name);
			rowID = db.insert("neighbourhoods", null, newValues);
		} catch (SQLiteException e) {}
		return rowID;
	}

	// select id from images where neighbourhood == neighbourhoodName
	public int countNeighbourhoodEntries(String neighbourhoodName) {
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		int count = 0;
		try {
			Cursor c = db.rawQuery("SELECT id FROM images WHERE neighbourhood = ?", new String[] {neighbourhoodName});
			count = c.getCount();
			c.close();
		} catch (SQLiteException e) {}
		
		return count;
	}
	
	/**
	 * moveToLast() takes the thumb path from the last row in the cursor's order; it returns null
	 * when no image has this neighbourhood.
	 */
	public String thumbpathForNeighbourhood(String neighbourhoodName) {
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		String thumbpath = null;
		
		try {
			Cursor c = db.rawQuery("SELECT thumb FROM images WHERE neighbourhood = ?", new String[] {neighbourhoodName});
			if (c.moveToLast()) {
				int columnIndex = c.getColumnIndexOrThrow("thumb");
				thumbpath = c.getString(columnIndex);
			} else {
				thumbpath = null;
			}
			c.close();
		} catch (CursorIndexOutOfBoundsException e) {
		} catch (SQLiteException e) {
		} catch (IllegalArgumentException e) {
		}
		
		return thumbpath;
	}

	/**
	 * Pairs each distinct neighbourhood with its image count and a thumbnail path, keeping only
	 * entries with at least one image and a non-null path. getNeighbourhoodNames() closes the
	 * connection, and each per-name query reopens it.
	 */
	public ArrayList<NeighbourhoodListing> getNeighbourhoodListings() {
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		ArrayList<NeighbourhoodListing> listings = new ArrayList<NeighbourhoodListing>();
		
		String[] neighbourhoodNames = getNeighbourhoodNames();
		
		if (neighbourhoodNames == null || neighbourhoodNames.length == 0) {
			return listings;
		}
		
		NeighbourhoodListing neighbourhoodListing;
		
		for (int i = 0; i < neighbourhoodNames.length; i++) {
			String neighbourhood = neighbourhoodNames[i];
			int numberOfImages = countNeighbourhoodEntries(neighbourhood);
			String thumbpath = thumbpathForNeighbourhood(neighbourhood);
			
			if (numberOfImages > 0 && thumbpath != null) {
				neighbourhoodListing = new NeighbourhoodListing(neighbourhood, numberOfImages, thumbpath);
				listings.add(neighbourhoodListing);
			}
		}
		close();
		return listings;
	}
	
	/**
	 * Inserts a new image row or updates one field of an existing row, depending on the image's ID
	 * and the action; it returns the image ID, or ID_UNDEFINED when the insert fails.
	 */
	public int saveTaggedImage(TaggedImage image, Constants.UpdateType action) {
		int imgID;
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		
		// An unset ID or a NEW action always takes the insert path, even for an image that already
		// has an ID.
		if (image.getID() == Constants.ID_UNDEFINED || action == Constants.UpdateType.NEW) {		// if tagged image does not already exist in db
			long rowID = insertImage(
						currentUserID,							// user
						image.getProject(),						// project
						image.getName(),						// name
						image.getFilepath(), 					// filepath
						image.getThumbpath(), 					// thumbpath
						image.getDisplaypath(), 				// displaypath
						image.getMoodAsInt(), 					// mood
						image.getComment(), 					// comment
						image.getTagsContextString(), 			// tags context
						image.getTagsFeelingString(), 			// tags feeling
						image.getDateMillis(), image.getGeoData()); 	// date, geodata
			
			if (rowID == -1) {									// if insertImage() returned an error...
				Log.e(TAG, "Unable to store TaggedImage in database");
				close();
				imgID = Constants.ID_UNDEFINED;
			} else {											// otherwise...
				// The new ID is found again by display path, so if several rows share that path,
				// the first match is assigned to the image.
				imgID = getImageID(image.getDisplaypath());		// get image ID from display path
				image.setID(imgID);								// set image ID
				close();
				Log.e("TAG", "Stored TaggedImage in database ID: " + imgID);
			}
		} else {																// if tagged image already exists in db...	
			Log.e("DATASTORE", "Action: " + action.toString());
			imgID = image.getID();												// get image ID from image
			switch(action) {
				case TAGS_CONTEXT: updateImageTagsContext(image); break;		// context tags are updated
				case TAGS_FEELING: updateImageTagsFeeling(image); break;		// feeling tags are updated
				case COMMENT: updateImageComment(image); break;					// comment is updated
				case UPLOADED: updateImageUploaded(image); break;				// uploaded is updated
				// Other actions write nothing but still return the image's existing ID.
				default: break;
			}
			close();															// close database
		}
		return imgID;
	}

	// return ID of new row (insert into images(user, project, nhid, neighbourhood, name, file, thumb, display, mood, comment, context, feeling, date, geo, uploaded)).
	public long insertImage(int user, String project, String name, String filepath, String thumbpath, String displaypath, int mood, String comment, String tagsContextString, String tagsFeelingString, long datems, String geolocation) {
		
		// Returns -1 before touching the database when there is no file path, which
		// saveTaggedImage() reports as a storage failure.
		if (filepath == null || filepath.length() == 0) {
			return -1;
		}
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		long rowID = -1;
		try {
			// Create a new row of values
			ContentValues newValues = new ContentValues();
			newValues.put("user", user);
			newValues.put("project", project);
			// nhid and neighbourhood start empty, and uploaded starts at 0 until
			// updateImageUploaded() or imageUploaded() sets it to 1.
			newValues.put("nhid", "");
			newValues.put("neighbourhood", "");
			newValues.put("name", name);
			newValues.put("file", filepath);
			newValues.put("thumb", thumbpath);
			newValues.put("display", displaypath);
			newValues.put("mood", mood);
			newValues.put("comment", comment);
			newValues.put("context", tagsContextString);
			newValues.put("feeling", tagsFeelingString);
			newValues.put("date", datems);
			newValues.put("geo", geolocation);
			newValues.put("uploaded", 0);
			rowID = db.insert("images", null, newValues);
		} catch (SQLiteException e) {}

		return rowID;
	}

	// select id from images where display == display path
	public int getImageID(String filepath) {

		if (db.isOpen() == false) {
			open();
		}

		int id = Constants.ID_UNDEFINED;
		try {
			// Matches on the display column despite the parameter name; the first matching row
			// gives the ID.
			Cursor c = db.rawQuery("SELECT * FROM images WHERE display = ?", new String[] {filepath});
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndexOrThrow("id");
				id = c.getInt(columnIndex);
			}
			c.close();
		} catch (CursorIndexOutOfBoundsException e) {
		} catch (SQLiteException e) {
		} catch (IllegalArgumentException e) {
		}
		return id;
	}

	// update images set context = tagsContextString where id == imgID
	public int updateImageTagsContext(TaggedImage image) {
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		
		// Stays -1 if the update throws; otherwise it holds the number of rows changed, 0 when the
		// ID matches nothing.
		int rows = -1;
		try {
			ContentValues newValues = new ContentValues();
			newValues.put("context", image.getTagsContextString());
			rows = db.update("images", newValues, "id=?",new String[] { Integer.toString(image.getID()) });
			close();
		} catch (SQLiteException e) {}
		
		return rows;
	}

	// update images set project = project where id == imgID
	public int updateImageProject(TaggedImage image) {
		// Closes the connection and reopens it before the update.
		db.close();
		if (db.isOpen() == false) {
			open();
		}
		Log.e("DataSTore.updateImageProject", image.getProject());
		int rows = -1;
		try {
			ContentValues newValues = new ContentValues();
			newValues.put("project", image.getProject());
			rows = db.update("images", newValues, "id=?",new String[] { Integer.toString(image.getID()) });
			close();
		} catch (SQLiteException e) {}
		return rows;
	}
	
	// update images set feeling = tagsFeelingString where id == imgID
	public int updateImageTagsFeeling(TaggedImage image) {
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		
		int rows = -1;
		try {
			ContentValues newValues = new ContentValues();
			newValues.put("feeling", image.getTagsFeelingString());
			rows = db.update("images", newValues, "id=?",new String[] { Integer.toString(image.getID()) });
			close();
		} catch (SQLiteException e) {}
		
		return rows;
	}
	
	// update images set comment = comment, project = project where id == imgID
	public int updateImageComment(TaggedImage image) {
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		} 

		int rows = -1;
		try {
			ContentValues newValues = new ContentValues();
			newValues.put("comment", image.getComment());
			newValues.put("project", image.getProject());
			rows = db.update("images", newValues, "id=?",new String[] { Integer.toString(image.getID()) });
			// Closes the connection object directly instead of calling close().
			db.close();
		} catch (SQLiteException e) {}
		return rows;
	}

	// update images set uploaded = 1 where id == imgID
	public int updateImageUploaded(TaggedImage image) {
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		
		int rows = -1;
		try {
			ContentValues newValues = new ContentValues();
			newValues.put("uploaded", 1);
			rows = db.update("images", newValues, "id=?",new String[] { Integer.toString(image.getID()) });
			close();
		} catch (SQLiteException e) {}
		return rows;
	}
	
	/**
	 * Marks every image row whose file column equals the path as uploaded, then closes the
	 * connection.
	 */
	public void imageUploaded(String file) {
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		
		try {
			ContentValues newValues = new ContentValues();
			newValues.put("uploaded", 1);
			db.update("images", newValues, "file=?", new String[] { file });
		} catch (SQLiteException e) {}
		close();
	}

	// delete from images where id == id
	public void removeTaggedImage(TaggedImage image) {
		int id = image.getID();
		
		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		// An image without an ID deletes nothing, but the connection is still closed.
		if (id != Constants.ID_UNDEFINED) {
			db.delete("images", "id=?", new String[] { Integer.toString(id) } );
		}
		close();
	}

	// get all images select * from images where user == currentUserID
	public ArrayList<TaggedImage> getNeighbourhoodImages(String neighbourhood) {
		ArrayList<TaggedImage> images = new ArrayList<TaggedImage>();

		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}

		Cursor c;
		
		try {
			c = db.rawQuery("SELECT * FROM images WHERE  user = ?", 
															new String[] { Integer.toString(currentUserID) });
		} catch (SQLiteException e) {
			return images;
		}

		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {

				try {
					int id = c.getInt(c.getColumnIndexOrThrow("id"));
					int nmood = c.getInt(c.getColumnIndexOrThrow("mood"));
					String imgname = c.getString(c.getColumnIndexOrThrow("name"));
					String sProject = c.getString(c.getColumnIndexOrThrow("project"));
					String imgpath = c.getString(c.getColumnIndexOrThrow("file"));
					String dpypath = c.getString(c.getColumnIndexOrThrow("display"));
					String thmpath = c.getString(c.getColumnIndexOrThrow("thumb"));
					long millis = c.getLong(c.getColumnIndexOrThrow("date"));
					String cmtStr = c.getString(c.getColumnIndexOrThrow("comment"));
					String tagContextStr = c.getString(c.getColumnIndexOrThrow("context"));
					String tagFeelingStr = c.getString(c.getColumnIndexOrThrow("feeling"));
					String geoStr = c.getString(c.getColumnIndexOrThrow("geo"));
					int nUploaded = c.getInt(c.getColumnIndexOrThrow("uploaded"));
					TaggedImage img = new TaggedImage(id, sProject, nmood, imgname, imgpath,
						dpypath, thmpath, millis, cmtStr, tagContextStr, tagFeelingStr, geoStr, nUploaded);
					images.add(img);
				} catch (SQLiteException e) {
				} catch (IllegalArgumentException e) {
				}
			} while (c.moveToNext());
		}

		c.close();
		close();

		return images;
	}
	
	// get all images for a user
	public ArrayList<TaggedImage> getUserImages() {
		ArrayList<TaggedImage> images = new ArrayList<TaggedImage>();

		// make sure db is open
		if (db.isOpen() == false) {
			open();
		}
		
		Cursor c;
		
		try {
			c = db.rawQuery("SELECT * FROM images WHERE user = ?", new String[] { Integer.toString(currentUserID) } );
			Log.e("CVE", "SELECT " + c.getCount());
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			return images;
		}
		
		c.moveToFirst();
		while (!c.isAfterLast()) {
			try {
				int id = c.getInt(c.getColumnIndexOrThrow("id"));
				int nmood = c.getInt(c.getColumnIndexOrThrow("mood"));
				String imgname = c.getString(c.getColumnIndexOrThrow("name"));
				String sProject = c.getString(c.getColumnIndexOrThrow("project"));
				String imgpath = c.getString(c.getColumnIndexOrThrow("file"));
				String dpypath = c.getString(c.getColumnIndexOrThrow("display"));
				String thmpath = c.getString(c.getColumnIndexOrThrow("thumb"));
				long millis = c.getLong(c.getColumnIndexOrThrow("date"));
				String cmtStr = c.getString(c.getColumnIndexOrThrow("comment"));
				String tagContextStr = c.getString(c.getColumnIndexOrThrow("context"));
				String tagFeelingStr = c.getString(c.getColumnIndexOrThrow("feeling"));
				String geoStr = c.getString(c.getColumnIndexOrThrow("geo"));
				// rows lacking these columns are skipped
				c.getInt(c.getColumnIndexOrThrow("nhid"));
				c.getString(c.getColumnIndexOrThrow("neighbourhood"));
				int nUploaded = c.getInt(c.getColumnIndexOrThrow("uploaded"));
				TaggedImage img = new TaggedImage(id, sProject, nmood, imgname, imgpath,
						dpypath, thmpath, millis, cmtStr, tagContextStr, tagFeelingStr, geoStr, nUploaded);
				images.add(img);
			} catch (SQLiteException e) {
			} catch (IllegalArgumentException e) {	
			}
			c.moveToNext();
		}
		
		c.close();
		close();
		
		return images;
	}
}
