/*
 * Second tagging step for the application's shared mTaggedImage, offering feeling tags and leading
 * on to CommentActivity. It reuses the bgBitmap left in the application, decoding the image only
 * when none is cached. Saved feeling tags pre-check their TagButtons, and clicks add or remove
 * tags on the shared image. Saving writes the image through the data store and image store before
 * opening the comment screen. A RESULT_OK from that screen is passed back, so TagsContextActivity
 * finishes in turn.
 */
package be.renvotro.lomap2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import be.renvotro.lomap2.Utils.Constants;
import be.renvotro.lomap2.Utils.ImageStore;
import be.renvotro.lomap2.Utils.TagButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashSet;

public class TagsFeelingActivity extends MySherlockActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a selected image or its path the activity toasts and finishes before any layout
		// is set.
		if (((MyApp)getApplication()).mTaggedImage != null) {
			
			String imagepath = ((MyApp)getApplication()).mTaggedImage.getDisplaypath();
			
			if (imagepath != null) {
				
				setContentView(R.layout.tagsfeelingscene);
				
				// reduce computation with bitmap passed through Application
				if (((MyApp)getApplication()).bgBitmap == null)
					((MyApp)getApplication()).bgBitmap = ImageStore.decodeFile(imagepath, ((MyApp)getApplication()).dWidth, ((MyApp)getApplication()).dHeight);
				if (((MyApp)getApplication()).bgBitmap != null) {
					ImageView myImage = (ImageView) findViewById(R.id.tagimage);
					if (myImage != null)
						myImage.setImageBitmap(((MyApp)getApplication()).bgBitmap);
				}
				
				HashSet<String> tags = ((MyApp)getApplication()).mTaggedImage.getTagsFeeling();
				for (String tag: tags) {
					// Tags without a matching button (-1) are ignored for display but stay on the
					// image.
					int btnID = getButtonForTag(tag);
					if (btnID != -1) {
						TagButton tagbtn = (TagButton) findViewById(btnID);
						if (tagbtn != null) {
							tagbtn.setChecked(true);
						}
					}
				}
				
			} else {
				toast(R.string.error_image_not_found);
				finish();
			}
		} else {
			toast(R.string.error_image_not_selected);
			finish();
		}
	}
	
	public void onSaveTagsClicked(View v) {
		if (((MyApp)getApplication()).mTaggedImage != null) {
			((MyApp)getApplication()).mDataStore.saveTaggedImage(((MyApp)getApplication()).mTaggedImage, Constants.UpdateType.TAGS_FEELING);
			((MyApp)getApplication()).mImageStore.saveImageData(((MyApp)getApplication()).mTaggedImage);
			startActivityForResult(new Intent(this, CommentActivity.class), 0);
		} else {
			finish();
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful comment screen closes this one; otherwise the user returns here to
        // change tags.
        if (requestCode == 0 && resultCode == RESULT_OK) {
        	setResult(RESULT_OK);
        	finish();
        }
    }

	/**
	 * The click handler reads the button's checked state to choose between adding and removing the
	 * feeling tag.
	 */
	public void onTagButtonClicked(View v) {
		TagButton selected = (TagButton) v;
		statusMessage(getLabelForTag(selected.getTagString()));
		if (((MyApp)getApplication()).mTaggedImage != null) {
			if (selected.isChecked()) {
				((MyApp)getApplication()).mTaggedImage.addTagFeeling(selected.getTagString());
			} else {
				((MyApp)getApplication()).mTaggedImage.removeTagFeeling(selected.getTagString());
			}
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
    	// Id 0 links this help item to the branch in onOptionsItemSelected.
    	menu.add(Menu.NONE, 0, Menu.NONE, "Help")
    		.setIcon(R.drawable.ic_menu_help)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
            // The same help title as the context screen is shown, with the feeling-specific text.
            openInfoDialogue(R.string.title_info_edit_tags, R.string.info_tags_feeling);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
}
