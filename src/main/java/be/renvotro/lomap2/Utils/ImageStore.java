package be.renvotro.lomap2.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * ImageStore
 * Handles storing and retrieving image files and thumbnails
 */
public class ImageStore extends FileHandling {

    private String prefix = "";
    private File imagedir = null;
    private File thumbdir = null;
    private File displaydir = null;
    WeakReference _bmpref = null;
    Context mContext = null;
    File _file = null;

    

    public ImageStore(Context context) {
    	mContext = context;
    }
    
    public boolean initDirs() {
    	super.updateExternalStorageState();

    	// Reset so that a failed storage init reports false. .nomedia is only written when the
    	// directory is newly created.
    	mDirectoryExists = false;

    	if(initStorageDirectory()) {
	    	imagedir = new File(storagedir, "images");
	    	
	    	// create the image directory
	        if(imagedir.isDirectory()) {
	            mDirectoryExists = true;
	        } else {
	            imagedir.mkdirs();
	            makeNoMedia(imagedir);
	            mDirectoryExists = true;
	        }
    	}
    		
    	return mDirectoryExists;
    }

	public void onResume() {
		super.updateExternalStorageState();
	}

    public void cleanup() {
    }
    
    public String newImageName() {
    	return strToFilename(strToFilename(User.getUser().getName()) + "_" + timestamp());
    }
    
    /**
     * All files of one image share the base name, differing by suffix: .jpg, _d.jpg, _t.jpg and
     * .json.
     */
    public String fullResName(String imgName) {
    	return imgName + ".jpg";
    }
    
    public String displayName(String imgName) {
    	return imgName + "_d.jpg";
    }

    public String thumbName(String imgName) {
    	return imgName + "_t.jpg";
    }
        
    public String dataName(String imgName) {
    	return imgName + ".json";
    }

    /**
     * Returns the path at once, before the background task has written the file. Returns null, and
     * never calls cb, when storage is not writable.
     */
    public String createFullResImage(WeakReference imgref, String imgname, FullResCallback cb) {
    	String filepath = null;
    	if(canWrite()) {
    		File imgfile = new File(imagedir, fullResName(imgname));
    		FullResTask fullresTask = new FullResTask(imgref, imgfile, cb);
    		fullresTask.execute();
    		filepath = imgfile.toString();
    	}
    	
    	return filepath;
    }
    
    public String createDisplayImage(Bitmap imgbmp, String imgname, int width, int height) {
    	File imgfile = new File(imagedir, displayName(imgname));
		Log.e("","File: " + imgfile);
		Log.e("","Bmp: "+ imgbmp);
		return saveImage(Bitmap.createScaledBitmap(imgbmp, width, height, true), imgfile) ?
			imgfile.toString() : null;    	
    }
    

    
    public String imageToThumb(String imgpath, String imgname) {
    	File imgfile = new File(imagedir, thumbName(imgname));
    	// The thumbnail is decoded to fit 96 x 72 and then saved as JPEG at quality 80.
    	return saveImage(decodeFile(imgpath, Constants.THUMB_WIDTH, Constants.THUMB_HEIGHT), imgfile) ? imgfile.toString() : null; 
    }
    
    // fullsize images max 2048 x 1536, keeping their aspect
    
    
    /**
     * saveImage
     * save the image to the specified filename and format 
     * 
     * @param bitmap
     * @param filename
     * @return
     */
    public boolean saveImage(Bitmap bitmap, String filename, Bitmap.CompressFormat fmt, int quality) {
		return saveImage(bitmap, new File(filename), fmt, quality);
    }

    /**
     * saveImage
     * save the image to the specified filename with default quality
     * 
     * @param bitmap
     * @param filename
     * @return
     */
    public boolean saveImage(Bitmap bitmap, String filename) {
		return saveImage(bitmap, new File(filename), Bitmap.CompressFormat.JPEG, 80);
    }

    /**
     * saveImage
     * save image to its proper filename with default quality
     *  
     * @param bitmap
     * @param imgFile
     * @return
     */
    public boolean saveImage(Bitmap bitmap, File imgFile) {
    	return saveImage(bitmap, imgFile, Bitmap.CompressFormat.JPEG, 80);
   }

    /**
     * saveImage
     * save image to its proper filename with a given format & quality
     *  
     * @param bitmap
     * @param imgFile
     * @return
     */
    public boolean saveImage(Bitmap bitmap, File imgFile, Bitmap.CompressFormat fmt, int quality) {
        boolean result = false;
    	
        // Returns false without writing when storage is not writable or there is no bitmap, e.g.
        // an undecodable file. A missing path or an I/O error also yields false.
        if(canWrite() && bitmap != null) {
            try (FileOutputStream fOut = new FileOutputStream(imgFile)) {
                bitmap.compress(fmt, quality, fOut);
                fOut.flush();
                result = true;
              } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
		return result;
    }

    
    public boolean saveImageData(TaggedImage img) {
    	return saveImageData(img.getName(), img.toJSON());
    }
    
    /**
     * saveImageData
     * write a json metadata file for the image
     * 
     * @param imgname
     * @param dataStr
     * @return
     */
    public boolean saveImageData(String imgname, String dataStr) {
        boolean result = false;
        try (FileWriter out = new FileWriter(new File(imagedir, dataName(imgname)))) {
	        out.write(dataStr);
	      	result = true;
   		} catch (IOException e) {
	    }
    	
		return result;
    }
    
    /**
     * decodeFile
     * retrieve the bitmap from the given {@code filepath} and decode it to fit the given size 
     *
     * @param filepath
     * @param width
     * @param height
     * @return
     */
    public static Bitmap decodeFile(String filepath, final int width, final int height) {
    	return decodeFile(new File(filepath), width, height);
    } 
    
    /**
     * decodeFile
     * retrieve the bitmap from the given {@code file} and decode it to fit the given size 
     *
     * @param f
     * @param width
     * @param height
     * @return
     */
    public static Bitmap decodeFile(File f, final int width, final int height) {
    	Bitmap result = null;

    	try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels. The stream is used
            // up, so it is reopened for the real decode.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // Find the correct scale value. It should be the power of 2.
            
            // We want the largest image fitting one of these two dimensions
            // so check which one is the largest value we want now
            final int wanted_size = width > height ? width : height; 
            
            // scale down only if a dimension of the input image
            // exceeds the requested size
            int scale = 1;
            
            if(o.outHeight > width || o.outWidth > height) {
            	// we need to scale down
            	scale = (int) Math.pow(2, (int) Math.round(Math.log(wanted_size / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }
            
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inPurgeable = true; 
            o2.inInputShareable = true;
            fis = new FileInputStream(f);
            result = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
    	} catch (IOException e) {
    	}
    	return result;
    }    
	
    public static Bitmap decodeResource(Resources res, int resid, final int width, final int height) {
    	Bitmap result = null;
    	
    	try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resid, o);

            // Find the correct scale value. It should be the power of 2.

            // We want the largest image fitting one of these two dimensions
            // so check which one is the largest value we want now
            final int wanted_size = width > height ? width : height; 
            
            // scale down only if a dimension of the input image
            // exceeds the requested size
            int scale = 1;
            
            if(o.outHeight > width || o.outWidth > height) {
            	// we need to scale down
            	scale = (int) Math.pow(2, (int) Math.round(Math.log(wanted_size / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }
            
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inPurgeable = true; 
            o2.inInputShareable = true;
            result = BitmapFactory.decodeResource(res, resid, o2);
    	} catch (Exception e) {
    	}
    	
    	return result;
    }    
    
    public static Bitmap getAssetImage(Context ctx, String path) {
    	Bitmap result = null;
    	AssetManager aMgr = ctx.getResources().getAssets();
    	
    	try {
    		InputStream in = new BufferedInputStream(aMgr.open(path));
    		result = BitmapFactory.decodeStream(in);
    		in.close();
        	
        } catch(IOException e) {
        }

    	return result;
    }
    
    class FullResTask extends AsyncTask<Void, Void, String> {
    	WeakReference imgref = null;
    	File imgfile = null;
    	FullResCallback callback;
    	
    	FullResTask(WeakReference imgref, File imgfile, FullResCallback callback) {
    		this.imgref = imgref;
    		this.imgfile = imgfile;
    		this.callback = callback;
    	}
    	
        protected String doInBackground(Void... args) {
        	
        	if(imgref != null) {
				try {
				    // Scaled down to fit 2048 x 1536 with its aspect kept; a smaller image keeps its
				    // size, and then the copy is the source itself. A scaled copy is recycled here,
				    // and the source in onPostExecute.
				    Bitmap src = (Bitmap) imgref.get();
				    float scale = Math.min(1f, Math.min((float) Constants.PICTURE_WIDTH / src.getWidth(), (float) Constants.PICTURE_HEIGHT / src.getHeight()));
				    Bitmap b = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale), Math.round(src.getHeight() * scale), true);
				    boolean saved = saveImage(b, imgfile);
					if(b != src) b.recycle();

				    if(saved) return imgfile.toString();

				} catch(Exception e) {
				    e.printStackTrace();
				}
        	}
        	
        	return null;
		}
        
		@Override
	    protected void onProgressUpdate(Void... values) {
	    }
		
	    @Override
	    protected void onPostExecute(String result) {
	        // execute callback 
	    	callback.fullResImageSaved(result);
	    	// The source bitmap is recycled after the callback, so callers must not use it once
	    	// fullResImageSaved has run.
	    	Bitmap b = (Bitmap) imgref.get(); 
	    	if(b != null) b.recycle();
	    	imgref = null;
	    }
	}
}
