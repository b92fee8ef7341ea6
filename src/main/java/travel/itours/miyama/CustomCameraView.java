/*
 * A preview surface that opens the default camera when the surface is created and starts the
 * preview whenever the surface changes size or format. It stops and releases the camera when the
 * surface goes away, leaving camera null until the next surfaceCreated.
 */
package travel.itours.miyama;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** The camera's preview. The camera is opened while the surface lives. */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {
	public Camera camera;

	public CustomCameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		// Turns the preview by 90 degrees.
		camera.setDisplayOrientation(90);
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("itours", "Err:" + e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		camera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
