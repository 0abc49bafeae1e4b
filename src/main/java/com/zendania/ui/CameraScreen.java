/*
 * Captures a photo with the legacy Camera API and returns it to the caller as an activity result.
 * The surface callbacks own the camera: surfaceCreated opens it, surfaceChanged configures it and
 * starts the preview, and surfaceDestroyed releases it. The capture button or the camera key
 * starts autofocus, and a successful focus picks a picture size and takes the picture. When an
 * "output" path was given, the confirm button writes the JPEG there and rotates it. Otherwise a
 * second row of buttons scales the image to PNG on a background task and returns it under "data".
 * Zoom and torch controls change camera parameters in place.
 */
package com.zendania.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.scan.common.FileUtils;
import app.scan.ImageUtils;
import app.scan.MessageDialog;
import app.scan.StringUtils;

import com.zendania.android.demo.R;
import com.zendania.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executors;

public class CameraScreen extends  SyncProgressScreen 
				implements  SurfaceHolder.Callback, View.OnClickListener{
    /**
     * Static, so it is shared by every instance. onCreate sets it from the intent, and it is
     * handed back to StopDetailScreen.
     */
    public static String routeType = "";
    private SurfaceView previewSurface;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Filled in surfaceChanged; until then it is null, and the zoom buttons and volume keys do
     * nothing.
     */
    List<Integer> zoomRatios;
    private ImageButton captureButton;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton flashButton;
    private String logTag2 = "CameraScreen";
    /**
     * Read from the "CompressImage" extra, defaulting to true; only the confirm handler's log
     * message depends on it.
     */
    private boolean compressImage = true;
	/**
	 * A non-empty path selects the write-to-file flow after capture; null or empty selects the
	 * compress-and-return flow.
	 */
	private String outputPath = null;
	LinearLayout cameraLayout = null;
	LinearLayout buttonLayout = null;
	LinearLayout podButtonLayout = null;
	/**
	 * Merged into the caller's intent for every result; only CompressTask adds the "data" entry.
	 */
	Bundle resultData = new Bundle();
	/**
	 * JPEG bytes from the last capture, kept for the file-mode confirm button.
	 */
	byte[] pictureData = null;
	/**
	 * In radians; the confirm handler converts it to whole degrees to choose a rotation.
	 */
	double tiltAngle = 0;
	boolean pictureTaken;
	Camera.OnZoomChangeListener zoomListener = new Camera.OnZoomChangeListener() {
        public void onZoomChange(int zoomValue, boolean stopped, Camera source) {
        	try {
	        	// Copies the zoom value reported by the listener into the parameters and applies
	        	// it to the open camera.
	        	Camera.Parameters params = source.getParameters();
	        	params.setZoom(zoomValue);
	        	camera.setParameters(params);
        	} catch(Exception e) {
        		Logger.log(logTag2, "Zoom change error:" + e.getMessage());
        	} 
        }
    };
    
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera focusedCamera) {
			if (success) {
				try {
					camera.setOneShotPreviewCallback(null);
					Camera.Parameters params = focusedCamera.getParameters();
					List<Camera.Size> sizes = params.getSupportedPreviewSizes();
					sizes = params.getSupportedPictureSizes();
					// The size chosen here replaces the one set in surfaceChanged, just before
					// capture.
					if (sizes!=null && sizes.size()>0) {
						// first size larger than 1280 in either dimension, else the first one
						Camera.Size defaultSize = sizes.get(0);
						// The loop starts at 1, so index 0 is only the fallback. Sizes [640x480,
						// 1280x720, 1920x1080] give 1920x1080, because 1280 is not greater than
						// 1280.
						for (int i=1; i<sizes.size(); i++) {
							if (sizes.get(i).width>1280 || sizes.get(i).height>1280) {
								defaultSize = sizes.get(i);
								break;
							}
						}
						params.setPictureSize(defaultSize.width, defaultSize.height);
					}

					params.setPictureFormat(ImageFormat.JPEG);
					focusedCamera.setParameters(params);
					// Disabled until a retry re-enables it, so no second autofocus or capture can
					// start while the picture is under review.
					captureButton.setEnabled(false);
					// No raw callback is passed; the JPEG data arrives in pictureCallback.
					focusedCamera.takePicture(shutterCallback, null, pictureCallback);
				} catch(Exception e) {
					Logger.log(logTag2, "Auto focus callback error:" + e.getMessage());
				}
			}
		}
	};
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			try {
				// A new generator is created on every shutter, at volume 100 on the 0..100 scale.
				ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
				tg.startTone(ToneGenerator.TONE_PROP_BEEP);
			} catch(Exception e) {
				Logger.log(logTag2, "On Shutter callback error." + e.getMessage());
			}
		}
	};
	
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(final byte[] data, final Camera pictureCamera) {
			try{
				Logger.log(logTag2, "Take picture callback.");
				pictureTaken = true;
				 if(StringUtils.isNotEmpty(outputPath)){
					Logger.log(logTag2, "Save picture data to file.");
					pictureData = data;
					// Stopping the preview freezes the display while the user reviews the shot.
					pictureCamera.stopPreview();
					cameraLayout.setVisibility(View.GONE);
					podButtonLayout.setVisibility(View.GONE);
					buttonLayout.setVisibility(View.VISIBLE);
				}
				else{
					pictureCamera.stopPreview();
					cameraLayout.setVisibility(View.GONE);
					buttonLayout.setVisibility(View.GONE);
					podButtonLayout.setVisibility(View.VISIBLE);
					// These are the buttons of the compress flow, separate from the file-flow
					// buttons wired in onCreate.
					final Button confirm = (Button) findViewById(R.id.camera_screen_pod_confirm);
			        final Button retry = (Button) findViewById(R.id.camera_screen_pod_retry);
			        final Button cancel = (Button) findViewById(R.id.camera_screen_pod_cancel);
					confirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Logger.log(logTag2, "Return picture raw data,start compress file.");
							PictureData pdata = new PictureData(data);
							// Compression runs off the UI thread on a new cached pool each time
							// confirm is pressed.
							new CompressTask().executeOnExecutor(Executors.newCachedThreadPool(), pdata);
						}
					});
					retry.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Restarts the preview and re-enables capture so a new picture can be
							// taken.
							pictureCamera.startPreview();
							cameraLayout.setVisibility(View.VISIBLE);
							buttonLayout.setVisibility(View.GONE);
							captureButton.setEnabled(true);
							pictureTaken = false;
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setResult(Activity.RESULT_CANCELED, getIntent().putExtras(resultData));
			                // CLEAR_TOP brings an existing StopDetailScreen to the front and
			                // closes the activities above it.
			                Intent intent = new Intent(CameraScreen.this, StopDetailScreen.class);
			    			intent.putExtra("routeType", routeType);
			    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                startActivity(intent);
			                CameraScreen.this.finish();
						}
					});
				}
			} catch(Exception e) {
				Logger.log(logTag2, "Take Picture error:" + e.getMessage());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_screen);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // get incoming Intent
        Intent intent = CameraScreen.this.getIntent();
    	// Null if the caller did not supply the extra.
    	routeType = intent.getStringExtra("routeType");
        previewSurface = (SurfaceView) findViewById(R.id.camera_screen_surfaceview);
        surfaceHolder = previewSurface.getHolder();
        // Registering this activity as the callback ties opening, configuring and releasing the
        // camera to the surface lifecycle.
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
        // Needed for camera preview on older Android versions; newer versions ignore it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        captureButton = (ImageButton) findViewById(R.id.camera_screen_camera_imagebutton);
        zoomInButton = (ImageButton) findViewById(R.id.camera_screen_camera_zoomin);
        zoomOutButton = (ImageButton) findViewById(R.id.camera_screen_camera_zoomout);
        flashButton = (ImageButton) findViewById(R.id.camera_screen_camera_flash);
        captureButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        
        final Button confirm = (Button) findViewById(R.id.camera_screen_confirm);
        final Button retry = (Button) findViewById(R.id.camera_screen_retry);
        final Button cancel = (Button) findViewById(R.id.camera_screen_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					if(compressImage){
						Logger.log(logTag2, "Need compress picture.");
					}
					else{
						Logger.log(logTag2, "Not need compress picture.");
					}
					Logger.log(logTag2, "Check free space " + FileUtils.getFreeSpace());
					try {
				    	// The file is written first, and rotateImage then works on that file in
				    	// place.
				    	FileUtils.writeFile(outputPath, pictureData);
				    	Logger.log(logTag2, "Check picture file degree.");
				    	int degree = 0;
				    	// Degrees are truncated toward zero. With t = 0 the first test fails and
				    	// so does t > 45, so degree = 90. t = 90 gives 0, t = 180 gives -90, t =
				    	// 270 gives 180, and t = 350 gives 90.
				    	int t = (int) (tiltAngle * 180 / Math.PI);
				    	if(t >= 45 && t <= 135){
				    		degree = 0;
				    	}
						else if(t > 45 && t < 315 ){
							if(t >= 135 && t <= 225){
								degree = -90;
							}
							else{
								degree = 180;
							}
						}
						else{
							degree = 90;
						}
				    	Logger.log(logTag2, "Check picture file degree :"+ degree);
			        	ImageUtils.rotateImage(new File(outputPath), degree);
			        	Logger.log(logTag2, "Rotated picture file. ");
			        	setResult(Activity.RESULT_OK, getIntent().putExtras(resultData));
						finish();
						Log.d("Image: "  , " No Error in taking image");
			        } 
			        catch (IOException e) {
			        	// 401 is this screen's result code for a failed write or rotation; the
			        	// outer catch reports other exceptions the same way.
			        	setResult(401, getIntent().putExtras(resultData));
						finish();
						Log.d("Image: "  , " Error in taking image 1");
			        	Log.d("Image: "  , " Error in taking image 1" + e);
			        } 
					
				}
				catch (Exception e) {
					setResult(401, getIntent().putExtras(resultData));
					finish();
					Logger.log(logTag2, "Write picture file error:" + e.getMessage());
					Log.d("Image: "  , " Error in taking image 2" + e);
				}
			}
		});
        retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The file-flow retry uses the camera field, which is null after surfaceDestroyed.
				camera.startPreview();
				cameraLayout.setVisibility(View.VISIBLE);
				buttonLayout.setVisibility(View.GONE);
				captureButton.setEnabled(true);
				pictureTaken = false;
			}
		});
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, getIntent().putExtras(resultData));
         	     finish();
             
			}
		});
        
        // The layouts are looked up after the listeners are attached but before any button can be
        // clicked.
        cameraLayout = (LinearLayout) findViewById(R.id.camera_screen_camera_layout);
        buttonLayout = (LinearLayout) findViewById(R.id.camera_screen_button_layout);
        podButtonLayout = (LinearLayout) findViewById(R.id.camera_screen_button_pod_layout);
        cameraLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        podButtonLayout.setVisibility(View.GONE);
        
        // The extras read here are checked only when the picture is taken or confirmed.
        if (intent != null) {
        	this.compressImage = intent.getBooleanExtra("CompressImage", true);
        	outputPath = intent.getStringExtra("output");
    	} 
	}
	
	// Calls setDisplayOrientation by reflection
	protected void applyDisplayOrientation(Camera camera, int displayOrientation) {
		try {
	        Class<?> clazz = camera.getClass();
	        // getMethod throws NoSuchMethodException when the method is absent rather than
	        // returning null, so the catch handles the missing case.
	        Method method = clazz.getMethod("setDisplayOrientation", int.class);
	        if (method != null) {
	            method.invoke(camera, displayOrientation);
	        }
		}
		catch(Exception e) {
			Logger.log(logTag2, "setDisplayOrientation error:" + e.getMessage());
		}
    }
	
	
    
	/**
	 * Turns the raw JPEG into scaled PNG bytes in the background and finishes the activity with
	 * them.
	 */
	class CompressTask extends AsyncTask<PictureData,Integer,PictureData>{

		public CompressTask() {
		}
		@Override
		protected PictureData doInBackground(PictureData... params) {
			PictureData data = null;
			// If the parameter is missing it returns null, and onPostExecute then leaves the
			// screen open.
			if(params == null || params.length <=0|| params[0] == null){
				Logger.log(logTag2, "param is null");
				return data;
			}
			data = params[0];
			Logger.log(logTag2, "Compress picture.");
			byte [] compressedData = compressPicture(data.rawData);
			data.setCompressedData(compressedData);
			return data;
		}
		@Override
		protected void onPostExecute(PictureData result) {
			if(result != null)
			{
				// The PNG bytes go into resultData, which is merged into the result intent before
				// finish.
				resultData.putByteArray("data", result.getCompressedData());
				Logger.log(logTag2, "Return picture raw data.");
				setResult(Activity.RESULT_OK, getIntent().putExtras(resultData));
				finish();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	// Scales the longer side down to 500 px and encodes as PNG
	private byte [] compressPicture(byte [] rawData){
		Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
		float height = bitmap.getHeight();
		float width = bitmap.getWidth();
		float ratio = 500f;
		float factor=1f;
		// The longer side is scaled to 500 px. For example, 1920x1080 gives a factor of 500/1920 ≈
		// 0.26, about 500x281. A square image takes the width branch, and images smaller than 500
		// px are scaled up.
		if(height > width)
			factor = ratio / height;
		else
			factor = ratio / width;
		Matrix m = new Matrix();  
		m.reset();
		m.setScale(factor, factor); 
		Bitmap bm2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored.
		bm2.compress(CompressFormat.PNG, 100, baos);
		// The source bitmap is recycled only after the scaled copy has been built from it.
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		return baos.toByteArray();
	}
	class PictureData
	{
		byte [] rawData = null;
		byte [] compressedData = null;
		
		public PictureData(byte[] rawData){
			this.rawData = rawData;
		}
		public void setCompressedData(byte[] compressedData) {
			this.compressedData = compressedData;
		}
		public byte[] getCompressedData() {
			return compressedData;
		}
	}
	
	@Override
	public void onBackPressed() {
		// When the selected stop requires a POD signature, back returns to StopDetailScreen with
		// CLEAR_TOP; otherwise default back handling applies.
		if(RouteData.selectedStop.stopDetail.signaturePODRequired.equals("Y")){
			Intent intent = new Intent(this, StopDetailScreen.class);
			intent.putExtra("routeType", routeType);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CameraScreen.this.startActivity(intent);
			CameraScreen.this.finish();
		}
		else{
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.camera_screen_camera_imagebutton:
				if(camera != null){
					camera.autoFocus(autoFocusCallback);
				}
				break;
			case R.id.camera_screen_camera_zoomin:
				if(camera != null){
					if(zoomRatios != null && zoomRatios.size() > 1){
						Camera.Parameters params = camera.getParameters();
						int curZoom = params.getZoom();
						// Zooming in stops one step below the last ratio index. With 10 ratios
						// (indices 0..9), zoom can rise to 8 at most.
						if(curZoom < zoomRatios.size() - 2)
						{
							params.setZoom(curZoom + 1);
							camera.setParameters(params);
						}
					}
				}
				break;
			case R.id.camera_screen_camera_zoomout:
				if(camera != null){
					if(zoomRatios != null && zoomRatios.size() > 1){
						Camera.Parameters params = camera.getParameters();
						int curZoom = params.getZoom();
						// Zooming out stops at index 0.
						if(curZoom > 0)
						{
							params.setZoom(curZoom - 1);
							camera.setParameters(params);
						}
					}
				}
				break;
			case R.id.camera_screen_camera_flash:
				if(camera == null){
					break;
				}
				Camera.Parameters params = camera.getParameters();
				String flashMode = params.getFlashMode();
				// Toggles between off and torch. Any mode other than "off", including null when
				// flash is unsupported, switches to off. The icon shows what the next press will
				// do.
				if("off".equals(flashMode)){
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					flashButton.setImageResource(R.drawable.flash_off);
				}
				else{
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					flashButton.setImageResource(R.drawable.flash_on);
				}
				camera.setParameters(params);
			// The flash case falls through into default, which only breaks.
			default:
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed to zoom, with the same limits as the buttons, so the system
		// volume does not change here.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			if(camera != null){
				if(zoomRatios != null && zoomRatios.size() > 1){
					Camera.Parameters params = camera.getParameters();
					int curZoom = params.getZoom();
					if(curZoom < zoomRatios.size() - 2)
					{
						params.setZoom(curZoom + 1);
						camera.setParameters(params);
					}
				}
			}
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if(camera != null){
				if(zoomRatios != null && zoomRatios.size() > 1){
					Camera.Parameters params = camera.getParameters();
					int curZoom = params.getZoom();
					if(curZoom > 0)
					{
						params.setZoom(curZoom - 1);
						camera.setParameters(params);
					}
				}
			}
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_CAMERA && event.getAction() == KeyEvent.ACTION_DOWN){
			if(camera != null){
				camera.autoFocus(autoFocusCallback);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		new MessageDialog(this).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			Camera.Parameters params = camera.getParameters();
			
			// Rotates the preview 90 degrees for portrait display.
			applyDisplayOrientation(camera, 90);
			
			zoomRatios = params.getZoomRatios();
			List<Camera.Size> sizes = params.getSupportedPreviewSizes();
			sizes = params.getSupportedPictureSizes();
			if (sizes!=null && sizes.size()>0) {
				// The last supported picture size is set here; the autofocus callback replaces it
				// before capture.
				Camera.Size defaultSize = sizes.get(sizes.size()-1);
				params.setPictureSize(defaultSize.width, defaultSize.height);
			}
			
			params.setPictureFormat(ImageFormat.JPEG);
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			camera.setParameters(params);
			// The preview is restarted on every surface change, after the parameters are applied.
			camera.startPreview();
			camera.setZoomChangeListener(zoomListener);	
		}
		catch(Exception e) {
			Logger.log(logTag2, "Surface change:" + e.getMessage());
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The null check keeps a repeated surfaceCreated from opening the camera twice.
			// Camera.open returns null when there is no back-facing camera, and the failure that
			// follows is only logged.
			if (camera == null) {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
			}
		}
		catch(Exception e) {
			Logger.log(logTag2, "Open camera error:" + e.getMessage());
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (camera != null) {
				// Releasing frees the camera for other apps. Setting the field to null lets the
				// next surfaceCreated open it again; exceptions here are swallowed.
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
		catch(Exception e) {
			
		}
	}
}
