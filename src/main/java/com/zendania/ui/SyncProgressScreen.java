/*
 * Shows a single progress dialog while a sync runs and receives the sync messages that drive it.
 * On creation it hands its MessageHandler and itself to the shared mainApp instance, and
 * MessageHandler then calls back here to show, retitle or hide the dialog. The dialog is created
 * lazily on the first show request and reused after that, and show requests are ignored while the
 * activity is finishing. onSyncFinished is an empty hook that subclasses can override.
 */
package com.zendania.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zendania.android.app.BaseActivity;
import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;

public class SyncProgressScreen extends BaseActivity {
	/**
	 * Set by MessageHandler when a delivery code is picked from the list dialog.
	 */
	String selectedDeliveryCode;
	/**
	 * Stays null until the first show request, and hideSyncDialog accepts that null.
	 */
	ProgressDialog syncDialog;
    /**
     * handle message when synchronizing.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new MessageHandler(SyncProgressScreen.this);

    @Override
    public void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    }
 
    @Override
    protected void onCreate(android.os.Bundle arg0)
    {
        super.onCreate(arg0);
        // Every time an instance is created, it hands its handler and then the activity itself to
        // mainApp.
        mainApp.getInstance().setHandler(messageHandler);
        mainApp.getInstance().addActivity(this);

    }

    
   
    @Override
    protected void onDestroy() {    	
    	super.onDestroy();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		{
			if ( keyCode == KeyEvent.KEYCODE_HOME )
			{
				  Toast.makeText(this, "home",0).show();
				  return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);		
	}



	@Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	// Below API level 23, the notification with the fixed ID shown is cancelled on each
    	// resume, before the superclass resume runs.
    	if (Build.VERSION.SDK_INT<23)
			mainApp.getInstance().notificationManager.cancel(49153);
        super.onResume(); 
    }
     
    
    public Handler getMessageHandler() {
		return messageHandler;
	}

	
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    
    
    
    
    protected void onSyncFinished() {
    	//Does nothing by default
    }
 
    
    /**
     * show synchronizing message
     * @param message
     */
    void showSyncMessage(String message) {
    	if (!this.isFinishing())
    	{
	    	if (syncDialog==null)
	    		syncDialog=ProgressDialog.show(this, getString(R.string.common_sync_title), message, true);
	    	else
	    	{
	    		// A dialog that is already showing keeps its old text; the message changes only
	    		// when a hidden dialog is shown again.
	    		if (syncDialog!=null && !syncDialog.isShowing())
	    		{
	    			syncDialog.setMessage(message);
	    			syncDialog.show();
	    			
	    		}
	    	}
    	}
    }
    
    /*
     * hiden syn dialog
     * */
    void hideSyncDialog()
    {
    	if (syncDialog!=null && syncDialog.isShowing())
    	{
    		// Dismissing keeps the object, so the next show call reuses it instead of creating
    		// another.
    		syncDialog.dismiss();
    	}	
    }
    
    
    
   
    /**
     * show synchronizing dialog
     */
    void showSyncDialog() {
    	if (!this.isFinishing())
    	{
	    	if (syncDialog==null)
	    	{
	    		syncDialog=ProgressDialog.show(this, getString(R.string.common_sync_title), getString(R.string.common_sync_text), true);
	    	}
	    	else
	    	{
	    		// A reshown dialog keeps its last message, so text from an earlier showSyncMessage
	    		// call can remain in place of the default sync text.
	    		if (syncDialog!=null && !syncDialog.isShowing())
	    			syncDialog.show();
	    	}
    	}
    }
        
        
    
    
  
}
