/*
 * Lets the user pick context tags for the image held in the application's mTaggedImage, as a step
 * before TagsFeelingActivity. The background bitmap is decoded once into the application's
 * bgBitmap and reused while it is set. Saved context tags pre-check their TagButtons, and each
 * button click adds or removes its tag on that shared image. Saving persists the image through the
 * data store and image store and then opens the feeling screen. When that screen returns
 * RESULT_OK, this one passes RESULT_OK on and finishes, so the chain of screens closes together.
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

public class TagsContextActivity extends MySherlockActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mTaggedImage must be set before this activity starts; ViewActivity's edit button does
		// so.
		if (((MyApp)getApplication()).mTaggedImage != null) {
			
			String imagepath = ((MyApp)getApplication()).mTaggedImage.getDisplaypath();
			
			if (imagepath != null) {
				
				// The layout is set only when there is an image path; both other branches finish
				// without a content view.
				setContentView(R.layout.tagscontextscene);
				
				// reduce computation with bitmap passed through Application
				if (((MyApp)getApplication()).bgBitmap == null)
					((MyApp)getApplication()).bgBitmap = ImageStore.decodeFile(imagepath, ((MyApp)getApplication()).dWidth, ((MyApp)getApplication()).dHeight);
				// If decoding yields null, the image view keeps whatever its layout supplies.
				if (((MyApp)getApplication()).bgBitmap != null) {
					ImageView myImage = (ImageView) findViewById(R.id.tagimage);
					if (myImage != null)
						myImage.setImageBitmap(((MyApp)getApplication()).bgBitmap);
				}
				
				HashSet<String> tags = ((MyApp)getApplication()).mTaggedImage.getTagsContext();
				for (String tag: tags) {
					// getButtonForTag gives -1 for a tag with no button; such tags are skipped
					// here but remain on the image.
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
	
	/**
	 * The status label is shown even when no image is set; the button's checked state then decides
	 * whether the tag is added or removed.
	 */
	public void onTagButtonClicked(View v) {
		TagButton selected = (TagButton)v;
		statusMessage(getLabelForTag(selected.getTagString()));
		if (((MyApp)getApplication()).mTaggedImage != null) {
			if (selected.isChecked()) {
				((MyApp)getApplication()).mTaggedImage.addTagContext(selected.getTagString());
			} else {
				((MyApp)getApplication()).mTaggedImage.removeTagContext(selected.getTagString());
			}
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
    	// Item id 0 is the one onOptionsItemSelected matches to open the help text.
    	menu.add(Menu.NONE, 0, Menu.NONE, "Help")
    		.setIcon(R.drawable.ic_menu_help)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
            openInfoDialogue(R.string.title_info_edit_tags, R.string.info_tags_context);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	public void onInfoButtonClicked(View v) {
		openInfoDialogue(R.string.title_info_tags, R.string.info_tags_context);
	}
	
	/**
	 * Tags are saved before moving on, so they persist even if the user backs out of the feeling
	 * screen.
	 */
	public void onSaveTagsClicked(View v) {
		if (((MyApp)getApplication()).mTaggedImage != null) {
			((MyApp)getApplication()).mDataStore.saveTaggedImage(((MyApp)getApplication()).mTaggedImage, Constants.UpdateType.TAGS_CONTEXT);
			((MyApp)getApplication()).mImageStore.saveImageData(((MyApp)getApplication()).mTaggedImage);
			startActivityForResult(new Intent(this, TagsFeelingActivity.class), 0);
		} else {
			finish();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the call above; any other result, such as backing out, keeps this
        // screen open for more edits.
        if (requestCode == 0 && resultCode == RESULT_OK) {
        	setResult(RESULT_OK);
            finish();
        }
    }
	
}
