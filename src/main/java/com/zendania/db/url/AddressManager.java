/*
 * Stores two strings, a general address and the current device's address, in the private
 * SharedPreferences file SERVICE_URL under the keys ADD and CURRENT_DEVICE_ADDRESS. Each call gets
 * the preferences through the mainApp singleton, so that singleton must already be set up.
 */
package com.zendania.db.url;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zendania.android.app.mainApp;

public class AddressManager {
	 public static void saveAddress(String url){
    	Context c = mainApp.getInstance().getApplicationContext();
    	 SharedPreferences sp = c.getSharedPreferences("SERVICE_URL", Context.MODE_PRIVATE);
    	 Editor editor = sp.edit();
    	 editor.putString("ADD", url);
    	 // commit writes synchronously on the calling thread, and its success result is ignored.
    	 editor.commit();
     }
	
     public static String getAddress(){
    	Context c = mainApp.getInstance().getApplicationContext();
    	SharedPreferences sp = c.getSharedPreferences("SERVICE_URL", Context.MODE_PRIVATE);
        // Returns an empty string when ADD has never been saved; the device address getter below
        // does the same for its key.
        return sp.getString("ADD", "");
     }
     
     
     
	 public static void saveCurrentDeviceAddress(String url){
    	Context c = mainApp.getInstance().getApplicationContext();
    	 SharedPreferences sp = c.getSharedPreferences("SERVICE_URL", Context.MODE_PRIVATE);
    	 Editor editor = sp.edit();
    	 editor.putString("CURRENT_DEVICE_ADDRESS", url);
    	 editor.commit();
     }
	
     public static String getCurrentDeviceAddressAddress(){
    	Context c = mainApp.getInstance().getApplicationContext();
    	SharedPreferences sp = c.getSharedPreferences("SERVICE_URL", Context.MODE_PRIVATE);
        return sp.getString("CURRENT_DEVICE_ADDRESS", "");
     }
	
	

}
