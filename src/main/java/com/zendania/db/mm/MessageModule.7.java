package com.zendania.db.mm;

import android.os.Handler;
import com.zendania.db.LoadScanStop;
import com.zendania.db.MessageStore;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.message.BatchAckMessage;
import com.zendania.db.data.message.ConsolidationScanMessage;
import com.zendania.db.data.message.DeliveryScanExceptionMessage;
import com.zendania.db.data.message.DeliveryScanMessage;
import com.zendania.db.data.message.GPSDataMessage;
import com.zendania.db.data.message.HoldScanMessage;
import com.zendania.db.data.message.LoadScanMessage;
import com.zendania.db.data.message.MessageViewAckMessage;
import com.zendania.db.data.message.NewItemMessage;
import com.zendania.db.data.message.NewRouteScanMessage;
import com.zendania.db.data.message.PickupScanExceptionMessage;
import com.zendania.db.data.message.PickupScanMessage;
import com.zendania.db.data.message.ReceiveScanMessage;
import com.zendania.db.data.message.ReleaseScanMessage;
import com.zendania.db.data.message.RouteUpdateMessage;
import com.zendania.db.data.message.ScannerInfoMessage;
import com.zendania.db.data.record.ConsolidationScanRecord;
import com.zendania.db.data.record.DeliveryScanExceptionRecord;
import com.zendania.db.data.record.DeliveryScanRecord;
import com.zendania.db.data.record.HoldScanRecord;
import com.zendania.db.data.record.ImageRecord;
import com.zendania.db.data.record.ItemRecord;
import com.zendania.db.data.record.LoadScanRecord;
import com.zendania.db.data.record.MessageViewAckBodyRecord;
import com.zendania.db.data.record.NewItemRecord;
import com.zendania.db.data.record.NewRouteSummaryRecord;
import com.zendania.db.data.record.PickupScanRecord;
import com.zendania.db.data.record.ReceiveScanRecord;
import com.zendania.db.data.record.ReleaseScanRecord;
import com.zendania.db.data.record.RouteUpdateRecord;
import com.zendania.db.data.record.ScannerInfoSummaryRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.sqlite3.LoadScanHelper;
import com.zendania.db.url.MessageViewAckMessageManager;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import java.io.UnsupportedEncodingException;

public class MessageModule {
	private Handler ondemandNewJobHandler;
	public void setOndemandNewJobHandler(Handler ondemandNewJobHandler) {
		this.ondemandNewJobHandler = ondemandNewJobHandler;
	}
	
	public void storeBatchAck(BatchAckMessage messageBatchAck) {
		messageBatchAck.header = createHeader("JOBEMLACK");
		MessageStore.getInstance().addRecord(messageBatchAck);
	}

	public void storeConsolidationScan(String customerID,
			String palletCode, RecordList items) {
		ConsolidationScanMessage messageConsolidationScan = new ConsolidationScanMessage();
		messageConsolidationScan.header = createHeader("CSS");

		ConsolidationScanRecord consolidationScan = new ConsolidationScanRecord();
		messageConsolidationScan.consolidationScan = consolidationScan;
		messageConsolidationScan.consolidationScan.customerID = customerID;
		messageConsolidationScan.consolidationScan.palletCode = palletCode;

		if (AppData.ackTimeout > 0 && items.size() > AppData.ackTimeout) {
			messageConsolidationScan.items = new RecordList();
			for (int i = 0; i < items.size(); i++) {
				RecordBase record = items.getRecord(i);
				if (record instanceof ItemRecord) {
					messageConsolidationScan.items.addRecord(record);
				}

				if (messageConsolidationScan.items.size() >= AppData.ackTimeout) {
					messageConsolidationScan.consolidationScan.itemCount = messageConsolidationScan.items
							.size();
					MessageStore.getInstance().addRecord(
							messageConsolidationScan);
					messageConsolidationScan.items.removeAll();
				}
			}
		} else {
			messageConsolidationScan.items = items;
		}
		if (messageConsolidationScan.items.size() > 0) {
			messageConsolidationScan.consolidationScan.itemCount = messageConsolidationScan.items
					.size();

			MessageStore.getInstance().addRecord(messageConsolidationScan);
		}
	}

	public void storeDeliveryExceptionScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items, String exceptionCode) {
		storeDeliveryExceptionScan(routeID, stopID, locationCode, totalExpected, items, "", exceptionCode);
	}
	
	public void storeDeliveryExceptionScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items, String subid, String exceptionCode) {
		boolean pickupScan = exceptionCode.equals("PUS");
		if (pickupScan){
			PickupScanExceptionMessage messageDeliveryScan = new PickupScanExceptionMessage();
			messageDeliveryScan.header = createHeader("PUS");

			DeliveryScanExceptionRecord deliveryScan = new DeliveryScanExceptionRecord();
			messageDeliveryScan.deliveryScan = deliveryScan;
			messageDeliveryScan.deliveryScan.routeID = routeID;
			messageDeliveryScan.deliveryScan.stopID = stopID;
			messageDeliveryScan.deliveryScan.locationCode = locationCode;
			messageDeliveryScan.deliveryScan.totalExpected = totalExpected;

			if (AppData.deliverTimeout > 0 && items.size() > AppData.deliverTimeout) {
				messageDeliveryScan.items = new RecordList();
				for (int i = 0; i < items.size(); i++) {
					RecordBase record = items.getRecord(i);
					if (record instanceof ItemRecord) {
						messageDeliveryScan.items.addRecord(record);
					}

					if (messageDeliveryScan.items.size() >= AppData.deliverTimeout) {
						messageDeliveryScan.deliveryScan.itemCount = messageDeliveryScan.items
								.size();
						MessageStore.getInstance().addRecord(
								messageDeliveryScan);
						messageDeliveryScan.items.removeAll();
					}
				}
			} else {
				messageDeliveryScan.items = items;
			}
			if (messageDeliveryScan.items.size() > 0) {
				messageDeliveryScan.deliveryScan.itemCount = messageDeliveryScan.items
						.size();

				MessageStore.getInstance().addRecord(messageDeliveryScan);
			}
		}else{
			DeliveryScanExceptionMessage messageDeliveryScan = new DeliveryScanExceptionMessage();
			messageDeliveryScan.header = createHeader("DLS");

			DeliveryScanExceptionRecord deliveryScan = new DeliveryScanExceptionRecord();
			messageDeliveryScan.deliveryScan = deliveryScan;
			messageDeliveryScan.deliveryScan.routeID = routeID;
			messageDeliveryScan.deliveryScan.stopID = stopID;
			messageDeliveryScan.deliveryScan.locationCode = locationCode;
			messageDeliveryScan.deliveryScan.totalExpected = totalExpected;

			if (AppData.deliverTimeout > 0 && items.size() > AppData.deliverTimeout) {
				messageDeliveryScan.items = new RecordList();
				for (int i = 0; i < items.size(); i++) {
					RecordBase record = items.getRecord(i);
					if (record instanceof ItemRecord) {
						messageDeliveryScan.items.addRecord(record);
					}

					if (messageDeliveryScan.items.size() >= AppData.deliverTimeout) {
						messageDeliveryScan.deliveryScan.itemCount = messageDeliveryScan.items
								.size();
						MessageStore.getInstance().addRecord(
								messageDeliveryScan);
						messageDeliveryScan.items.removeAll();
					}
				}
			} else {
				messageDeliveryScan.items = items;
			}
			if (messageDeliveryScan.items.size() > 0) {
				messageDeliveryScan.deliveryScan.itemCount = messageDeliveryScan.items
						.size();

				MessageStore.getInstance().addRecord(messageDeliveryScan);
			}
		}
	}
	
	public void storeDeliveryScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items) {
		storeDeliveryScan(routeID, stopID, locationCode, totalExpected, items, "");
	}
	
	public void storeDeliveryScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items, String subid) {
		DeliveryScanMessage messageDeliveryScan = new DeliveryScanMessage();
		messageDeliveryScan.header = createHeader("DLS");

		DeliveryScanRecord deliveryScan = new DeliveryScanRecord();
		messageDeliveryScan.deliveryScan = deliveryScan;
		messageDeliveryScan.deliveryScan.routeID = routeID;
		messageDeliveryScan.deliveryScan.stopID = stopID;
		messageDeliveryScan.deliveryScan.locationCode = locationCode;
		messageDeliveryScan.deliveryScan.totalExpected = totalExpected;

		if (AppData.deliverTimeout > 0 && items.size() > AppData.deliverTimeout) {
			messageDeliveryScan.items = new RecordList();
			for (int i = 0; i < items.size(); i++) {
				RecordBase record = items.getRecord(i);
				if (record instanceof ItemRecord) {
					messageDeliveryScan.items.addRecord(record);
				}

				if (messageDeliveryScan.items.size() >= AppData.deliverTimeout) {
					messageDeliveryScan.deliveryScan.itemCount = messageDeliveryScan.items
							.size();
					MessageStore.getInstance().addRecord(messageDeliveryScan);
					messageDeliveryScan.items.removeAll();
				}
			}
		} else {
			messageDeliveryScan.items = items;
		}
		if (messageDeliveryScan.items.size() > 0) {
			messageDeliveryScan.deliveryScan.itemCount = messageDeliveryScan.items
					.size();

			MessageStore.getInstance().addRecord(messageDeliveryScan);
		}
	}

	public void storeGPSData(RecordList gpsDatas) {
		GPSDataMessage gpsDataMessage = new GPSDataMessage();
		gpsDataMessage.header = createHeader("GPS");
		gpsDataMessage.gpsDatas = gpsDatas;
		MessageStore.getInstance().addRecord(gpsDataMessage);
	}

	public void storeHoldScan(String customerID, int numOfHoldDays,
			RecordList items) {
		HoldScanMessage messageHoldScan = new HoldScanMessage();
		messageHoldScan.header = createHeader("HLD");

		HoldScanRecord holdScan = new HoldScanRecord();
		messageHoldScan.holdScan = holdScan;
		messageHoldScan.holdScan.customerID = customerID;
		messageHoldScan.holdScan.numOfHoldDays = numOfHoldDays;
		if (AppData.gpsFailures > 0 && items.size() > AppData.gpsFailures) {
			messageHoldScan.items = new RecordList();
			for (int i = 0; i < items.size(); i++) {
				RecordBase record = items.getRecord(i);
				if (record instanceof ItemRecord) {
					messageHoldScan.items.addRecord(record);
				}

				if (messageHoldScan.items.size() >= AppData.gpsFailures) {
					messageHoldScan.holdScan.itemCount = messageHoldScan.items
							.size();
					MessageStore.getInstance().addRecord(messageHoldScan);
					messageHoldScan.items.removeAll();
				}
			}
		} else {
			messageHoldScan.items = items;
		}
		if (messageHoldScan.items.size() > 0) {
			messageHoldScan.holdScan.itemCount = messageHoldScan.items.size();

			MessageStore.getInstance().addRecord(messageHoldScan);
		}
	}

	public void storeLoadScan(String customerID, String routeID,
			int totalExpected, RecordList items, String deliveryVehicleID, String stopID) {
		LoadScanMessage messageLoadScan = new LoadScanMessage();
		messageLoadScan.header = createHeader("LOS");

		LoadScanRecord loadScan = new LoadScanRecord();
		messageLoadScan.loadScan = loadScan;
		messageLoadScan.loadScan.customerID = customerID;
		messageLoadScan.loadScan.routeID = routeID;
		messageLoadScan.loadScan.totalExpected = totalExpected;
		messageLoadScan.loadScan.deliveryVehicleID = deliveryVehicleID;
		
		//Check load stop to send or send all the route.
		LoadScanHelper loadScanHelper = new LoadScanHelper();
		LoadScanStop loadScanStop = loadScanHelper.findStopById(routeID, stopID);
		if (AppData.releaseTimeout > 0
				&& items.size() > AppData.releaseTimeout) {
			messageLoadScan.items = new RecordList();
			for (int i = 0; i < items.size(); i++) {
				RecordBase record = items.getRecord(i);
				if (record instanceof ItemRecord) {
					if(stopID!=null&&!stopID.equals("")) {
						if(!stopID.equals(((ItemRecord)record).peerStopId)) continue;
					}
					//If not send all route and the barcode has been sent, continue.
					if (loadScanStop != null) {
						ItemRecord item = (ItemRecord) record;
						if (loadScanStop.checkBarcodeSent(item.barcode)) {
							Logger.info("MM-SendLoadScan", "Barcode Send.barcode:"+item.barcode);
							continue;
						}
					}
					messageLoadScan.items.addRecord(record);
				}

				if (messageLoadScan.items.size() >= AppData.releaseTimeout) {
					messageLoadScan.loadScan.itemCount = messageLoadScan.items
							.size();
					MessageStore.getInstance().addRecord(messageLoadScan);
					messageLoadScan.items.removeAll();
				}
			}
		} else {
			messageLoadScan.items = new RecordList();
			for (int i = 0; i < items.size(); i++) {
				RecordBase record = items.getRecord(i);
				if (record instanceof ItemRecord) {
					if (stopID != null && !stopID.equals("")) {
						String peerStopID = ((ItemRecord) record).peerStopId;
						if (!stopID.equals(peerStopID)) {
							Logger.info(
									"MM-SendLoadScan",
									"barcode:"
											+ ((ItemRecord) record).barcode
											+ "FSID:"
											+ stopID
											+ "; ISID:"
											+ (((ItemRecord) record).peerStopId == null ? "null"
													: ((ItemRecord) record).peerStopId));
							continue;
						}
					}

					if (loadScanStop != null) {
						ItemRecord item = (ItemRecord) record;
						if (loadScanStop.checkBarcodeSent(item.barcode)) {
							Logger.info("MM-SendLoadScan",
									"Barcode Send.barcode:" + item.barcode);
							continue;
						}
					}
					messageLoadScan.items.addRecord(record);
				}
			}
		}
		if (messageLoadScan.items.size() > 0) {
			messageLoadScan.loadScan.itemCount = messageLoadScan.items.size();
			MessageStore.getInstance().addRecord(messageLoadScan);
		}
		if(loadScanStop!=null) {
			loadScanStop.markBarcodeSent();
			loadScanHelper.updateLoadStop(loadScanStop);
		}
	}

	public void storeMessageViewAck(String routeID) {
		MessageViewAckMessage messageViewAckMessage = new MessageViewAckMessage();
		messageViewAckMessage.header = createHeader("MVK");

		MessageViewAckBodyRecord messageViewAckBodyRecord = new MessageViewAckBodyRecord();
		messageViewAckMessage.messageViewAckBody = messageViewAckBodyRecord;
		messageViewAckMessage.messageViewAckBody.orderID = "";
		messageViewAckMessage.messageViewAckBody.emailID = "";
		messageViewAckMessage.messageViewAckBody.routeID = routeID;
		messageViewAckMessage.gpsData = AppData.gpsTracker.getGpsData();
		MessageStore.getInstance().addRecord(messageViewAckMessage);
		
		MessageViewAckMessageManager.saveSendACKMessage(routeID);
	}

	public void storeMessageViewAck(String orderID, String emailID) {
		MessageViewAckMessage messageViewAckMessage = new MessageViewAckMessage();
		messageViewAckMessage.header = createHeader("MVK");

		MessageViewAckBodyRecord messageViewAckBodyRecord = new MessageViewAckBodyRecord();
		messageViewAckMessage.messageViewAckBody = messageViewAckBodyRecord;
		messageViewAckMessage.messageViewAckBody.orderID = orderID;
		messageViewAckMessage.messageViewAckBody.emailID = emailID;
		messageViewAckMessage.messageViewAckBody.routeID = "";
		messageViewAckMessage.gpsData = AppData.gpsTracker.getGpsData();

		MessageStore.getInstance().addRecord(messageViewAckMessage);
	}

	public void storeNewItemScan(String customerID, String stopID,
			RecordList items) {
		NewItemMessage messageNewItemScan = new NewItemMessage();
		messageNewItemScan.header = createHeader("NEWITM");

		NewItemRecord newItemRecord = new NewItemRecord();
		messageNewItemScan.setRecord(newItemRecord);
		messageNewItemScan.setCustomerID(customerID);
		messageNewItemScan.setStopID(stopID);
		messageNewItemScan.setItems(items);

		MessageStore.getInstance().addRecord(messageNewItemScan);
	}

	public void storeNewRouteScan(String customerID, String routeCode,
			RecordList items) {
		NewRouteScanMessage messageNewRouteScan = new NewRouteScanMessage();
		messageNewRouteScan.header = createHeader("NRS");

		NewRouteSummaryRecord newRouteScan = new NewRouteSummaryRecord();
		messageNewRouteScan.newRouteSummary = newRouteScan;
		messageNewRouteScan.newRouteSummary.customerID = customerID;
		messageNewRouteScan.newRouteSummary.routeCode = routeCode;

		if (AppData.ackRetryTimeout > 0
				&& items.size() > AppData.ackRetryTimeout) {
			messageNewRouteScan.items = new RecordList();
			for (int i = 0; i < items.size(); i++) {
				RecordBase record = items.getRecord(i);
				if (record instanceof ItemRecord) {
					messageNewRouteScan.items.addRecord(record);
				}

				if (messageNewRouteScan.items.size() >= AppData.ackRetryTimeout) {
					messageNewRouteScan.newRouteSummary.itemCount = messageNewRouteScan.items
							.size();

					MessageStore.getInstance().addRecord(messageNewRouteScan);
					messageNewRouteScan.items.removeAll();
				}
			}
		} else {
			messageNewRouteScan.items = items;
		}
		if (messageNewRouteScan.items.size() > 0) {
			messageNewRouteScan.newRouteSummary.itemCount = messageNewRouteScan.items
					.size();

			MessageStore.getInstance().addRecord(messageNewRouteScan);
		}
	}

	public void storePickupScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items) {
		storePickupScan(routeID, stopID, locationCode, totalExpected, items, "");
	}
	
	public void storePickupScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items, String subid) {
		PickupScanMessage messagePickupScan = new PickupScanMessage();
		messagePickupScan.header = createHeader("PUS");

		PickupScanRecord pickupScan = new PickupScanRecord();
		messagePickupScan.pickupScan = pickupScan;
		messagePickupScan.pickupScan.routeID = routeID;
		messagePickupScan.pickupScan.stopID = stopID;
		messagePickupScan.pickupScan.locationCode = locationCode;
		messagePickupScan.pickupScan.totalExpected = totalExpected;

		if (AppData.pickupBatchSize > 0 && items.size() > AppData.pickupBatchSize) {
			messagePickupScan.items = new RecordList();
			for (int i = 0; i < items.size(); i++) {
				RecordBase record = items.getRecord(i);
				if (record instanceof ItemRecord) {
					messagePickupScan.items.addRecord(record);
				}

				if (messagePickupScan.items.size() >= AppData.pickupBatchSize) {
					messagePickupScan.pickupScan.itemCount = messagePickupScan.items
							.size();
					MessageStore.getInstance().addRecord(messagePickupScan);
					messagePickupScan.items.removeAll();
				}
			}
		} else {
			messagePickupScan.items = items;
		}
		if (messagePickupScan.items.size() > 0) {
			messagePickupScan.pickupScan.itemCount = messagePickupScan.items
					.size();

			MessageStore.getInstance().addRecord(messagePickupScan);
		}
	}

	public void storeReceiveScan(String customerID, int totalExpected,
			RecordList items, boolean isInductionScan) {
		Logger.info("RECEIVE", "1.Build receive scan message.");
		ReceiveScanMessage messageReceiveScan = new ReceiveScanMessage();
		messageReceiveScan.header = createHeader("RCS");

		ReceiveScanRecord receiveScan = new ReceiveScanRecord();
		messageReceiveScan.receiveScan = receiveScan;
		messageReceiveScan.receiveScan.customerID = customerID;
		messageReceiveScan.receiveScan.isInductionScan = isInductionScan;
		Logger.info("RECEIVE", "2.Build receive scan barcode list.count:" + items.size()+"InductionScan:"+isInductionScan);
		if (AppData.scanBatchSize > 0
				&& items.size() > AppData.scanBatchSize) {
			messageReceiveScan.items = new RecordList();
			for (int i = 0; i < items.size(); i++) {
				RecordBase record = items.getRecord(i);
				if (record instanceof ItemRecord) {
					messageReceiveScan.items.addRecord(record);
				}

				if (messageReceiveScan.items.size() >= AppData.scanBatchSize) {
					messageReceiveScan.receiveScan.itemCount = messageReceiveScan.items
							.size();

					MessageStore.getInstance().addRecord(messageReceiveScan);
					messageReceiveScan.items.removeAll();
				}
			}
		} else {
			messageReceiveScan.items = items;
		}
		Logger.info("RECEIVE", "3.Save receive scan message.");
		if (messageReceiveScan.items.size() > 0) {
			messageReceiveScan.receiveScan.itemCount = messageReceiveScan.items
					.size();

			MessageStore.getInstance().addRecord(messageReceiveScan);
		}
		Logger.info("RECEIVE", "5.fire send thread.");
	}

	public void storeReleaseScan(String customerID, RecordList items) {
		ReleaseScanMessage messageReleaseScan = new ReleaseScanMessage();
		messageReleaseScan.header = createHeader("RLS");

		ReleaseScanRecord releaseScan = new ReleaseScanRecord();
		messageReleaseScan.releaseScan = releaseScan;
		messageReleaseScan.releaseScan.customerID = customerID;
		if (AppData.gpsRetries > 0 && items.size() > AppData.gpsRetries) {
			messageReleaseScan.items = new RecordList();
			for (int i = 0; i < items.size(); i++) {
				RecordBase record = items.getRecord(i);
				if (record instanceof ItemRecord) {
					messageReleaseScan.items.addRecord(record);
				}

				if (messageReleaseScan.items.size() >= AppData.gpsRetries) {
					messageReleaseScan.releaseScan.itemCount = messageReleaseScan.items
							.size();
					MessageStore.getInstance().addRecord(messageReleaseScan);
					messageReleaseScan.items.removeAll();
				}
			}
		} else {
			messageReleaseScan.items = items;
		}
		if (messageReleaseScan.items.size() > 0) {
			messageReleaseScan.releaseScan.itemCount = messageReleaseScan.items
					.size();

			MessageStore.getInstance().addRecord(messageReleaseScan);
		}
	}

	public void storeRouteUpdate(String odometer, String routeID, String action) {
		try {
			RouteUpdateMessage messageRouteUpdate = new RouteUpdateMessage();
			messageRouteUpdate.header = createHeader("RUP");

			RouteUpdateRecord routeUpdate = new RouteUpdateRecord();
			messageRouteUpdate.routeUpdate = routeUpdate;
			messageRouteUpdate.routeUpdate.routeID = routeID;
			messageRouteUpdate.routeUpdate.action = action;
			messageRouteUpdate.routeUpdate.odometer = odometer;
			messageRouteUpdate.gpsData = AppData.gpsTracker.getGpsData();

			MessageStore.getInstance().addRecord(messageRouteUpdate);
		} catch (Exception e) {
			Logger.error("MM-Route Update:","Action:"+action+"Error:"+e.getMessage());
			e.printStackTrace();
		}
	}

	public void storeScannerInfo(String bluetoothAddress) {
		ScannerInfoMessage scannerInfoMessage = new ScannerInfoMessage();
		scannerInfoMessage.header = createHeader("SCI");

		ScannerInfoSummaryRecord scannerInfoSummaryRecord = new ScannerInfoSummaryRecord();
		scannerInfoMessage.scannerInfoSummary = scannerInfoSummaryRecord;
		scannerInfoMessage.scannerInfoSummary.bluetoothAddress = bluetoothAddress;

		MessageStore.getInstance().addRecord(scannerInfoMessage);
	}

	public void storeSignatureImage() {
		if (AppData.savedSignatureData==null || AppData.savedSignatureData.length < 1) {
			Logger.info("MM", "Signature image data is empty.");
		} else {
			AppData.signatureRecord.imageData = AppData.savedSignatureData;
			AppData.signatureRecord.stopID = AppData.selectedStop.stopDetail.stopID;
			String routeID = AppData.selectedRoute.routeHeader.routeID;

			String stopID = AppData.selectedStop.stopDetail.stopID;
			AppData.messageModule.storeStopImage(routeID, stopID, "", "D", "RETRYIMG", "", "", "", "", "", "", "", "", "", "", "", stopID);
			if(AppData.selectedStop.joinedStops.size()>0) {
				for(int index=0; index < AppData.selectedStop.joinedStops.size(); index++){
					StopRecord stop = (StopRecord)AppData.selectedStop.joinedStops.getRecord(index);
					AppData.messageModule.storeStopImage(routeID, stop.stopDetail.stopID, "", "D", "RETRYIMG", "", "", "", "", "", "", "", "", "", "", "", AppData.selectedStop.stopDetail.stopID);
				}
			}
			AppData.savedSignatureData = null;
		}
	}
	public void storeStopExceptionImage(String routeID, String stopID, String imagePath){
		ImageRecord imageRecord = new ImageRecord();
		
		try {
			imageRecord.imageData = imagePath.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imageRecord.size = imageRecord.imageData.length;
		
		AppData.messageModule.storeStopImage(routeID, stopID, "", "D",
				"EXCEPTIONIMAGE", "", "", "", "", "", "", "", "", "", "", "",
				AppData.selectedStop.stopDetail.stopID,imageRecord);
	}
	
	public void storeStopImage(String routeID, String stopID, String imageID,
			String roleCode, String imageTypeCode, String caption,
			String groupName, String groupValue, String stopDate,
			String stopTime, String latitude, String longitude, String distance,
			String trkNum, String shpmrRef, String poNum, String stopMid) {
		Logger.info("MM", "Signature image for stop:"+stopID+",StopMID:"+stopMid);
		storeStopImage(routeID, stopID, imageID, roleCode, imageTypeCode,
				caption, caption, groupValue, stopDate, stopTime,
				latitude, longitude, distance, trkNum, shpmrRef, poNum, stopMid, null);
	}
}
