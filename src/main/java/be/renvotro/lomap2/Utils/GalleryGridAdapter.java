/*
 * Supplies a grid of TaggedImage thumbnails to an Android adapter view and tracks a selection by
 * position. getView decodes each item's thumbnail file, shows an icon for uploaded items and, in
 * multi-selection mode, darkens every cell whose position is not checked. Selection and mode
 * changes redraw the grid through notifyDataSetChanged. The image list is the caller's own list,
 * so appending or clearing through this adapter changes that list too.
 */
package be.renvotro.lomap2.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import be.renvotro.lomap2.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GalleryGridAdapter extends BaseAdapter {

    public ArrayList<TaggedImage> images;
    private LayoutInflater inflater;
    /**
     * Holds selected positions, not images, so a mark refers to whatever item later sits at that
     * position. getCheckedimages hands out this same set.
     */
    public HashSet<Integer> checkedimages;

    private boolean multiMode;
    
    int current = 0;

    public GalleryGridAdapter(Context c, ArrayList<TaggedImage> imgList) {
    	images = imgList;
		inflater = LayoutInflater.from(c);
		checkedimages = new HashSet<Integer>();
    }

    public int getCount() {
    	return images.size();
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public TaggedImage getImageAt(int position) {
        return images.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }

    // inflate or reuse a gallery cell for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ImageView mImageView; 
    	View cell;
    	TaggedImage mTaggedImage = images.get(position);

    	if (convertView == null) {
			// if it's not recycled, initialize some attributes
			cell = inflater.inflate(R.layout.gallerycell, parent, false);
    	} else {
			cell = convertView;
		}
    	
		mImageView = (ImageView) cell.findViewById(R.id.gcellimage);
		ImageView upimg = (ImageView) cell.findViewById(R.id.gcellicon);
		String imagepath = mTaggedImage.getThumbpath();
        if(imagepath != null) {
    		// The file is decoded on every call; a file that cannot be decoded gives null, which
    		// leaves the cell blank.
    		Bitmap bmImg = BitmapFactory.decodeFile(imagepath);
    		mImageView.setImageBitmap(bmImg);
            

            if(mTaggedImage.isUploaded()) {
            		upimg.setVisibility(View.VISIBLE);
            } else {
            	upimg.setVisibility(View.INVISIBLE);
            }
        } else {
        	// A recycled cell must not keep the previous item's picture and icon.
        	mImageView.setImageBitmap(null);
        	upimg.setVisibility(View.INVISIBLE);
        }

        cell.setBackgroundResource(multiMode ? R.drawable.selector_list_multimode : R.drawable.selector_list);

        // Checked cells keep their true colors and unchecked ones are multiplied by dark gray.
        // Outside multi-mode the filter is cleared, because a recycled cell may still carry one.
        if(multiMode) {
        	if(checkedimages.contains(position)) {
        		mImageView.clearColorFilter();
        	} else {
        		mImageView.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        	}
        } else {
        	mImageView.clearColorFilter();
        }

        return cell;
    }
    
    /**
     * Enter multi-selection mode 
     */
    public void enterMultiMode() {
        multiMode = true;
    	notifyDataSetChanged(); // redraw views
    }

    /**
     * Exit multi-selection mode 
     */
    public void exitMultiMode() {
        // The selection is dropped on exit, so entering multi-mode again starts with nothing
        // checked.
        checkedimages.clear();
        multiMode = false;
    	notifyDataSetChanged(); // redraw views
    }

    /**
     * Set checked status for given item
     * @param pos
     * @param check
     */
    public void setChecked(int pos, boolean check) {
        if(check)
            checkedimages.add(pos);
        else
            checkedimages.remove(pos);
        
    	// Checked state only changes how a cell is drawn in multi-mode, so outside it the mark is
    	// stored without a redraw.
    	if(multiMode) 
    	    notifyDataSetChanged(); // redraw views

    }    

    public boolean isChecked(int pos) {
    	return checkedimages.contains(pos);
    }
    
    /**
     * Unlike setChecked, this redraws in any mode.
     */
    public void toggleChecked(int pos) {
        if(checkedimages.contains(pos)) 
            checkedimages.remove(pos);
        else
            checkedimages.add(pos);
    	notifyDataSetChanged(); // redraw views
    }    

    public int getCheckedItemCount() {
        return checkedimages.size();
    }
    
    /**
     * Returns the item at whichever position the HashSet iterator yields first, which need not be
     * the lowest checked position, or null when nothing is checked.
     */
    public TaggedImage getFirstCheckedItem() {
    	TaggedImage result = null;
        for(Integer i : checkedimages) {
        	result = images.get(i);
        	break;
        }
        return result;        
    }    
    
    public Set<Integer> getCheckedimages() {
        return checkedimages;
    }

    /**
     * No redraw happens and the selection is left as it is.
     */
    public void clear() {
    	images.clear();
    }

    /**
     * New images go to the end, so existing positions keep their items, yet the selection is reset
     * on every call, even for an empty array.
     */
    public void updateData(TaggedImage[] moreImages) {
    	// add all new images
    	for(int i = 0; i < moreImages.length; ++i) {
    		images.add(moreImages[i]);
    	}
    	
    	checkedimages.clear();
    	
		notifyDataSetChanged(); // redraw views
    }
    
    @Override
    public boolean hasStableIds() {
    	// IDs are positions, which change when the list is refilled.
    	return false;
    }
}
