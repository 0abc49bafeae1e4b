/*
 * Shows one stop of the route selected in AppData and carries out the actions offered for it.
 * onCreate first checks whether the stop may be worked, then builds a header block and a detail
 * block and links them with a status listener. Menu titles come from the detail block's action map
 * and go through handleMenuOption, which branches on route type "S" or on "C", "M" and "R".
 * Barcode scans, or a location code passed in the launching intent, can arrive the stop. A photo
 * is tracked through the static lastImageFile from takePicture to onActivityResult and then
 * onResume, which sends it off. A "NAK" broadcast stops the background work and sends the user to
 * login.
 */
package com.zendania.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.PodDialog;
import app.exception.dialog.StatusDialog;
import app.scan.ImageUtils;
import app.scan.MessageDialog;
import app.scan.PermissionChecker;
import app.scan.StringUtils;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.broadcast.AppEventReceiver;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.StopStandbyStore;
import com.zendania.db.TextMessageStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.StopStandbyRecord;
import com.zendania.db.mm.TimeoutException;
import com.zendania.db.sqlite3.StopBufferHelper;
import com.zendania.db.url.NetworkConnection_Manager;
import com.zendania.log.Logger;
import com.zendania.service.AlertScheduler;
import com.zendania.service.BGNotificationService;
import com.zendania.service.ProcessScheduler;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.StopDetailBlock;
import com.zendania.ui.blocks.StopHeaderBlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class StopDetailScreen extends SyncProgressScreen implements BarcodeScanListener {
  /**
   * Set from the "routeType" intent extra in onCreate and restored in onRestoreInstanceState.
   * onCreate and onBarcode read this field, but handleMenuOption branches on
   * StopDetailBlock.routeType instead.
   */
  public static String routeType = "";
  /**
   * Assigned in onCreate; takePicture starts the camera through it, so the result goes to the most
   * recently created screen.
   */
  public static StopDetailScreen instance;
  /**
   * Static and replaced on each onCreate; menu handling, barcode arrival and onResume all refresh
   * through it.
   */
  public static StopDetailBlock routeBlock;
  StopHeaderBlock statusBlock;
  /**
   * Created in onCreate but never added to the layout; it is used only for the two-second
   * message-count polling and is unregistered in onDestroy.
   */
  FooterBlock refreshBlock = null;
  /**
   * Read from the "LocationCode2Detail" extra; when true, onCreate treats the "locationCode" extra
   * as a scanned barcode.
   */
  public boolean locationCodeToDetail = false;
  /**
   * Both schedulers are created in onCreate and cancelled by nakReceiver before the network error
   * dialog appears.
   */
  private AlertScheduler syncHelper = null;
  private ProcessScheduler sessionHelper = null;

  /**
   * Rebuilt from the detail block's action map each time onPrepareOptionsMenu runs.
   */
  ArrayList<String> menuItems = new ArrayList<>();

  /**
   * Set true by the "S"-route arrive option and false by undo arrive; while it is true,
   * nakReceiver ignores "NAK" broadcasts.
   */
  public static boolean locationPromptShown = false;
  /**
   * Set in onActivityResult after a successful capture and consumed in the next onResume, which
   * sends the image.
   */
  boolean photoPending = false;
  /**
   * Static, so the capture target survives this activity being recreated; it is also saved under
   * "lastImagePath" in onSaveInstanceState.
   */
  public static File lastImageFile;
  /**
   * Read only by nakReceiver here; when it is true, "NAK" broadcasts are ignored.
   */
  public static boolean navigationLocked = false;
  /**
   * Created with the activity on the main thread, so the count-refresh runnable runs there;
   * onPause clears its queue.
   */
  private final Handler countRefreshHandler = new Handler();

  /**
   * Registered for the "NAK" action in onCreate and unregistered in onDestroy.
   */
  AppEventReceiver nakReceiver = new AppEventReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Acts only when no new text messages are waiting and neither locationPromptShown nor
      // navigationLocked is set; otherwise the broadcast does nothing.
      if ("NAK".equals(action) && TextMessageStore.numNewMsgs == 0 && !locationPromptShown && !navigationLocked) {
        // Turn off the constant ping
        Intent serviceIntent = new Intent(StopDetailScreen.this.getBaseContext(), BGNotificationService.class);
        StopDetailScreen.this.stopService(serviceIntent);

        // Turn off the sync scheduler
        syncHelper.cancelAlerts();

        // Turn off the session scheduler
        sessionHelper.cancelAll();

        // Issue an error message
        AlertBuilder alert = new AlertBuilder(context);
        alert.setTitle(AppData.resources.errorTitle);
        alert.setMessage(AppData.resources.networkError);
        // Not cancelable, so the only way out is the OK button, which leads to the login screen.
        alert.setCancelable(false);
        alert.setPositiveButton(AppData.resources.ok, new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // Return user to login screen to reestablish network connection
            Intent loginIntent = new Intent(StopDetailScreen.this, LoginScreen.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from login cannot return to
            // this stale stop screen.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            StopDetailScreen.this.startActivity(loginIntent);
            StopDetailScreen.this.finish();
          }
        });
        alert.show();
      }
    }

  };


  /**
   * Runs on the main thread, so worker threads use what 0 to open the on-demand exception dialog.
   * Any other what value, such as the 1 sent from onBarcode, hits the default case and does
   * nothing.
   */
  private Handler messageHandler2 = new Handler() {
    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case 0:
          StopExceptionDialog exceptionDialog = new StopExceptionDialog(StopDetailScreen.this, StopExceptionDialog.DialogType.DIALOG_ONDEMAND);
          exceptionDialog.onExceptionChosen(AppData.deviceId);
          exceptionDialog.show();
          break;
        default:
          break;
      }
      super.handleMessage(message);
    }
  };

  /**
   * The option is the menu item title, compared with localized strings from AppData.resources and
   * a few literal titles. In each route branch the checks are separate ifs, so a title that
   * matches none does nothing, and a route type other than "S", "C", "M" or "R" ignores every
   * option.
   */
  private void handleMenuOption(String option) {
    if (StopDetailBlock.routeType.equals("S")) {
      if (option.equals(AppData.resources.tokenExpired)) {
        locationPromptShown = true;
        // The location-services check runs first. The stop is arrived only if GPS is enabled and
        // location permission is held right now; otherwise nothing more happens, but
        // locationPromptShown stays true.
        new MessageDialog(this).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

        if (AppData.gpsTracker.gpsEnabled && PermissionChecker.hasLocationPermission()) {
          // Arriving runs off the main thread. Message 1 is sent to the current activity's handler
          // before the work and message 2 in finally, so message 2 is sent even if
          // arriveCurrentStop throws.
          new Thread() {
            public void run() {
              try {
                ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(1).sendToTarget();
                AppData.arriveCurrentStop();
                // Tells the detail block the arrive finished, after the stop state has changed.
                routeBlock.messageHandler.obtainMessage(1).sendToTarget();
              } catch (Exception ex) {
                Logger.error("MENU Do Arrive", ex.getMessage(), ex);
              } finally {
                ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(2).sendToTarget();
              }
            }
          }.start();
        }
        return;
      } else if (option.equals(AppData.resources.undoArrive)) {
        locationPromptShown = false;
        // Undo arrive is refused while a dropoff on this stop is complete; the delivery has to be
        // undone first.
        if (StopDetailBlock.hasCompletedDropoff()) {
          MessageDialogs.showAlert("\nUndo Delivery First!", Toast.LENGTH_LONG);
          return;
        } else {
          // Reloads this stop's standby record, clears its actual arrival time and writes it back
          // keyed by stop ID, so the stored arrival is undone too.
          StopStandbyRecord record = StopStandbyRecord.getObject(StopStandbyStore.findStopStandbyRecordByStopId(AppData.selectedStop.stopDetail.stopID));
          record.setStopId(AppData.selectedStop.stopDetail.stopID);
          record.setRouteId(AppData.selectedRoute.routeHeader.routeID);
          record.setActualArrivalTime("");
          StopStandbyStore.putRecord(record.getStopId(), record.toRecordString());
          // Returns the stop to "VWD", drops its on-demand and pickup records and zeroes both
          // counters before updateStop persists the stop.
          AppData.selectedStop.status = "VWD";
          AppData.selectedStop.currentPropertyCode = "";
          AppData.onDemandStore.deleteByStopId(AppData.selectedStop.stopDetail.stopID);
          AppData.onDemandPickupStore.deleteByStopId(AppData.selectedStop.stopDetail.stopID);
          AppData.consolidationCount = 0;
          AppData.ackCount = 0;
          OnDemandRouteStore.updateStop(AppData.selectedStop);

          // Queues a "UA" stop update for the server with the five optional fields left empty.
          AppData.messageModule.storeStopUpdate(
            AppData.selectedRoute.routeHeader.routeID, AppData.selectedStop.stopDetail.stopID, "UA",
            "",
            "",
            "",
            "",
            ""
          );
          // The offered actions depend on stop status, so they are rebuilt before the refresh.
          routeBlock.buildOnDemandActions();
          routeBlock.refreshAll();
        }
      }

      if (option.equals(AppData.resources.undoDeparture)) {
        if (StopDetailBlock.hasCompletedDropoff()) {
          MessageDialogs.showError(AppData.resources.error, "\nUndo Delivery First!");
          return;
        } else {
          // Undoing departure puts type "E" stops back to "VWD" and every other type back to
          // "ARR".
          if (AppData.selectedStop.stopDetail.stopType.equals("E")) {
            AppData.selectedStop.status = "VWD";
          } else {
            AppData.selectedStop.status = "ARR";
          }

          OnDemandRouteStore.updateStop(AppData.selectedStop);
          // The stop counts as open again, so the open-stop counter goes up and the captured
          // signature is dropped.
          OnDemandRouteStore.numOpenStops++;
          AppData.selectedStop.signature = null;
          // Queues a "UD" update, the departure counterpart of the "UA" sent by undo arrive.
          AppData.messageModule.storeStopUpdate(
            AppData.selectedRoute.routeHeader.routeID, AppData.selectedStop.stopDetail.stopID, "UD",
            "",
            "",
            "",
            "",
            ""
          );
          routeBlock.refreshAll();
        }
      }

      if (option.equals(AppData.resources.exceptions) || option.equals("EXCEPTION")) {
        System.out.println(AppData.selectedStop.needExceptionList);
        System.out.println(AppData.selectedStop.stopDetail.customerID);
        if (AppData.selectedStop.needExceptionList.equals("Y") && !AppData.recordCache.containsKey(AppData.selectedStop.stopDetail.customerID)) {
          Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                // When unlocked, an "EXL" request is sent for the customer. When locked, no
                // request is sent; the thread waits and then opens the dialog.
                if (!AppData.isLocked) {
                  AppData.messageModule.sendRequest("EXL", AppData.selectedStop.stopDetail.customerID, "", "");
                } else {
                  // Wait for the lock to clear, giving up after ten retries
                  int i = 0;
                  while (true) {
                    if (AppData.isLocked != true) {
                      AppData.isLocked = false;
                      break;
                    }
                    // The counter is checked before it increments: i runs 0 to 9 with a one-second
                    // sleep each time and breaks at 10, so the wait is at most about ten seconds,
                    // and isLocked is cleared on every exit.
                    if (i++ >= 10) {
                      AppData.isLocked = false;
                      break;
                    }
                    try {
                      Thread.sleep(1000);
                    } catch (Exception inner) {
                    }
                  }
                }

                // Open up the exception dialog
                Message msg = messageHandler2.obtainMessage();
                msg.what = 0;
                msg.sendToTarget();
              } catch (TimeoutException ex) {
                // A timeout ends the request silently
              } catch (Exception ex) {
                // Any other failure is logged and an error dialog is posted to the main thread. A
                // TimeoutException shows nothing.
                ex.printStackTrace();
                messageHandler2.post(new Runnable() {
                  @Override
                  public void run() {
                    MessageDialogs.showError(AppData.resources.error, "\nFailed to get Exception List. Try again.");
                  }
                });
              }
            }
          });
          thread.start();
        } else {
          // Only this direct path resets lateEnabled; the fetch path and "Late Exception" leave it
          // as it is.
          StopExceptionDialog.lateEnabled = false;
          StopExceptionDialog exceptionDialog = new StopExceptionDialog(this, StopExceptionDialog.DialogType.DIALOG_ONDEMAND);
          exceptionDialog.onExceptionChosen(AppData.deviceId);
          exceptionDialog.show();

        }
      }

      if (option.equals(AppData.resources.undoException)) {
        // Passes this screen's routeType field, not StopDetailBlock.routeType, to the reset.
        routeBlock.resetException(routeType);
      }

      if (option.equals("Late Exception")) {
        StopExceptionDialog exceptionDialog = new StopExceptionDialog(this, StopExceptionDialog.DialogType.DIALOG_ONDEMAND);
        exceptionDialog.onExceptionChosen(AppData.deviceId);
        exceptionDialog.show();
      }

      if (option.equals("REDO SIGNATURE")) {
        // Reopens the signing screen with doSignature false; CLEAR_TOP reuses an existing instance
        // in the back stack.
        Intent intent = new Intent(StopDetailScreen.this, StopSignScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("routeType", routeType);
        intent.putExtra("doSignature", false);
        startActivity(intent);
      }

      if (option.equals(AppData.resources.orderEntry)) {
        // Starts order entry with a new, empty transfer order. The return skips the checks below.
        AppData.transferOrder = new TransferOrderMessage();
        Intent intent = new Intent(StopDetailScreen.this, OrderEntryCountScreen.class);
        startActivity(intent);
        routeBlock.refreshAll();
        return;
      }

      if (option.equals(AppData.resources.itemInfo)) {
        routeBlock.showItemInfo();
      }
    } else if (StopDetailBlock.routeType.equals("C") || StopDetailBlock.routeType.equals("M")
      || StopDetailBlock.routeType.equals("R")) {
      // If the customer config requires delivery scanning (anything but "N"), the capture screen
      // opens. Otherwise the stop is arrived at once, deviceId is cleared and the POD dialog opens
      // bound to routeBlock.
      if (option.equals(AppData.resources.items) || option.equals(AppData.resources.arrive) || option.equals("MANUAL")) {
        if (!AppData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N")) {
          Toast.makeText(this, "load to RouteCountScreen ", Toast.LENGTH_SHORT).show();
          Intent intent = new Intent(StopDetailScreen.this, CaptureScreen.class);
          startActivity(intent);
        } else {
          AppData.arriveCurrentStop();
          AppData.deviceId = "";
          Toast.makeText(this, "load to RouteConsigneeScreen ", Toast.LENGTH_SHORT).show();
          PodDialog podDialog = new PodDialog(this, routeBlock);
          podDialog.setOwnerActivity(this);
          podDialog.show();
        }
      }

      if (option.equals(AppData.resources.exceptions) || option.equals("EXCEPTION")) {
        StopExceptionDialog.lateEnabled = false;
        // These route types use the DIALOG_DESTRIBUTE variant; "S" routes use DIALOG_ONDEMAND.
        StopExceptionDialog exceptionDialog = new StopExceptionDialog(this, StopExceptionDialog.DialogType.DIALOG_DESTRIBUTE);
        exceptionDialog.onExceptionChosen(AppData.deviceId);
        exceptionDialog.show();
      }

      // Manual arrive passes true to arriveStop and only after the location check succeeds; if it
      // fails, the option does nothing.
      if (option.equals(AppData.resources.manualArrive)) {
        new MessageDialog(this).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

        if (AppData.gpsTracker.gpsEnabled && PermissionChecker.hasLocationPermission()) {
          AppData.arriveStop(true);
          routeBlock.refreshAll();
        }
      }

      if (option.equals(AppData.resources.undoArrive)) {
        // For these route types the detail block handles undo arrive and undo departure itself.
        routeBlock.undoArrive();
      }

      if (option.equals(AppData.resources.undoDeparture)) {
        routeBlock.undoDepart();
      }

      if (option.equals("REDO SIGNATURE")) {
        Intent intent = new Intent(StopDetailScreen.this, StopSignScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("routeType", routeType);
        intent.putExtra("doSignature", false);
        startActivity(intent);
      }

      if (option.equals(AppData.resources.undoException)) {
        routeBlock.resetException(routeType);
      }

      // Transfer and JOIN open their screens and return, so they skip the refresh below.
      if (option.equals(AppData.resources.transfer)) {
        Intent intent = new Intent(StopDetailScreen.this, RouteTransferToScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return;
      }

      if (option.equals(AppData.resources.orderEntry)) {
        AppData.transferOrder = new TransferOrderMessage();
        Intent intent = new Intent(StopDetailScreen.this, OrderEntryCountScreen.class);
        startActivity(intent);
      }
      if (option.equals("JOIN")) {
        Intent intent = new Intent(StopDetailScreen.this, RouteJoinStopScreen.class);
        intent.putExtra("routeType", routeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return;
      }
      // Every option that reaches this point refreshes the block except REDO SIGNATURE, including
      // DEPART and "Late Exception", which refresh before their dialogs open.
      if (!option.equals("REDO SIGNATURE")) {
        routeBlock.refreshAll();
      }

      if (option.equals("DEPART")) {
        // Runs only for a title that is literally "DEPART"; the title equal to resources.depart is
        // left out of the menu.
        routeBlock.confirmComplete();
      }

      if (option.equals("Late Exception")) {
        StopExceptionDialog exceptionDialog = new StopExceptionDialog(this, StopExceptionDialog.DialogType.DIALOG_DESTRIBUTE);
        exceptionDialog.onExceptionChosen(AppData.deviceId);
        exceptionDialog.show();
      }

    }

  }

  /**
   * Bluetooth scan events are ignored here; barcodes are handled in onBarcode.
   */
  @Override
  public void onScanData(BluetoothScanner.BluetoothEvent bluetoothData) {
  }

  /**
   * Retry dismisses the dialog and starts a new capture; cancel only dismisses.
   */
  private void showCaptureRetryDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
      .setTitle(R.string.failed_image_capture)
      .setMessage(R.string.retry_message)
      .setCancelable(true)
      .setPositiveButton(R.string.retry, (dialog, which) -> {
        dialog.dismiss();
        takePicture();
      })
      .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.show();
  }

  /**
   * Each joined stop gets its own copy of the captured image, named by its stop ID plus a
   * yyyyMMddHHmmss timestamp with ".png", in the shared pics folder, and that copy is queued
   * against the joined stop. The original file is then queued for the selected stop whether or not
   * joined stops exist.
   */
  private void sendReferenceImages(String file) {
    if (AppData.selectedStop.joinedStops != null && AppData.selectedStop.joinedStops.size() > 0) {
      File imgFile = new File(file);
      for (int i = 0; i < AppData.selectedStop.joinedStops.size(); i++) {
        StopRecord record = (StopRecord) AppData.selectedStop.joinedStops.getRecord(i);
        // The timestamp has one-second resolution, but the stop-ID prefix keeps names apart when
        // several joined stops are handled in the same second.
        String dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String source;
        // On API 30 and above the public Documents directory is used; on older releases, the
        // external storage root.
        if (Build.VERSION.SDK_INT >= 30) {
          source = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/com.zendania.dxMobile" + "/pics/" + record.stopDetail.stopID + dateStr + ".png";
          // Overwrite is true, so an existing file with the same name is replaced.
          copyReferenceImage(imgFile, new File(source), true, record);
          Logger.debug(this.getClass().getSimpleName(), "Send reference image for joined Stop " + record.stopDetail.stopID);
          AppData.messageModule.storeStopReferenceImage(AppData.selectedRoute.routeHeader.routeID, record.stopDetail.stopID, source);
        } else {
          source = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.zendania.dxMobile" + "/pics/" + record.stopDetail.stopID + dateStr + ".png";
          copyReferenceImage(imgFile, new File(source), true, record);
          Logger.debug(this.getClass().getSimpleName(), "Send reference image for joined Stop " + record.stopDetail.stopID);
          AppData.messageModule.storeStopReferenceImage(AppData.selectedRoute.routeHeader.routeID, record.stopDetail.stopID, source);
        }
      }
    }
    Logger.debug(this.getClass().getSimpleName(), "Send reference image for Stop " + AppData.selectedStop.stopDetail.stopID);
    AppData.messageModule.storeStopReferenceImage(AppData.selectedRoute.routeHeader.routeID, AppData.selectedStop.stopDetail.stopID, file);
  }

  /**
   * Returns silently if external storage is not mounted. Images go into a folder named after the
   * stop ID, one file per timestamp; the path is stored in lastImageFile before the camera starts
   * so that onActivityResult and a recreated screen can find it.
   */
  private void takePicture() {

    String state = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      return;
    }
    Intent intent = new Intent(StopDetailScreen.this, CameraScreen.class);
    intent.putExtra("routeType", routeType);
    String dateStr = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");

    if (Build.VERSION.SDK_INT >= 30) {
      String fileDir = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/com.zendania.dxMobile" + "/pics/" + AppData.selectedStop.stopDetail.stopID;
      File fdir = new File(fileDir);
      if (!fdir.exists()) {
        fdir.mkdirs();
      }
      String imgPath = fileDir + "/" + dateStr + ".png";
      lastImageFile = new File(imgPath);
      intent.putExtra("CompressImage", false);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, imgPath);
      // Request code 1 is what onActivityResult checks for.
      instance.startActivityForResult(intent, 1);
      Logger.debug("Start TAKEPIC", "Start take picture:" + imgPath);
    } else {
      String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.zendania.dxMobile" + "/pics/" + AppData.selectedStop.stopDetail.stopID;
      File fdir = new File(fileDir);
      if (!fdir.exists()) {
        fdir.mkdirs();
      }
      String imgPath = fileDir + "/" + dateStr + ".png";
      lastImageFile = new File(imgPath);
      intent.putExtra("CompressImage", false);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, imgPath);
      instance.startActivityForResult(intent, 1);
      Logger.debug("Start TAKEPIC", "Start take picture:" + imgPath);
    }
  }

  /**
   * Used for "S" routes. A stop with no customer parameters only gets an error. Otherwise the stop
   * is marked viewed, and if the user is logged in, the route is not "OPN" and the stop is arrived
   * or no stop is active, its consolidation and ack counts are loaded.
   */
  private void checkStopStatus() {
    if (AppData.selectedStop.customerParams == null) {
      AlertBuilder builder = new AlertBuilder(this);
      builder.setMessage(AppData.resources.fillPlaceholder(AppData.resources.noCustomerConfiguration, AppData.selectedStop.stopDetail.customerID));
      builder.setTitle(AppData.resources.error);
      builder.setPositiveButton("Ok", new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          builder.dismiss();
        }
      });
      builder.show();
    } else {
      AppData.markStopViewed();
      String message = "";
      if (UserConfigStore.isUserLogin() && !AppData.selectedRoute.status.equals("OPN") && (AppData.selectedStop.status.equals("ARR") || !AppData.hasActiveStop())) {
        AppData.consolidationCount = AppData.onDemandStore.getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID);
        AppData.ackCount = AppData.onDemandPickupStore.getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID);
      } else {
        // The warnings are checked in order: login first, then route not started, then another
        // stop already arrived, named by the pending stop's address.
        if (!UserConfigStore.isUserLogin()) {
          message = AppData.resources.loginRequired;
        } else if (AppData.selectedRoute.status.equals("OPN")) {
          message = AppData.resources.startRouteFirst;
        } else {
          message = AppData.resources.fillPlaceholder(AppData.resources.anotherStopArrived, AppData.pendingStop.stopDetail.addressName);
        }
        AlertBuilder builder = new AlertBuilder(this);
        builder.setMessage(message);
        builder.setTitle(AppData.resources.warning);
        // Chooses the buttons by comparing the message text: the login warning gets Yes (open
        // login) and No; the others get OK.
        if (message.equals(AppData.resources.loginRequired)) {

          builder.setPositiveButton(AppData.resources.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              new StatusDialog(StopDetailScreen.this, AppData.resources.login, null).show();
              builder.dismiss();
            }
          });

          builder.setNegativeButton(AppData.resources.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              builder.dismiss();
            }
          });

        } else {

          builder.setNeutralButton(AppData.resources.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              builder.dismiss();
            }
          });

        }
        builder.show();
      }
    }
  }

  /**
   * Used for non-"S" routes. pickupCount is set first. The stop is blocked when the route is
   * "OPN", or when another route stop is active and this one is neither "ARR" nor "enr"; the "OPN"
   * message takes priority.
   */
  private void showStopDialog() {
    AppData.pickupCount = AppData.deliverStore.getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID);

    AlertBuilder builder;
    String message = "";
    if ((AppData.hasActiveRouteStop() && !AppData.selectedStop.status.equals("ARR") && !AppData.selectedStop.status.equals("enr")) || AppData.selectedRoute.status
      .equals("OPN")) {
      if (AppData.selectedRoute.status.equals("OPN")) {
        message = AppData.resources.startRouteFirst;
      } else {
        message = AppData.resources.fillPlaceholder(AppData.resources.anotherStopArrived, AppData.pendingStop.stopDetail.addressName);
      }
      builder = new AlertBuilder(this);
      builder.setMessage(message);
      builder.setTitle(AppData.resources.warning);
      // For the start-route warning, OK goes back to the route summary.
      if (message != null && message.equals(AppData.resources.startRouteFirst)) {
        builder.setPositiveButton("Ok", new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            builder.dismiss();
            Intent intent = new Intent(StopDetailScreen.this, RouteSummaryScreen.class);
            intent.putExtra("routeType", routeType);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
          }
        });
      } else if (message != null && message.equals(AppData.resources.fillPlaceholder(AppData.resources.anotherStopArrived, AppData.pendingStop.stopDetail.addressName))) {
        builder.setPositiveButton(AppData.resources.goTo, new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // If the pending route is not found any more, Go To just closes the dialog.
            RouteRecord tempRouteRecord = AppData.findRouteById(AppData.pendingRouteId);
            builder.dismiss();
            if (tempRouteRecord != null) {
              AppData.selectedRoute = tempRouteRecord;

              // this set the route record in the database to the route that has the current stop.
              RouteStore.setInstance(tempRouteRecord.getStoreName());

              // Makes the pending route and stop current before reopening this screen on them.
              AppData.activeRouteName = AppData.pendingRouteId;
              // this set the selected stop to the current stop.
              AppData.selectedStop = AppData.pendingStop;

              // moves to the stop detail screen.
              Intent intent = new Intent(StopDetailScreen.this, StopDetailScreen.class);
              // The route type comes from the newly selected route, so the new screen takes the
              // right branch.
              intent.putExtra("routeType", AppData.selectedRoute.routeHeader.routeType);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
            }
          }
        });
        builder.setNegativeButton(AppData.resources.back, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            builder.dismiss();

            Intent intent = new Intent(StopDetailScreen.this, RouteSummaryScreen.class);
            intent.putExtra("routeType", routeType);
            startActivity(intent);
          }
        });
      } else {
        builder.setPositiveButton(AppData.resources.ok, new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            builder.dismiss();
          }
        });
      }

      builder.show();

    } else {
      // For an allowed type "E" stop, pendingQueue is filled with its related pickups. If the stop
      // is "OPN" and, for example, three are found, the confirmation shows "3"; both buttons only
      // dismiss.
      if (AppData.selectedStop.stopDetail.stopType.equals("E")) {
        AppData.pendingQueue = AppData.getPickupStopsFor(AppData.selectedStop);

        int count = AppData.pendingQueue.size();
        if (AppData.selectedStop.status.equals("OPN") && count > 0) {
          builder = new AlertBuilder(this);
          builder.setMessage(AppData.resources.fillPlaceholder(AppData.resources.confirmRelativePickups, String.valueOf(count)));
          builder.setTitle(AppData.resources.warning);
          builder.setPositiveButton(AppData.resources.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              builder.dismiss();
            }
          });
          builder.setNegativeButton(AppData.resources.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              builder.dismiss();
            }
          });
          builder.show();
        }
      }
    }
  }

  @Override
  public void onBarcode(String barcode) {
    Logger.debug("StopDetailScreen", "OnScenned barcode:" + barcode);
    // On "S" routes a scan arrives the stop only while the arrive action is offered; when depart
    // is offered, the scan is ignored.
    if (routeType.equals("S")) {
      if (routeBlock != null && routeBlock.actionMap.containsValue(AppData.resources.arrive)) {
        Thread thread = new Thread() {
          public void run() {
            try {
              ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(1).sendToTarget();
              Logger.debug("StopDetailScreen", "Set Pending Stop Arrive.");
              AppData.arriveCurrentStop();
              // Message 1 hits the default case in messageHandler2, so it has no effect there.
              messageHandler2.obtainMessage(1).sendToTarget();
            } catch (Exception ex) {
            } finally {
              ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(2).sendToTarget();
            }
          }
        };
        thread.start();
      } else if (routeBlock != null && routeBlock.actionMap.containsValue(AppData.resources.depart)) {

      }
    } else {
      // Record 0 is the route's first stop; when it is a type "E" stop that is still "OPN",
      // scanning is refused.
      StopRecord firstStop = (StopRecord) AppData.selectedRoute.stops.getRecord(0);
      // Allowed only when the route is "STD" and the stop is either "OPN" with no active route
      // stop or already "ARR".
      if (AppData.selectedRoute.status.equals("STD") && ((!AppData.hasActiveRouteStop() && AppData.selectedStop.status.equals("OPN")) || (
        AppData.selectedStop.status
          .equals("ARR"))) && (!firstStop.stopDetail.stopType.equals("E") || !firstStop.status.equals("OPN"))) {

        // A scan arrives an "OPN" stop only if its customer config has locationScan "Y" and the
        // barcode equals the stop's location code.
        if (AppData.selectedStop.status.equals("OPN")) {
          CustomerConfigRecord customerConfig = AppData.getCustomerConfig(AppData.selectedStop.stopDetail.customerID);
          if (customerConfig != null && customerConfig.customerConfigDetail.locationScan.equals("Y")) {
            if (AppData.selectedStop.stopDetail.locationCode.equals(barcode)) {
              AppData.arriveCurrentStop();
              AppData.currentLocationCode = barcode;
              if (routeBlock != null) {
                routeBlock.refreshAll();
              }
            }
          }
        }
        // Runs for any scan matching the location code, including on an already arrived stop:
        // deviceId is cleared when delivery scanning is off.
        if (AppData.selectedStop.stopDetail.locationCode.equals(barcode)) {
          if (AppData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N")) {
            AppData.deviceId = "";
          }
        }
      } else {
        MessageDialogs.showError(AppData.resources.error, "\nYou can't arrive this stop now.");
      }
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.debug("Stop TAKEPIC", "REQC:" + requestCode + ",RESC:" + resultCode);
    // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Any other result, or any other request
    // code, shows the retry dialog.
    if (requestCode == 1 && resultCode == -1) {

      if (lastImageFile == null) {
        Logger.debug("Stop TAKEPIC", "Last file path is null.");
        Toast.makeText(StopDetailScreen.instance, "noooo", Toast.LENGTH_SHORT).show();
      } else {
        Logger.debug("Stop TAKEPIC", "Sucess take picture:" + lastImageFile.getAbsolutePath());
        photoPending = true;
      }

    } else if (requestCode == 1 && resultCode == 0) {
      // A cancelled capture deletes the file the camera may have left behind.
      if (lastImageFile.exists()) {
        Logger.debug("Stop TAKEPIC", "Cancel take picture:" + lastImageFile.getAbsolutePath());
        lastImageFile.delete();
      }
    } else {
      showCaptureRetryDialog();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is added, so this comes before
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    // Set first so that dialogs and takePicture started from here can reach this instance.
    StopDetailScreen.instance = this;
    Intent intent = getIntent();
    routeType = intent.getStringExtra("routeType");
    locationCodeToDetail = intent.getBooleanExtra("LocationCode2Detail", false);
    // The status check runs before the layout is built, so its dialogs appear over the new screen.
    if (routeType.equals("S")) {
      checkStopStatus();
    } else {
      showStopDialog();
    }

    // Inflate the layout from XML file
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);

    // Create our block views
    statusBlock = new StopHeaderBlock(this);
    routeBlock = new StopDetailBlock(this, routeType);

    // The detail block fills the remaining height via weight 1, with 6px side and 3px top and
    // bottom margins.
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    llp.weight = 1;
    llp.setMargins(6, 3, 6, 3);

    refreshBlock = new FooterBlock(this);

    // Add them to the screen
    layout.addView(statusBlock);
    layout.addView(routeBlock, llp);

    setContentView(layout);
    registerReceiver(nakReceiver, new IntentFilter("NAK"));

    // Keeps the screen on while this stop is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    syncHelper = new AlertScheduler();
    sessionHelper = new ProcessScheduler();

    // Register the listener for stop status change notifications
    routeBlock.setStopStatusListener(statusBlock);
    // A location code passed in is handled as a scan, after routeBlock exists, because onBarcode
    // refreshes it.
    if (locationCodeToDetail) {
      String locationCode = intent.getStringExtra("locationCode");
      if (locationCode != null && locationCode.length() > 0) {
        onBarcode(locationCode);
      }
    }

    Logger.debug(StopDetailScreen.class.getName(), "OnCreate");

    // Old pictures are deleted only while a network connection is present.
    if (NetworkConnection_Manager.isNetworkConnection()) {
      ImageUtils.deleteOldPictures();
    }
  }

  @Override
  public void onDestroy() {
    Logger.debug(StopDetailScreen.class.getName(), "On Destroy");
    refreshBlock.unregisterMessageReceiver();
    routeBlock.clearStatusListener(statusBlock);
    // Clears the flag that onResume sets.
    RouteSummaryScreen.filterActive = false;

    super.onDestroy();
    unregisterReceiver(nakReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The cast holds because onPrepareOptionsMenu adds every item with a String title.
    String option = (String) item.getTitle();
    Logger.info("menu", option);
    handleMenuOption(option);

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    // Detaches the scanner listener so scans do not reach a hidden screen; onResume attaches it
    // again through the app's bluetoothManager.
    if (BluetoothScanner.getInstance().getListener() != null) {
      BluetoothScanner.getInstance().setListener((BarcodeScanListener) null);
    }
    // Stops the two-second count polling; without this, each resume would add another polling
    // loop.
    countRefreshHandler.removeCallbacksAndMessages(null);
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    Logger.debug(StopDetailScreen.class.getName(), "On MenuOpened");
    // The menu is rebuilt each time it opens. The HashSet removes duplicate titles, but the item
    // order is then not fixed.
    menu.clear();
    menuItems.clear();
    for (String key : routeBlock.actionMap.keySet()) {
      menuItems.add(routeBlock.actionMap.get(key));
    }
    Set<String> hs = new HashSet<>();
    hs.addAll(menuItems);
    menuItems = new ArrayList<>(hs);

    // "EXCEPTION" is hidden while undo arrive is offered, and the depart title is never shown as a
    // menu item.
    if (menuItems.contains(AppData.resources.undoArrive)) {
      menuItems.remove("EXCEPTION");
    }

    for (int i = 0; i < menuItems.size(); i++) {
      if (!menuItems.get(i).equals(AppData.resources.depart)) {
        menu.add(menuItems.get(i));
      }
    }


    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    Logger.debug(StopDetailScreen.class.getName(), "On Restart");
    super.onRestart();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    Logger.debug(StopDetailScreen.class.getName(), "On RestoreInstanceState");
    // Restores routeType when the screen is recreated after its process was killed.
    routeType = savedInstanceState.getString("routeType");
    try {

      // The key exists only when a path was saved; an image file already held in the static field
      // is kept as it is.
      if (savedInstanceState.containsKey("lastImagePath")) {
        String imgPath = savedInstanceState.getString("lastImagePath");
        if (imgPath == null) {
          StopDetailScreen.lastImageFile = null;
        } else {
          if (StopDetailScreen.lastImageFile == null) {
            StopDetailScreen.lastImageFile = new File(imgPath);
          }
        }
      }
    } catch (Exception ex) {
      Logger.error("StopDetailScreen", "Read lastImagePath from saved instance state error:" + ex.getMessage(), ex);
      StopDetailScreen.lastImageFile = null;
    }

    super.onRestoreInstanceState(savedInstanceState);

  }

  @Override
  protected void onResume() {
    Logger.debug(StopDetailScreen.class.getName(), "On Resume");
    super.onResume();
    mainApp.getInstance().bluetoothManager.setListener((BarcodeScanListener) this);

    // Show the GPS alert before we do anything else
    new MessageDialog(this).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");


    // The flag is cleared at once so the send runs only once. The work runs off the main thread,
    // with message 1 carrying progress text and message 2 sent in finally.
    if (photoPending) {
      photoPending = false;
      Thread thread = new Thread() {
        public void run() {
          try {
            Logger.debug(this.getClass().getName(), "1.Compressing Picture.");
            ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(1, "Compressing Picture, Please wait.").sendToTarget();
            if (lastImageFile != null && lastImageFile.exists()) {
              try {

                Logger.debug("Send Pic", "1.file:" + lastImageFile.getAbsolutePath());
                sendReferenceImages(lastImageFile.getAbsolutePath());
                Logger.debug("Send Pic", "2.file:" + lastImageFile.getAbsolutePath());
                // Cleared only after a successful send; on failure the path stays and can be saved
                // again in onSaveInstanceState.
                StopDetailScreen.lastImageFile = null;
                photoPending = false;
              } catch (Exception e) {
                Logger.error("Send pic", e.getMessage());
              }
            } else {

              Logger.debug("Compress Pic", "file:" + lastImageFile.getAbsolutePath() + "Not exist.");
              Toast.makeText(mainApp.getInstance(), "Create image file failure, please capture image again.", Toast.LENGTH_LONG).show();
            }
          } catch (Exception e) {
          } finally {
            ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(2).sendToTarget();
          }
        }
      };
      thread.start();
      // Runs on the main thread right after the thread starts, so the picture number goes up
      // whatever the send's outcome.
      new StopBufferHelper().addStopRefPictureNumber(AppData.selectedStop.stopDetail.stopID);
    }
    routeBlock.refreshAll();
    Handler handler = countRefreshHandler;
    // The runnable reposts itself every 2000 ms until onPause clears the handler.
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        refreshBlock.updateMessageCounts();
        handler.postDelayed(this, 2000);
      }
    };

    handler.postDelayed(runnable, 2000);
    RouteSummaryScreen.filterActive = true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Logger.debug(StopDetailScreen.class.getName(), "On SaveInstanceState");
    outState.putString("routeType", routeType);
    // Saved only when a capture is pending, matching the containsKey check on restore.
    if (StopDetailScreen.lastImageFile != null) {
      outState.putString("lastImagePath", StopDetailScreen.lastImageFile.getAbsolutePath());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    Logger.debug(StopDetailScreen.class.getName(), "On Start");
    super.onStart();
  }

  /**
   * Returns without copying if the source is missing, not a regular file or unreadable. Parent
   * folders are created, and an existing target is deleted when isOver is true. Copy errors are
   * printed and not thrown, and the record is used only for the log line.
   */
  public void copyReferenceImage(File source, File target, Boolean isOver, StopRecord record) {
    if (!source.exists()) {
      return;
    }
    if (!source.isFile()) {
      return;
    }
    if (!source.canRead()) {
      return;
    }
    if (!target.getParentFile().exists()) {
      target.getParentFile().mkdirs();
    }
    if (target.exists() && isOver) {
      target.delete();
    }
    try {
      FileInputStream fi = new FileInputStream(source);
      FileOutputStream fo = new FileOutputStream(target);
      byte[] buf = new byte[1024];
      int i;
      // read returns -1 at end of stream, so the loop copies in 1024-byte chunks until then.
      while ((i = fi.read(buf)) > 0) {
        fo.write(buf, 0, i);

      }

      fi.close();
      fo.close();

      Logger.debug(this.getClass().getSimpleName(), "copy reference image for Stop " + record.stopDetail.stopID);

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

}
