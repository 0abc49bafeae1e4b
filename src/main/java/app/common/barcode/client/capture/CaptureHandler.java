/*
 * Runs the decode loop for one scanning session. The constructor configures the reader, starts a
 * worker thread and asks the camera for one frame and one focus cycle. Frames are decoded on the
 * worker thread. A failure goes back to this handler, which requests the next frame, and a result
 * is posted to the capture block on this handler's thread. After quit, queued messages are removed
 * and any that arrive later are ignored.
 */
package app.common.barcode.client.capture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.common.barcode.client.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zendania.android.demo.R;
import com.zendania.android.zxing.view.ViewfinderResultListener;
import com.zendania.ui.blocks.BarcodeCaptureBlock;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes camera preview frames on a worker thread and hands each barcode found to the capture block.
 */
public final class CaptureHandler extends Handler {

	/**
	 * Message codes handled in handleMessage; besides these, the cancel_resultBitmap resource id
	 * also restarts scanning.
	 */
	private static final int AUTO_FOCUS = 1;
	private static final int DECODE = 2;
	private static final int DECODE_FAILED = 3;

	private final BarcodeCaptureBlock block;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("DecodeThread");
	private final Handler decodeHandler;
	private boolean quit;

	public CaptureHandler(BarcodeCaptureBlock block, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.block = block;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Lets the reader report candidate points to the viewfinder while it searches a frame.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultListener(block.getViewfinderView()));
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		// Both requests are ignored unless the camera is already previewing, in which case the
		// loop never starts.
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
	}

	@Override
	public void handleMessage(Message message) {
		if (quit) {
			return;
		}
		// Sent when a shown result is dismissed: preview restarts before frame requests resume.
		if (message.what == R.id.cancel_resultBitmap) {
			block.restartPreview();
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		} else if (message.what == DECODE_FAILED) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		} else if (message.what == AUTO_FOCUS) {
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
		}
	}

	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			// The hints set once in the constructor apply to every frame; reset in finally clears
			// reader state between frames, whether or not a barcode was found.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
		} finally {
			reader.reset();
		}
		if (result == null) {
			// Handled on this handler's thread, which requests another frame and keeps the loop
			// running.
			sendEmptyMessage(DECODE_FAILED);
			return;
		}
		final Result rawResult = result;
		// The thumbnail is rendered here on the worker thread, so only the finished Bitmap crosses
		// to the block.
		final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		post(new Runnable() {
			public void run() {
				// quit is checked again because it may run after the result is posted but before
				// it runs.
				if (!quit) {
					block.handleDecode(rawResult, barcode);
				}
			}
		});
	}

	public void quit() {
		quit = true;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		// Drops queued failure and focus messages and posted results, so nothing reaches the block
		// after quitting.
		removeCallbacksAndMessages(null);
	}
}
