package com.zendania.db.mm;
import android.content.Intent;

import app.scan.DeviceIdCreator;

import com.zendania.android.app.mainApp;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.db.JobStatusStore;
import com.zendania.db.KeyValueStore;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.LoadScanStop;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RoutePlanStore;
import com.zendania.db.RouteStore;
import com.zendania.db.TextMessageStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.Item;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.message.BatchMessage;
import com.zendania.db.data.message.CustomerConfigMessage;
import com.zendania.db.data.message.DeliveryCodeListMessage;
import com.zendania.db.data.message.ExceptionListMessage;
import com.zendania.db.data.message.GPSCommandMessage;
import com.zendania.db.data.message.GetDataMessage;
import com.zendania.db.data.message.InductionItemListMessage;
import com.zendania.db.data.message.ItemListMessage;
import com.zendania.db.data.message.JobListMessage;
import com.zendania.db.data.message.JobMessage;
import com.zendania.db.data.message.NAKMessage;
import com.zendania.db.data.message.RouteMessage;
import com.zendania.db.data.message.RoutePlanListMessage;
import com.zendania.db.data.message.TextMessage;
import com.zendania.db.data.message.UserConfigMessage;
import com.zendania.db.data.record.CannedMessageRecord;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.GetDataRecord;
import com.zendania.db.data.record.ItemExceptionRecord;
import com.zendania.db.data.record.JobRecord;
import com.zendania.db.data.record.RoutePlanRecord;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.data.record.StopExceptionRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.sqlite3.LoadScanHelper;
import com.zendania.db.url.NetworkConnection_Manager;
import com.zendania.log.Logger;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.RouteData;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MessageModule {

	public void parseJob(JobMessage job, boolean aAddNotify) {
		if (job == null) {
			job = (JobMessage) MessageBase.toMessageObject(RouteData.getStoredMessage("JOB", ""));
		}
		if (job == null) {
			System.out.println("job == null");
			return;
		}
		
		RecordList stops = job.job.stopDetails;
		if (stops == null || stops.size() == 0) {
			System.out.println("WARNING: The empty job " + job.job.jobSummary.orderID + " is ignored.");
			Logger.debug("parseJob(","WARNING: The empty job " + job.job.jobSummary.orderID + " is ignored.");
		}

		if (JobStatusStore.updateJob(job.job.jobSummary.orderID)){
			System.out.println("WARNING : Overwriting exist order " + job.job.jobSummary.orderID + ".");
			Logger.debug("parseJob","WARNING : Overwriting exist order " + job.job.jobSummary.orderID + ".");
			RouteData.clearOrder(job.job.jobSummary.orderID,false);
		} else {
			JobStatusStore.addNewJob(job.job.jobSummary.orderID);
		}
		if (job.job.jobSummary.jobViewed.equals("Y"))
			JobStatusStore.viewJob(job.job.jobSummary.orderID);
		
		for(int i = 0; i<job.job.stopDetails.size(); i++) {
			StopRecord stop = new StopRecord();
			stop.stopDetail = (StopDetailRecord) job.job.stopDetails.getRecord(i);
			stop.customerParams = job.job.customerParams;
			stop.setSummary(job.job.jobSummary);
			stop.status = (job.job.jobSummary.jobViewed.equals("Y"))?"VWD":"OPN";
			stop.orderReadyTime = ((StopDetailRecord)(job.job.stopDetails.getRecord(0))).reqArrivalTime; 
			Logger.debug("parseJob()", "OnDemandRouteStore.addRecord(stop)==>srop.detail:"+stop.stopDetail.toRecordString());
			
			if(stop.stopDetail.completeTime!= null && !stop.stopDetail.completeTime.equals("") ) {
				stop.status = "CMP";
			}
			
			OnDemandRouteStore.addRecord(stop);
		}
		
		if (job.job.jobSummary.needExceptionList.equals("Y") && 
			job.job.customerParams!=null && 
			!RouteData.exceptionLists.containsKey(job.job.customerParams.customerID) && 
			!RouteData.pendingExceptionLists.contains(job.job.customerParams.customerID)) {
			RouteData.pendingExceptionLists.addElement(job.job.customerParams.customerID);
		}
		
		
		if (aAddNotify) {
			HandsetFeedback.playAlarmBeep();
			JobStatusStore.hasNewJob=true;
			Logger.info("MessageModule-[AlertNewJob]","Receive New Job,Need reset alert.");
			
			RouteData.onDemandRoute = OnDemandRouteStore.getRoute();
			if (RouteData.currentRoute != null && RouteData.currentRoute.routeHeader.routeCode.equals("ON-DEMAND"))
				RouteData.currentRoute = RouteData.onDemandRoute;


			Intent intent = new Intent("NewJob");
			intent.setPackage(mainApp.getInstance().getPackageName());
			mainApp.getInstance().sendBroadcast(intent);


			// download the pending exception lists in the background
			if (RouteData.pendingExceptionLists.size() > 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// lets the TimeoutException handler below compile
							if (false) {
								throw (TimeoutException) null;
							}
							System.out.println("Download EXL - START");
							RouteData.exceptionListDownloading = true;

							while (RouteData.pendingExceptionLists.size() > 0) {
								RouteData.messageModule.sendRequest("EXL", RouteData.pendingExceptionLists.elementAt(0).toString(), "", "");
								RouteData.pendingExceptionLists.removeElementAt(0);
							}

							System.out.println("Download EXL - SUCCESS");
						} catch (TimeoutException e) {
							return;
						} catch (Exception e) {
							System.out.println("Download EXL - FAIL - " + e.toString());
						}

						RouteData.exceptionListDownloading = false;
					}

				}).start();
			}
		}
	}

	public void parseJobList(JobListMessage job) {
		Logger.info("MM","Parse Job List");
		if (job == null) {
			job = (JobListMessage) MessageBase.toMessageObject(RouteData.getStoredMessage("JLT", ""));
		}
		if (job == null) {
			System.out.println("jlt == null");
			return;
		}
		for (int i = 0; i < job.jobs.size(); i++) {
			JobMessage j = new JobMessage();
			j.job = (JobRecord) job.jobs.getRecord(i);
			parseJob(j, (i+1) == job.jobs.size());
		}
	}

	public boolean parseMessageObjects(MessageBase[] messages) throws NakException {
		if (messages == null) return false;
		for (int i = 0; i < messages.length; i++) {
			System.out.println("Get a " + messages[i].header.messageType + " message.");
			if ( messages[i] instanceof CustomerConfigMessage)
				parseCustomerConfig((CustomerConfigMessage) messages[i]);
			else if ( messages[i] instanceof RouteMessage) {
				parseRoute((RouteMessage) messages[i]);
				RouteData.notifyDataChanged(0);
			} else if (messages[i] instanceof ItemListMessage) {
				parseItemList((ItemListMessage) messages[i]);
			} else if (messages[i] instanceof InductionItemListMessage) {
				parseInductionItemList((InductionItemListMessage) messages[i]);
			} else if (messages[i] instanceof UserConfigMessage) {
				parseUserConfig((UserConfigMessage) messages[i]);
			} else if (messages[i] instanceof JobListMessage) {
				parseJobList((JobListMessage) messages[i]);
				RouteData.notifyDataChanged(0);
			} else if (messages[i] instanceof BatchMessage) {
				BatchMessage msg = (BatchMessage) messages[i];
				if(!msg.isValue()){
					Logger.debug("MessageModuel", "BatchMessage is empty.");
				} else {
					storeBatchAck(parseBatch(msg));
					Logger.debug("MessageModuel", "OHandset.vibrate for:BatchMessage");
					HandsetFeedback.vibrate2(3000);
					RouteData.notifyDataChanged(0);
				}

			} else if ( messages[i] instanceof ExceptionListMessage) {
				parseExceptionList((ExceptionListMessage) messages[i]);
			} else if ( messages[i] instanceof RoutePlanListMessage) {
				parseRoutePlanList((RoutePlanListMessage) messages[i]);
			} else if ( messages[i] instanceof DeliveryCodeListMessage) {
				parseDeliveryCodeList((DeliveryCodeListMessage) messages[i]);
			} else if ( messages[i] instanceof GPSCommandMessage) {
					parseGPSCommand((GPSCommandMessage)messages[i]);							
			} else if (messages[i] instanceof NAKMessage) {
				NAKMessage nak = (NAKMessage) messages[i];
				Intent intent = new Intent("NAK");
				mainApp.getInstance().sendBroadcast(intent);
				throw new NakException(nak.negativeAcknowledgeBody.originalMessageID, nak.negativeAcknowledgeBody.errorType, nak.negativeAcknowledgeBody.errorCode, nak.negativeAcknowledgeBody.errorDesc);
			}
		}
		return true;
	}

	public void parseRoute(RouteMessage route) {
		
		for (int i = 0; i < route.routes.size(); i++) {
			RouteRecord r = (RouteRecord) route.routes.getRecord(i);
			int index = r.routeHeader.routeCode.indexOf("_");
			if (index > 0) {
				r.routeHeader.routeDate = r.routeHeader.routeCode.substring(0, index);
				r.routeHeader.routeCode = r.routeHeader.routeCode.substring(index + 1);
			} else
				r.routeHeader.routeDate = RouteData.getCurrentDate();

			String id = r.routeHeader.routeID;
			String code = r.routeHeader.routeCode;
			String date = r.routeHeader.routeDate;
			r.checkRouteCode();
			String storeName = r.getStoreName();
			RouteStore.setInstance(storeName);
			if (r.routeHeader.routeType.equals("")) {
				if (r.stops.size() > 1) {
					RecordList recList = r.stops;
					if ( ( (StopRecord)recList.getRecord(recList.size() - 1)).stopDetail.stopType.equals("E")  )
						r.routeHeader.routeType = "C";
					else
						r.routeHeader.routeType = "R";
				} else {
					r.routeHeader.routeType = "R";
				}
			}
			
			r.status = (r.routeHeader.routeStarted.equals("Y"))? "STD":"OPN";
			KeyValueStore.putRecord("S" + storeName, r.status);
			
			LoadScanHelper helper = new LoadScanHelper();
			helper.removeRouteLoadStop(r.routeHeader.routeID);
			
			Hashtable hls = new Hashtable();	// load items. Key=customer ID, Value=load item.
			Hashtable cls = new Hashtable();	// for load scan audit delivery. Barcodes per stop ID on M routes, barcodes of the route on C routes.
			for (int j = 0; j < r.stops.size(); j++) {
				StopRecord stop = (StopRecord) r.stops.getRecord(j);
				stop.setRouteHeader(r.routeHeader);
				
				System.out.println("processing stop "+stop.stopDetail.stopID+" | seq="+stop.stopDetail.sequenceNumber);
				if (!stop.stopDetail.completeTime.equals(""))
					stop.status = "CMP";
				if(r.routeHeader.routeType.equals("M")){
					CustomerConfigRecord ccr = RouteData.getCustomerConfig(stop.stopDetail.customerID);
					if(ccr != null && 
							ccr.customerConfigDetail.auditDelivery.equals("Y") && 
							!stop.stopDetail.orderNumber.equals("")){
						if (!cls.containsKey(stop.stopDetail.stopID))	cls.put(stop.stopDetail.stopID, new Hashtable());
						if(stop.stopDetail.stopType.equals("P") && stop.status.equals("CMP")){
							Hashtable ht1 = (Hashtable)cls.get(stop.stopDetail.stopID);
							Enumeration e1 = stop.stopDetail.itemBarCodes.keys();
							while(e1.hasMoreElements()){
								ht1.put(e1.nextElement(), RecordBase.TYPE_BARCODE_NONSCAN);
							}
						} else if (stop.stopDetail.stopType.equals("E")){
							stop.stopDetail.itemBarCodes = (Hashtable)cls.get(stop.stopDetail.stopID);
							stop.stopDetail.totalPieces = stop.stopDetail.itemBarCodes.size();
						}
					}
				} else if(r.routeHeader.routeType.equals("C")){
					CustomerConfigRecord ccr = RouteData.getCustomerConfig(stop.stopDetail.customerID);
					if(ccr != null && ccr.customerConfigDetail.auditDelivery.equals("Y")){
						if(stop.stopDetail.stopType.equals("P") && stop.status.equals("CMP")){
							Enumeration e1 = stop.stopDetail.itemBarCodes.keys();
							while(e1.hasMoreElements()){
								cls.put(e1.nextElement(), RecordBase.TYPE_BARCODE_NONSCAN);
							}
						} else if (stop.stopDetail.stopType.equals("E")){
							stop.stopDetail.itemBarCodes = cls;
							stop.stopDetail.totalPieces = stop.stopDetail.itemBarCodes.size();
						}
					}
				}

				RouteStore.addRecord(stop);
				
				//Added for SCAN
				//load each stop location to get ready for delivery process
				//only do this for stop type of deliver, not for consolidate route
				if (!r.routeHeader.routeType.equals("C")) {
					if (stop.stopDetail.stopType.equals("D")) {
						StopRecord s = stop;
						
						String name = s.stopDetail.addressName;
						String contact = s.stopDetail.contactName;
						String contactPhone = RouteData.getCustomerContact(s.stopDetail.customerID);
						int sequence = s.stopDetail.sequenceNumber;
						String address = s.stopDetail.streetAddress + " " + s.stopDetail.suite + ", " + s.stopDetail.city + ", " + s.stopDetail.state + "," + s.stopDetail.postalCode;
						
						//get load item object
						Item item = null;
						if(hls.containsKey(stop.stopDetail.customerID)) {
							item = (Item)hls.get(stop.stopDetail.customerID);
						}
						else {
							item = new Item();
							item.customerID = stop.stopDetail.customerID;
							item.routeID = r.routeHeader.routeID;
							item.trailerID = "0";
							item.barcodes = new Hashtable();
							item.stopName = stop.stopDetail.addressName;
							item.stopAddress = stop.stopDetail.streetAddress + " " + stop.stopDetail.suite + ", " + stop.stopDetail.city + ", " + stop.stopDetail.state + "," + stop.stopDetail.postalCode;
							hls.put(stop.stopDetail.customerID, item);
						}
						// For load scan audit delivery
						LoadScanStop lss = new LoadScanStop();
						lss.setRouteId(id);
						lss.setRouteCode(code);
						lss.setRouteDate(date);
						lss.setStopId(stop.stopDetail.stopID);
						lss.setStopName(name);
						lss.setStopAddress(address);
						lss.setStopContact(contactPhone);
						lss.setStopSeq(sequence);
						
						lss.setRef1(stop.stopDetail.ref1);
						lss.setRef2(stop.stopDetail.ref2);
						lss.setRef3(stop.stopDetail.ref3);
						Enumeration e1 = stop.stopDetail.itemBarCodes.keys();
						while(e1.hasMoreElements()){
							String k1 = (String)e1.nextElement();
							String v1 = (String)stop.stopDetail.itemBarCodes.get(k1);
							item.barcodes.put(k1, String.format("%s%s%s%s%s%s%d%s%s", 
																v1,
																RecordBase.TYPE_BARCODE_DELIMITER,
																name,
																RecordBase.TYPE_BARCODE_DELIMITER,
																address,
																RecordBase.TYPE_BARCODE_DELIMITER,
																stop.stopDetail.sequenceNumber,
																RecordBase.TYPE_BARCODE_DELIMITER,
																stop.stopDetail.instructions));
							// For load scan audit delivery
							lss.addBarcodes(stop.stopDetail.customerID, k1, v1);
						}
						helper.addStop(lss);
					} else {
						if(!hls.containsKey(stop.stopDetail.customerID)) {
							Item item = new Item();
							item.customerID = stop.stopDetail.customerID;
							item.routeID = r.routeHeader.routeID;
							item.trailerID = "0";
							item.barcodes = new Hashtable();
							item.stopName = stop.stopDetail.addressName;
							item.stopAddress = stop.stopDetail.streetAddress + " " + stop.stopDetail.suite + ", " + stop.stopDetail.city + ", " + stop.stopDetail.state;
							hls.put(stop.stopDetail.customerID, item);
						}
					}
				}
			}
			//Added for SCAN
			Enumeration e2 = hls.elements();
			while(e2.hasMoreElements()){
				LoadItemsStore.addRecord((Item)e2.nextElement());
			}
		}
		LoadItemsStore.getAllItems(true, true);
		RouteData.routes = RouteStore.getAllRoutes(true);
	}

	public void parseRoutePlanList(RoutePlanListMessage sm) {
		RouteData.routePlanList = sm;
		for (int i = 0; i < sm.routePlans.size(); i++) {
			RoutePlanRecord r = (RoutePlanRecord) sm.routePlans.getRecord(i);
			RoutePlanStore.addRoutePlanRecord(r);
		}
	}

	public void parseTextMessage(TextMessage txt) {
		if (txt == null) {
			txt = (TextMessage) MessageBase.toMessageObject(RouteData.getStoredMessage("TXT", ""));
		}

		if (txt == null) {
			System.out.println("txt == null");
			return;
		}
		
		TextMessageStore.addMessage(txt);
		Intent intent = new Intent(BroadcastActions.UPDATE_MESSAGE);
		mainApp.getInstance().sendBroadcast(intent);
		
		HandsetFeedback.playAlarmBeep();
	}

	public void parseUserConfig(UserConfigMessage msg) {
		RouteData.userConfig = msg.userConfig;
		RouteData.filterStops = RouteData.userConfig.defaultStopDisplayFilter == 1;

		RouteData.cannedMessages = new Vector();
		for (int i = 0; i < msg.cannedMessages.size(); i++) {
			CannedMessageRecord r = (CannedMessageRecord) msg.cannedMessages.getRecord(i);
			RouteData.cannedMessages.addElement(r.cannedMessage);
		}
		RouteData.itemExceptions = new Vector();
		for (int i = 0; i < msg.itemExceptions.size(); i++) {
			ItemExceptionRecord r = (ItemExceptionRecord) msg.itemExceptions.getRecord(i);
			RouteData.itemExceptions.addElement(r.itemExceptionCode);
		}
		
		RouteData.stopExceptions = new Vector();
		RouteData.stopExceptions.addElement("No Barcode");
		for (int i = 0; i < msg.stopExceptions.size(); i++) {
			StopExceptionRecord r = (StopExceptionRecord) msg.stopExceptions.getRecord(i);
			RouteData.stopExceptions.addElement(r.stopExceptionCode);
		}
		if (RouteData.userConfig != null)
			UserConfigStore.updateUserConfig(RouteData.userConfig);
		if (RouteData.cannedMessages.size() > 0)
			UserConfigStore.updateCannedMessages(RouteData.cannedMessages);
		if (RouteData.itemExceptions.size() > 0)
			UserConfigStore.updateItemExceptions(RouteData.itemExceptions);
		if (RouteData.stopExceptions.size() > 0)
			UserConfigStore.updateStopExceptions(RouteData.stopExceptions);

		CustomerConfigMessage msgTemp=new CustomerConfigMessage();
		msgTemp.customerConfigSummary     =msg.customerConfigSummary;
		msgTemp.customerConfigs     =msg.customerConfigs;
		parseCustomerConfig(msgTemp);
		
		parseGPSConfig(msg.gpsConfig);
	}

	public boolean sendRequest(String dataReq) throws NakException, ParseMessageException {
		return sendRequest(dataReq, "", "", "");
	}

	public boolean sendRequest(String dataReq, String customerID, String routeID, String trailerID) throws NakException, ParseMessageException {
		GetDataMessage getData = new GetDataMessage();
		if (GetDataMessage.isSupport(dataReq)) {
			getData.header = createHeader("GET");
			getData.getData = new GetDataRecord();
			getData.getData.dataType = dataReq;
			getData.getData.customerID = customerID;
			getData.getData.routeID = routeID;
			getData.getData.trailerID = trailerID;
			if(!dataReq.equals("CCF") && !dataReq.equals("CFG")){
				getData.gpsData=RouteData.gpsTracker.getGpsData();
			}
			if(dataReq.equals("CFG") || dataReq.equals("CCF")){
				getData.header.deviceID = DeviceIdCreator.createDeviceId(mainApp.getInstance());
			}
			return parseMessageObjects(sendMessageBase(getData));
		} else {
			System.out.println("Bad Data type '" + dataReq + "'");
			return false;
		}
	}


	public boolean sendRequestBgService(String dataReq) throws NetworkException, ParseMessageException, TimeoutException {
		Logger.info("MessageModule", "sendRequestBgService  start. threadId=" + Thread.currentThread().getId());
		boolean isNewtowkConnection=NetworkConnection_Manager.isNetworkConnection();
		if(!isNewtowkConnection){
			if(retryConnectionOnTimeout()==false){
				return false;
			}
		} else {
			Logger.info("MessageModule", "sendRequestBgService  network connected");
		}

		GetDataMessage getData = new GetDataMessage();
		if (GetDataMessage.isSupport(dataReq)) {

			getData.header = createHeader("GET");
			getData.getData = new GetDataRecord();
			getData.getData.dataType = dataReq;
			getData.getData.customerID = "";
			getData.getData.routeID = "";
			getData.getData.trailerID = "";
			if(!dataReq.equals("CCF") && !dataReq.equals("CFG")){
				getData.gpsData=RouteData.gpsTracker.getGpsData();
			}
			String msg=sendBGMessageBase(getData);
			if(msg!=null && !msg.isEmpty()){
				Intent intent = new Intent("NewMessage");
				intent.setPackage(mainApp.getInstance().getPackageName());
				intent.putExtra("MSG",msg);
				mainApp.getInstance().sendBroadcast(intent);
				Logger.info("MM", "Send BG Message");
			} else {
				return false;
			}
		} else {
			System.out.println("Bad Data type '" + dataReq + "'");
			return false;
		}
		return true;
	}
	

}
