/*
 * Captures a drawn gesture as the signature of the stop held in RouteState.stop, and the activity
 * closes at once if no stop is set. A listener on the overlay clears the stored gesture and
 * disables Done when a stroke starts. When the stroke ends, it stores the overlay's gesture and
 * enables Done. The Done and Cancel handlers then finish with a result, and the gesture is carried
 * across recreation in the saved-state bundle under "gesture".
 */
package com.zendania.android.demo;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.scan.MessageDialog;

public class CreateGestureActivity extends Activity {
	
	private Gesture gesture;
    private View doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stop there is nowhere to store the signature, and addGesture would dereference
        // null.
        if (RouteState.stop == null) {
            finish();
            return;
        }

        setContentView(R.layout.create_gesture);
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        doneButton = findViewById(R.id.btnSignDone);
        
        GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        overlay.addOnGestureListener(new GestureListener());
    }

    /**
     * Writes the gesture to the stop only when one was drawn; otherwise the caller gets
     * RESULT_CANCELED, the same as Cancel.
     */
    public void addGesture(View v) {
    	int result = RESULT_CANCELED;
        if (gesture != null) {
        	RouteState.stop.signature = gesture;
        	result = RESULT_OK;
        }

        setResult(result);

        finish();
    }

    public void cancelGesture(View v) {
        setResult(RESULT_CANCELED);
        finish();
    } 
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
       super.onRestoreInstanceState(state);

       gesture = state.getParcelable("gesture");
       if (gesture != null) {
           final GestureOverlayView overlay =
                   (GestureOverlayView) findViewById(R.id.gestures_overlay);
           // Posted to the overlay's message queue, so the gesture is set after the current
           // restore pass rather than immediately.
           overlay.post(new Runnable() {
               public void run() {
                   overlay.setGesture(gesture);
               }
           });

           doneButton.setEnabled(true);
       }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, so the location check repeats each time the user returns to this
    	// screen.
    	MessageDialog dialog = new MessageDialog(this);
    	String strMsg = "dxMobile requires Location Services to be enabled, please turn it on to continue";
    	dialog.checkLocationServices(strMsg);

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gesture != null)
            outState.putParcelable("gesture", gesture);
    }

    private class GestureListener implements
            GestureOverlayView.OnGestureListener {
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            gesture = overlay.getGesture();
            
            // A stroke shorter than 120 is removed from the overlay without animation, while Done
            // is still enabled below.
            if (gesture.getLength() < 120) {
                overlay.clear(false);
            }            
            doneButton.setEnabled(true);
        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }

        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        	// Done stays disabled while drawing, so a stroke still in progress cannot be
        	// submitted.
        	doneButton.setEnabled(false);
        	gesture = null;
        }
    }
}
