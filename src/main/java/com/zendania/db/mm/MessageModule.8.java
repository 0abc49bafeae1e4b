package com.zendania.db.mm;

import com.zendania.db.MessageStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.message.StopJoinMessage;
import com.zendania.db.data.message.StopUpdateMessage;
import com.zendania.db.data.message.TextMessage;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.message.UserStatusMessage;
import com.zendania.db.data.record.ImageRecord;
import com.zendania.db.data.record.StopJoinSummaryRecord;
import com.zendania.db.data.record.StopUpdateRecord;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.db.data.record.UserStatusRecord;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class MessageModule {

    public void storeStopImage(String routeID, String stopID, String locationCode, String action, String recipientName, String signature,
                               String deliveryCode, String stopException, String odometer, String actualWeight, String actualPieces,
                               String actualRefNum, String actualArrival, String actualDepart,
                               String actualPickupWeight, String actualPickupPieces, String masterStopId, ImageRecord paperSign) {

        StopUpdateMessage stopImageMessage = new StopUpdateMessage();
        Logger.log("MessageModule--Send stop Image",String.format("StopId:%s,ImageType:%s",stopID,recipientName));

        stopImageMessage.header = createHeader("SUP");

        stopImageMessage.stopUpdate = new StopUpdateRecord();
        stopImageMessage.stopUpdate.routeID = routeID;
        stopImageMessage.stopUpdate.stopID = stopID;

        stopImageMessage.stopUpdate.locationCode = locationCode;
        stopImageMessage.stopUpdate.action = action;
        if ("RETRYIMG".equals(recipientName)
                || "REFERENCEIMG".equals(recipientName)
                || "EXCEPTIONIMAGE".equals(recipientName)) {
            stopImageMessage.stopUpdate.recipientName = "";
        } else {
            stopImageMessage.stopUpdate.recipientName = recipientName;
        }

        stopImageMessage.stopUpdate.signature = signature;
        stopImageMessage.stopUpdate.stopException = stopException;
        stopImageMessage.stopUpdate.odometer = odometer;
        stopImageMessage.stopUpdate.actualWeight = actualWeight;
        stopImageMessage.stopUpdate.actualPieces = actualPieces;
        stopImageMessage.stopUpdate.actualRefNum = actualRefNum;

        stopImageMessage.stopUpdate.actualArrival = actualArrival;
        stopImageMessage.stopUpdate.actualDepart = actualDepart;
        stopImageMessage.stopUpdate.actualPickupWeight = actualPickupWeight;
        stopImageMessage.stopUpdate.actualPickupPieces = actualPickupPieces;
        stopImageMessage.stopUpdate.masterStopId = masterStopId;

        stopImageMessage.stopUpdate.deliveryCode = deliveryCode;

        stopImageMessage.gpsData = AppData.gpsTracker.getGpsData();

        ImageRecord imageRecord = null;
        if ("D".equals(action)) {
            if (stopID.equals(AppData.signatureRecord.stopID) || masterStopId.equals(AppData.signatureRecord.stopID)) {
                if (AppData.signatureRecord.imageData != null) {
                    AppData.signatureRecord.size = AppData.signatureRecord.imageData.length;
                    imageRecord = AppData.signatureRecord;
                }
            }
            if (imageRecord == null) {
                imageRecord = paperSign;
            }
            stopImageMessage.image = imageRecord;
            stopImageMessage.stopUpdate.signature = "Y";
            if ("RETRYIMG".equals(recipientName)) {
                stopImageMessage.header.imageOnlyFlag = "RETRYIMG";
            } else if ("REFERENCEIMG".equals(recipientName)) {
                stopImageMessage.header.imageOnlyFlag = "REFERENCEIMG";
            } else if ("EXCEPTIONIMAGE".equals(recipientName)) {
                stopImageMessage.header.imageOnlyFlag = "EXCEPTIONIMAGE";
            }

        } else if (action.equals("UA") && stopID.equals(AppData.signatureRecord.stopID)) {
            AppData.signatureRecord.imageData = null;
        } else {
            return;
        }
        MessageStore.getInstance().addRecord(stopImageMessage);
    }

    public void storeStopJoin(String masterStopId, Vector joinStopList) {
        StopJoinMessage message = new StopJoinMessage();
        message.header = createHeader("STJ");
        message.stopJoinSummary = new StopJoinSummaryRecord();
        message.stopJoinSummary.masterStopId = masterStopId;
        message.stopJoinSummary.joinStopList = joinStopList;
        MessageStore.getInstance().addRecord(message);
    }

    public void storeStopReferenceImage(String routeID, String stopID, String referenceBase64) {
        ImageRecord imageRecord = new ImageRecord();
        try {
            imageRecord.imageData = referenceBase64.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        imageRecord.size = imageRecord.imageData.length;

        AppData.messageModule.storeStopImage(routeID, stopID, "", "D", "REFERENCEIMG",
                "", "", "", "", "", "", "",
                "", "", "", "", AppData.selectedStop.stopDetail.stopID, imageRecord);
    }

    public void storeStopUpdate(String routeID, String stopID, String action, String locationCode, String odometer, String recipientName,
                               String stopException, String masterStopId) {
        storeStopUpdate(routeID, stopID,locationCode, action, recipientName, "", "", stopException,
                odometer, "", "",
                "", "", "", "",
                "", masterStopId, "", "");
    }

    public void storeStopUpdate(String routeID, String stopID, String action, String locationCode, String odometer, String recipientName,
                                String deliveryCode, String stopException, String masterStopId) {
        storeStopUpdate(routeID, stopID,locationCode, action, recipientName, "", deliveryCode, stopException,
                odometer, "", "",
                "", "", "", "",
                "", masterStopId, "", "");
    }

    public void storeStopUpdate(String routeID, String stopID, String locationCode, String action, String recipientName, String signature,
                                String deliveryCode, String stopException, String odometer, String actualWeight, String actualPieces,
                                String actualRefNo, String actualArrival, String actualDepart,
                                String actualPickupWeight, String actualPickupPieces, String masterStopId,
                                String totalPieces, String totalPickupPieces) {
        try {
            StopUpdateMessage stopUpdateMessage = new StopUpdateMessage();

            stopUpdateMessage.header = createHeader("SUP");

            stopUpdateMessage.stopUpdate = new StopUpdateRecord();
            stopUpdateMessage.stopUpdate.routeID = routeID;
            stopUpdateMessage.stopUpdate.stopID = stopID;

            stopUpdateMessage.stopUpdate.locationCode = locationCode;
            stopUpdateMessage.stopUpdate.action = action;
            stopUpdateMessage.stopUpdate.recipientName = recipientName;

            stopUpdateMessage.stopUpdate.signature = signature;
            stopUpdateMessage.stopUpdate.deliveryCode = deliveryCode;
            stopUpdateMessage.stopUpdate.stopException = stopException;
            stopUpdateMessage.stopUpdate.odometer = odometer;
            stopUpdateMessage.stopUpdate.actualWeight = actualWeight;
            stopUpdateMessage.stopUpdate.actualPieces = actualPieces;
            stopUpdateMessage.stopUpdate.actualRefNum = actualRefNo;
            stopUpdateMessage.stopUpdate.actualArrival = actualArrival;
            stopUpdateMessage.stopUpdate.actualDepart = actualDepart;
            stopUpdateMessage.stopUpdate.actualPickupWeight = actualPickupWeight;
            stopUpdateMessage.stopUpdate.actualPickupPieces = actualPickupPieces;
            stopUpdateMessage.stopUpdate.masterStopId = masterStopId;

            stopUpdateMessage.stopUpdate.expectPieces = totalPieces;
            stopUpdateMessage.stopUpdate.expectPickupPieces = totalPickupPieces;

            stopUpdateMessage.gpsData = AppData.gpsTracker.getGpsData();
            if (action.equals("D")
                    && (stopID.equals(AppData.signatureRecord.stopID) || masterStopId.equals(AppData.signatureRecord.stopID))) {
                if (AppData.signatureRecord.imageData != null ){
                    Logger.log("MM","Have signature image ,size:" + AppData.signatureRecord.imageData.length);
                    AppData.signatureRecord.size = AppData.signatureRecord.imageData.length;
                    stopUpdateMessage.image = AppData.signatureRecord;
                    stopUpdateMessage.stopUpdate.signature = "Y";
                }
            } else if (action.equals("UA")
                    && stopID.equals(AppData.signatureRecord.stopID)) {
                AppData.signatureRecord.imageData = null;
            }
            MessageStore.getInstance().addRecord(stopUpdateMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void storeTextMessage(String messageBody) {
        TextMessage textMessage = new TextMessage();
        textMessage.header = createHeader("TXT");

        textMessage.textMessage = new TextMessageRecord();
        textMessage.textMessage.priority = "L";
        textMessage.textMessage.recipient = "";
        textMessage.textMessage.orderID = "";
        textMessage.textMessage.emailID = textMessage.header.messageID;
        textMessage.textMessage.messageBody = messageBody;
        textMessage.textMessage.createTime = AppData.getCurrentTimestamp();
        textMessage.gpsData = AppData.gpsTracker.getGpsData();

        MessageStore.getInstance().addRecord(textMessage);
    }

    public void storeTransferOrder(TransferOrderMessage transferOrderMessage) {
        transferOrderMessage.header = createHeader("TRS");
        MessageStore.getInstance().addRecord(transferOrderMessage);
    }

    public void storeUserStatus(String status, String beginTime, String endTime, String zone, String note) {
        UserStatusMessage userStatusMessage = new UserStatusMessage();
        userStatusMessage.userStatus = new UserStatusRecord();
        userStatusMessage.header = createHeader("UST");
        userStatusMessage.userStatus.status = status;
        userStatusMessage.userStatus.beginTime = beginTime;
        userStatusMessage.userStatus.endTime = endTime;
        userStatusMessage.userStatus.zone = zone;
        userStatusMessage.userStatus.note = note;

        userStatusMessage.gpsData = AppData.gpsTracker.getGpsData();
        MessageStore.getInstance().addRecord(userStatusMessage);
        if (status.equals("LOGIN")) {
            UserConfigStore.updateUserLogin(true);
        } else if (status.equals("LOGOUT")) {
            UserConfigStore.updateUserLogin(false);
        }
    }

}
