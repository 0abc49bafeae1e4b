/*
 * Reports connectivity and records mobile signal strength. initNetworkMonitor registers a
 * telephony listener that overwrites the static signalInfo string on each signal strength change.
 * isNetworkConnection separately polls ConnectivityManager through the mainApp context and logs
 * what it finds.
 */
package com.zendania.db.url;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

public class NetworkConnection_Manager {
    private static String TAG = "NetworkConnection";
    
    
 	
 	public static void initNetworkMonitor(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Only signal strength events are requested, and each one replaces signalInfo with the
		// SignalStrength text form.
		tm.listen(new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);

				signalInfo = signalStrength.toString();
				Log.e("NetCHG", signalInfo);

			}

		}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

	}
    
	/**
	 * Empty until the first signal strength callback arrives after initNetworkMonitor has run.
	 */
	public static String signalInfo = "";
 	
    
	
 	
    public static boolean isNetworkConnection() {
    	Context c = mainApp.getInstance().getApplicationContext();
    	
    	 ConnectivityManager connectivity = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);  
    	 
    	 NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);   
         NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);   
         
         NetworkInfo networker = connectivity.getActiveNetworkInfo();
         
         // getNetworkInfo returns null for a network type the device lacks, so each check guards
         // against null before calling isConnected.
         boolean mobel_ishaslink = mobNetInfo != null && mobNetInfo.isConnected();
         boolean wifi_ishaslink = wifiNetInfo != null && wifiNetInfo.isConnected();
         boolean other_ishaslink = networker != null && networker.isAvailable() && networker.isConnected();
         
         Logger.trace(TAG,"isConnected, mobile="+mobel_ishaslink+"  wifi="+wifi_ishaslink+"network="+other_ishaslink);
         
         
         
        // Any one check is enough: with wifi off but mobile data connected, mobile is true and so
        // is the result.
        return mobel_ishaslink || wifi_ishaslink || other_ishaslink;
    }   
    
    
    

}
