package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.common.barcode.client.camera.CameraManager;
import app.common.barcode.client.capture.CaptureHandler;
import app.common.barcode.client.capture.ScanSessionMonitor;

import app.scan.StringUtils;
import app.scanner.barcode.BarcodeScanListener;
import app.scanner.barcode.StringListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zendania.android.demo.R;
import com.zendania.android.zxing.view.ViewfinderView;
import com.zendania.log.Logger;
import com.zendania.ui.base.BaseBlock;

import java.io.IOException;
import java.util.Vector;

///////////////////////////////////////////////////////////////
// This class provides zxing scanner the surface
//
//


public class BarcodeCaptureBlock extends BaseBlock implements SurfaceHolder.Callback {

	/**
	 * Static, so every instance shares it; it is overwritten from the current orientation each
	 * time a block is built.
	 */
	public static boolean landscape;
	private boolean surfaceReady;

	public static int previewHeight;
	public static int previewWidth;


	private CaptureHandler captureHandler;  	
	
	/** The viewfinder displays the camera image with scan results drawn on top. */
	private ViewfinderView viewfinderView;

	private boolean beepEnabled;
	private boolean vibrateEnabled;
	public static boolean resultPending;
	private MediaPlayer beepPlayer;

	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	
	private ScanSessionMonitor cameraManager;
	
	/**
	 * Builds the scan screen and registers for surface callbacks; the camera itself is opened
	 * later, in surfaceCreated.
	 */
	public BarcodeCaptureBlock(Context srn) {
		super(srn);
		resultPending = false;
		this.setLayout(R.layout.load_count_screen_body);
		
		if(srn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			BarcodeCaptureBlock.landscape = true;
		else
			BarcodeCaptureBlock.landscape = false;
		
    	// Initialize the CameraManager's context
    	CameraManager.init(this.getCurrentActivity());

		SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.capture_scan_count_SF);

		// Read before the surface exists, so these may not be the real preview size; initCamera
		// overwrites both from the surface frame.
		BarcodeCaptureBlock.previewHeight = surfaceView.getHeight();
		BarcodeCaptureBlock.previewWidth = surfaceView.getWidth();

		surfaceHolder = surfaceView.getHolder();
		
		surfaceHolder.addCallback(this);
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		viewfinderView = (ViewfinderView) findViewById(R.id.capture_scan_VFV);

		

		surfaceReady = false;
		decodeFormats = null;
		characterSet = null;
		
		beepEnabled = true;
		
		AudioManager mAudioManager = (AudioManager) this.getCurrentActivity().getSystemService(Context.AUDIO_SERVICE);
	    
		// Only beep when the ringer is in normal mode
		if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			beepEnabled = false;
		}
		
		// Must come after beepEnabled is settled, because initBeep creates no player when beeping
		// is off.
		initBeep();
		
		vibrateEnabled = true;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		prefs.getBoolean("preferences_copy_to_clipboard", true);
}
	
	/**
	 * Any failure while opening the camera is logged and returns before a capture handler is made,
	 * so no decoding starts. cameraManager is created first, so closeCamera can still shut it
	 * down.
	 */
	private void initCamera(final SurfaceHolder surfaceHolder) {
		try 
		{
			
			Logger.info("[CaptureBody]", "Init camera.");
			cameraManager = new ScanSessionMonitor(getCurrentActivity());
			
		    previewWidth = surfaceHolder.getSurfaceFrame().width();
		    previewHeight = surfaceHolder.getSurfaceFrame().height();
		    
            Logger.info("[CaptureBody]", String.format("Width:%d,Height:%d.",previewWidth,previewHeight));
		    CameraManager.get().openDriver(surfaceHolder);
		    CameraManager.get().startPreview();
		    Logger.info("[CaptureBody]", "Start preview success.");
		    
		} 
		catch (IOException ioe) 
		{
			Logger.error("CaptureBody", ioe.getMessage(), ioe);
			return;
		} 
		catch (RuntimeException e) 
		{
			Logger.error("CaptureBody", e.getMessage(), e);
			return;
		}
		catch (Exception ex)
		{
			Logger.error("CaptureBody", ex.getMessage(), ex);
			return;
		}
		
		// Reuses a handler that already exists, such as one made by the delayed thread in
		// handleDecode.
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

  /**
   * When the beep has finished playing, rewind to queue up another one.
   */
  private final MediaPlayer.OnCompletionListener rewindListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer player) {
      player.seekTo(0);
    }
  };

	/**
	 * Instantiate and set up the beep player. 
	 * In response to a barcode being successfully scanned, we'll play a short beep.
	 */
	private void initBeep() {
		// Runs at most once per block: an existing player is kept.
		if (beepEnabled && beepPlayer == null) {
			// Lets the volume keys control the music stream the beep plays on.
			this.getCurrentActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(rewindListener);


			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The player keeps its own reference to the descriptor, so it can be closed before
				// prepare.
				file.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				// With no player, playBeepAndVibrate skips the beep but still vibrates.
				beepPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (beepEnabled && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrateEnabled) {
			Vibrator vibrator = (Vibrator) this.getCurrentActivity().getSystemService(this.getContext().VIBRATOR_SERVICE);
			// Vibration length in milliseconds.
			vibrator.vibrate(200);
		}
	}
	
	private SurfaceHolder surfaceHolder;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Creates the surface, This gets routed to initCamera that actually attached to 
	 * the camera now
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceReady keeps a repeated surfaceCreated from opening the camera twice.
		if (!surfaceReady) {
			surfaceReady = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Closes only if the camera was opened since the surface was last created.
		if (surfaceReady) {
			closeCamera();
		}
		surfaceReady = false;
	}
	
	
	/**
	 * A barcode has been decoded: show the result bitmap and, for a non-empty
	 * result, beep, vibrate and pass the text to the listeners.
	 * @param rawResult The contents of the barcode.
	 * @param barcode A bitmap of the camera data which was decoded.
	 */
	
	public void handleDecode(Result rawResult, Bitmap barcode) {
	  // Static and shared; stays true for about one second, until the clear-bitmap message has
	  // been sent.
	  resultPending = true;
	  cameraManager.onScan();
	  viewfinderView.setResultBitmap(barcode);

	  String resultString = rawResult.toString();	  
	  resultString = StringUtils.removeControlChars(resultString);
	  // A result that is null or empty after removing control characters gets no beep and reaches
	  // no listener.
	  if (resultString != null && !(resultString!=null&&resultString.equalsIgnoreCase(""))){
		  playBeepAndVibrate();
		  // scanListener is always told before resultListener.
		  if(scanListener != null)
		  {
			  scanListener.onBarcode(resultString);
		  }
		  if (resultListener!=null){
			  resultListener.onBarcode(resultString);
		  }
		  
	  }else{
		  Logger.info("[CaptureBody]", " scan an empty string.");
	  }
	  // Wait a second, then ask the capture handler to clear the result bitmap
	  new Thread(){
		  @Override
		  public void run(){
			  try{
				  // Gives this thread a looper, so a handler created here is bound to it.
				  Looper.prepare();
				  Thread.sleep(1000);
				  if(captureHandler == null) {
						captureHandler = new CaptureHandler(BarcodeCaptureBlock.this, decodeFormats, characterSet);	
					}
			  }catch (InterruptedException e){
				  e.printStackTrace();
				  System.out.println(e.toString());
			  }finally{
				  // what is R.id.cancel_resultBitmap; the same string is the message object and
				  // the bundle key and value.
				  Message m=Message.obtain(captureHandler, R.id.cancel_resultBitmap, CANCEL_RESULTBITMAP);
				  Bundle b = new Bundle();
				  b.putString(CANCEL_RESULTBITMAP, CANCEL_RESULTBITMAP);
				  m.setData(b);
				  m.sendToTarget();
				  resultPending = false;
				  // Only keep this thread's looper running while the capture handler depends on it
				  if (captureHandler != null && captureHandler.getLooper() == Looper.myLooper()) {
					  Looper.loop();
				  }
			  }
			  
		  }
	  }.start();
	}
	
	// These objects are used to publish the results of the scanning to whoever may
	// be listening
	StringListener resultListener;
	BarcodeScanListener scanListener;
	public void setResultListener(StringListener listener)
	{
		this.resultListener = listener;
	}
	///Set feedback function for this class
	public void setScanListener (BarcodeScanListener listener)
	{
		this.scanListener = listener;
	}
	
	public void restartPreview() {
		viewfinderView.clearResultBitmap();
	}

    /** Message text and bundle key used to ask the capture handler to clear the result bitmap. */
    private static final String CANCEL_RESULTBITMAP = "cancel_resultBitmap";
    
	// Close the capture handler and the camera
	public void closeCamera() {

		Logger.info("[CaptureBody]", "Try to close camera.");
		//close the handler first
		if(captureHandler != null){
			// Taken before quit so the looper can still be stopped afterwards.
			Looper handlerLooper = captureHandler.getLooper();
			captureHandler.quit();
			// The main looper is never quit; only a looper such as the one started in handleDecode
			// is.
			if (handlerLooper != Looper.getMainLooper()) {
				handlerLooper.quit();
			}
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
		Logger.info("[CaptureBody]", "Camera close successfully.");
		if(cameraManager != null)
		{
			cameraManager.shutdown();
		}
    }

	public void clearScanListener() {
		this.scanListener = null;
	}

	
	public void stopPreview() {
		try {
			CameraManager.get().stopPreview();
		} catch (Exception e)
		{
			Logger.error("CaptureBody", e.getMessage(), e);
		}
	}

	@Override
	public Handler getHandler() {
		// Null before the camera opens, after a failed open, and after closeCamera.
		return captureHandler;
	}

	public ViewfinderView getViewfinderView() {

		return viewfinderView;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {

		// Back sets RESULT_CANCELED, closes the camera and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.getCurrentActivity().setResult(Activity.RESULT_CANCELED);
			closeCamera();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS ||  keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Consume the focus and camera keys
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}
	
	
}
