/*
 * Keeps a camera's preview running only while the view's surface exists. setCamera and the three
 * surface callbacks stop and restart the preview. The hasSurface flag records whether there is a
 * surface to draw on, so a camera handed in before the surface is created starts previewing only
 * in surfaceCreated.
 */
package be.renvotro.lomap2.Utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview: shows the preview of the camera handed in by setCamera while its surface
 * exists. setCamera(null) detaches a released camera.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera = null;
	private boolean hasSurface = false;

	public Preview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setCamera(Camera camera) {
		// The old camera's preview was started only if a surface exists, so it is stopped only in
		// that case.
		if (mCamera != null && hasSurface)
			mCamera.stopPreview();
		mCamera = camera;
		// Without a surface the camera is only stored; surfaceCreated starts it later.
		if (hasSurface)
			startPreview();
	}

	private void startPreview() {
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("Preview", "No preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A size or format change restarts the preview on the same holder. With no camera there is
		// nothing to restart.
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		if (mCamera != null)
			mCamera.stopPreview();
	}
}
