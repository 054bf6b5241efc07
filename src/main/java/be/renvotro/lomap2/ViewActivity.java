/*
 * Pages through the images of the application's mLomapGallery, one page per image showing its
 * bitmap, tag icons, comment, and edit and upload buttons whose state follows isUploaded. The
 * pager and adapter are rebuilt on every onResume, so edits made in the tagging screens appear on
 * return. Edit records the current image and gallery position in application state and opens
 * TagsContextActivity. Delete and upload both go through confirmation dialogs; upload is sent
 * through ImageUpload, and its outcome arrives at uploadResponse, which marks the image and
 * refreshes that page's buttons.
 */
package be.renvotro.lomap2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import be.renvotro.lomap2.Utils.DataStore;
import be.renvotro.lomap2.Utils.ImageStore;
import be.renvotro.lomap2.Utils.ImageUpload;
import be.renvotro.lomap2.Utils.TaggedImage;
import be.renvotro.lomap2.Utils.User;
import be.renvotro.lomap2.Utils.WebComms;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashSet;

public class ViewActivity extends MySherlockActivity {

	/**
	 * Set only in onResume when the gallery has images; the button handlers rely on it and on
	 * galleryPager.
	 */
	GalleryPagerAdapter mGalleryPagerAdapter;
	ViewPager galleryPager;
	/**
	 * Created with this activity as its context and handed to ImageUpload for sending.
	 */
	private WebComms mWebComms = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This layout is replaced by gallerypager in onResume whenever the gallery has images.
        setContentView(R.layout.galleryscene);
        
    	mWebComms = WebComms.initWebComms(this);
    	mWebComms.setContext(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // A null or empty gallery toasts and finishes, leaving the pager and adapter unset.
	    if (((MyApp)getApplication()).mLomapGallery == null || ((MyApp)getApplication()).mLomapGallery.isEmpty()) {
	    	toast(R.string.error_gallery_empty);
	    	finish();
	    } else {
			setContentView(R.layout.gallerypager);
			galleryPager = (ViewPager) findViewById(R.id.gallerypager);
			// The adapter keeps the list returned by getImages and indexes pages straight into it.
			mGalleryPagerAdapter = new GalleryPagerAdapter(((MyApp)getApplication()).mLomapGallery.getImages());
			galleryPager.setAdapter(mGalleryPagerAdapter);
			// The saved position puts the user back on the image they were editing.
			galleryPager.setCurrentItem(((MyApp)getApplication()).mLomapGallery.getPosition());
	    }
	}
	
	private class GalleryPagerAdapter extends PagerAdapter {

		private ArrayList<TaggedImage> images;
		
		public GalleryPagerAdapter(ArrayList<TaggedImage> imageList) {
			images = imageList;
		}

		public TaggedImage getImageAt(int position) {
			return images.get(position);
		}
		
		/**
		 * Finds the page by the image ID that instantiateItem gave it, so that page must currently
		 * exist in the pager, as imgView is used without a check.
		 */
		public void updateImageAt(int position) {
			TaggedImage mTaggedImage = images.get(position);
			View imgView = galleryPager.findViewById(mTaggedImage.getID());
			Button uploadButton = (Button) imgView.findViewById(R.id.imgview_upload);
			if (mTaggedImage.isUploaded()) {
				uploadButton.setBackgroundResource(R.drawable.btn_upload_off);
				uploadButton.setEnabled(false);
			} else {
				uploadButton.setBackgroundResource(R.drawable.btn_upload);
				uploadButton.setEnabled(true);
			}
			Button editButton = (Button) imgView.findViewById(R.id.imgview_edit);
			// Edit follows the same rule as upload: an uploaded image can no longer be edited.
			if (mTaggedImage.isUploaded()) {
				editButton.setBackgroundResource(R.drawable.btn_edit_off);
				editButton.setEnabled(false);
			} else {
				editButton.setBackgroundResource(R.drawable.btn_edit);
				editButton.setEnabled(true);
			}
		}

	    @Override
	    public int getCount() {
	        return images.size();
	    }

	    @Override
	    public Object instantiateItem(View collection, int position) {
	    	TaggedImage mTaggedImage = images.get(position);
	    	View imgView = null;
	    	
			String imagepath = mTaggedImage.getDisplaypath();
			if (imagepath != null) {
				
				LayoutInflater mInflater = getLayoutInflater();
				imgView = mInflater.inflate(R.layout.imageviewscene, null);
				
				TableLayout tagTable = (TableLayout) imgView.findViewById(R.id.viewtags);
				TableRow row = new TableRow(ViewActivity.this);
				int tCount = 0;
				// A copy is taken so that adding feeling tags leaves the image's context set
				// untouched; a tag in both sets yields one icon.
				HashSet<String> tags = new HashSet<String>(mTaggedImage.getTagsContext());
				tags.addAll(mTaggedImage.getTagsFeeling());
				for (String tag: tags) {
					// Tags with no icon (-1) are neither shown nor counted toward the row limit.
					int tIcon = getIconForTag(tag);
					if (tIcon != -1) {
						ImageView tagImage = new ImageView(ViewActivity.this);
						tagImage.setImageResource(tIcon);
						row.addView(tagImage);
						tCount++;
						// start a new row after every 10 tag icons
						if ((tCount % 10) == 0) {
							tagTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
							row = new TableRow(ViewActivity.this);
						} 
					}
				}
				tagTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				
				TextView commentText = (TextView) imgView.findViewById(R.id.viewcomment);
				commentText.setText(mTaggedImage.getComment());
				
				Button uploadButton = (Button) imgView.findViewById(R.id.imgview_upload);
				if (mTaggedImage.isUploaded()) {
					uploadButton.setBackgroundResource(R.drawable.btn_upload_off);
					uploadButton.setEnabled(false);
				} else {
					uploadButton.setBackgroundResource(R.drawable.btn_upload);
					uploadButton.setEnabled(true);
				}
				Button editButton = (Button) imgView.findViewById(R.id.imgview_edit);
				if (mTaggedImage.isUploaded()) {
					editButton.setBackgroundResource(R.drawable.btn_edit_off);
					editButton.setEnabled(false);
				} else {
					editButton.setBackgroundResource(R.drawable.btn_edit);
					editButton.setEnabled(true);
				}
				
				// Each page decodes its own bitmap at display size; the shared bgBitmap is not
				// used here.
				Bitmap imgBitmap = ImageStore.decodeFile(imagepath, ((MyApp)getApplication()).dWidth, ((MyApp)getApplication()).dHeight);
				if (imgBitmap != null) {
					ImageView myImage = (ImageView) imgView.findViewById(R.id.tagimage);
					if (myImage != null)
						myImage.setImageBitmap(imgBitmap);
					else {
						toast(R.string.error_image_not_found);
					}
				} else {
					toast(R.string.error_image_not_found);
				}
				
				// This ID is what updateImageAt searches for to reach the page's buttons.
				imgView.setId(mTaggedImage.getID());
				((ViewPager) collection).addView(imgView);
				
			} else {
				toast(R.string.error_image_not_found);
			}
	        return imgView;
	    }

	    @Override
	    public void destroyItem(View collection, int position, Object view) {
	        ((ViewPager) collection).removeView((View) view);
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // The page view itself is the key object returned by instantiateItem.
	        return view == ((View) object);
	    }

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() { return null; }

		@Override
		public void startUpdate(View container) {}
	}
	
	/**
	 * mTaggedImage and the gallery position must be set before starting, since the tagging screens
	 * read mTaggedImage and onResume restores the position.
	 */
	public void onImageViewEditButtonClicked(View v) {

		((MyApp)getApplication()).mTaggedImage = mGalleryPagerAdapter.getImageAt(galleryPager.getCurrentItem());
		((MyApp)getApplication()).mLomapGallery.setPosition(this, galleryPager.getCurrentItem());
		startActivity(new Intent(this, TagsContextActivity.class));

	}
	
	public void onImageViewDeleteClicked(View v) {
		alertDelete();
	}
	
	public void onImageViewUploadClicked(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_upload);
		builder.setMessage(R.string.confirm);
		builder.setPositiveButton(android.R.string.ok, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Registration is checked only after the user confirms, and unregistered users get
				// a toast instead of an upload.
				User user = User.getUser();
				if (!user.isRegistered()) {
					toast(R.string.error_register_to_upload);
				} else {
					doUploadImage();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	private void doUploadImage() {
		if (((MyApp)getApplication()).mLomapGallery != null) {
			
			TaggedImage image = mGalleryPagerAdapter.getImageAt(galleryPager.getCurrentItem());
			
    		if (image != null) {
    			// An image already marked uploaded is never sent again.
    			if (image.isUploaded()) {
    				toast(R.string.upload_already_uploaded);
    			} else {
    				ImageUpload imgUpload = new ImageUpload(this, mWebComms);
    				// The wheel starts before the upload, as an unreadable file is reported at once;
    				// uploadResponse stops it, and so does a request that was not sent.
    				startProgressWheel(R.string.progress_uploading_image);
    				boolean uploadOK = imgUpload.upload(image);
    				if (!uploadOK)
	    				stopProgressWheel();
    			}
    		} else {
    			// Finishes if there is no image at the current pager position.
    			finish();
    		}
		} else {
			// Reached only if the gallery is gone, as the upload was started from a page of it.
			toast(R.string.error_no_neighbourhood);
		}		
	}

    private void alertDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_delete);
		builder.setMessage(getString(R.string.confirm))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.alert_confirm),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Deletes before closing the dialog; confirmDelete then finishes the
						// activity.
						confirmDelete();
						dialog.cancel();
					}
				})
				.setNegativeButton(getString(R.string.alert_cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void confirmDelete() {
		// After deletion the activity finishes rather than refreshing the pager, so the next
		// onResume elsewhere builds from the updated gallery.
		TaggedImage image = mGalleryPagerAdapter.getImageAt(galleryPager.getCurrentItem());
		if (image != null) {
			((MyApp)getApplication()).mLomapGallery.deleteImage(image);
			finish();
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
		return super.onOptionsItemSelected(item);
    }
	
	public void uploadResponse(boolean success, String message) {
		// Callers without a file name go through the three-argument form; the file name is not
		// used there.
		uploadResponse(success, message, null);
	}
	
	/**
	 * Stops the wheel started in doUploadImage, then acts on the image at the pager's current
	 * item, so it relies on that item still being the one uploaded.
	 */
	public void uploadResponse(boolean success, String message, String filename) {
		stopProgressWheel();
		toast(message);
		if (success) { 
			((MyApp)getApplication()).mTaggedImage = mGalleryPagerAdapter.getImageAt(galleryPager.getCurrentItem());
			// The uploaded state is written through DataStore first, then set on the object, then
			// the page's buttons are greyed out.
			DataStore.getDataStore().updateImageUploaded(((MyApp)getApplication()).mTaggedImage);
			((MyApp)getApplication()).mTaggedImage.uploaded();
			mGalleryPagerAdapter.updateImageAt(galleryPager.getCurrentItem());
		} else {
			((MyApp)getApplication()).mTaggedImage = mGalleryPagerAdapter.getImageAt(galleryPager.getCurrentItem());
			((MyApp)getApplication()).mTaggedImage.notUploaded();
			mGalleryPagerAdapter.updateImageAt(galleryPager.getCurrentItem());
		}
	}
	
}
