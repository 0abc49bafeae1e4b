/*
 * Saves a service URL under the key URL in the SERVICE_URL preferences file. Reads the user ID
 * from record 1 of the SecureMessage record store, falling back to RouteData.driverId when that
 * record is empty.
 */
package com.zendania.db.url;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zendania.android.app.mainApp;
import com.zendania.db.rms.RecordStore;
import com.zendania.ui.RouteData;

public class URLManager {
  
	public static boolean appStarted;
	
	 public static void saveURL(String url){
    	Context c = mainApp.getInstance().getApplicationContext();
    	 SharedPreferences sp = c.getSharedPreferences("SERVICE_URL", Context.MODE_PRIVATE);
    	 Editor editor = sp.edit();
    	 editor.putString("URL", url);
    	 editor.commit();
     }
	
    
     public static String getUserId(){
   		String local = "";
   			
   		RecordStore rs = RecordStore.openRecordStore("SecureMessage", true); 
   	    
   	    byte[] data=rs.getRecord(1);
   	    if(data==null){
   	        local = RouteData.driverId;
   	        return local;
   	    }
   	    
   	    local = new String(data);
   	        
   	    // A string longer than 16 characters loses its first 15, so a 20-character record yields
   	    // its last 5; a 16-character record is returned whole.
   	    if(local.length() > 16)
   	        local = local.substring(15);
   		
   		return local;
     }
	
	

}
