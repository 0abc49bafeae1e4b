/*
 * Shows an about screen with a version line built from three RouteData values, and opens a privacy
 * page in a browser when the privacy text is tapped. While the screen exists it also listens for a
 * "NAK" broadcast. The receiver is registered in onCreate and unregistered in onDestroy, so it can
 * only fire between those two calls. On a NAK with no new messages, it stops the background
 * notification service and cancels scheduled alerts and processes. It then shows a dialog that
 * cannot be dismissed and whose button returns to the login screen. Every resume checks again that
 * location services are on.
 */
package com.zendania.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.scan.MessageDialog;
import app.exception.dialog.AlertBuilder;

import com.zendania.android.demo.R;
import com.zendania.broadcast.AppEventReceiver;
import com.zendania.db.TextMessageStore;
import com.zendania.service.AlertScheduler;
import com.zendania.service.BGNotificationService;
import com.zendania.service.ProcessScheduler;

public class AboutScreen extends SyncProgressScreen {
	/**
	 * Both schedulers are created in onCreate and used by logoutReceiver, which is registered
	 * later in the same method.
	 */
	private AlertScheduler	tracker = null;
	private ProcessScheduler syncer = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about_screen);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tracker = new AlertScheduler();
        syncer  = new ProcessScheduler();
        TextView text = 
        	(TextView) findViewById(R.id.tv_about_screen_version);
        // The three RouteData values fill the %s slots in order; a null value is printed as
        // "null".
        String s =  String.format("dxMobile %s %s AN %s", 
        		RouteData.lastNotice, RouteData.lastError, RouteData.lastInfo);
        text.setText(s);
        // Paired with the unregisterReceiver call in onDestroy; the filter admits only the "NAK"
        // action.
        registerReceiver(logoutReceiver, new IntentFilter("NAK"));

        ((TextView)findViewById(R.id.tvPrivacy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.logistics.example/privacy-policy/"));
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                try {
                    getApplicationContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Chrome is missing: fall back to any browser
                    Toast.makeText(AboutScreen.this, "unable to open chrome", Toast.LENGTH_SHORT).show();
                    // Clearing the package lets any app that handles ACTION_VIEW for the URL open
                    // it.
                    intent.setPackage(null);
                    getApplicationContext().startActivity(intent);
                }
            }
        });

    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregistering here matches the registration in onCreate, so the receiver never outlives
    	// the activity.
    	unregisterReceiver(logoutReceiver);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, so returning from the system settings checks location services
    	// again.
    	new MessageDialog(this).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
    }
    
    AppEventReceiver logoutReceiver = new AppEventReceiver() {
        @Override
        public void onReceive(Context theContext, Intent theIntent) {
            String act    = theIntent.getAction();            
            // The broadcast is ignored while TextMessageStore.numNewMsgs is not zero.
            if ("NAK".equals(act) && TextMessageStore.numNewMsgs == 0) {
       	     	Intent svcIntent = new Intent(getBaseContext(), BGNotificationService.class);
       	     	stopService(svcIntent);
       	     	tracker.cancelAlerts();
	     		syncer.cancelAll();
	    		AlertBuilder dialog = new AlertBuilder(theContext);
	    		dialog.setTitle(RouteData.resources.errorTitle);
	    		dialog.setMessage(RouteData.resources.tokenExpired);
	    		// Not cancelable, so the OK button is the only way past the dialog.
	    		dialog.setCancelable(false);
	    		dialog.setPositiveButton(RouteData.resources.ok, new android.view.View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					Intent intent = new Intent(AboutScreen.this, LoginScreen.class);
	    			  		// CLEAR_TASK together with NEW_TASK removes the activities in the
	    			  		// current task, leaving the login screen as the only one.
	    			  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
	    			  						Intent.FLAG_ACTIVITY_NEW_TASK);            
	    			  		startActivity(intent);
	    			  		finish();
	    				}
	    			});
	    		dialog.show();
            }
        }
    };

}
