/*
 * Holds the current barcode scan dialog in one static field and routes show, update, pause,
 * restart and dismiss requests to it. Every public method except clearDialog does nothing while
 * AppData.userSettingSix is true. The dialog is created only after camera permission is present;
 * otherwise a permission request is made and nothing is shown.
 */
package app.scan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

import app.exception.dialog.ScanDialog;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.ui.AppData;

public class ScanDialogs {
    /**
     * Set to null by dismissScanner, restartScanner and clearDialog, and by the dismiss listener
     * of a landscape dialog.
     */
    private static ScanDialog dialog;

    /**
     * The reference is cleared only if the dialog was showing; a dialog that exists but is hidden
     * stays referenced.
     */
    public static void dismissScanner() {
        if (!AppData.userSettingSix) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
    }

    public static void showScanner(final Context context, final BarcodeScanListener barcodeScanListener, boolean landscape) {
        if (!AppData.userSettingSix) {
            startScanner(context, barcodeScanListener, landscape);
        }
    }

    /**
     * Returns true only when a showing dialog received the mode and the five values.
     */
    public static boolean updateDialog(int mode, String value1, String value2, String value3, String value4, String value5) {
        boolean handled = false;
        if (!AppData.userSettingSix) {
            if (dialog != null && dialog.isShowing()) {
                handled = true;
                dialog.setMode(mode);
                dialog.showRouteInfo(value1, value2, value3, value4, value5);
            }
        }
        return handled;
    }

    /**
     * Drops the reference without dismissing the dialog, and unlike the other public methods
     * ignores userSettingSix.
     */
    public static void clearDialog() {
        dialog = null;
    }

    private static void startScanner(final Context context, BarcodeScanListener barcodeScanListener, boolean landscape) {
        // Without camera permission, the request goes through the app's current activity and the
        // scanner is not opened; if the request throws, the user sees a short toast.
        if (!PermissionChecker.hasCameraPermission()) {
            try {
                PermissionChecker.requestCameraPermission(mainApp.getInstance().getCurrentActivity());
            } catch (Exception ex) {
                Toast.makeText(context, "Request camera persmission error.", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Any previous dialog reference is replaced here without being dismissed.
        dialog = null;
        dialog = new ScanDialog(context);
        dialog.setScanListener(barcodeScanListener);
        dialog.setTitle("SCAN");
        if (landscape) {
            // Only landscape scanners get this listener, which clears the static field and returns
            // the activity to portrait, so in this case context must be an Activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ScanDialogs.dialog = null;
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        }
        dialog.show();
    }

    /**
     * Asks a showing dialog to update its route info visibility; the dialog is not dismissed.
     */
    public static void pauseScanner() {
        if (!AppData.userSettingSix) {
            if (dialog != null && dialog.isShowing()) {
                dialog.updateRouteInfoVisibility();
            }
        }
    }

    /**
     * Replaces a showing dialog with a fresh one that uses the new listener. A hidden dialog is
     * only forgotten and nothing new is shown; when there is no dialog, nothing happens.
     */
    public static void restartScanner(Context context, BarcodeScanListener barcodeScanListener, boolean landscape) {
        if (!AppData.userSettingSix) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                    // For a portrait restart the activity is switched to landscape before the new
                    // dialog opens, which requires context to be an Activity.
                    if (!landscape) {
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    showScanner(context, barcodeScanListener, landscape);
                } else {
                    dialog = null;
                }
            }
        }
    }

}
