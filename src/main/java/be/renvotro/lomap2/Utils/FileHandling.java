/*
 * Manages an app folder on external storage and user subfolders inside it.
 * updateExternalStorageState() records the mount state into two flags, and initStorageDirectory()
 * and setUserDirectory() read those flags, so it must run first. initStorageDirectory() creates
 * the shared storagedir with a .nomedia marker. setUserDirectory() creates a named subfolder under
 * it, and also needs mDirectoryExists to be true.
 */
package be.renvotro.lomap2.Utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.regex.PatternSyntaxException;

public class FileHandling {
	public static final String dirname = "/Android/data/be.renvotro.lomap/";
	protected final String NOMEDIA = ".nomedia";
	/**
	 * Static, so one path is shared by every instance and by deleteDir().
	 */
	protected static File storagedir = null;
	protected File userdir = null;
	
	protected boolean mExternalStorageAvailable = false;
	protected boolean mExternalStorageWriteable = false;
	protected boolean mDirectoryExists = false;

	public long timestamp() {
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Returns the existing or newly created subfolder. It returns null when storage is missing or
	 * read-only, when mDirectoryExists is false, when a file has that name, or when mkdirs()
	 * fails.
	 */
	protected File setUserDirectory(String name) {
		File tmpdir = new File(storagedir, name);

		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			if (mDirectoryExists) {
				if (tmpdir.isDirectory() == false) {				// if userdir is not a directory
					if (tmpdir.isFile()) {							// and it is a file,
						tmpdir = null;								// return null - cannot create dir with same name as a file!
					} else {
						if (tmpdir.mkdirs() == false) { 			// create the userdir, but if mkdir() fails,
							tmpdir = null;							// return null
						}
					}
				}
			} else {
				tmpdir = null;
			}
		} else {
			tmpdir = null;
		}
		return tmpdir;
	}
	
	public File getUserDirectory() {
		return userdir;
	}

	public boolean canWrite() {
		return mExternalStorageAvailable && mExternalStorageWriteable && storagedir != null;
	}

	/**
	 * Creates an empty .nomedia file only if one is absent; an IOException is ignored.
	 */
	protected void makeNoMedia(File dir) {
		File file = new File(dir, NOMEDIA);
		if (file.exists() == false) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns true if the folder already exists or mkdirs() succeeds, and false if storage is
	 * unusable or a file occupies the path.
	 */
	protected boolean initStorageDirectory() {
		boolean result = true;
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			File external = Environment.getExternalStorageDirectory();
			storagedir = new File(external, dirname);
			if (storagedir.isDirectory() == false) {
				if (storagedir.isFile()) {
					result = false;
				} else {
					result = storagedir.mkdirs();
					makeNoMedia(storagedir);
				}
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * File.delete() removes the folder only when it is empty; the result is not checked.
	 */
	public static void deleteDir() {
		File external = Environment.getExternalStorageDirectory();
		storagedir = new File(external, dirname);
		storagedir.delete();
	}

	/**
	 * Lowercases and strips all whitespace, so "My Area 2" becomes "myarea2".
	 */
	protected String strToFilename(String input) {
		String result = "";
		try {
			result = input.toLowerCase().replaceAll("\\s+", "");
		} catch (PatternSyntaxException e) {}
		return result;
	}
	
	/**
	 * Mounted means readable and writable, read-only mounted means readable only, and any other
	 * state clears both flags.
	 */
	void updateExternalStorageState() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	}
}
