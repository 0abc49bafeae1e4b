package com.zendania.db.mm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import common.util.stats.StageUpdates;

import com.zendania.android.app.mainApp;
import com.zendania.db.CancelRouteStore;
import com.zendania.db.CustomerConfigStore;
import com.zendania.db.ItemStore;
import com.zendania.db.JobStatusStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.message.ACKMessage;
import com.zendania.db.data.message.AlertMessage;
import com.zendania.db.data.message.BatchAckMessage;
import com.zendania.db.data.message.BatchMessage;
import com.zendania.db.data.message.CancelRouteMessage;
import com.zendania.db.data.message.ChangeJobMessage;
import com.zendania.db.data.message.CustomerConfigMessage;
import com.zendania.db.data.message.DeliveryCodeListMessage;
import com.zendania.db.data.message.ExceptionListMessage;
import com.zendania.db.data.message.GPSCommandMessage;
import com.zendania.db.data.message.InductionItemListMessage;
import com.zendania.db.data.message.ItemListMessage;
import com.zendania.db.data.message.JobListMessage;
import com.zendania.db.data.message.JobMessage;
import com.zendania.db.data.message.NAKMessage;
import com.zendania.db.data.message.TextMessage;
import com.zendania.db.data.message.UserStatusMessage;
import com.zendania.db.data.record.AlertAckRecord;
import com.zendania.db.data.record.AlertRecord;
import com.zendania.db.data.record.CancelJobAckRecord;
import com.zendania.db.data.record.CancelJobRecord;
import com.zendania.db.data.record.CancelRouteAckRecord;
import com.zendania.db.data.record.CancelRouteRecord;
import com.zendania.db.data.record.CompleteJobAckRecord;
import com.zendania.db.data.record.CompleteJobRecord;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.DeliveryCodeRecord;
import com.zendania.db.data.record.EmailAckRecord;
import com.zendania.db.data.record.GPSConfigRecord;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.JobAckRecord;
import com.zendania.db.data.record.JobListSummaryRecord;
import com.zendania.db.data.record.JobRecord;
import com.zendania.db.data.record.StopExceptionRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.db.data.record.UserStatusRecord;
import com.zendania.log.Logger;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.SyncProgressScreen;
import java.util.Vector;

/**
 * Sending and parsing messages.
 * 
 */
public class MessageModule
{

	private Handler ondemandNewJobHandler;
	
	public Handler getOndemandNewJobHandler() {
		return ondemandNewJobHandler;
	}
	
	/**
	 * Attemps to lgon to the server making use of the given zipcode. This operation is asynchronous,
	 * if a handler is provided it will be notified asynchronously with the results.
	 * @param zipcode The zipcode required to login.
	 * @param loginHeader The handler to notify once the result has been obtained.
	 */
	public void login(final String zipcode, final HeaderBlock loginHeader)
	{
		// Show the sync progress screen.
		Message m = new Message();
		m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
		m.what = 50001;
		m.sendToTarget();

		Thread t = new Thread(new Runnable() {
			public void run() {
				UserStatusMessage ust = new UserStatusMessage();
				ust.userStatus = new UserStatusRecord();
				ust.header = createHeader("UST");
				ust.userStatus.status = "LOGIN";
				ust.userStatus.beginTime = "";
				ust.userStatus.endTime = "";
				ust.userStatus.zone = zipcode;
				ust.userStatus.note = "";
				ust.gpsData = AppData.gpsTracker.getGpsData();
				MessageBase[] replies = null;
				boolean success = false;
				String resultNote = "Failed to login.\nPlease try again.";
				try {
					// lets the checked exceptions below be caught
					if (false) {
						throw (NetworkException) null;
					}
					if (false) {
						throw (TimeoutException) null;
					}
					replies = sendMessageBase(ust);
				} catch (ParseMessageException pme) {
					// Reply parse error.
					Logger.exception("MessageModule.login()$Thread.run():", pme.getMessage(), pme);
					resultNote = "Network exception.(0)\nPlease try again.";
				} catch (NetworkException nfe) {
					Logger.exception("MessageModule.login()$Thread.run():", nfe.getMessage(), nfe);
					resultNote = "Network exception.\nPlease try again.";
				} catch (TimeoutException toe) {
					Logger.exception("MessageModule.login()$Thread.run():", toe.getMessage(), toe);
					return;
				}
				if (replies != null && replies.length > 0) {
					System.out.println("Get a " + replies[0].header.messageType + " message.");
					if (replies[0] instanceof NAKMessage) // error
					{
						NAKMessage nak = (NAKMessage) replies[0];
						if (nak.negativeAcknowledgeBody.errorDesc.indexOf("Invalid") > 0) {
							success = false;
							resultNote = "Failed to login.\nInvalid location code.";
						} else if (nak.negativeAcknowledgeBody.errorDesc.indexOf("earlier") > 0) {
							success = true;
							resultNote = "You are now re-logged in.";
						} else
							success = false;
					} else if (replies[0] instanceof ACKMessage) //ack
					{
						success = true;
						resultNote = "You are now logged in.";
					} else {
						success = false;
						resultNote = "Failed to login.\nUnknown msg " + replies[0].messageType
								+ ".";
					}
				} else {
					success = false;
				}
				UserConfigStore.updateUserLogin(success);
				// Report the result to the sync progress screen.
				Message m = new Message();
				m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
				Bundle data = new Bundle();
				data.putBoolean("success", success);
				data.putString("result", resultNote);
				m.setData(data);
				m.what = 50002;
				m.sendToTarget();
				if (loginHeader != null) {
					Message msg;
					if (success)
						msg = Message.obtain(loginHeader.messageHandler, 0);
					else
						msg = Message.obtain(loginHeader.messageHandler, 1);
					msg.obj = resultNote;
					msg.sendToTarget();
				}
			}
		});
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();

	}
	
	/**
	 * Attempts to notify the server that the user has logged out, it returns the results to the sepcfied
	 * handler.
	 * @param logoutBlock The handler to use.
	 */
	public void logout(final HeaderBlock logoutBlock)
	{
		Thread t = new Thread(new Runnable() {
			public void run() {
				UserStatusMessage ust = new UserStatusMessage();
				ust.userStatus = new UserStatusRecord();
				ust.header = createHeader("UST");
				ust.userStatus.status = "LOGOUT";
				ust.userStatus.beginTime = AppData.getCurrentTimestamp();
				ust.userStatus.endTime = "";
				ust.userStatus.zone = "";
				ust.userStatus.note = "";
				ust.gpsData = AppData.gpsTracker.getGpsData();
				MessageBase[] replies = null;
				boolean success = false;
				String resultNote = "Failed to logout.\nPlease try again.";
				try {
					// lets the checked exceptions below be caught
					if (false) {
						throw (NetworkException) null;
					}
					if (false) {
						throw (TimeoutException) null;
					}
					replies = sendMessageBase(ust);
				} catch (ParseMessageException pme) {
					// Reply parse error.
					Logger.exception("MessageModule.logout()$Thread.run():", pme.getMessage(), pme);
					resultNote = "Network exception.(0)\nPlease try again.";
				} catch (NetworkException nfe) {
					Logger.exception("MessageModule.logout()$Thread.run():", nfe.getMessage(), nfe);
					resultNote = "Network exception.\nPlease try again.";
				} catch (TimeoutException toe) {
					Logger.exception("MessageModule.logout()$Thread.run():", toe.getMessage(), toe);
					return;
				}
				if (replies != null && replies.length > 0) {
					System.out.println("Get a " + replies[0].header.messageType + " message.");
					if (replies[0] instanceof NAKMessage) // error
					{
						NAKMessage nak = (NAKMessage) replies[0];
						if (nak.negativeAcknowledgeBody.errorDesc.indexOf("earlier") > 0) {
							success = true;
							resultNote = "You are now re-logged out.\nAll completed on-demand jobs will "
									+ "be removed from the device.";
						} else {
							success = false;
							resultNote = "Failed to logout.\n" + nak.negativeAcknowledgeBody.errorDesc;
						}
					} else if (replies[0] instanceof ACKMessage) //ack
					{
						success = true;
						resultNote = "You are now logged out.\nAll completed on-demand jobs will be removed "
								+ "from the device.";
					} else {
						success = false;
						resultNote = "Failed to logout.\nUnknown msg " + replies[0].messageType
								+ ".";
					}
				} else {
					success = false;
				}
				UserConfigStore.updateUserLogin(!success);
				if (success && OnDemandRouteStore.numTotalStops > 0) {
					// delete all on demand jobs and default data
					try {
						AppData.clearStores(true, false, false, false);
					} catch (Exception e) {
						System.out.println(e.toString() + "\nFailed to remove ondemand jobs.");
					}
				}
				Message msg;
				if (success)
					msg = Message.obtain(logoutBlock.messageHandler, 0);
				else
					msg = Message.obtain(logoutBlock.messageHandler, 1);
				msg.obj = resultNote;
				msg.sendToTarget();
			}
		});
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
	/**
	 * Handles an Alert message.
	 * @param rcvMsg The alert to handle.
	 */
	public void parseAlert(AlertMessage rcvMsg) {
		Logger.verbose("MessageModule","Parse Alert");
		HandsetFeedback.getCurrentScreen();
		if (rcvMsg==null||rcvMsg.alert.data.endsWith("ROU"))
		{
		if ((rcvMsg != null && AppData.hasActiveRouteStop()) || AppData.isAlertVisible)
		{	// hold the alert message to be handled later
		AppData.alertPending = true;
		}
		else {	// display the Alert on home screen's toast
			Intent intent = new Intent("NewAlert");
			intent.putExtra("NO", ((rcvMsg == null) ? "" : rcvMsg.alert.parameterStr));
			intent.setPackage(mainApp.getInstance().getPackageName());
			mainApp.getInstance().sendBroadcast(intent);
		}
	}
	}
	
	/**
	 * Parsses a batch message.
	 * @param rcvMsg The message to parse.
	 * @return A batch ack message to notify the server.
	 */
	public BatchAckMessage parseBatch(BatchMessage rcvMsg)
	{
		BatchAckMessage bam = new BatchAckMessage();
		JobListMessage jlm = new JobListMessage();
		jlm.header = rcvMsg.header;
		jlm.jobs = rcvMsg.jobs;
		jlm.jobListSummary = new JobListSummaryRecord();
		jlm.jobListSummary.jobCount = jlm.jobs.size();
		jlm.header.messageType = "JLT";
		parseJobList(jlm);
		int logAlertLog = 0;
		AppData.saveAlertTimes(logAlertLog);
		StringBuffer updateMsgs = new StringBuffer();
		for (int i = 0; i < jlm.jobs.size(); i++) {
			JobRecord job = (JobRecord) jlm.jobs.getRecord(i);
			JobAckRecord jar = new JobAckRecord();
			jar.orderID = job.jobSummary.orderID;
			bam.jobsAck.addRecord(jar);
			
			updateMsgs.append(job.jobSummary.orderID).append(",");
			
			Logger.info("MM", "Create Job ACK message." +
					"Ordid:" + job.jobSummary.orderID);
		}
		ChangeJobMessage changeJobMsg = new ChangeJobMessage();
		changeJobMsg.header = rcvMsg.header;
		changeJobMsg.cancelJobs = rcvMsg.cancelJobs;
		changeJobMsg.completeJobs = rcvMsg.completeJobs;
		changeJobMsg.changeFields = rcvMsg.changeFields;
		changeJobMsg.resequenceStops = rcvMsg.resequenceStops;
		changeJobMsg.header.messageType = "CHJ";
		parseChangeJob(changeJobMsg);
		for (int i = 0; i < rcvMsg.cancelJobs.size(); i++) {
			CancelJobRecord cJob = (CancelJobRecord) rcvMsg.cancelJobs.getRecord(i);
			CancelJobAckRecord cjAck = new CancelJobAckRecord();
			cjAck.orderID = cJob.orderID;
			bam.jobsAck.addRecord(cjAck);
			//this log part is to check if the sever cancels jobs multiple times
			updateMsgs.append(cJob.orderID).append(",");
		}
		for (int i = 0; i < rcvMsg.completeJobs.size(); i++) {
			CompleteJobRecord compJob = (CompleteJobRecord) rcvMsg.completeJobs.getRecord(i);
			CompleteJobAckRecord compAck = new CompleteJobAckRecord();
			compAck.orderID = compJob.orderID;
			bam.completeJobsAck.addRecord(compAck);
			//this log part is to check if the sever completes jobs multiple times
			updateMsgs.append(compJob.orderID).append(",");
		}
		for (int i = 0; i < rcvMsg.emails.size(); i++) {
			TextMessage txtMsg = new TextMessage();
			txtMsg.header = rcvMsg.header;
			txtMsg.header.messageType = "TXT";
			txtMsg.textMessage = (TextMessageRecord) rcvMsg.emails.getRecord(i);
			parseTextMessage(txtMsg);
			EmailAckRecord emAck = new EmailAckRecord();
			emAck.emailID = txtMsg.textMessage.emailID;
			bam.emailsAck.addRecord(emAck);
		}
		for (int i = 0; i < rcvMsg.cancelRoutes.size(); i++) {
			CancelRouteMessage crm = new CancelRouteMessage();
			crm.header = rcvMsg.header;
			crm.header.messageType = "CNR";
			crm.cancelRoute = (CancelRouteRecord) rcvMsg.cancelRoutes.getRecord(i);
			parseCancelRoute(crm);
			CancelRouteAckRecord carAck = new CancelRouteAckRecord();
			carAck.routeID = crm.cancelRoute.cancelRouteID;
			bam.cancelRoutesAck.addRecord(carAck);
			
			updateMsgs.append(crm.cancelRoute.cancelRouteID).append(",");
		}
		// notify the on-demand screen of new jobs
		if (ondemandNewJobHandler != null) {
			Message msg = new Message();
			msg.setTarget(ondemandNewJobHandler);
			msg.what = 0;
			msg.sendToTarget();
		}
		for (int i = 0; i < rcvMsg.alerts.size(); i++) {
			AlertMessage alrtMsg = new AlertMessage();
			alrtMsg.header = rcvMsg.header;
			alrtMsg.header.messageType = "ALT";
			alrtMsg.alert = (AlertRecord) rcvMsg.alerts.getRecord(i);
			parseAlert(alrtMsg);
			AlertAckRecord alrtAck = new AlertAckRecord();
			alrtAck.parameterStr = alrtMsg.alert.parameterStr;
			bam.alertsAck.addRecord(alrtAck);
			
			updateMsgs.append(alrtMsg.alert.parameterStr).append(",");
			
		}
		if(updateMsgs.length() > 0){
			String msg = updateMsgs.deleteCharAt(updateMsgs.length()-1).toString();
			System.out.println("Changes msg : " + msg);
			if(AppData.forceRefresh){
				AppData.sendAlertMessage(msg);
			}
		}
		return bam;
	}
	/**
	 * Parses a given cancel route message.
	 * @param rcvMsg The cancel route message to parse.
	 */
	public void parseCancelRoute(CancelRouteMessage rcvMsg) {
		CancelRouteStore.addRecord(rcvMsg.cancelRoute);
	}
	/**
	 * Parses a given change job message.
	 * @param rcvMsg The change job message.
	 */
	public void parseChangeJob(ChangeJobMessage rcvMsg) {
		if (rcvMsg == null) {
			rcvMsg = (ChangeJobMessage) MessageBase.toMessageObject(AppData.lookupDemoValue("CHJ",
					""));
		}
		if (rcvMsg == null) {
			System.out.println("chj == null");
			Logger.debug("parseChangeJob", "chj == null");
			return;
		}
		Logger.debug("parseChangeJob", "chj == "+ MessageBase.toMessageString(rcvMsg));
		Logger.write("parseChangeJob", "chj == "+ MessageBase.toMessageString(rcvMsg));
		StringBuffer displayMsg = new StringBuffer();
		StringBuffer updateMsgs = new StringBuffer();
		StringBuffer alertMsg =new StringBuffer();
		Logger.debug("parseChangeJob", "cancelJobs.size():"+ rcvMsg.cancelJobs.size());
		for (int i = 0; i < rcvMsg.cancelJobs.size(); i++) {
			CancelJobRecord cjRcd = (CancelJobRecord) rcvMsg.cancelJobs.getRecord(i);
			Logger.debug("parseChangeJob", "CancelJobRecord.orderID:" + cjRcd.orderID);
			try {
				if (JobStatusStore.deleteJob(cjRcd.orderID)) {
					displayMsg.append("Job ").append(AppData.getOrderNumberById(cjRcd.orderID)).append(
							" cancelled. ").append("\n");
					updateMsgs.append(cjRcd.cancelReason).append("\n");
					if (AppData.selectedStop!=null&&AppData.selectedStop.orderID.equals(cjRcd.orderID))
						alertMsg.append("\nCurrent job has been cancelled.");
					int currentCust=AppData.onDemandRoute.stops.size()-1;
					for (int i1 = currentCust; i1 >= 0; i1--) {
						StopRecord stop = (StopRecord) AppData.onDemandRoute.stops.getRecord(i1);
						if (i1==currentCust) {
							updateMsgs.append("Cust:")
							.append(stop.customerParams.customerName).append("\n");
						}
						if (stop.orderID.equals(cjRcd.orderID)) {
							updateMsgs.append(stop.stopDetail.addressName)
							.append("\n\n");
							OnDemandRouteStore.deleteRecord(stop);
							Logger.write("parseChangeJob"," --- CancelJobRecord.orderID:" +
							cjRcd.orderID+"   stop="+ stop.stopDetail.addressName);
						}
					}
				} else {
					displayMsg.append("Job ID ").append(cjRcd.orderID).append(" not found.\n\n");
				}
			} catch (Exception e) {
				Logger.write("parseChangeJob", " --- CancelJobRecord failed ");
			}
		}
		Logger.debug("parseChangeJob", "completeJobs.size():"+ rcvMsg.completeJobs.size());
		for (int i = 0; i < rcvMsg.completeJobs.size(); i++) {
			CompleteJobRecord cjRcd = (CompleteJobRecord) rcvMsg.completeJobs.getRecord(i);
			Logger.debug("parseChangeJob", "CompleteJobRecord.orderID:" + cjRcd.orderID);
			if (JobStatusStore.completeJob(cjRcd.orderID)) {
				displayMsg.append("Job ").append(AppData.getOrderNumberById(cjRcd.orderID)).append(
						" completed.\n");
				if (AppData.selectedStop!=null&&AppData.selectedStop.orderID.equals(cjRcd.orderID))
					alertMsg.append("\nCurrent job has been completed.");
				for (int i1 = 0; i1 < AppData.onDemandRoute.stops.size(); i1++) {
					StopRecord stop = (StopRecord) AppData.onDemandRoute.stops.getRecord(i1);
					if (stop.orderID.equals(cjRcd.orderID)) {
						stop.status = "CMP";
						stop.stopDetail.completeTime = cjRcd.completeTime;
						OnDemandRouteStore.updateStop(stop);
					}
				}
			} else {
				displayMsg.append("Job ID ").append(cjRcd.orderID).append(" not found.\n");
			}
		}
		if (updateMsgs.length() > 0||displayMsg.length()>0) {
			AppData.isStartup = true;
			AppData.isNetworkDown = true;
			OnDemandRouteStore.needRefresh=true;
			Activity act = mainApp.getInstance().getCurrentActivity();
			if (act != null && act instanceof SyncProgressScreen)
			{
				try {
					Handler messageHandler = ((SyncProgressScreen) act).getMessageHandler();
					Message m = new Message();
					m.setTarget(messageHandler);
					Bundle data = new Bundle();
					if (displayMsg.length()>0) {
						data.putString("highlightMsg", displayMsg.toString());
					}
					if (updateMsgs.length()>0) {
						data.putString("displayMsg", updateMsgs.toString());
					}
					data.putString("alertMsg", alertMsg.toString());
					data.putBoolean("dis", false);
					m.setData(data);	
					m.what = 20104;
					m.sendToTarget();
				}
				catch(Exception e){
					Logger.exception("Message Module", e.getMessage(), e);
				}
			}
			else
            {
                Logger.info("Message Module--Parse Change Job", "Current Activity is null or not Displayable.");
            }
			// Play alarm when changes occur
			HandsetFeedback.playAlarmBeep();
		}
		//on-demand cancel job
		if (ondemandNewJobHandler != null){
			Message msg = new Message();
			msg.setTarget(ondemandNewJobHandler);
			msg.what = 0;
			msg.sendToTarget();
		}
	}
	/**
	 * Parses a given customer configuration message.
	 * @param rcvMsg The customer message to parse.
	 */
	public void parseCustomerConfig(CustomerConfigMessage rcvMsg) {
		CustomerConfigStore.deleteAll();
		for (int i = 0; i < rcvMsg.customerConfigs.size(); i++) {
			CustomerConfigRecord crcd = (CustomerConfigRecord) rcvMsg.customerConfigs.getRecord(i);
			CustomerConfigStore.addRecord(crcd);
		}
		AppData.customerConfigs = CustomerConfigStore.getAllRecords();
	}
	/**
	 * Parses a delivery code message.
	 * @param dcMsg The delivery code list message.
	 */
	public void parseDeliveryCodeList(DeliveryCodeListMessage dcMsg) {
		if (dcMsg.deliveryCodeListSummary.customerID.length() > 0 && dcMsg.deliveryCodes.size() > 0) {
			Vector displayValues = new Vector();
			for (int i = 0; i < dcMsg.deliveryCodes.size(); i++) {
				DeliveryCodeRecord dcrcd = (DeliveryCodeRecord) dcMsg.deliveryCodes.getRecord(i);
				displayValues.addElement(dcrcd.deliveryCode);
			}
			// store the list into cache.
			AppData.cachedValues.put(dcMsg.deliveryCodeListSummary.customerID, displayValues);
		}
	}
	/**
	 * Parses an exception list message.
	 * @param excMsg The exception list to parse.
	 */
	public void parseExceptionList(ExceptionListMessage excMsg) {
		if (excMsg.exceptionListSummary.customerID.length() > 0 && excMsg.stopExceptions.size() > 0) {
			Vector displayValues = new Vector();
			displayValues.addElement("No Barcode");
			for (int i = 0; i < excMsg.stopExceptions.size(); i++) {
				StopExceptionRecord excrcd = (StopExceptionRecord) excMsg.stopExceptions.getRecord(i);
				displayValues.addElement(excrcd.stopExceptionCode);
			}
			// store the list into cache.
			AppData.recordCache.put(excMsg.exceptionListSummary.customerID, displayValues);
		}
	}
	/**
	 * Parses a GPS command message.
	 * @param cmdMsg The command message to parse.
	 */
	public void parseGPSCommand(GPSCommandMessage cmdMsg) {
		if (cmdMsg.gpsCommand.gpsCommand.equals("SET")) {
			parseGPSConfig(cmdMsg.gpsConfig);
		} else if (cmdMsg.gpsCommand.gpsCommand.equals("GEOFENCE")) {

		} else if (cmdMsg.gpsCommand.gpsCommand.equals("PING")) {
			System.out.println("GPS PINGing... ");

			GPSDataRecord gpsDataRcd = AppData.gpsTracker.getGpsData();
			if (gpsDataRcd != null) {
				++StageUpdates.pingCount;
				RecordList gpsDataRcds = new RecordList();
				gpsDataRcds.addRecord(gpsDataRcd);
				System.out.println("GPS Sending GPS data.");
				AppData.messageModule.storeGPSData(gpsDataRcds);
				System.out.println("GPS Sent GPS data.");
			} else
				System.out.println("GPS data not available.");
		}
	}
	
	public void parseGPSConfig(GPSConfigRecord gpsCfgRecord) {
		AppData.gpsConfig = gpsCfgRecord;
		// if no config was given, init with empty values
		if (AppData.gpsConfig == null) {
			AppData.gpsConfig = new GPSConfigRecord();
			AppData.gpsConfig.gpsAttached = false;
			AppData.gpsConfig.gpsInterval = 0;
			AppData.gpsConfig.transmitInterval = 0;
		}
		// persist the GPS configuration.
		UserConfigStore.updateGPSConfig(AppData.gpsConfig);
	}
	
	/**
	 * Parses a personal induction item message.
	 * @param inductionItemListMsg List of induction items.
	 */
	public void parseInductionItemList(InductionItemListMessage inductionItemListMsg) {
		ItemStore.addInductionRecord(inductionItemListMsg);
		AppData.releaseItems = ItemStore.getAllIndItems();
	}
	
	/**
	 * Parses a list of items.
	 * @param itemListMsg List of items to store.
	 */
	public void parseItemList(ItemListMessage itemListMsg) {
		ItemStore.addRecord(itemListMsg);
		AppData.holdItems = ItemStore.getAllItems();
	}
	/**
	 * Parses a given JobMesage, the parsing consists on modifying the fields on the bind object.
	 * @param jobMsg The job to parse.
	 */
	public void parseJob(JobMessage jobMsg) {
		parseJob(jobMsg, true);
	}

}
