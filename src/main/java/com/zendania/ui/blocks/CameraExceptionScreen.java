/*
 * Shows a live camera preview so the user can photograph a stop exception, then records the image
 * and the exception. The surface callbacks open, configure and release the Camera. The shutter
 * button or the camera key starts auto focus, and its callback picks a picture size and captures a
 * JPEG. With an "output" path, the JPEG is held in memory and the confirm/retry/cancel bar is
 * shown; confirm writes, rotates and stores the file, saves a standby record and queues "E" stop
 * updates. Without a path, the picture is scaled to a 500-pixel PNG in the background and returned
 * as result extra "data". The state shared across screens is the AppData globals and the static
 * lateExceptionMode flag.
 */
package com.zendania.ui.blocks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.scan.ImageUtils;
import app.scan.MessageDialog;
import app.scan.common.FileUtils;
import app.scan.StringUtils;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.StopStandbyStore;
import com.zendania.db.data.IntValue;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.StopStandbyRecord;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.RouteSummaryScreen;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.StopExceptionDialog;
import com.zendania.ui.SyncProgressScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executors;

 public class CameraExceptionScreen extends SyncProgressScreen implements SurfaceHolder.Callback, View.OnClickListener{
		 /**
		  * Static, so the value outlives any one screen. It chooses between two paths in confirm,
		  * showSyncMessage and recordOnDemandException: the late-exception path only queues
		  * messages and opens the route summary right after the image is stored, while the regular
		  * path marks stops "EXC" and persists them.
		  */
		 public static boolean lateExceptionMode = false;
	    private String logTag6 = "CameraScreen";
	    private SurfaceView surfaceView;
	    private SurfaceHolder surfaceHolder;
	    /**
	     * Opened in surfaceCreated, then released and set back to null in surfaceDestroyed; the
	     * zoom, flash, shutter and key handlers check it for null before use.
	     */
	    private Camera camera;
	    boolean pictureTaken;
	    private ImageButton shutterButton;
	    private ImageButton zoomInButton;
	    private ImageButton zoomOutButton;
	    private ImageButton flashButton;
	    /**
	     * Read from the intent extra "currrentValue". Confirm does nothing when it is empty or "No
	     * Exception Defined."; otherwise it is saved in the stop standby record and passed on to
	     * the stop updates.
	     */
	    String exceptionText;
	    /**
	     * Read by hideSyncDialog to send the exception either to showSyncMessage (regular stops)
	     * or to recordOnDemandException (on-demand stops).
	     */
	    private StopExceptionDialog.DialogType exceptionDialogType = StopExceptionDialog.DialogType.DIALOG_DESTRIBUTE;
	    /**
	     * Filled in surfaceChanged; its size bounds the zoom index, and zoom stays disabled while
	     * it is null or holds one entry.
	     */
	    List<Integer> zoomRatios;
	    private boolean compressImage = true;
	    /**
	     * From the intent extra "output". When it is non-empty, the captured JPEG is kept for
	     * confirm and written here; otherwise the picture is compressed and returned in the result
	     * intent.
	     */
	    private String outputPath = null;
	    LinearLayout cameraLayout = null;
	    LinearLayout buttonLayout = null;
	    /**
	     * Extras returned to the caller through setResult; the compression task puts the PNG bytes
	     * in it under "data".
	     */
	    Bundle resultBundle = new Bundle();
	    /**
	     * Last captured JPEG, held between the picture callback and confirm.
	     */
	    byte[] pictureData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_screen);
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = (SurfaceView) findViewById(R.id.camera_screen_surfaceview);
        exceptionText = this.getIntent().getStringExtra("currrentValue");
        surfaceHolder = surfaceView.getHolder();
        // Registers for surface events: surfaceCreated opens the camera, surfaceChanged configures
        // it and starts the preview, and surfaceDestroyed releases it.
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
        // Older platform versions require the push-buffer type for a camera preview surface; newer
        // ones set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        shutterButton = (ImageButton) findViewById(R.id.camera_screen_camera_imagebutton);
        zoomInButton = (ImageButton) findViewById(R.id.camera_screen_camera_zoomin);
        zoomOutButton = (ImageButton) findViewById(R.id.camera_screen_camera_zoomout);
        flashButton = (ImageButton) findViewById(R.id.camera_screen_camera_flash);
        shutterButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        
        Button confirmButton = (Button) findViewById(R.id.camera_screen_confirm);
        Button retryButton = (Button) findViewById(R.id.camera_screen_retry);
        Button cancelButton = (Button) findViewById(R.id.camera_screen_cancel);
        

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Either text means no exception was chosen, so confirm leaves the screen open.
            	// exceptionText must be non-null here, since equals is called on it.
            	if (exceptionText.equals("") || exceptionText.equals("No Exception Defined.")){
            	    // nothing to record without an exception
            	}else{
            	    // Clears StopDetailScreen's static navigation lock before the exception is
            	    // recorded.
            	    StopDetailScreen.navigationLocked = false;
                    try {
                        Logger.debug(logTag6, compressImage ? "Need compress picture." : "Not need compress picture.");
                        Logger.debug(logTag6,"Check free space " + FileUtils.getFreeSpace());
                        try{
                            // The bytes must be on disk before rotateImage, which works on the
                            // file at outputPath.
                            FileUtils.writeFile(outputPath, pictureData);
                            Logger.debug(logTag6,"Check picture file degree.");
                            // Get picture rotation degree.
                            int rotation = 0;
                            // Converts rotationAngle from radians to whole degrees and maps them
                            // to a rotation for the saved file. For example, 0 gives 90, 90 gives
                            // 0, 180 gives -90 and 270 gives 180; any value from 45 to 135
                            // inclusive keeps rotation at 0.
                            int degree = (int) (rotationAngle * 180.0 / Math.PI);
                            if (!(degree >= 45 && degree <= 135)) {
                                if (degree > 45 && degree < 315){
                                    if (degree >= 135 && degree <= 225){
                                        rotation = -90;
                                    }else{
                                        rotation = 180;
                                    }
                                }else{
                                    rotation = 90;
                                }
                            }
                            Logger.debug(logTag6,"Check picture file degree :" + rotation);
                            ImageUtils.rotateImage(new File(outputPath), rotation);
                            Logger.debug(logTag6,"Rotated picture file. ");
                            // Queues the image for this route and stop. In late-exception mode the
                            // route summary opens right after, because showSyncMessage opens no
                            // screen in that mode.
                            AppData.messageModule.storeStopExceptionImage(AppData.selectedRoute.routeHeader.routeID, AppData.selectedStop.stopDetail.stopID, outputPath );
                            if (lateExceptionMode)
                                openRouteSummary();
                            Log.d("Image: ", " No Error in taking image");
                        }catch (IOException ioe){
                            finish();
                            Log.d("Image: ", " Error in taking image "+ "1");
                            Log.d("Image: ", " Error in taking image "+ "1" + ioe);
                        }
                    }catch (Exception e){
                        finish();
                        Logger.debug(logTag6,"Write picture file error:" + e.getMessage());
                        Log.d("Image: ", " Error in taking image "+  "2" + e);
                    }
                    // Runs whether or not the image was stored: it saves the standby record and
                    // queues the exception stop updates, and then the screen closes.
                    hideSyncDialog();
                    finish();
            	}
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Returns to the live preview and re-enables the shutter that the focus callback
                // disabled. The previous JPEG stays in pictureData until the next capture replaces
                // it.
                camera.startPreview();
                cameraLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                shutterButton.setEnabled(true);
                pictureTaken = false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_CANCELED, getIntent().putExtras(resultBundle));
                finish();
            }
        });

        // These layouts are looked up after the listeners above are created. That works because
        // the listeners read them only when clicked, after onCreate has returned.
        cameraLayout = (LinearLayout) findViewById(R.id.camera_screen_camera_layout);
        buttonLayout = (LinearLayout) findViewById(R.id.camera_screen_button_layout);
        cameraLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        if (i != null) {
            // If the extras are missing, compression defaults to true and the output path stays
            // null, which selects the compress-and-return path in the picture callback.
            compressImage = i.getBooleanExtra("CompressImage", true);
            outputPath = i.getStringExtra("output");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from system settings repeats the location check.
        MessageDialog msgDlg = new MessageDialog(this);
        msgDlg.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        try {
            // Sets portrait display orientation, reads the zoom ratios, applies the last supported
            // picture size and JPEG with auto focus, then starts the preview; the focus callback
            // later replaces this size. Any failure, including a null camera after a failed open,
            // is only logged, and the preview stays off.
            Camera.Parameters parameters = camera.getParameters();
            setCameraOrientation(camera, 90);
            zoomRatios = parameters.getZoomRatios();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            if (pictureSizes != null && pictureSizes.size() > 0) {
                // use the last supported picture size
                Camera.Size picSize = pictureSizes.get(pictureSizes.size()-1);
                parameters.setPictureSize(picSize.width, picSize.height);
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            camera.startPreview();
            camera.setZoomChangeListener(zoomChangeListener);
        } catch (Exception e) {
            Logger.debug(logTag6,"Surface change:" + e.getMessage());
        }
    }
    
    double rotationAngle = 0;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Opens a camera only when none is held. If Camera.open throws, the error is logged
            // and camera stays null.
            if (camera == null) {
                camera = Camera.open();
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (Exception e) {
            Logger.debug(logTag6,"Open camera error:" + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            if (camera != null) {
                // Release frees the device for other apps, and nulling the field lets the next
                // surfaceCreated open a fresh instance.
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) { }
    }

    /**
     * Looks up setDisplayOrientation by reflection and invokes it with the given degrees. If the
     * method is not found or the call fails, the exception is logged and the orientation is left
     * as it was.
     */
    protected void setCameraOrientation(Camera camera, int degrees) {
        try {
            Class<?> c = camera.getClass();
            Method method = c.getMethod("setDisplayOrientation", int.class);
            if (method != null)
                method.invoke(camera, degrees);
        } catch (Exception e) {
            Logger.debug(logTag6,"setDisplayOrientation error:" + e.getMessage());
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.camera_screen_camera_zoomin: {
                // Each press raises the zoom index by one, up to zoomRatios.size() - 2; with 10
                // ratios, presses stop at index 8.
                if (camera != null && zoomRatios != null && zoomRatios.size() > 1) {
                    Camera.Parameters params = camera.getParameters();
                    int zoom = params.getZoom();
                    if (zoom < zoomRatios.size() - 2) {
                        params.setZoom(zoom + 1);
                        camera.setParameters(params);
                    }
                }
                break;
            }
            case R.id.camera_screen_camera_zoomout: {
                if (camera != null && zoomRatios != null && zoomRatios.size() > 1) {
                    Camera.Parameters params = camera.getParameters();
                    int zoom = params.getZoom();
                    // Each press lowers the index by one, stopping at 0.
                    if (zoom > 0) {
                        params.setZoom(zoom - 1);
                        camera.setParameters(params);
                    }
                }
                break;
            }
            case R.id.camera_screen_camera_flash:{
                if (camera == null)
                    break;
                Camera.Parameters params = camera.getParameters();
                String currentMode = params.getFlashMode();
                String newMode;
                int flashImage;
                // Toggles between off and torch (continuous light). Off becomes torch and shows
                // the flash_off icon; any other mode becomes off and shows the flash_on icon.
                if (Camera.Parameters.FLASH_MODE_OFF.equals(currentMode)) {
                    newMode = Camera.Parameters.FLASH_MODE_TORCH;
                    flashImage = R.drawable.flash_off;
                } else {
                    newMode = Camera.Parameters.FLASH_MODE_OFF;
                    flashImage = R.drawable.flash_on;
                }
                params.setFlashMode(newMode);
                flashButton.setImageResource(flashImage);
                camera.setParameters(params);
                break;
            }case R.id.camera_screen_camera_imagebutton:{
                // focus first, the picture is taken in the auto focus callback
                if (camera != null)
                    camera.autoFocus(autoFocusCallback);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys repeat the zoom-in and zoom-out steps and return true, so the system
        // volume is not changed. The camera key starts auto focus on press, like the shutter
        // button. Other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (camera != null && zoomRatios != null && zoomRatios.size() > 1) {
                Camera.Parameters params = camera.getParameters();
                int zoom = params.getZoom();
                if (zoom < zoomRatios.size() - 2) {
                    params.setZoom(zoom + 1);
                    camera.setParameters(params);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (camera != null && zoomRatios != null && zoomRatios.size() > 1) {
                Camera.Parameters params = camera.getParameters();
                int zoom = params.getZoom();
                if (zoom > 0) {
                    params.setZoom(zoom - 1);
                    camera.setParameters(params);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (camera != null)
                camera.autoFocus(autoFocusCallback);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    Camera.OnZoomChangeListener zoomChangeListener = new Camera.OnZoomChangeListener() {
        // Copies the zoom value reported by the camera into its parameters, applies them to the
        // field camera, and logs any error.
        public void onZoomChange(int zoomValue, boolean stopped, Camera zoomCamera) {
            try {
                Camera.Parameters params = zoomCamera.getParameters();
                params.setZoom(zoomValue);
                camera.setParameters(params);
            } catch (Exception e) {
                Logger.debug(logTag6,"Zoom change error:" + e.getMessage());
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera focusCamera) {
            // A picture is taken only when focus succeeds; on failure nothing happens and the
            // shutter stays enabled for another press.
            if (success) {
                try {
                    camera.setOneShotPreviewCallback(null);
                    Camera.Parameters focusParameters = focusCamera.getParameters();
                    List<Camera.Size> previewSizes = focusParameters.getSupportedPreviewSizes();
                    List<Camera.Size> pictureSizes = focusParameters.getSupportedPictureSizes();
                    if (pictureSizes != null && pictureSizes.size() > 0) {
                        // Index 0 is the fallback and is never tested. For example, with 640x480,
                        // 1280x720 and 1920x1080, the loop skips 1280x720 because neither side
                        // exceeds 1280 and picks 1920x1080. If no later size qualifies, 640x480 is
                        // kept.
                        Camera.Size picSize = pictureSizes.get(0);
                        // take the first size larger than 1280 in either dimension
                        for (int i = 1; i < pictureSizes.size(); i++) {
                            if (pictureSizes.get(i).width > 1280.0F || pictureSizes.get(i).height > 1280.0F) {
                                picSize = pictureSizes.get(i);
                                break;
                            }
                        }
                        focusParameters.setPictureSize(picSize.width, picSize.height);
                    }
                    focusParameters.setPictureFormat(ImageFormat.JPEG);
                    focusCamera.setParameters(focusParameters);
                    // Stops a second press from starting another capture; only retry enables the
                    // shutter again.
                    shutterButton.setEnabled(false);
                    // Beeps through shutterCallback, passes no raw callback, and delivers the JPEG
                    // bytes to pictureCallback.
                    focusCamera.takePicture(shutterCallback, null, pictureCallback);
                } catch (Exception e) {
                    Logger.debug(logTag6,"Auto focus callback error:" + e.getMessage());
                }
            }
        }
    };

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            try {
                // Plays a short beep on the system stream at volume 100, the tone generator's
                // maximum.
                new ToneGenerator(AudioManager.STREAM_SYSTEM, 100).startTone(ToneGenerator.TONE_PROP_BEEP);
            } catch (Exception e) {
                Logger.debug(logTag6,"On Shutter callback error." + e.getMessage());
            }
        }
    };

    /**
     * Carries one capture through PictureCompressTask: the raw JPEG goes in, and the scaled PNG
     * comes out in compressedData.
     */
    class PictureData {
        byte[] rawData = null;
        byte[] compressedData = null;

        public PictureData(byte[] raw) {
            rawData = raw;
        }

        public void setCompressedData(byte[] compressed) {
            compressedData = compressed;
        }

        public byte[] getCompressedData() {
            return compressedData;
        }
    }

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera pictureCamera) {
            try {
                Logger.debug(logTag6, "Take picture callback.");
                pictureTaken = true;
                // With a target path, the picture waits for the user: the preview stops, and the
                // confirm/retry/cancel bar replaces the camera controls.
                if (StringUtils.isNotEmpty(outputPath)) {
                    // Keep raw data until the user confirms.
                    Logger.debug(logTag6, "Save picture data to file.");
                    pictureData = data;
                    pictureCamera.stopPreview();
                    cameraLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    // Compress picture data and return it.
                    Logger.debug(logTag6, "Return picture raw data,start compress file.");
                    // This local holder shadows the byte[] field of the same name; the field is
                    // left untouched on this path.
                    final PictureData pictureData = new PictureData(data);
                    PictureCompressTask pictureCompressTask = new PictureCompressTask();
                    pictureCompressTask.executeOnExecutor(Executors.newCachedThreadPool(), pictureData);
                }
            } catch (Exception e) {
                Logger.debug(logTag6, "Take Picture error:" + e.getMessage());
            }
        }
    };

    class PictureCompressTask extends AsyncTask<PictureData, Integer, PictureData> {
        public PictureCompressTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PictureData doInBackground(PictureData... params) {
            if (params != null && params.length > 0) {
                PictureData pictureData = params[0];
                if (pictureData != null) {
                    Logger.debug(logTag6, "Compress picture.");
                    pictureData.setCompressedData(compressPicture(pictureData.rawData));
                    return pictureData;
                }
            }
            Logger.debug(logTag6, "param is null");
            return null;
        }

        @Override
        protected void onPostExecute(PictureData pictureData) {
            // Only a finished compression returns RESULT_OK with the PNG bytes under "data" and
            // closes the screen; a null result leaves the screen open.
            if (pictureData != null) {
                resultBundle.putByteArray("data", pictureData.getCompressedData());
                Logger.debug(logTag6, "Return picture raw data.");
                setResult(RESULT_OK, getIntent().putExtras(resultBundle));
                finish();
            }
            super.onPostExecute(pictureData);
        }
    }

    /**
     * Decodes the JPEG, scales it so the longer side is 500 pixels, and encodes the result as PNG.
     * For example, 2000x1500 gives scale 0.25 and a 500x375 image, while 400x300 gives scale 1.25
     * and is enlarged to 500x375. The decoded original is recycled after encoding.
     */
    private byte[] compressPicture(byte[] rawData) {
        Bitmap originBitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
        Bitmap targetBitmap;
        ByteArrayOutputStream out;
        int currentHeight = originBitmap.getHeight();
        int currentWidth = originBitmap.getWidth();
        int targerSize = 500;
        // scale the longer side down to 500 pixels
        float scale = targerSize / Math.max((float) currentHeight,(float) currentWidth);
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setScale(scale, scale);
        targetBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
        out = new ByteArrayOutputStream();
        targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (originBitmap != null && !originBitmap.isRecycled()) {
            originBitmap.recycle();
        }
        return out.toByteArray();
    }

	/**
	 * Chooses the next screen after an exception. While an open stop remains or a route update id
	 * above 0 is set, it starts RouteSummaryScreen with CLEAR_TOP, which removes activities above
	 * an existing instance. Otherwise it shows a non-cancelable "route completed" alert, and its
	 * OK button starts showSyncDialog.
	 */
	private void openRouteSummary() {
		if (AppData.hasOpenStop() || AppData.routeUpdateId > 0) {
			RouteSummaryScreen.noIndex = -1;
			Intent myIntent = new Intent(getApplicationContext(), RouteSummaryScreen.class);
			myIntent.putExtra("routeType", StopDetailScreen.routeType);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			RouteSummaryScreen.getInstance(true);
		} else {
			AlertBuilder alert = new AlertBuilder(this);
			alert.setTitle(AppData.resources.title);
			alert.setMessage("End Route\nRoute has been completed.");
			alert.setPositiveButton(AppData.resources.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSyncDialog();
				}
			});
			alert.setCancelable(false);
			alert.show();

		}
	}
	
	
	/**
	 * Ends the route on a background thread. It first tells the current activity, which must be a
	 * SyncProgressScreen, to show progress. It then queues the END route update, deletes the
	 * route's load items, calls LoadItemsStore.getAllItems, clears the route store, reloads
	 * AppData.routes, and resets the active route name and update id. The finally block always
	 * sends the hide-progress message and then the open-main-menu message, even if a step failed.
	 */
	private void showSyncDialog() {
		Thread syncThread = new Thread() {
			public void run() {
				try {
					Logger.debug("Customer Dialog", "Start End odometer.");
					// start sync progress
					Message msgSyncStart = new Message();
					// The handler comes from whichever activity is current when the message is
					// sent, not necessarily this screen.
					msgSyncStart.setTarget(((SyncProgressScreen) (mainApp.getInstance().getCurrentActivity())).getMessageHandler());
					msgSyncStart.what = IntValue.RouteEnd_alertprogressDialog;
					msgSyncStart.sendToTarget();
					// Set before the store work, so the flag stays true even if a later step
					// throws.
					AppData.routeEnded = true;
					AppData.messageModule.storeRouteUpdate(String.valueOf(AppData.routeUpdateId), AppData.selectedRoute.routeHeader.routeID, "END");
					LoadItemsStore.deleteRecordByRouteId(AppData.selectedRoute.routeHeader.routeID);
			        LoadItemsStore.getAllItems(true,true);
					if (AppData.selectedRoute != null) {
						RouteStore.setInstance(AppData.selectedRoute.getStoreName());
					}
					RouteStore.deleteAll();
					AppData.routes = RouteStore.getAllRoutes(true);
					AppData.activeRouteName = "";
					// -1 makes openRouteSummary's check on routeUpdateId fail, since that check
					// needs a value above 0.
					AppData.routeUpdateId = -1;
				} catch (Exception excep) {
					Logger.error("Customer Dialog", "Exception in End Of Route:" + excep.toString());
				} finally {
					// stop sync progress, then show the main menu
					Message msgSyncEnd = new Message();
					msgSyncEnd.setTarget(((SyncProgressScreen) (mainApp.getInstance().getCurrentActivity())).getMessageHandler());
					msgSyncEnd.what = IntValue.RouteEnd_cancelprogressDialog;
					msgSyncEnd.sendToTarget();
					Message msgNext = new Message();
					msgNext.setTarget(((SyncProgressScreen) (mainApp.getInstance().getCurrentActivity())).getMessageHandler());
					msgNext.what = IntValue.open_MainMenuScreen;
					msgNext.sendToTarget();
				}
				System.out.println("EndOdometerScreen->MainMenuScreen");
			}
		};
		syncThread.start();
	}

/**
 * Records the exception for a regular stop. AppData.deviceId is set to the exception text and
 * passed to each storeStopUpdate call as the exception value. Late mode only queues messages;
 * regular mode also marks the stops "EXC", persists them and moves to the next screen.
 */
public void showSyncMessage(String exceptionText) {
	AppData.deviceId = exceptionText;
	if(lateExceptionMode){
		CustomerConfigRecord record = AppData.getCustomerConfig(AppData.selectedStop.stopDetail.customerID);
		// Late mode acts only when the customer config requires late exceptions ("Y") and the text
		// is non-empty. Stop status is left unchanged, and no screen is opened here.
		if (record != null && record.customerConfigDetail.lateExceptionRequired.equals("Y") && !AppData.deviceId.equals("")) {
			// The last argument is the selected stop's own ID when it has joined stops and empty
			// otherwise; each joined stop below sends the selected stop's ID there, linking the
			// group.
			AppData.messageModule.storeStopUpdate(
					AppData.selectedRoute.routeHeader.routeID,
					AppData.selectedStop.stopDetail.stopID,
					"E", 
					AppData.currentLocationCode, 
					"", 
					"", 
					AppData.deviceId, 
					AppData.selectedStop.joinedStops.size() == 0 ? "" : AppData.selectedStop.stopDetail.stopID);
			if (AppData.selectedStop.joinedStops.size() > 0) {
				for (int j = 0; j < AppData.selectedStop.joinedStops.size(); j++) {
					StopRecord joinedStop = (StopRecord)AppData.selectedStop.joinedStops.getRecord(j);
					AppData.messageModule.storeStopUpdate(
							AppData.selectedRoute.routeHeader.routeID,
							joinedStop.stopDetail.stopID,
							"E", 
							AppData.currentLocationCode,
							"", 
							"", 
							AppData.deviceId, 
							AppData.selectedStop.stopDetail.stopID);
				}
			}
			// Set only after the messages for every stop in the group have been queued.
			AppData.selectedStop.lateExceptionMessageSent = true;
		}
	}else{
		// Each stop gets status "EXC" and is persisted in RouteStore before its "E" update is
		// queued, with the last argument linking the group as in late mode.
		AppData.selectedStop.status = "EXC";
		RouteStore.updateRecord(AppData.selectedStop);
		AppData.messageModule.storeStopUpdate(
				AppData.selectedRoute.routeHeader.routeID,
				AppData.selectedStop.stopDetail.stopID,
				"E", 
				AppData.currentLocationCode, 
				"", "", 
				AppData.deviceId, 
				AppData.selectedStop.joinedStops.size() == 0 ? "" : AppData.selectedStop.stopDetail.stopID);
		if (AppData.selectedStop.joinedStops.size() > 0) {
			for (int j = 0; j < AppData.selectedStop.joinedStops.size(); j++) {
				StopRecord joinedStop = (StopRecord)AppData.selectedStop.joinedStops.getRecord(j);
				joinedStop.status = "EXC";
				RouteStore.updateRecord(joinedStop);
				AppData.messageModule.storeStopUpdate(
						AppData.selectedRoute.routeHeader.routeID,
						joinedStop.stopDetail.stopID,
						"E", 
						AppData.currentLocationCode, 
						"", "", 
						AppData.deviceId, 
						AppData.selectedStop.stopDetail.stopID);
			}
		}
		// Clears deviceId after the messages are queued, then replaces the selected route and
		// moves on through openRouteSummary.
		AppData.deviceId = "";
		AppData.replaceSelectedRoute();
		openRouteSummary();
	}
}

/**
 * Persists the exception before reporting it. The selected stop's standby record, looked up by
 * stop ID, receives the stop ID, route ID and exception text and is written back keyed by stop ID.
 * exceptionDialogType then sends the text to showSyncMessage or recordOnDemandException; any other
 * type only saves the record.
 */
public void hideSyncDialog() {
	StopStandbyRecord stopStandbyRecord = StopStandbyRecord.getObject(
			StopStandbyStore.findStopStandbyRecordByStopId(AppData.selectedStop.stopDetail.stopID));
	stopStandbyRecord.setStopId(AppData.selectedStop.stopDetail.stopID);
	stopStandbyRecord.setRouteId(AppData.selectedRoute.routeHeader.routeID);
	stopStandbyRecord.setStopException(exceptionText);
	StopStandbyStore.putRecord(stopStandbyRecord.getStopId(), stopStandbyRecord.toRecordString());
	switch (exceptionDialogType) {
	case DIALOG_DESTRIBUTE:{
		showSyncMessage(exceptionText);
		break;
	}
	case DIALOG_ONDEMAND:
		recordOnDemandException(exceptionText);
		break;
	default:
		break;
	}	
}

/**
 * Records the exception for an on-demand stop. In late mode it queues one "E" update, without
 * joined stops, and only for non-empty text, then marks the message sent. Otherwise, when stop
 * odometer entry is not enforced, it calls setPendingStopArrived(false, false), marks the stop
 * "EXC" in OnDemandRouteStore, queues the update and starts RouteSummaryScreen.
 */
public  void recordOnDemandException(String exceptionText) {
	AppData.deviceId = exceptionText;
	if(lateExceptionMode){
		if (!exceptionText.equals("")) {
			AppData.messageModule.storeStopUpdate(// late exception message
					AppData.selectedRoute.routeHeader.routeID,
					AppData.selectedStop.stopDetail.stopID,
					"E",
					AppData.currentLocationCode,
					"",
					"",
					AppData.deviceId,
					"");
		AppData.selectedStop.lateExceptionMessageSent = true;
		}
	}else{
		// Calling equals on the literal means a null setting counts as not enforced.
		boolean enforceOdometer = "Y".equals(AppData.userConfig.enforceStopOdometer);
		if (enforceOdometer) {
			Toast.makeText(getApplicationContext(), "to OnDemandStopOdometerScreen", Toast.LENGTH_SHORT).show();
		}else {
			StopRecord stop = AppData.selectedStop;
			AppData.setPendingStopArrived(false, false);
			stop.status = "EXC";
			OnDemandRouteStore.updateStop(stop);
			AppData.messageModule.storeStopUpdate(
					AppData.selectedRoute.routeHeader.routeID,
					stop.stopDetail.stopID,
					"E",
					AppData.currentLocationCode,
					"",
					"",
					AppData.deviceId,
					"");
				Intent myIntent = new Intent(getApplicationContext(), RouteSummaryScreen.class);
				// setFlags replaces any existing flags with NEW_TASK, and CLEAR_TOP is added
				// afterwards, so both apply to the launch.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.v("routeType---------", StopDetailScreen.routeType);
				Log.v("--=========", StopDetailScreen.routeType);
				myIntent.putExtra("routeType", StopDetailScreen.routeType);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
		}
	}
		
}

}
