package com.zendania.db.mm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import app.device.battery.BatteryStatusLogger;

import com.zendania.android.app.mainApp;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.db.DebugMessageStore;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.MessageStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.BaseScreen;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class MessageModule{
	
	private static int connectionCounter=0;
    private static MessageModule instance;
    private static final String ack;
    SharedPreferences preferences;
	
	private String getImageConnection(byte[] data,String params)
    throws TimeoutException, IOException {
    	HttpURLConnection conn = null;
    	OutputStream os = null;
    	InputStream is = null;
    	String responseMsg = null;

    	if(!AppData.ccfLoaded && !AppData.isRefreshing){
    		Logger.error("MessageModule","getImageConnection network invalid");
    		long tmpTime = System.currentTimeMillis(); 
			//	Set timeout.
			while ( System.currentTimeMillis()-tmpTime<5000 ){
				//	Do nothing until timeout.
			}
			return ack;
    	}
    	
    	long start = System.currentTimeMillis();
    	
    	String serverUrl = UserConfigStore.getUrl() + "/mdserver/mdserver";
    	
    	int connSeq = 0;
    	
    	try {
    		
			DebugMessageStore.setLastEnterTime(System.currentTimeMillis());
			connectionCounter++;
			connSeq = connectionCounter;
			System.out.println("Active Thread : " + Thread.activeCount());
			System.out.println("Data Size : " + data.length);
			System.out.println("\n---| Start HTTP Connection Module " + connSeq + " |---" + AppData.getCurrentTimestamp());
			System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start) + "\tConnecting " + serverUrl + params );
			Logger.debug("MessageModule Send Image", "parameter:"+params);
			conn = (HttpURLConnection) (new URL(serverUrl + params)).openConnection();
			
			conn.setConnectTimeout(1000 * 60);
			/* Allow Inputs */
			conn.setDoInput(true);
			/* Allow Outputs */
			conn.setDoOutput(true);
			/* Don't use a cached copy. */
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			
			System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start) + "\tConnected." );
			
			conn.setRequestProperty("User-Agent", AppData.statusText + " Android v1.1.1c");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Authorization", "Bearer "+preferences.getString("token", ""));
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));

			os = conn.getOutputStream();

			System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start) + "\tOpened OutputStream.");
			DataOutputStream dos = new DataOutputStream(os);
			dos.write(data);
			dos.flush();
			dos.close();
			
			System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start) + "\tos.write(data) stoped.");
			
			os.close();

			System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start)  + "\tClosed OutputStream.");
			
			if ( (System.currentTimeMillis()-start) > 1000 *60 * 4 ) {
				Logger.debug("MessageModule Send Image", "parameter:"+params+".Error:TIMEOUT." );
				throw new TimeoutException("TIMEOUT!");
			}
		
			int rc = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK != rc) {
				Logger.debug("MessageModule Send Image", "parameter:"+params+"Response Code:" + rc);
				conn.disconnect();
				conn = null;
			} else {
				System.out.println(connSeq + "\t" + (System.currentTimeMillis() - start) + "\tResponse Code is HTTP_OK.");
			}
				
			if (conn != null) {
				is = conn.getInputStream();
				System.out.println(connSeq + "\t" + (System.currentTimeMillis() - start) + "\tOpened InputStream.");
				StringBuffer strBuf = new StringBuffer();
				int ch;
				while ((ch = is.read()) != -1) {
					strBuf.append((char) ch);
				}
				System.out.println(connSeq + "\t" + (System.currentTimeMillis() - start) + "\tFinished reading.");
				responseMsg = strBuf.toString();
				/* Free up resource. */
				strBuf.delete(0, strBuf.length());

				is.close();
				conn.disconnect();
				conn = null;
			
			}
			System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start) + "\tDisconnected." );
			DebugMessageStore.putRecord("Last Send Msg Time", AppData.getCurrentTimestamp());
			if ( (System.currentTimeMillis()-start) > 1000 *60 * 4 ) {
				throw new TimeoutException("TIMEOUT!");
			}
			
			Logger.debug("MessageModule Send Image", "parameter:"+params+"Response Msg:"+responseMsg );
			
			return responseMsg;
			
		} catch (TimeoutException e) {
			System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start)+"\tIgnore response message because of timeout." );
			
			Logger.error("MessageModule.getImageConnection(byte[] imageData, String params):", e.getMessage(), e);
			
			throw e;
		} catch (Exception e) {
			System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start)+"\tException - " + e.toString() );
			
			Logger.error("MessageModule.getImageConnection(byte[] imageData, String params):", e.getMessage(), e);
			
			throw new IOException(e.getMessage());
			
		} finally {
			DebugMessageStore.setLastEnterTime(0);
			if (os != null) {
					try {
						os.close();
					}catch(Exception e){
						System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start)+"\tFailed to close OutputStream." );
					}
					
				}
			
			if (is != null) {
				try{
					is.close();
				}catch(Exception e){
					Logger.error("MessageModule.getImageConnection(byte[] imageData, String params):", e.getMessage(), e);

					System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start)+"\tFailed to close InputStream." );
				}
				
			}
			if(conn != null){
				try{
					conn.disconnect();
				}catch(Exception e){
					Logger.error("MessageModule.getImageConnection(byte[] imageData, String params):", e.getMessage(), e);

					System.out.println(connSeq + "\t" + (System.currentTimeMillis()-start)+"\tFailed to close HttpConnection." );
					
				}
				
			}
			System.out.println("---| End HTTP Connection Module "+connSeq+" |---\n");
			
		}

	}
	
	public static MessageModule getInstance(String jdeDriverId){
		if (instance == null) {

    		new MessageModule(jdeDriverId);
    	   
			Logger.info("MessageModule","MessageModule getInstance.");
		}

		return instance;
	}
	
	public static String getSystemDebugString(){

	    StringBuffer sb = new StringBuffer();

	    sb.append("TC:").append(System.currentTimeMillis()).append(",");

	    sb.append("TS:").append(",");

	    sb.append("SC:").append(AppData.forceRefresh?"Y":"N").append(",");

	    sb.append("SS:").append(",");

	    sb.append("QC:").append(MessageStore.getInstance().getNumberOfRecords()).append(",");

	    sb.append("QS:").append(",");
	    
	    sb.append("BL:"+BatteryStatusLogger.getLevel());

	    return sb.toString();

	  }
	
	public static void requestConfiguration(final BaseScreen screen){
    	

		Message msgAlert = new Message();
    	Bundle localBundle = new Bundle();
		try{
			Thread.sleep(500);
			AppData.refreshCcf = true;
			AppData.messageModule.sendRequest("CFG");
			if(AppData.userConfig != null){
				if("Y".equals(AppData.userConfig.distributionEnabled) && (AppData.customerConfigs == null ||
						AppData.customerConfigs.length == 0)) {
					localBundle.putString("alertTyle" , AppData.resources.alertTitle );
					localBundle.putString("strTitle", AppData.resources.alertTitle );
					localBundle.putString("message", AppData.resources.configMissingMessage );
					return;
				}
			}else{
				localBundle.putString("alertTyle" , AppData.resources.alertTitle );
				localBundle.putString("strTitle", AppData.resources.alertTitle );
				localBundle.putString("message", AppData.resources.configMissingMessage );
				return;
			}
			
			

			
			
			try {
	    		
	    		if(LoadItemsStore.getNumberOfRecords()>0){
	    			LoadItemsStore.getAllItems(true,true);
	    		}
	    		AppData.routes = RouteStore.getAllRoutes(true);
	    		
	    		AppData.pickupCount = AppData.deliverStore.getNumberOfRecords();
	    		if(AppData.routes == null || AppData.routes.size() == 0){
	    			AppData.routes = new Vector<RouteRecord>();
	    			AppData.messageModule.sendRequest("ROU");
	    			
	    		}
	    		
	    		if("Y".equals(AppData.userConfig.onDemandEnabled)){
	    			AppData.onDemandRoute = OnDemandRouteStore.getRoute();
	    			AppData.messageModule.sendRequest("JLT");
	    			if(AppData.onDemandRoute != null && AppData.onDemandRoute.stops.size()>0){
	    				RouteRecord route = AppData.onDemandRoute;
	    				if(AppData.routes == null || AppData.routes.size() == 0 ){
	    					AppData.routes = new Vector<RouteRecord>();
	    				}
	    				AppData.routes.add(route);
	    			}
	    		}
	    	} catch (Exception e) {
	    		Logger.error("MessageModule.requestConfiguration()$Thread.run():", e.getMessage(), e);
	    	}
			
			
			Message msg=new Message();
			msg.setTarget(((BaseScreen)mainApp.getInstance().getCurrentActivity()).getMessageHandler());
			msg.what=10002;
			msg.sendToTarget();

			return;
		}catch(ParseMessageException pe){
        	localBundle.putString("alertTyle" , AppData.resources.alertTitle );
        	localBundle.putString("strTitle", AppData.resources.alertTitle );
        	localBundle.putString("message", pe.getErrorInfo() );
        	return;
		}catch(NetworkException ne){
        	localBundle.putString("alertTyle" , AppData.resources.alertTitle );
        	localBundle.putString("strTitle", AppData.resources.alertTitle );
        	localBundle.putString("message", AppData.resources.networkErrorMessage );
			return;
		}catch(NakException nakExp){
        	localBundle.putString("alertTyle" , AppData.resources.nakAlertType );
        	localBundle.putString("strTitle", AppData.resources.alertTitle );
        	localBundle.putString("message", nakExp.getErrorDesc() );
        	Logger.error("MessageModule.requestConfiguration()$Thread.run():", nakExp.getMessage(), nakExp);
        	nakExp.printStackTrace();
			return;
		} catch (InterruptedException iex) {
        	Logger.error("MessageModule.requestConfiguration()$Thread.run():", iex.getMessage(), iex);
        	iex.printStackTrace();
			return;
		}catch(TimeoutException e){
			Logger.error("MessageModule.requestConfiguration()$Thread.run():", e.getMessage(), e);
		} finally {
			
			mainApp.getInstance().getCurrentActivity().sendBroadcast(new Intent(BroadcastActions.UPDATE_ROUTE_JOB));
			msgAlert.setData(localBundle);
			msgAlert.setTarget(((BaseScreen)mainApp.getInstance().getCurrentActivity()).getMessageHandler());
			msgAlert.what=20301;
			msgAlert.sendToTarget();
		}
	
	}
}
