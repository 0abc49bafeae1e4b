/*
 * Keeps one boolean flag per message ID in the private SharedPreferences file ROUTE_ACK_MESSAGE,
 * marking which messages have an acknowledgement recorded. Saving sets the flag to true, a lookup
 * reports false for unknown IDs, and entries are removed one at a time or all at once.
 */
package com.zendania.db.url;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zendania.android.app.mainApp;

public class MessageViewAckMessageManager {
	
	 public static boolean isSendACKMessage(String messageID){
	    	Context c = mainApp.getInstance().getApplicationContext();
	    	 SharedPreferences sp = c.getSharedPreferences("ROUTE_ACK_MESSAGE", Context.MODE_PRIVATE);
	    	 // An ID that was never saved, or has since been removed, reads as false.
	    	 return sp.getBoolean(messageID, false);
	     }
		
	     public static void saveSendACKMessage(String messageID){
	    	Context c = mainApp.getInstance().getApplicationContext();
	    	 SharedPreferences sp = c.getSharedPreferences("ROUTE_ACK_MESSAGE", Context.MODE_PRIVATE);
	    	 Editor editor = sp.edit();
	    	 editor.putBoolean(messageID,true);
	    	 // commit blocks until the write completes; its success result is not checked.
	    	 editor.commit();
	     }
	     
	     
	     public static void removeACKMessageByRouteID(String messageID){
		    	Context c = mainApp.getInstance().getApplicationContext();
		    	 SharedPreferences sp = c.getSharedPreferences("ROUTE_ACK_MESSAGE", Context.MODE_PRIVATE);
		    	 Editor editor = sp.edit();
		    	 editor.remove(messageID);
		    	 editor.commit();
		     }
	     
	     public static void removeAllACKMessage(){
		    	Context c = mainApp.getInstance().getApplicationContext();
		    	 SharedPreferences sp = c.getSharedPreferences("ROUTE_ACK_MESSAGE", Context.MODE_PRIVATE);
		    	 Editor editor = sp.edit();
		    	 // Drops every stored ID in this file, not just the ones for one route.
		    	 editor.clear();
		    	 editor.commit();
		     }
		
		
		
	

}
