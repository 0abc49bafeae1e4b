/*
 * Robolectric test that drives a BarcodeCaptureBlock end to end in portrait. It opens the shadow
 * camera through surfaceCreated and feeds a synthetic NV21 preview frame holding a CODE_128
 * barcode. It then waits for the block's listener to receive the decoded text and checks that
 * closeCamera releases the camera. previewFrame builds the frame, placing each barcode module
 * where a landscape sensor would see an upright portrait image.
 */
package app.common.barcode.client.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;

import app.common.barcode.client.camera.CameraManager;
import app.scanner.barcode.BarcodeScanListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.ui.blocks.BarcodeCaptureBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "port")
public class CaptureHandlerTest {

    /** NV21 preview frame of the landscape sensor (640x480) showing the barcode upright on the portrait screen. */
    private static byte[] previewFrame(String text) throws Exception {
        // Encodes at 330x120 pixels. The white-filled buffer holds 640*480 luma bytes plus half as
        // many chroma bytes, 460800 in all, and only luma is drawn on.
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 330, 120);
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int row = 0; row < code.getHeight(); row++) {
            for (int col = 0; col < code.getWidth(); col++) {
                if (code.get(col, row)) {
                    // Rotates the code: barcode column col lands on sensor row 404-col, and
                    // barcode row lands on sensor column 260+row. For example, col 0, row 0 writes
                    // index 260 + 404*640 = 258820.
                    nv21[260 + row + (479 - 75 - col) * 640] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void previewFrameIsDecodedAndHandedToTheScanListener() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // silent ringer: no beep player, whose raw-resource fd close needs --add-opens java.base/java.io on JDK 17
        ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        BarcodeCaptureBlock block = new BarcodeCaptureBlock(screen);
        // A one-element array lets the anonymous listener write back to the test.
        final String[] scanned = new String[1];
        block.setScanListener(new BarcodeScanListener() {
            public void onScanData(BluetoothScanner.BluetoothEvent e) {
            }

            public void onBarcode(String barcode) {
                scanned[0] = barcode;
            }
        });
        block.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                // A 480x640 portrait surface, the transpose of the 640x480 sensor frame.
                return new Rect(0, 0, 480, 640);
            }
        });
        // Reads the private camera field by reflection to reach its shadow for assertions.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(previewFrame("00300000000000000031"));
        // Polls up to 500 times with 10 ms sleeps, about 5 s in total. Each round idles the main
        // looper so a result posted to it reaches the listener.
        for (int i = 0; i < 500 && scanned[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("00300000000000000031", scanned[0]);

        block.closeCamera();
        assertTrue(shadowOf(camera).isReleased());
    }
}
