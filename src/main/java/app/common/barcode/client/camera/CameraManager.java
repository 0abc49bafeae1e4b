/*
 * Keeps one process-wide camera session. init creates the singleton, and openDriver opens the
 * camera and sets the display rotation and a centred scan window. startPreview must run before any
 * frame or focus request, because both are ignored unless previewing is set. Each frame or focus
 * event is delivered once, as a Message to the given Handler, so callers request again after
 * handling one. buildLuminanceSource turns a frame into a ZXing source cropped to the scan window,
 * rotating it first when the screen is portrait.
 */
package app.common.barcode.client.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the camera, shows its preview and hands preview frames and auto focus events to a Handler.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Rect surfaceFrame;
	private Rect framingRect;
	private boolean portrait;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			// Stores the application context rather than the one passed in, so the singleton does
			// not hold an activity; later init calls change nothing.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
		}
		camera.setPreviewDisplay(holder);
		// The portrait flag is kept because buildLuminanceSource uses it to decide whether frames
		// must be rotated to match the 90 degree display.
		portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		camera.setDisplayOrientation(portrait ? 90 : 0);
		surfaceFrame = holder.getSurfaceFrame();
		// The scan window is the centred three quarters of the surface; for a 640x480 surface it
		// is Rect(80, 60, 560, 420).
		int width = surfaceFrame.width() * 3 / 4;
		int height = surfaceFrame.height() * 3 / 4;
		int left = (surfaceFrame.width() - width) / 2;
		int top = (surfaceFrame.height() - height) / 2;
		framingRect = new Rect(left, top, left + width, top + height);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the pending one-shot callback first means no frame is delivered after
			// preview has stopped.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// A one-shot callback fires for the next frame only; arg1 and arg2 carry the preview
			// size and obj carries the raw frame bytes.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	public void requestAutoFocus(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					// The focus result is ignored; the message is sent after 1.5 s so its handler
					// can request focus again, which gives a repeating focus loop.
					handler.sendMessageDelayed(handler.obtainMessage(message), 1500L);
				}
			});
		}
	}

	public Rect getFramingRect() {
		return framingRect;
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (portrait) {
			// Rotates the luminance plane 90 degrees clockwise, so pixel (x, y) moves to row x,
			// column height-1-y; with width 4 and height 2, pixel (0, 0) lands at index 1. Only
			// the first width*height bytes are read.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		// Scales the scan window from surface pixels to frame pixels, multiplying before dividing
		// to keep precision; a left edge of 80 on a 640-wide surface becomes 240 in a 1920-wide
		// frame.
		int left = framingRect.left * width / surfaceFrame.width();
		int top = framingRect.top * height / surfaceFrame.height();
		int right = framingRect.right * width / surfaceFrame.width();
		int bottom = framingRect.bottom * height / surfaceFrame.height();
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
	}
}
