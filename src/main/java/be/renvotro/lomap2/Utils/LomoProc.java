package be.renvotro.lomap2.Utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gives a display image the lomo look of its mood: colour and contrast by mood, the corners
 * darkened by the vignette asset, the overlay asset blended in. All work is done on pixel arrays.
 */
public class LomoProc {

	// per mood: saturation, contrast, red, green and blue gain
	private static final float[][] MOOD_LOOK = {
		{0.0f, 1.35f, 0.95f, 0.95f, 1.10f},	// VERY_NEGATIVE: black and white, cold
		{0.5f, 1.15f, 0.90f, 1.00f, 1.15f},	// NEGATIVE: pale and blue
		{1.0f, 1.20f, 1.00f, 1.00f, 1.00f},	// NEUTRAL: contrast only
		{1.3f, 1.20f, 1.10f, 1.00f, 0.90f},	// POSITIVE: warm
		{1.6f, 1.40f, 1.20f, 1.05f, 0.80f}	// VERY_POSITIVE: saturated and warm
	};

	private final Context mContext;
	private final ImageStore mImageStore;
	private int width, height;
	private String vignette = null;
	private String overlay = null;

	public LomoProc(Context context, ImageStore imageStore) {
		mContext = context;
		mImageStore = imageStore;
	}

	public void setDisplayDimensions(int w, int h) {
		width = w;
		height = h;
	}

	public void setVignette(String assetName) {
		vignette = assetName;
	}

	public void setOverlay(String assetName) {
		overlay = assetName;
	}

	/**
	 * Reads the image at path, decoded to fit the display dimensions, applies the mood's look and writes it back to the same file.
	 */
	public boolean process(String path, Constants.MoodType mood) {
		Bitmap src = ImageStore.decodeFile(path, width, height);
		if (src == null)
			return false;
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		int[] vig = assetPixels(vignette, w, h);
		int[] ovl = assetPixels(overlay, w, h);
		float[] look = MOOD_LOOK[mood.ordinal()];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			float r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			float lum = 0.299f * r + 0.587f * g + 0.114f * b;
			r = ((lum + (r - lum) * look[0]) - 128) * look[1] + 128;
			g = ((lum + (g - lum) * look[0]) - 128) * look[1] + 128;
			b = ((lum + (b - lum) * look[0]) - 128) * look[1] + 128;
			r *= look[2];
			g *= look[3];
			b *= look[4];
			if (vig != null) {
				// the vignette's brightness scales the pixel: black corners, a clear middle
				float v = (((vig[i] >> 16) & 0xff) + ((vig[i] >> 8) & 0xff) + (vig[i] & 0xff)) / 765f;
				r *= v;
				g *= v;
				b *= v;
			}
			if (ovl != null) {
				float a = ((ovl[i] >>> 24) & 0xff) / 255f;
				r = r * (1 - a) + ((ovl[i] >> 16) & 0xff) * a;
				g = g * (1 - a) + ((ovl[i] >> 8) & 0xff) * a;
				b = b * (1 - a) + (ovl[i] & 0xff) * a;
			}
			px[i] = 0xff000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return mImageStore.saveImage(out, path);
	}

	/**
	 * The asset's pixels stretched to w x h by nearest neighbour, or null when there is none.
	 */
	private int[] assetPixels(String assetName, int w, int h) {
		Bitmap asset = assetName == null ? null : ImageStore.getAssetImage(mContext, assetName);
		if (asset == null)
			return null;
		int[] dst = new int[w * h];
		Bitmap.createScaledBitmap(asset, w, h, false).getPixels(dst, 0, w, 0, 0, w, h);
		return dst;
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}
}
