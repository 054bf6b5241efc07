package be.renvotro.lomap2.Utils;

import be.renvotro.lomap2.MyApp;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;

/**
 * Single shared gallery state: the neighbourhood being viewed, its image list and the current
 * position.
 */
public class LomapGallery {
	
	// The neighbourhood
	String neighbourhoodName = null;
	
	// Gallery
	ArrayList<TaggedImage> images = null;
	
	// Currently viewed image
	TaggedImage selectedImage = null;
	
	// Current position
	private int position = 0;
	

	// Singleton
	private static LomapGallery ref;
	private LomapGallery() {}
	
	/**
	 * Created lazily on first call, with no locking.
	 */
	public static LomapGallery getLomapGallery() {
		if (ref == null) ref = new LomapGallery();
		
		return ref;
	}
	
	/**
	 * Image movement
	 * ---------------
	 */
	public void setPosition(SherlockActivity activity, int pos) {
		// Reset image when position changes
		if (position != pos) {
			((MyApp)activity.getApplication()).bgBitmap = null;
		}
		
		// Note the position
		position = pos;
	}
	
	/**
	 * Same as the SherlockActivity overload. Moving to another position drops the cached
	 * background bitmap in MyApp so the previous image's bitmap is not reused.
	 */
	public void setPosition(SherlockListActivity activity, int pos) {
		// Reset image when position changes
		if (position != pos) {
			((MyApp)activity.getApplication()).bgBitmap = null;
		}
		
		// Note the position
		position = pos;
	}
	
	public int getPosition() {
		return position;
	}
	
	
	/**
	 * Neighbourhood
	 * --------------
	 */

	public void setNeighbourhood(String nameStr) {
		// load() also resets the position to 0.
		neighbourhoodName = nameStr;
		
		// Load the images for this neighbourhood
		load();
	}

	public String getNeighbourhood() {
		return neighbourhoodName;
	}
	

	/**
	 * Current image
	 * --------------
	 */
	
	public void setSelectedImage(TaggedImage tImage) {
		selectedImage = tImage;
	}
	
	public TaggedImage getSelectedImage() {
		return selectedImage;
	}
	
	public void deleteImage(TaggedImage tImage) {
		// Stay in the current position unless it is past the end of the list
		int oldpos = position;
		
		// The image is purged before it leaves the store. The reload then resets the position to
		// 0.
		tImage.purge();
		DataStore.getDataStore().removeTaggedImage(tImage);
		
		// Reload the images for this neighbourhood
		load();

		// Restore the old position, clamped to the last index. With 5 images at position 4, a
		// delete leaves 4 images and position 3.
		if (oldpos >= images.size()) {
		    position = images.size() - 1;
		} else {
		    position = oldpos;
		}
	}
	
	
	/**
	 * Worker functions
	 * -----------------
	 */

	public void load() {
		position = 0;
		images = DataStore.getDataStore().getNeighbourhoodImages(neighbourhoodName);
	}
	
	public ArrayList<TaggedImage> getImages() {
		// Before load() has run this returns a fresh empty list, so changes to it are not kept.
		return images == null ? new ArrayList<TaggedImage>() : images;
	}
	
	public boolean isEmpty() {
		return images == null ? true : images.isEmpty();
	}
	
	/**
	 * 	Returns the number of images
	 */
	public int size() {
		// Unlike isEmpty(), this needs load() to have run first.
		return images.size();
	}

	
}
