/*
 * A Button that carries a TaggedImage reference set and read by its callers; the reference is null
 * until setTaggedImage is called.
 */
package be.renvotro.lomap2.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GalleryItemButton extends Button {

	TaggedImage mTaggedImage;
	
	public GalleryItemButton(Context context) {
		super(context);
	}

	public GalleryItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTaggedImage(TaggedImage tImage) {
		mTaggedImage = tImage;
	}
	
	public TaggedImage getTaggedImage() {
		return mTaggedImage;
	}
	
}
