/*
 * Queues outbound driver messages in MessageStore, sends them to the server over HTTP POST, and
 * applies the server's replies to the local route, job, item and configuration stores. The store
 * methods build a message, give it a header from createHeader and add it to MessageStore,
 * splitting long item lists into several messages. sendStoredMessages later reads each stored
 * message, sends its data through getConnection and any image through getImageConnection, and
 * deletes it only when the outcome counts as sent. The request methods and sendRequest send GET
 * messages and pass the parsed replies to parseMessageObjects, which hands each reply type to a
 * parse method. Progress and results reach the screen as android.os.Message objects posted to the
 * current activity's handler, cast to SyncProgressScreen, and shared state lives in static
 * RouteData and AppData fields and in the singleton from getInstance.
 */
package com.zendania.db.mm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.session.BatteryStatusLogger;

import com.zendania.android.app.mainApp;
import com.zendania.db.DebugMessageStore;
import com.zendania.db.MessageStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.IntValue;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.message.NAKMessage;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.StopUpdateRecord;
import com.zendania.log.Logger;
import com.zendania.ui.RouteData;
import com.zendania.ui.RouteSummaryScreen;
import com.zendania.ui.SyncProgressScreen;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import android.content.Intent;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.db.LoadItemsStore;
import com.zendania.ui.AppData;
import java.io.OutputStream;
import java.util.Vector;
import android.os.Build;
import app.gps.GpsModule;
import app.scan.StringUtils;
import app.process.ProcessWorker;
import com.zendania.db.ItemStore;
import com.zendania.db.RoutePlanStore;
import com.zendania.db.data.Item;
import com.zendania.db.data.message.GetDataMessage;
import com.zendania.db.data.message.UserStatusMessage;
import com.zendania.db.data.record.RoutePlanRecord;
import com.zendania.service.ProcessWorkerThread;
import android.app.Activity;
import common.util.stats.StageUpdates;
import com.zendania.db.CancelRouteStore;
import com.zendania.db.CustomerConfigStore;
import com.zendania.db.JobStatusStore;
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
import com.zendania.db.data.message.TextMessage;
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
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.db.data.record.UserStatusRecord;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.HandsetFeedback;
import app.scan.DeviceIdCreator;
import com.zendania.db.KeyValueStore;
import com.zendania.db.LoadScanStop;
import com.zendania.db.TextMessageStore;
import com.zendania.db.data.message.RouteMessage;
import com.zendania.db.data.message.RoutePlanListMessage;
import com.zendania.db.data.message.UserConfigMessage;
import com.zendania.db.data.record.CannedMessageRecord;
import com.zendania.db.data.record.GetDataRecord;
import com.zendania.db.data.record.ItemExceptionRecord;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.sqlite3.LoadScanHelper;
import com.zendania.db.url.NetworkConnection_Manager;
import java.util.Enumeration;
import java.util.Hashtable;
import app.scan.StringCodec;
import app.scan.ImageUtils;
import com.zendania.db.data.record.ImageRecord;
import com.zendania.db.sqlite3.entity.MessageBuffer;
import com.zendania.ui.MainMenuScreen;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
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
import com.zendania.db.url.MessageViewAckMessageManager;
import java.io.UnsupportedEncodingException;
import com.zendania.db.data.message.StopJoinMessage;
import com.zendania.db.data.message.StopUpdateMessage;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.record.StopJoinSummaryRecord;

/**
 * MessageModule sends outbound messages to the server and handles
 * the replies related to the current message being processed.
 */
public class MessageModule {

    private static final String TAG = "MessageModule";

    /**
     * Set once by the constructor from getInstance's argument; createHeader reads
     * RouteData.driverId, not this field.
     */
    public String driverId;
    /**
     * Zeroed by the constructor; connection timing in this class uses
     * DebugMessageStore.getLastEnterTime rather than this field.
     */
    public long enterTime;

    /**
     * Singleton, assigned inside the constructor itself, so getInstance only has to call new and
     * then return this field.
     */
    private static MessageModule instance;
    /**
     * Shared by getConnection and getImageConnection to number each HTTP exchange in the logs; it
     * only counts up.
     */
    private static int connectionCounter = 0;

    // Sample ACK and NAK replies
    private static final String ack;
    private static final String nak;

    static private final long EMULATOR_TIME_PER_MESSAGE = 5 * 1000;
    /**
     * Markers that getSystemDebugString leaves empty and getConnection fills just before sending:
     * TS gets the send time, QS the MessageStore count, BL the battery value, and SS gets Y or N
     * from RouteData.forceRefresh.
     */
    private static final String TIME_WHEN_SEND_PLACEHOLDER = "TS:";
    private static final String MESSAGE_QUEUE_SIZE_WHEN_SEND_PLACEHOLDER = "QS:";
    private static final String BATERRY_LEVEL_WHEN_SEND_PLACEHOLDER = "BL:";
    private static final String SUSPEND_WHEN_SEND_PLACEHOLDER = "SS:";

    /**
     * Five minutes. retryConnectionOnTimeout lets a new network call start while offline only when
     * no call is marked as running, or when the running one started longer ago than this.
     */
    private static long CONNECTION_TIME_OUT = 5 * 60 * 1000;
    /**
     * Optional handler set through setOndemandNewJobHandler; parseBatch and parseChangeJob post
     * what=0 to it after jobs change, and nothing is posted while it is null.
     */
    private Handler ondemandNewJobHandler;

    /**
     * Pause in sendStoredMessages after a reply that is neither ACK, NAK nor empty, before the
     * same message is tried again.
     */
    private final long RETRY_INTERVAL = 30000;
    private final long REFIMG_RETRY_INTERVAL = 10000;

    private final long REFIMG_CONTINUOUS_INTERVAL = 1000;

    /**
     * Wall-clock millis of the last exchange attempt in sendStoredMessages, written through
     * RouteData.messageModule after a data send or after a failed one.
     */
    private long lastMsgTime;

    /**
     * The Register preferences. Their token entry becomes the Bearer Authorization header of every
     * HTTP request and the Authorization field of each message header; when the entry is absent,
     * the token is an empty string.
     */
    SharedPreferences preferences;

    int ri;

    static {
        // Builds canned ACK and NAK strings from the message and record delimiters. getConnection
        // and getImageConnection return ack when they skip the network, so callers parse it like a
        // real server ACK. The same buffer is emptied and reused for nak.
        StringBuffer buffer = new StringBuffer();
        buffer.append(MessageBase.MESSAGE_BEGIN);
        buffer.append("|HEADER|       12345678|     2148377807|20071127232132|    1|         5|ACK|    36|2.0.0|");
        buffer.append(RecordBase.RECORD_END);
        buffer.append("|ACKBDY|1196226996989|APP|ACCEPT|");
        buffer.append(RecordBase.RECORD_END);
        buffer.append(MessageBase.MESSAGE_END);
        ack = buffer.toString();
        buffer.delete(0, buffer.length());
        nak = buffer.append(MessageBase.MESSAGE_BEGIN)
                .append("|HEADER|       12345678|     2148377807|20071127232132|    1|         5|NAK|    36|2.0.0|")
                .append(RecordBase.RECORD_END).append("|NAKBDY|1196226996989|APP|Error code|Error description.|")
                .append(RecordBase.RECORD_END).append(MessageBase.MESSAGE_END).toString();
    }

    /**
     * Private, so instances come only through getInstance. The constructor registers itself as
     * instance, which is why getInstance can discard the result of new.
     */
    private MessageModule(String driverId) {
        // Only the preferences object is kept here; the token is read from it again on each
        // request and each header.
        preferences = mainApp.getInstance().getSharedPreferences("Register", Context.MODE_PRIVATE);
        enterTime = 0;
        lastMsgTime = 0;
        ri = 1;
        this.driverId = driverId;
        MessageModule.instance = this;
    }

    /**
     * Reacts to a NAK returned for a queued message. Only error code 0, or a code starting with
     * '-', is handled; positive codes are just logged. It re-parses the header and first body
     * record of the outbound text to learn what was rejected. A rejected stop arrive or depart
     * (SUP with action A or D) puts the stop back to an open state and tells the screen; a
     * rejected user status (UST) shows the server's description. sendStoredMessages still counts
     * the message as sent unless it carried an image.
     */
    private void dealWithNAK(NAKMessage nakMsg, String message) {
        System.out.println("NAK Error Code = " + nakMsg.negativeAcknowledgeBody.errorCode);
        Logger.debug("dealWithNAK","NAK Error Code = " + nakMsg.negativeAcknowledgeBody.errorCode);
        // Example: code "0" or "-3" goes on to the handling below; "5" falls to the last else and
        // only logs.
        if (nakMsg.negativeAcknowledgeBody.errorCode.equals("0")
                || nakMsg.negativeAcknowledgeBody.errorCode.startsWith("-")) {
            // A duplicate-login NAK only gets a re-login notice; nothing else is undone.
            if (nakMsg.negativeAcknowledgeBody.errorDesc.indexOf("You logged in earlier") > -1) {
                Message m = new Message();
                // The cast assumes the current activity is a SyncProgressScreen; with any other
                // activity in front, it throws ClassCastException. The same holds for every
                // handler lookup of this kind in this class.
                m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());

                Bundle b = new Bundle();
                b.putString("strTitle", "NAK Message");
                b.putString("message", "You are now re-logged in.");
                b.putInt("alertType", 1);
                m.setData(b);
                m.what = 99999;
                m.sendToTarget();
                return;
            }

            // The header is the text from the first DELIMITER to the next RECORD_END, which for a
            // message built like the sample ACK is the HEADER record right after MESSAGE_BEGIN.
            int startHeader = message.indexOf(RecordBase.DELIMITER);
            int endHeader = message.indexOf(RecordBase.RECORD_END, startHeader);
            if (startHeader > -1
                    && endHeader > -1
                    && endHeader > startHeader) {

                RecordBase record = RecordBase.toRecordObject(
                        message.substring(startHeader, endHeader));

                if (record instanceof HeaderRecord) {

                    HeaderRecord header = (HeaderRecord) record;
                    // The body record starts at the first DELIMITER after the header's RECORD_END.
                    // If it can't be cut out, record keeps the HeaderRecord, the stop-update test
                    // fails, and a SUP message ends in the STPUPD-not-found log.
                    int startBody = message.indexOf(RecordBase.DELIMITER,
                            endHeader + RecordBase.RECORD_END.length());
                    int endBody = message.indexOf(RecordBase.RECORD_END, startBody);
                    if (startBody > -1
                            && endBody > -1
                            && endBody > startBody) {
                        record = RecordBase.toRecordObject(
                                message.substring(startBody, endBody));
                    }

                    if (header.messageType.equals("SUP")
                            && record instanceof StopUpdateRecord) {

                        StopUpdateRecord stopUpd = (StopUpdateRecord) record;
                        // Only arrive (A) and depart (D) updates are rolled back; other SUP
                        // actions are left as they are, with no notice.
                        if (stopUpd.action.equals("A")
                                || stopUpd.action.equals("D")) {

                            Message msg = new Message();
                            Bundle rd = new Bundle();

                            String dialogMessage = "";
                            String logMessage = "";
                            RouteRecord route = null;
                            StopRecord stop = null;

                            // An empty routeID marks an on-demand stop, which lives in
                            // RouteData.onDemandRoute rather than in a RouteStore route.
                            if (stopUpd.routeID.equals("")) {
                                route = RouteData.onDemandRoute;
                            } else {
                                // Find Route
                                route = RouteData.findRouteById(stopUpd.routeID);
                            }

                            // Linear search by stopID. With no route, stop stays null and the
                            // method returns at the next check without any alert.
                            if (route != null) {
                                // Find Stop
                                for (int i = 0; i < route.stops.size(); i++) {
                                    StopRecord st = (StopRecord) route.stops.getRecord(i);
                                    if (st.stopDetail.stopID.equals(stopUpd.stopID)) {
                                        stop = st;
                                        break;
                                    }
                                }
                            } else {
                                logMessage = "NAK Handling - Route Not Found.";
                                System.out.println(logMessage);
                            }

                            if (stop == null) {
                                logMessage = "NAK Handling - Stop Not Found.";
                                System.out.println(logMessage);
                                return;
                            }

                            // On-demand stops go back to VWD and add one to the open-stop count,
                            // and the summary filter is set to OPN, ARR and VWD, so the reopened
                            // stop is listed.
                            if (stopUpd.routeID.equals("")) {
                                stop.status = "VWD";
                                OnDemandRouteStore.updateStop(stop);
                                OnDemandRouteStore.numOpenStops += 1;

                                RouteSummaryScreen.currentFilter = "OPN#ARR#VWD";
                                RouteSummaryScreen.currentEmptyMessage = RouteSummaryScreen.noPendingText;

                                dialogMessage = "On-Demand Route\n"
                                        + stop.stopDetail.addressName + "\n"
                                        + nakMsg.negativeAcknowledgeBody.errorDesc;
                                msg.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());

                            } else {
                                // A scheduled stop goes back to OPN; its route becomes the
                                // selected one and RouteStore is pointed at that route's store, so
                                // later RouteStore calls act on it.
                                stop.status = "OPN";
                                RouteStore.updateRecord(route, stop);

                                RouteData.selectedRoute = route;
                                RouteStore.setInstance(RouteData.selectedRoute.getStoreName());

                                RouteSummaryScreen.routeFilter = "OPN#SKP#ARR#enr";
                                RouteSummaryScreen.currentEmptyMessage = RouteSummaryScreen.noPendingText;


                                dialogMessage = route.routeHeader.routeCode
                                        + "\n" + stop.stopDetail.addressName
                                        + "\n" + nakMsg.negativeAcknowledgeBody.errorDesc;
                                msg.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                            }

                            // The bundle carries the stop ID beside the dialog text, so the
                            // handler gets the stop as well as the message.
                            rd.putString("stopId", stop.stopDetail.stopID);
                            rd.putString("strTitle", "NAK Message");
                            rd.putString("message", dialogMessage);
                            rd.putInt("alertType", 1);
                            msg.setData(rd);
                            msg.what = 99999;
                            msg.sendToTarget();
                        }
                    } else if (header.messageType.equals("UST")) {
                        Message m = new Message();
                        m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());

                        Bundle b = new Bundle();
                        b.putString("strTitle", "NAK Message");
                        b.putString("message", nakMsg.negativeAcknowledgeBody.errorDesc);
                        b.putInt("alertType", 1);
                        m.setData(b);
                        m.what = 99999;
                        m.sendToTarget();
                    } else {
                        System.out.println("NAK Handling - Error: STPUPD not found");
                    }
                } else {
                    System.out.println("NAK Handling - Error: HEADER not found");
                }
            } else {
                System.out.println("NAK Handling - Error: wrong message");
            }
        } else {
            System.out.println("NAK Handling - Ignore because Error Code > 0");
        }
    }

    /**
     * Posts one outbound message string to the server's /mdserver/mdserver endpoint and returns
     * the reply body, or null when the HTTP status is not 200. Before sending, it writes send-time
     * values after the placeholders. When neither RouteData.ccfLoaded nor RouteData.isRefreshing
     * is set, it waits five seconds and returns the canned ack without using the network. A
     * TimeoutException is rethrown as is; every other failure becomes an IOException.
     */
    private String getConnection(String outboundMessage, HeaderRecord header) throws TimeoutException, IOException {
        // Fill in the placeholders with the values at sending time
        int timeStampIndex = outboundMessage.indexOf(MessageModule.TIME_WHEN_SEND_PLACEHOLDER) + MessageModule.TIME_WHEN_SEND_PLACEHOLDER.length();
        // If a placeholder is absent, indexOf gives -1, so its value goes in at offset 2 (-1 plus
        // the 3-character marker). getSystemDebugString, which createHeader puts in each header,
        // writes all four markers.
        int msgQueueIndex = outboundMessage.indexOf(MessageModule.MESSAGE_QUEUE_SIZE_WHEN_SEND_PLACEHOLDER) + MessageModule.MESSAGE_QUEUE_SIZE_WHEN_SEND_PLACEHOLDER.length();
        int batLevelIndex = outboundMessage.indexOf(MessageModule.BATERRY_LEVEL_WHEN_SEND_PLACEHOLDER) + MessageModule.BATERRY_LEVEL_WHEN_SEND_PLACEHOLDER.length();

        int suspensionIndex = outboundMessage.indexOf(MessageModule.SUSPEND_WHEN_SEND_PLACEHOLDER) + MessageModule.SUSPEND_WHEN_SEND_PLACEHOLDER.length();

        // All positions are taken from the unchanged text, and values are inserted from the last
        // marker to the first (BL, QS, SS, TS, in the reverse of the order getSystemDebugString
        // writes them). Each insert therefore lands after every index still to be used. Example:
        // "TS:,SS:,QS:,BL:" gets the battery value at 15, the queue count at 11, Y or N at 7 and
        // the time at 3.
        StringBuffer sbuf = new StringBuffer(outboundMessage);
        sbuf.insert(batLevelIndex, BatteryStatusLogger.getValue());
        sbuf.insert(msgQueueIndex, MessageStore.getInstance().getNumberOfRecords());
        sbuf.insert(suspensionIndex, RouteData.forceRefresh ? "Y":"N");
        sbuf.insert(timeStampIndex, System.currentTimeMillis());
        System.out.println(sbuf.toString());
        outboundMessage = sbuf.toString();

        // The query string carries only the header's message type, or NULL when no header could be
        // parsed; for example ?type=SUP.
        String params = "?" + "type=" + (header == null ? "NULL" : header.messageType);
        String returnXmlString = ack;

        // Without a usable network, wait a while and answer with a local ACK
        if(!RouteData.ccfLoaded && !RouteData.isRefreshing ){
            // Neither flag set: the call spins for five seconds and returns the canned ACK, so
            // callers receive it as if the server had accepted the message.
            long t=System.currentTimeMillis();
            Logger.warn(MessageModule.TAG, "getConnection network invalid");
            while(System.currentTimeMillis()-t<5*1000);
            return returnXmlString;
        }

        int localConnectionNumber = 0;
        HttpURLConnection c = null;
        DataOutputStream dos = null;
        InputStream inputStream = null;
        long beforeSend = System.currentTimeMillis();
        String url = UserConfigStore.getUrl() + "/mdserver/mdserver";

        try {
            // Marks a call as running for retryConnectionOnTimeout; the finally block resets the
            // mark to 0 on every exit path.
            DebugMessageStore.setLastEnterTime(System.currentTimeMillis());
            localConnectionNumber = ++connectionCounter;
            Logger.info("getConnection", "C:" + localConnectionNumber + "Start connection:" + url + params);

            c = (HttpURLConnection) new URL(url + params).openConnection();
            // The 30-second limit covers connecting only. No read timeout is set, and elapsed time
            // is checked once, after the body is written.
            c.setConnectTimeout(30000);
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setUseCaches(false);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("User-Agent", RouteData.statusText + " Android 1.0");
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setRequestProperty("Authorization", "Bearer " + preferences.getString("token", ""));
            c.connect();


            // Send Data
            dos = new DataOutputStream(c.getOutputStream());
            dos.write(outboundMessage.getBytes());
            dos.flush();
            // Close the streams
            dos.close();
            dos = null;
            // Get Response

            if (System.currentTimeMillis() - beforeSend > 240000L)
                throw new TimeoutException("TIMEOUT!");

            // This point is reached only when writing finished within 240 seconds of beforeSend; a
            // slower write throws TimeoutException just above, before any status is read. A status
            // other than 200 disconnects and leads to a null return rather than an exception.
            int rc = c.getResponseCode();
            if (HttpURLConnection.HTTP_OK != rc) {
                c.disconnect();
                c = null;
            } else {
                Logger.info("getConnection", String.format(Locale.getDefault(), "C:%d, T:%s.Response Code is HTTP_OK.", localConnectionNumber, System.currentTimeMillis() - beforeSend));
            }

            if (c != null) {
                inputStream = c.getInputStream();
                StringBuffer sb = new StringBuffer();
                int ch = -1;
                // Each byte is appended as one char, so bytes map one-to-one onto chars 0 to 255
                // and multi-byte UTF-8 text in a reply is not decoded as such.
                while ((ch = inputStream.read()) != -1) {
                    sb.append((char) ch);
                }

                returnXmlString = sb.toString();
                sb.delete(0, sb.length());
                sb = null;

                Logger.info("getConnection===result", returnXmlString);
                inputStream.close();
                inputStream = null;
                c.disconnect();
                c = null;
            } else {
                returnXmlString = null;
            }

            return returnXmlString;
        } catch (TimeoutException e) {
            Logger.error("MessageModule.getConnection(String data, String params):", e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a refused connection or a bad URL, reaches callers as an
            // IOException carrying the caught exception's message.
            Logger.error("MessageModule.getConnection(String data, String params):", e.getMessage(), e);
            throw new IOException(e.getMessage());
        } finally {
            // Clearing the mark here keeps retryConnectionOnTimeout from treating a finished call
            // as still running.
            DebugMessageStore.setLastEnterTime(0);

            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                    Logger.error("MessageModule.getConnection(String data, String params):", e.getMessage(), e);
                }
            }
            dos = null;
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Logger.error("MessageModule.getConnection(String data, String params):", e.getMessage(), e);
                }
            inputStream = null;
            if (c != null)
                try {
                    c.disconnect();
                } catch (Exception e) {
                    Logger.error("MessageModule.getConnection(String data, String params):", e.getMessage(), e);
                }
            c = null;
            System.out.println("---| End HTTP Connection Module " + localConnectionNumber + " |---\n");
        }
    }

	
	
	/**
	 * Posts raw image bytes to the same endpoint with the caller's query string, such as
	 * ?type=SIGNATURE_IMAGE&stop=..., and returns the reply text, or null on a non-200 status. It
	 * follows getConnection's rules: the canned ack when the AppData flags show no usable network,
	 * TimeoutException past four minutes, and IOException for other failures. It also checks the
	 * four-minute limit again after reading the reply, and it records the send time in
	 * DebugMessageStore.
	 */
	private String getImageConnection(byte[] data,String params)
    throws TimeoutException, IOException {
    	HttpURLConnection conn = null;
    	OutputStream os = null;
    	InputStream is = null;
    	String responseMsg = null;

    	// Same offline shortcut as getConnection, but it reads AppData's flags: five idle seconds,
    	// then the canned ACK.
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
			
			// Connecting may take up to 60 seconds here, twice getConnection's limit.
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
			// Content-Length is set from data.length, so the whole image goes as one fixed-length
			// body.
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
			
			// First four-minute check, after the upload: 1000*60*4 = 240000 ms, the same limit
			// getConnection uses.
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
			// Second check, after the reply was read: a slow exchange is treated as a timeout and
			// its reply is dropped even though it arrived.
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
			// Resets the running-call mark on every path, as getConnection does.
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
	
	/**
	 * Creates the singleton lazily. The driver ID matters only on the first call; later arguments
	 * are ignored. The constructor stores itself in instance, so the object returned is the one
	 * just built.
	 */
	public static MessageModule getInstance(String jdeDriverId){
		if (instance == null) {

    		new MessageModule(jdeDriverId);
    	   
			Logger.info("MessageModule","MessageModule getInstance.");
		}

		return instance;
	}
	
	/**
	 * Builds the comma-separated debug line that createHeader puts into each header. TC, SC and QC
	 * get values now, while TS, SS and QS stay empty for getConnection to fill at send time, so
	 * the line carries both build-time and send-time values. BL gets a battery value here, and
	 * getConnection inserts the send-time value right after "BL:", ahead of it. Example:
	 * TC:<now>,TS:,SC:N,SS:,QC:3,QS:,BL:<level>.
	 */
	public static String getSystemDebugString(){

	    StringBuffer sb = new StringBuffer();

	    sb.append("TC:").append(System.currentTimeMillis()).append(",");

	    sb.append("TS:").append(",");

	    sb.append("SC:").append(AppData.forceRefresh?"Y":"N").append(",");

	    sb.append("SS:").append(",");

	    sb.append("QC:").append(MessageStore.getInstance().getNumberOfRecords()).append(",");

	    sb.append("QS:").append(",");
	    
	    sb.append("BL:"+BatteryStatusLogger.getValue());

	    return sb.toString();

	  }
	
	/**
	 * Runs on the caller's thread and blocks it. After a 500 ms pause it requests CFG and checks
	 * that a user configuration arrived, along with customer configs when distribution is enabled.
	 * It then loads routes and items, requests ROU when no route is stored and JLT when on-demand
	 * is enabled, and asks the screen to open the main menu. Whatever the outcome, the finally
	 * block broadcasts UPDATE_ROUTE_JOB and posts MM_requestConfiguration with the alert bundle,
	 * which stays empty on success.
	 */
	public static void requestConfiguration(final SyncProgressScreen screen){
    	

		Message msgAlert = new Message();
    	Bundle alertData = new Bundle();
		try{
			Thread.sleep(500);
			AppData.refreshCcf = true;
			AppData.messageModule.sendRequest("CFG");
			// The alert uses the key alertTyle as written. When no user config arrived, or
			// distribution is on with no customer configs, the method returns here and the finally
			// block delivers the alert.
			if(AppData.userConfig != null){
				if("Y".equals(AppData.userConfig.distributionEnabled) && (AppData.customerConfigs == null ||
						AppData.customerConfigs.length == 0)) {
					alertData.putString("alertTyle" , AppData.resources.alertTitle );
					alertData.putString("strTitle", AppData.resources.alertTitle );
					alertData.putString("message", AppData.resources.configMissingMessage );
					return;
				}
			}else{
				alertData.putString("alertTyle" , AppData.resources.alertTitle );
				alertData.putString("strTitle", AppData.resources.alertTitle );
				alertData.putString("message", AppData.resources.configMissingMessage );
				return;
			}
			
			

			
			
			// Failures while loading local routes and items are only logged; they don't stop the
			// main-menu message below.
			try {
	    		
	    		if(LoadItemsStore.getNumberOfRecords()>0){
	    			LoadItemsStore.getAllItems(true,true);
	    		}
	    		AppData.routes = RouteStore.getAllRoutes(true);
	    		
	    		AppData.pickupCount = AppData.deliverStore.getNumberOfRecords();
	    		// An empty route store triggers a ROU request, whose reply parseRoute stores.
	    		if(AppData.routes == null || AppData.routes.size() == 0){
	    			AppData.routes = new Vector<RouteRecord>();
	    			AppData.messageModule.sendRequest("ROU");
	    			
	    		}
	    		
	    		// The on-demand route is read from its store before the JLT request and is
	    		// appended to AppData.routes only when it has at least one stop.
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
			msg.setTarget(((SyncProgressScreen)mainApp.getInstance().getCurrentActivity()).getMessageHandler());
			msg.what=IntValue.open_MainMenuScreen;
			msg.sendToTarget();

			return;
		}catch(ParseMessageException pe){
        	// Each failure below fills the alert bundle and returns; the finally block still posts
        	// it.
        	alertData.putString("alertTyle" , AppData.resources.alertTitle );
        	alertData.putString("strTitle", AppData.resources.alertTitle );
        	alertData.putString("message", pe.getErrorInfo() );
        	return;
		}catch(NetworkException ne){
        	alertData.putString("alertTyle" , AppData.resources.alertTitle );
        	alertData.putString("strTitle", AppData.resources.alertTitle );
        	alertData.putString("message", AppData.resources.networkErrorMessage );
			return;
		}catch(NakException nakExp){
        	alertData.putString("alertTyle" , AppData.resources.nakAlertType );
        	alertData.putString("strTitle", AppData.resources.alertTitle );
        	alertData.putString("message", nakExp.getErrorDesc() );
        	Logger.error("MessageModule.requestConfiguration()$Thread.run():", nakExp.getMessage(), nakExp);
        	nakExp.printStackTrace();
			return;
		} catch (InterruptedException iex) {
        	Logger.error("MessageModule.requestConfiguration()$Thread.run():", iex.getMessage(), iex);
        	iex.printStackTrace();
			return;
		}catch(TimeoutException e){
			// A timeout only logs, so the finally block posts MM_requestConfiguration with an
			// empty bundle, the same as on success.
			Logger.error("MessageModule.requestConfiguration()$Thread.run():", e.getMessage(), e);
		} finally {
			
			// This broadcast and the alert message go out on every exit, including all the early
			// returns above.
			mainApp.getInstance().getCurrentActivity().sendBroadcast(new Intent(BroadcastActions.UPDATE_ROUTE_JOB));
			msgAlert.setData(alertData);
			msgAlert.setTarget(((SyncProgressScreen)mainApp.getInstance().getCurrentActivity()).getMessageHandler());
			msgAlert.what=IntValue.MM_requestConfiguration;
			msgAlert.sendToTarget();
		}
	
	}

    /**
     * Downloads the items to receive for one customer and trailer on a new max-priority thread.
     * With RouteData.shortageFound set it requests induction items (INDITEM) into releaseItems;
     * otherwise it requests the hold-item list (ITL) into holdItems. The first item becomes
     * selectedItem. An empty list shows a no-items alert, a network failure shows an off-line
     * notice, and success opens the receive count screen. The finally block closes the progress
     * dialog opened first, on every path.
     */
    public static void requestItemList(final String in_cusId, final String trailerID) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Message m = new Message();
                m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                m.what = IntValue.MM_requestItemListAlertprogressDialog;
                m.sendToTarget();
                try {
                    Thread.sleep(1500);
                    try {
                        if (RouteData.shortageFound) {
                            RouteData.messageModule.sendRequest("INDITEM", in_cusId, "", trailerID);
                            // loadCount is reset only after the download returns, so a failed
                            // request leaves the old count.
                            RouteData.loadCount = 0;

                            // The array is reread from ItemStore after the reply was applied, so
                            // it holds every stored induction item.
                            Item[] indItemArray = ItemStore.getAllIndItems();
                            RouteData.releaseItems = indItemArray;

                            if (indItemArray != null && indItemArray.length > 0) {
                                RouteData.selectedItem = indItemArray[0];
                            } else {
                                RouteData.selectedItem = null;
                                m = new Message();
                                m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                                m.what = IntValue.MessageModule_requestItemList;
                                Bundle objB = new Bundle();
                                objB.putString("strTitle", RouteData.resources.title);
                                objB.putString("message", RouteData.resources.noItemsText);
                                objB.putInt("alertType", 1);
                                String targetScreen = "MainMenuScreen";
                                if (RouteData.customerConfigs.length > 1) {
                                    targetScreen = "MainMenuScreen";
                                }
                                objB.putString("target", targetScreen);
                                m.setData(objB);
                                m.sendToTarget();
                                return;
                            }
                        } else {
                            RouteData.messageModule.sendRequest("ITL", in_cusId, "", trailerID);
                            RouteData.loadCount = 0;

                            Item[] itemArray = ItemStore.getAllItems();
                            RouteData.holdItems = itemArray;

                            if (itemArray != null && itemArray.length > 0) {
                                RouteData.selectedItem = itemArray[0];
                            } else {
                                RouteData.selectedItem = null;
                                m = new Message();
                                m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                                m.what = IntValue.MessageModule_requestItemList;
                                Bundle objB = new Bundle();
                                objB.putString("strTitle", RouteData.resources.title);
                                objB.putString("message", RouteData.resources.noItemsText);
                                objB.putInt("alertType", 1);
                                String targetScreen = "MainMenuScreen";
                                if (RouteData.customerConfigs.length > 1) {
                                    targetScreen = "MainMenuScreen";
                                }
                                objB.putString("target", targetScreen);
                                m.setData(objB);
                                m.sendToTarget();
                                return;
                            }
                        }
                    } catch (NakException nake) {
                        // A NAK returns without any alert; only the finally block's dialog close
                        // reaches the screen.
                        Logger.log("MessageModule.requestItemList()$Thread.run():", nake.getMessage(), nake);
                        nake.printStackTrace();
                        return;
                    }
                    try {
                        m = new Message();
                        m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                        m.what = IntValue.open_ReceiveCountScreen;
                        m.sendToTarget();
                    } catch (Exception e) {
                        Logger.log("MessageModule.requestItemList()$Thread.run():", e.getMessage(), e);
                    }
                } catch (ParseMessageException e) {
                    Logger.log("MessageModule.requestItemList()$Thread.run():", e.getMessage(), e);
                } catch (InterruptedException e1) {
                    Logger.log("MessageModule.requestItemList()$Thread.run():", e1.getMessage(), e1);
                    e1.printStackTrace();
                } catch (NetworkException ne) {
                    Logger.log("MessageModule.requestItemList()$Thread.run():", ne.getMessage(), ne);
                    m = new Message();
                    m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                    m.what = IntValue.MessageModule_requestItemList;
                    Bundle objB = new Bundle();
                    objB.putString("strTitle", RouteData.resources.title);
                    objB.putString("message", "\n Can not access server. You can continue work in off-line mode.");
                    objB.putInt("alertType", 2);
                    // With more than one customer config, the off-line notice sends the user to
                    // ReceiveMultiCustomerScreen, otherwise to MainMenuScreen. Its alertType is 2,
                    // against 1 for the no-items case.
                    String targetScreen = RouteData.customerConfigs.length > 1 ? "ReceiveMultiCustomerScreen" : "MainMenuScreen";
                    objB.putString("target", targetScreen);
                    m.setData(objB);
                    m.sendToTarget();
                } catch (TimeoutException e) {
                    Logger.log("MessageModule.requestItemList()$Thread.run():", e.getMessage(), e);
                } finally {
                    m = new Message();
                    m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                    m.what = IntValue.MM_requestItemListCancelprogressDialog;
                    m.sendToTarget();
                }
            }
        }
        );
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Hands the download to MyGettingRouteThread with returnCode and starts it at max priority;
     * the call returns without waiting.
     */
    public static void requestRoute(final byte returnCode, SyncProgressScreen syncPage) {
        Thread t = new MyGettingRouteThread(returnCode);

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Fetches route plans (RLT) on a new thread and decides which create-route screen to open.
     * RoutePlanStore is cleared first, so only the reply's plans are stored by parseRoutePlanList.
     * The result message and its bundle are created up front and shared with the thread, so every
     * path, failures included, ends with MM_requestRoutePlanListEnd from the finally block.
     */
    public static void requestRoutePlanList() {
        final Message message = new Message();
        final Bundle bundle = new Bundle();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message m = new Message();
                    m.what = IntValue.MM_requestRoutePlanListStart;
                    m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                    m.sendToTarget();
                    Thread.sleep(1500);

                    try {
                        RoutePlanStore.clearData();
                        RouteData.messageModule.sendRequest("RLT");
                    } catch (NakException nake) {
                        Logger.log("MessageModule.requestRoutePlanList()$Thread.run():", nake.getMessage(), nake);
                        nake.printStackTrace();
                        Message m1 = new Message();
                        m1.what = IntValue.MM_requestRoutePlanListEnd;
                        m1.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                        m1.sendToTarget();
                    }

                    if (RouteData.routePlanList != null && RouteData.routePlanList.routePlans.size() > 0) {
                        // routePlanIndex 1 takes the first customer config with
                        // createRouteFrom2DEnabled Y as currentLoadCustomerConfig. It goes to the
                        // count screen when there is exactly one plan, which becomes routePlan,
                        // and to the plan chooser when there are several. Any other index goes to
                        // the multi-customer screen. Example: index 1 with 3 plans gives
                        // CreateRouteMultiPlansScreen.
                        if (RouteData.routePlanIndex == 1) {
                            for (int i = 0; i < RouteData.customerConfigs.length; i++) {
                                if (RouteData.customerConfigs[i].customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
                                    RouteData.currentLoadCustomerConfig = RouteData.customerConfigs[i];
                                    break;
                                }
                            }

                            if (RouteData.routePlanList.routePlans.size() == 1) {
                                RouteData.routePlan = (RoutePlanRecord) RouteData.routePlanList.routePlans.getRecord(0);
                                bundle.putString("target", "CreateRouteCountScreen");
                            } else {
                                bundle.putString("target", "CreateRouteMultiPlansScreen");
                            }
                        } else {
                            bundle.putString("target", "CreateRouteMultiCustomerScreen");
                        }
                    } else {
                        // No plans: the bundle carries a No Route Plans notice under alertTyle and
                        // sends the user back to the main menu.
                        bundle.putString("alertTyle", RouteData.resources.title);
                        bundle.putString("message", "No Route Plans.");
                        String targetScreen = "MainMenuScreen";
                        bundle.putString("target", targetScreen);
                    }
                    message.setData(bundle);
                } catch (ParseMessageException e) {
                    Logger.log("MessageModule.requestRoutePlanList()$Thread.run():", e.getMessage(), e);
                } catch (InterruptedException e1) {
                    Logger.log("MessageModule.requestRoutePlanList()$Thread.run():", e1.getMessage(), e1);
                    e1.printStackTrace();
                } catch (NetworkException ne) {
                    Logger.log("MessageModule.requestRoutePlanList()$Thread.run():", ne.getMessage(), ne);
                    bundle.putString("alertTyle", RouteData.resources.title);
                    bundle.putString("message", "\n Can not access server. You can continue work in off-line mode.");
                    bundle.putString("target", "MainMenuScreen");
                    message.setData(bundle);
                } catch (TimeoutException e) {
                    Logger.log("MessageModule.requestRoutePlanList()$Thread.run():", e.getMessage(), e);
                } finally {
                    message.what = IntValue.MM_requestRoutePlanListEnd;
                    message.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                    message.sendToTarget();
                }
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Decides whether a new network call may start while the device reports no connection.
     * DebugMessageStore's enter time is set when getConnection or getImageConnection begins and
     * reset to 0 when it ends. Example with CONNECTION_TIME_OUT at 300000 ms: an enter time of 0
     * means no call is running, so the result is true. A call started 400000 ms ago counts as
     * hung, also true. One started 60000 ms ago gives false, and the caller skips its call.
     */
    private boolean retryConnectionOnTimeout() {
        Long enterTime = DebugMessageStore.getLastEnterTime();
        long waitTime = System.currentTimeMillis() - enterTime;

        boolean doReTryConnect = true;

        if (enterTime == 0) {
            Logger.log("MessageModule", "retryConnectionOnTimeout. No pending connection activity, continue to connect. enter/" + enterTime + ", wait/" + waitTime);
        } else if (waitTime > CONNECTION_TIME_OUT) {
            Logger.log("MessageModule", "retryConnectionOnTimeout.  Connection time out. re-try connect. enter/" + enterTime + ", wait/" + waitTime);
        } else {
            doReTryConnect = false;
            Logger.log("MessageModule", "retryConnectionOnTimeout. Block on connection. Skip current network call.   enter/" + enterTime + ", wait/" + waitTime);
        }

        return doReTryConnect;
    }

    /**
     * Serializes a message and returns the raw reply text without parsing it. In demo mode
     * (RouteData.itemAutoReset), no network is used: a UserStatusMessage gets the demo ACK, a
     * GetDataMessage gets the demo value for its data type and customer, and any other type gets
     * null. Failures are mapped so callers see three kinds: TimeoutException as is, IOException as
     * NetworkException, and anything else as ParseMessageException.
     */
    private String sendBGMessageBase(MessageBase aMessageBase) throws NetworkException, ParseMessageException, TimeoutException {
        String mString = MessageBase.toMessageString(aMessageBase);

        try {
            String server_response = null;
            if (RouteData.itemAutoReset) {
                if (aMessageBase instanceof UserStatusMessage) {
                    server_response = RouteData.lookupDemoValue("ACK", "");
                } else if (aMessageBase instanceof GetDataMessage) {
                    GetDataMessage gdm = (GetDataMessage) aMessageBase;
                    server_response = RouteData.lookupDemoValue(gdm.getData.dataType, gdm.getData.customerID);
                }
            } else {
                server_response = getConnection(mString, aMessageBase.header);
            }

            String logMessage = null;
            // An empty or null reply logs only the outbound text; a real reply logs both
            // directions.
            if (server_response == null || server_response.length() <= 0) {
                logMessage = "-- sendBGMessageBase ---|Send Message start|--- " + mString;
            } else {
                Logger.debug("MessageModule", "-- sendBGMessageBase ---OUT=" + mString);
                logMessage = "-- sendBGMessageBase  ---IN=" + server_response;
            }

            Logger.debug("MessageModule", logMessage);

            return server_response;
        } catch (TimeoutException e) {
            Logger.log("MessageModule", "sendBGMessageBase --- threadId= " + Thread.currentThread().getId() + "   error=" + e.getMessage(), e);
            throw e;
        } catch (IOException e) {
            Logger.log("MessageModule", "sendBGMessageBase --- threadId= " + Thread.currentThread().getId() + "   error=" + e.getMessage(), e);
            e.printStackTrace();
            throw new NetworkException(e.toString());
        } catch (Exception e) {
            Logger.log("MessageModule", "sendBGMessageBase --- threadId= " + Thread.currentThread().getId() + "   error=" + e.getMessage(), e);
            e.printStackTrace();
            throw new ParseMessageException();
        }
    }

    /**
     * Sends a message and parses the whole reply into message objects, since one reply may hold
     * several messages. A null or empty reply gives null, which parseMessageObjects turns into
     * false. Parse failures become ParseMessageException, while network and timeout errors pass
     * through unchanged.
     */
    private MessageBase[] sendMessageBase(MessageBase aMessageBase) throws ParseMessageException, NetworkException, TimeoutException {
        try {
            String serverResponse = sendBGMessageBase(aMessageBase);
            if (serverResponse != null && serverResponse.length() > 0) {
                return MessageBase.toMessageObjects(serverResponse);
            }

            return null;
        } catch (NetworkException | TimeoutException e) {
            throw e;
        } catch (Exception e) {
            Logger.log("MessageModule", "sendMessageBase-sendBGMessageBase " + e.getMessage());
            e.printStackTrace();
            throw new ParseMessageException();
        }
    }

    /**
     * Fills a HeaderRecord for a new outbound message of the given type. The user ID and server
     * URL are loaded from UserConfigStore the first time RouteData.driverId is found null. Device
     * and user IDs go through StringUtils.padLeft with space fill and widths 15 and 10, and
     * debugSystem carries getSystemDebugString's line with the markers that getConnection fills at
     * send time.
     */
    public HeaderRecord createHeader(String msgType) {
        if (RouteData.driverId == null) {
            RouteData.driverId = UserConfigStore.getUserID();
            RouteData.serverUrl = UserConfigStore.getUrl() + "/mdserver/mdserver";
        }

        HeaderRecord hr = new HeaderRecord();
        hr.deviceID      = StringUtils.padLeft(RouteData.localIpAddress, 15, ' ');
        hr.userID        = StringUtils.padLeft(RouteData.driverId, 10, ' ');
        hr.timestamp     = RouteData.getCurrentTimestamp();
        hr.TTL           = "1";
        // Each header takes a new number from RouteData.nextSequence; storeTextMessage reuses it
        // as the email ID.
        hr.messageID     = RouteData.nextSequence();
        hr.messageType   = msgType;
        hr.dataSize      = "0";
        // versionNo joins RouteData.lastNotice, RouteData.lastError, AN and the device model, or
        // Android when Build.MODEL is empty.
        hr.versionNo     = RouteData.lastNotice + " " + RouteData.lastError + " AN " + (Build.MODEL != null && Build.MODEL.length() > 0 ? Build.MODEL: "Android");
        hr.timeZone      = RouteData.getTimeZoneId();
        hr.debugPush     = "";
        hr.debugGps      = GpsModule.buildStatusLine();
        hr.debugSystem   = getSystemDebugString();
        // IMGnDATA is the default image flag. storeStopImage may replace it, and
        // sendStoredMessages rewrites it to RETRYIMG to send an image again in a later round.
        hr.imageOnlyFlag = "IMGnDATA";
        hr.Authorization = preferences.getString("token", "");
        return hr;
    }

    /**
     * Starts the background worker with the SEND_MESSAGES scope and returns without sending
     * anything itself.
     */
    public void fireMessenger() {
        Logger.debug("MM", "MM.fireMessenger() called. -- Sync Message");
        ProcessWorkerThread.startWithScope(ProcessWorker.ProcessScope.SEND_MESSAGES);
    }

    /**
     * Drains the message queue on a new thread while the sync screen shows progress: what=1 is
     * posted before the thread starts and what=2 when it ends. A normal return from
     * sendStoredMessages counts as sent, including its early return when there is no network, and
     * the main menu then opens one second later. Any exception shows the send-failed alert
     * instead.
     */
    public void flushMessageStore(final String inRouteNo) {
        Message m = new Message();
        m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
        m.what = 1;
        m.sendToTarget();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    sendStoredMessages();
                    sent = true;
                } catch (Exception e) {
                    Logger.log("MessageModule.flushMessageStore()", e.getMessage(), e);
                } finally {
                    Message m = new Message();
                    m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                    m.what = 2;
                    m.sendToTarget();

                    m = new Message();
                    m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                    if (sent) {
                        m.what = IntValue.open_MainMenuScreen;
                        ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().sendMessageDelayed(m, 1000);
                    } else {
                        // Sending the stored messages failed: show an alert
                        Bundle objB = new Bundle();
                        objB.putString("strTitle", RouteData.resources.title);
                        objB.putString("message", RouteData.resources.sendFailedText);
                        objB.putInt("alertType", 1);
                        m.setData(objB);
                        m.what = IntValue.MessageModule_flushMessageStore;
                        m.sendToTarget();
                    }
                }

            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

	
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
		m.what = IntValue.UPDATESTOPSTATUSSTART;
		m.sendToTarget();

		// The LOGIN status is sent directly with sendMessageBase instead of being queued in
		// MessageStore, so its reply decides the result. Success means an ACK, or a NAK whose
		// description contains earlier. A NAK containing Invalid gives the location-code message.
		// No reply, another NAK or another message type means failure.
		Thread t = new Thread(new Runnable() {
			public void run() {
				UserStatusMessage ust = new UserStatusMessage();
				ust.userStatus = new UserStatusRecord();
				ust.header = createHeader("UST");
				ust.userStatus.status = "LOGIN";
				ust.userStatus.beginTime = "";
				ust.userStatus.endTime = "";
				// The zip code passed in travels as the status zone.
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
					resultNote = "Network exception.\nPlease try again.";
				}
				// Only the first reply is examined; any further replies in the array are ignored.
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
				// The stored login flag follows success, so a failed attempt also records the user
				// as not logged in.
				UserConfigStore.updateUserLogin(success);
				// Report the result to the sync progress screen.
				Message m = new Message();
				m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
				Bundle data = new Bundle();
				data.putBoolean("success", success);
				data.putString("result", resultNote);
				m.setData(data);
				m.what = IntValue.UPDATESTOPSTATUSEND;
				m.sendToTarget();
				// The HeaderBlock's handler gets what=0 on success and 1 on failure, with the
				// result text in obj, after the sync screen has been sent UPDATESTOPSTATUSEND.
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
	public void logout(final Handler logoutBlock)
	{
		// Sends LOGOUT directly, as login does, but shows no progress screen and reports only to
		// the given handler: what 0 for success, 1 for failure, with the text in obj. logoutBlock
		// must not be null, since the result is sent to it with sendToTarget. An ACK, or a NAK
		// mentioning earlier, counts as logged out. The stored login flag is set to the opposite
		// of success. A successful logout with on-demand stops on the device clears them through
		// AppData.clearStores.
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
					resultNote = "Network exception.\nPlease try again.";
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
					msg = Message.obtain(logoutBlock, 0);
				else
					msg = Message.obtain(logoutBlock, 1);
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
		// Acts only on a null message or an alert whose data ends with ROU. Such an alert just
		// sets alertPending while a route stop is active or an alert is already visible. Otherwise
		// a NewAlert broadcast goes to this app, with the alert's parameter string as NO, or an
		// empty string for null. With a null message, the active-stop test is skipped and only
		// isAlertVisible holds it back.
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
		// Splits a batch reply into its parts and hands each to the matching parse method. One
		// acknowledgement record per job, cancelled job, completed job, email, cancelled route and
		// alert is collected into the returned BatchAckMessage, which parseMessageObjects queues
		// with storeBatchAck. New jobs go through parseJobList as a JLT list; cancels and
		// completions go through a single parseChangeJob call.
		BatchAckMessage bam = new BatchAckMessage();
		JobListMessage jlm = new JobListMessage();
		// Every wrapper built here shares rcvMsg.header, and each one overwrites messageType just
		// before its parse call (JLT, CHJ, TXT, CNR, ALT), so the header ends up with the type of
		// the last part handled.
		jlm.header = rcvMsg.header;
		jlm.jobs = rcvMsg.jobs;
		jlm.jobListSummary = new JobListSummaryRecord();
		// jobCount is taken from the batch's own job list, so the summary matches the records
		// passed on.
		jlm.jobListSummary.jobCount = jlm.jobs.size();
		jlm.header.messageType = "JLT";
		parseJobList(jlm);
		// saveAlertTimes gets 0 on every batch.
		int logAlertLog = 0;
		AppData.saveAlertTimes(logAlertLog);
		StringBuffer updateMsgs = new StringBuffer();
		for (int i = 0; i < jlm.jobs.size(); i++) {
			JobRecord job = (JobRecord) jlm.jobs.getRecord(i);
			JobAckRecord jar = new JobAckRecord();
			jar.orderID = job.jobSummary.orderID;
			bam.jobsAck.addRecord(jar);
			
			// updateMsgs collects the IDs of jobs, cancelled jobs, completed jobs, cancelled
			// routes and alerts, comma-separated, into a single summary; emails are not listed.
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
			// Cancel acks go into jobsAck beside the new-job acks, while completions have their
			// own completeJobsAck list.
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
		// Drops the trailing comma: IDs A, B and C give "A,B,C". The summary is sent through
		// AppData.sendAlertMessage only while AppData.forceRefresh is set.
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
		// Only records the cancellation in CancelRouteStore; no route data is removed here.
		CancelRouteStore.addRecord(rcvMsg.cancelRoute);
	}
	/**
	 * Parses a given change job message.
	 * @param rcvMsg The change job message.
	 */
	public void parseChangeJob(ChangeJobMessage rcvMsg) {
		// A null argument is replaced by the demo CHJ value; if that too gives nothing, the method
		// logs and returns.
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
		// For each cancelled order, JobStatusStore.deleteJob must confirm the job existed. Then a
		// cancel line and the reason are recorded, the user is warned if it is the selected stop,
		// and every on-demand stop of that order is deleted. An exception on one record is logged,
		// and the loop moves on to the next.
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
					// The on-demand stops are walked from the last index down, so a deletion that
					// shrinks the list leaves the indexes still to visit unchanged. The customer
					// name is taken from the last stop only, once per cancelled order.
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
			// Completed orders keep their stops: each matching on-demand stop is marked CMP with
			// the server's completion time and written back.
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
		// Any change sets isStartup, isNetworkDown and OnDemandRouteStore.needRefresh. The summary
		// reaches the screen only when a SyncProgressScreen is in front, which is checked here,
		// and the alarm plays either way. highlightMsg and displayMsg go into the bundle only when
		// non-empty; alertMsg always does, even when empty.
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
					m.what = IntValue.MessageModule_parseChangeJob;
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
		// Replaces rather than merges: every stored customer config is deleted before the reply's
		// configs are added, and AppData.customerConfigs is reloaded from the store, so an empty
		// list leaves none.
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
		// The codes are cached by customer ID only when both the ID and the list are non-empty;
		// otherwise any earlier cache entry stays.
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
		// "No Barcode" is always the first choice, ahead of the server's exception codes. The
		// caching rules match delivery codes, but the list goes into AppData.recordCache.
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
		// SET applies the attached GPS config, GEOFENCE does nothing, and PING queues one current
		// GPS reading as a GPS message; other commands are ignored.
		if (cmdMsg.gpsCommand.gpsCommand.equals("SET")) {
			parseGPSConfig(cmdMsg.gpsConfig);
		} else if (cmdMsg.gpsCommand.gpsCommand.equals("GEOFENCE")) {

		} else if (cmdMsg.gpsCommand.gpsCommand.equals("PING")) {
			System.out.println("GPS PINGing... ");

			GPSDataRecord gpsDataRcd = AppData.gpsTracker.getGpsData();
			if (gpsDataRcd != null) {
				// pingCount counts only the pings that had a GPS reading to send.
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
		// A null config is replaced by one with GPS off and both intervals at 0. The result is
		// kept in AppData.gpsConfig and also persisted.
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
		// Stores the items, then rereads the whole induction list from ItemStore into
		// releaseItems, so the array holds every stored induction item, not just this reply's.
		ItemStore.addInductionRecord(inductionItemListMsg);
		AppData.releaseItems = ItemStore.getAllIndItems();
	}
	
	/**
	 * Parses a list of items.
	 * @param itemListMsg List of items to store.
	 */
	public void parseItemList(ItemListMessage itemListMsg) {
		// Same pattern for hold items: store the reply, then reload holdItems from ItemStore.
		ItemStore.addRecord(itemListMsg);
		AppData.holdItems = ItemStore.getAllItems();
	}
	/**
	 * Parses a given JobMesage, the parsing consists on modifying the fields on the bind object.
	 * @param jobMsg The job to parse.
	 */
	public void parseJob(JobMessage jobMsg) {
		// Parses with notification on: alarm, NewJob broadcast and exception-list download.
		parseJob(jobMsg, true);
	}


	/**
	 * Turns one job into on-demand stops, one StopRecord per stop detail. An order already known
	 * to JobStatusStore is first cleared through RouteData.clearOrder, so a resent job replaces
	 * its stops rather than duplicating them. With aAddNotify set, it beeps, rereads the on-demand
	 * route, broadcasts NewJob and starts downloading any exception lists that jobs have queued.
	 */
	public void parseJob(JobMessage job, boolean aAddNotify) {
		if (job == null) {
			job = (JobMessage) MessageBase.toMessageObject(RouteData.lookupDemoValue("JOB", ""));
		}
		if (job == null) {
			System.out.println("job == null");
			return;
		}
		
		RecordList stops = job.job.stopDetails;
		// An empty job only logs a warning; it is still registered in JobStatusStore below, and
		// the stop loop adds nothing.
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
			// Stop status is VWD when the job was already viewed, else OPN; a non-empty
			// completeTime overrides either with CMP. Every stop of the job gets the first stop's
			// requested arrival as orderReadyTime.
			stop.status = (job.job.jobSummary.jobViewed.equals("Y"))?"VWD":"OPN";
			stop.orderReadyTime = ((StopDetailRecord)(job.job.stopDetails.getRecord(0))).reqArrivalTime; 
			Logger.debug("parseJob()", "OnDemandRouteStore.addRecord(stop)==>srop.detail:"+stop.stopDetail.toRecordString());
			
			if(stop.stopDetail.completeTime!= null && !stop.stopDetail.completeTime.equals("") ) {
				stop.status = "CMP";
			}
			
			OnDemandRouteStore.addRecord(stop);
		}
		
		// A customer's exception list is queued only once: the job must ask for it, the customer
		// must be known, and the list must be neither cached in recordCache nor already pending.
		if (job.job.jobSummary.needExceptionList.equals("Y") && 
			job.job.customerParams!=null && 
			!RouteData.recordCache.containsKey(job.job.customerParams.customerID) && 
			!RouteData.pendingExceptionLists.contains(job.job.customerParams.customerID)) {
			RouteData.pendingExceptionLists.addElement(job.job.customerParams.customerID);
		}
		
		
		if (aAddNotify) {
			HandsetFeedback.playAlarmBeep();
			JobStatusStore.hasNewJob=true;
			Logger.info("MessageModule-[AlertNewJob]","Receive New Job,Need reset alert.");
			
			RouteData.onDemandRoute = OnDemandRouteStore.getRoute();
			// When the on-demand route is the selected one, it is replaced by the freshly read
			// route, so the selection includes the new stops.
			if (RouteData.selectedRoute != null && RouteData.selectedRoute.routeHeader.routeCode.equals("ON-DEMAND"))
				RouteData.selectedRoute = RouteData.onDemandRoute;


			Intent intent = new Intent("NewJob");
			intent.setPackage(mainApp.getInstance().getPackageName());
			mainApp.getInstance().sendBroadcast(intent);


			// download the pending exception lists in the background
			if (RouteData.pendingExceptionLists.size() > 0) {
				// The pending lists are fetched one at a time on a new thread. The head is removed
				// only after its EXL request returned, so a failure stops the loop and leaves that
				// customer and the rest pending. A TimeoutException returns at once, leaving
				// exceptionListDownloading as set; any other failure is logged, and the flag is
				// cleared.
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

	/**
	 * Parses each job in order and notifies only for the last one, so a list gives one beep, one
	 * NewJob broadcast and one exception-list download. Example: with 3 jobs, only the call for
	 * index 2 gets true. A null list falls back to the demo JLT value.
	 */
	public void parseJobList(JobListMessage job) {
		Logger.info("MM","Parse Job List");
		if (job == null) {
			job = (JobListMessage) MessageBase.toMessageObject(RouteData.lookupDemoValue("JLT", ""));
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

	/**
	 * Applies each parsed reply in array order by its type, and notifies data listeners after
	 * route, job-list and non-empty batch replies. A batch also has its acknowledgement queued and
	 * vibrates for 3000 ms. A NAK broadcasts NAK and throws NakException with its body fields, so
	 * replies after it in the array are not applied. ACKs and unlisted types are skipped, and the
	 * result is false only for a null array.
	 */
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
				// An empty batch is only logged: no acks are queued and there is no vibration.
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

	/**
	 * Stores every route of a ROU reply, each in its own RouteStore, and prepares load-scan data
	 * for it. For each route it derives the date and code, fills in a route type if there is none,
	 * saves the route status and rebuilds the route's load-scan stops. For audit-delivery
	 * customers, it gives end stops the barcodes picked up earlier. At the end, load items are
	 * read back and RouteStore is reloaded into RouteData.routes.
	 */
	public void parseRoute(RouteMessage route) {
		
		for (int i = 0; i < route.routes.size(); i++) {
			RouteRecord r = (RouteRecord) route.routes.getRecord(i);
			// A code of the form date_code is split at the first underscore. Example: "ABC_R12"
			// gives routeDate "ABC" and routeCode "R12". Without an underscore, or with one at
			// index 0, the code stays whole and routeDate is RouteData.getCurrentDate.
			int index = r.routeHeader.routeCode.indexOf("_");
			if (index > 0) {
				r.routeHeader.routeDate = r.routeHeader.routeCode.substring(0, index);
				r.routeHeader.routeCode = r.routeHeader.routeCode.substring(index + 1);
			} else
				r.routeHeader.routeDate = RouteData.getCurrentDate();

			// id, code and date are read before checkRouteCode runs, and these copies are what the
			// load-scan stops get.
			String id = r.routeHeader.routeID;
			String code = r.routeHeader.routeCode;
			String date = r.routeHeader.routeDate;
			r.checkRouteCode();
			String storeName = r.getStoreName();
			// Points RouteStore at this route's store, so every RouteStore.addRecord below writes
			// to it.
			RouteStore.setInstance(storeName);
			// A route without a type becomes C when it has more than one stop and its last stop is
			// of type E, otherwise R. Example: stops P, P, E give C; a single stop gives R.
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
			
			// Status is STD if the server marks the route as started, else OPN, saved under the
			// key S plus the store name.
			r.status = (r.routeHeader.routeStarted.equals("Y"))? "STD":"OPN";
			KeyValueStore.putRecord("S" + storeName, r.status);
			
			LoadScanHelper helper = new LoadScanHelper();
			// Earlier load-scan stops for this route ID are removed first, so a resent route
			// doesn't keep stale stops.
			helper.removeRouteLoadStop(r.routeHeader.routeID);
			
			Hashtable hls = new Hashtable();	// load items. Key=customer ID, Value=load item.
			Hashtable cls = new Hashtable();	// for load scan audit delivery. Barcodes per stop ID on M routes, barcodes of the route on C routes.
			for (int j = 0; j < r.stops.size(); j++) {
				StopRecord stop = (StopRecord) r.stops.getRecord(j);
				stop.setRouteHeader(r.routeHeader);
				
				System.out.println("processing stop "+stop.stopDetail.stopID+" | seq="+stop.stopDetail.sequenceNumber);
				if (!stop.stopDetail.completeTime.equals(""))
					stop.status = "CMP";
				// M routes audit per stop ID. Completed pickups (P) add their barcodes, marked
				// TYPE_BARCODE_NONSCAN, to that stop ID's table, and an end stop (E) with the same
				// stop ID takes the table as its barcodes and piece count. A table is created for
				// every qualifying stop, so an E stop reached before its pickups gets an empty
				// table and totalPieces 0.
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

				// Each stop is stored after its barcodes were adjusted above.
				RouteStore.addRecord(stop);
				
				//Added for SCAN
				//load each stop location to get ready for delivery process
				//only do this for stop type of deliver, not for consolidate route
				if (!r.routeHeader.routeType.equals("C")) {
					// On routes other than C, delivery stops get a LoadScanStop for the load-scan
					// audit, and their barcodes are copied into the customer's load Item. Other
					// stop types only make sure the customer has an Item. C routes get neither.
					if (stop.stopDetail.stopType.equals("D")) {
						StopRecord s = stop;
						
						String name = s.stopDetail.addressName;
						String contact = s.stopDetail.contactName;
						String contactPhone = RouteData.getCustomerContact(s.stopDetail.customerID);
						int sequence = s.stopDetail.sequenceNumber;
						String address = s.stopDetail.streetAddress + " " + s.stopDetail.suite + ", " + s.stopDetail.city + ", " + s.stopDetail.state + "," + s.stopDetail.postalCode;
						
						//get load item object
						Item item = null;
						// There is one Item per customer per route; the first stop of that
						// customer sets the Item's name and address.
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
							// Each barcode's item value packs the stop details after the value
							// received, joined by TYPE_BARCODE_DELIMITER: value, stop name,
							// address, sequence, instructions. Example with delimiter D:
							// vDnameDaddressD3Dinstructions.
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
			// The per-customer Items are stored only after all stops of the route are seen, so
			// each holds the barcodes from all of that customer's delivery stops.
			while(e2.hasMoreElements()){
				LoadItemsStore.addRecord((Item)e2.nextElement());
			}
		}
		LoadItemsStore.getAllItems(true, true);
		RouteData.routes = RouteStore.getAllRoutes(true);
	}

	public void parseRoutePlanList(RoutePlanListMessage sm) {
		// Keeps the whole reply in RouteData.routePlanList and adds each plan to RoutePlanStore;
		// requestRoutePlanList clears the store beforehand, this method does not.
		RouteData.routePlanList = sm;
		for (int i = 0; i < sm.routePlans.size(); i++) {
			RoutePlanRecord r = (RoutePlanRecord) sm.routePlans.getRecord(i);
			RoutePlanStore.addRoutePlanRecord(r);
		}
	}

	public void parseTextMessage(TextMessage txt) {
		// Stores a text message, sends an UPDATE_MESSAGE broadcast and beeps; a null argument
		// falls back to the demo TXT value.
		if (txt == null) {
			txt = (TextMessage) MessageBase.toMessageObject(RouteData.lookupDemoValue("TXT", ""));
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

	/**
	 * Applies a user configuration reply. Canned messages go into RouteData.pendingRoutes, item
	 * exception codes into loadQueue and stop exception codes into scanQueue, each rebuilt from
	 * scratch and persisted in UserConfigStore when non-empty. The customer configs in the same
	 * reply replace the stored ones through parseCustomerConfig, and the GPS config goes through
	 * parseGPSConfig.
	 */
	public void parseUserConfig(UserConfigMessage msg) {
		RouteData.userConfig = msg.userConfig;
		// A defaultStopDisplayFilter of 1 turns stop filtering on; any other value turns it off.
		RouteData.filterStops = RouteData.userConfig.defaultStopDisplayFilter == 1;

		RouteData.pendingRoutes = new Vector();
		for (int i = 0; i < msg.cannedMessages.size(); i++) {
			CannedMessageRecord r = (CannedMessageRecord) msg.cannedMessages.getRecord(i);
			RouteData.pendingRoutes.addElement(r.cannedMessage);
		}
		RouteData.loadQueue = new Vector();
		for (int i = 0; i < msg.itemExceptions.size(); i++) {
			ItemExceptionRecord r = (ItemExceptionRecord) msg.itemExceptions.getRecord(i);
			RouteData.loadQueue.addElement(r.itemExceptionCode);
		}
		
		RouteData.scanQueue = new Vector();
		// scanQueue always starts with No Barcode, so it is never empty and is always persisted.
		RouteData.scanQueue.addElement("No Barcode");
		for (int i = 0; i < msg.stopExceptions.size(); i++) {
			StopExceptionRecord r = (StopExceptionRecord) msg.stopExceptions.getRecord(i);
			RouteData.scanQueue.addElement(r.stopExceptionCode);
		}
		if (RouteData.userConfig != null)
			UserConfigStore.updateUserConfig(RouteData.userConfig);
		if (RouteData.pendingRoutes.size() > 0)
			UserConfigStore.updateCannedMessages(RouteData.pendingRoutes);
		if (RouteData.loadQueue.size() > 0)
			UserConfigStore.updateItemExceptions(RouteData.loadQueue);
		if (RouteData.scanQueue.size() > 0)
			UserConfigStore.updateStopExceptions(RouteData.scanQueue);

		CustomerConfigMessage msgTemp=new CustomerConfigMessage();
		msgTemp.customerConfigSummary     =msg.customerConfigSummary;
		msgTemp.customerConfigs     =msg.customerConfigs;
		parseCustomerConfig(msgTemp);
		
		parseGPSConfig(msg.gpsConfig);
	}

	/**
	 * Shorthand for the four-argument form with empty customer, route and trailer IDs.
	 */
	public boolean sendRequest(String dataReq) throws NakException, ParseMessageException, NetworkException, TimeoutException {
		return sendRequest(dataReq, "", "", "");
	}

	/**
	 * Sends a GET for one data type and applies the reply through parseMessageObjects, blocking
	 * the calling thread. Unsupported types log and return false without sending. Every type
	 * except CCF and CFG carries the current GPS reading; those two instead replace the header's
	 * device ID with one from DeviceIdCreator. Returns false when no reply came back, and throws
	 * NakException on a NAK.
	 */
	public boolean sendRequest(String dataReq, String customerID, String routeID, String trailerID) throws NakException, ParseMessageException, NetworkException, TimeoutException {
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


	/**
	 * Background variant of sendRequest with no customer, route or trailer. When the device has no
	 * connection, it goes ahead only if retryConnectionOnTimeout allows. The raw reply is not
	 * parsed here; it is broadcast to this app as a NewMessage intent with the text in MSG.
	 * Returns false for an unsupported type, a skipped call or an empty reply, and true once the
	 * broadcast is sent.
	 */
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
			// A null or empty reply returns false without a broadcast.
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
	


	/**
	 * Drains MessageStore one message at a time, in the order getNextMessage gives them. The count
	 * is reread after every attempt, so the loop ends when the store is empty, or when the device
	 * is offline while another call is still marked as running. A message is deleted only when its
	 * outcome counts as sent; otherwise it stays and the next pass reads the queue again. The
	 * method is synchronized, so two drains on this instance never overlap.
	 */
	public synchronized void sendStoredMessages() throws InterruptedException {

		int cnt;
		//判断网络链接可用否
		if (!NetworkConnection_Manager.isNetworkConnection())
			return;

		int initCnt=MessageStore.getInstance().getNumberOfRecords();
		Logger.info("MessageModule","sendStoredMessage ---- Thread Start.  Id:"+Thread.currentThread().getId());
		// Example: 3 stored messages, each sent and deleted, give cnt 3, 2, 1 and stop at 0. A
		// network failure leaves cnt unchanged, and the queue is read again after the 30-second
		// pause.
		for (cnt = initCnt; cnt > 0; cnt = MessageStore.getInstance().getNumberOfRecords()) {
			Logger.info("MessageModule","sendStoredMessages,   cnt is"+cnt);
			// Being offline alone doesn't stop the drain: it breaks only when
			// retryConnectionOnTimeout also reports a call still running within its time limit.
			if (!NetworkConnection_Manager.isNetworkConnection() && !retryConnectionOnTimeout())
				break;
			// get records from db
			long messageId;
			HeaderRecord headerRecord;
			String messageInString;
			StopUpdateRecord stopRecord;
			StringBuilder logMessage = new StringBuilder();
			
			try {
				MessageBuffer messageBuffer = MessageStore.getInstance().getNextMessage();
				messageInString = messageBuffer.getMessage();
				messageId = messageBuffer.getMesssageId();
				// The header is cut from DELIMITER+HEADER up to the first DELIMITER+RECORD_END,
				// closing DELIMITER included. If it is not found, headerRecord stays null, no
				// image is split off and getConnection sends type=NULL.
				int headerStartIndex = messageInString.indexOf(RecordBase.DELIMITER + "HEADER");
				int headerEndIndex = messageInString.indexOf(RecordBase.DELIMITER + RecordBase.RECORD_END);
				headerEndIndex += RecordBase.DELIMITER.length();
				if(headerStartIndex > -1 && headerEndIndex > headerStartIndex) {
					RecordBase recordBase = RecordBase.toRecordObject(messageInString.substring(headerStartIndex, headerEndIndex));
					if(recordBase instanceof HeaderRecord)
						headerRecord = (HeaderRecord) recordBase;
					else
						headerRecord = null;
				} else {
					headerRecord = null;
				}
				String messageInStringOld = null;
				// imagesBytes and messageInStringOld stay null unless the SUP image split below
				// runs; stopRecord gets a value on every branch.
				byte[] imagesBytes=null;
				if(headerRecord != null)
				{
					logMessage.append("\n---| Message Infomation |---");	
					logMessage.append("\tID:\t"+headerRecord.messageID);
					logMessage.append(";\tTime:\t"+headerRecord.timestamp);
					logMessage.append(";\tType:\t"+headerRecord.messageType);
					logMessage.append(";\tThreadId:\t"+Thread.currentThread().getId());
					
					//处理图像数据
					if(headerRecord.messageType.equals("SUP")){
						// For a SUP message with an image record, the image text runs from
						// IMAGE_RECORD_BEGIN to just before MESSAGE_END, and its inner part is
						// decoded with StringCodec. The STPUPD record gives the stop ID for
						// uploads. The data part sent is the text before the image plus
						// MESSAGE_END, while messageInStringOld keeps the full message for a
						// possible rewrite.
						int imageStartIndex = messageInString.indexOf(ImageRecord.IMAGE_RECORD_BEGIN);
						if(imageStartIndex > -1) {
							String imageString = messageInString.substring(imageStartIndex, messageInString.length() - MessageBase.MESSAGE_END.length());
							String strImage = imageString.substring(ImageRecord.IMAGE_RECORD_BEGIN.length(), imageString.length() - ImageRecord.IMAGE_RECORD_END.length());
							// For REFERENCEIMG and EXCEPTIONIMAGE messages, these bytes are read
							// below as a UTF-8 file path; for RETRYIMG they are uploaded as the
							// image itself.
							imagesBytes = StringCodec.decode(strImage); 
							if(imagesBytes != null) {
								logMessage.append("\tImage:\t" + imagesBytes.length + " bytes");
								int stopTagStartIndex = messageInString.indexOf(RecordBase.DELIMITER + "STPUPD" + RecordBase.DELIMITER);
								int stopTagEndIndex = messageInString.indexOf(RecordBase.DELIMITER + RecordBase.RECORD_END, stopTagStartIndex);
								stopTagEndIndex += RecordBase.DELIMITER.length();
								if(stopTagStartIndex > -1 && stopTagEndIndex > stopTagStartIndex) {
									RecordBase record = RecordBase.toRecordObject(messageInString.substring(stopTagStartIndex, stopTagEndIndex));
									if(record instanceof StopUpdateRecord) {
										stopRecord = (StopUpdateRecord) record;
									}
									else
										stopRecord = null;
								} else {
									stopRecord = null;
								}
							} else {
								stopRecord = null;
							}
							
							messageInStringOld = new String(messageInString);
							messageInString = messageInString.substring(0, imageStartIndex) + MessageBase.MESSAGE_END;
						} else {
							stopRecord = null;
						}
						
					} else {
						stopRecord = null;
					}
					Logger.info("MessageModule","sendStoredMessages  ---| Message Infomation |---" + messageInString.toString());
					Logger.info("MessageModule", "sendStoredMessages  ---| Message Infomation |---" + logMessage.toString());
				} else {
					stopRecord = null;
				}


				//发送消息并处理返回消息
				boolean succeed = true;
				String responseString = null;
				MessageBase incomeMessage = null; 
				String picfile = null;
				try {
					// Messages flagged RETRYIMG, REFERENCEIMG or EXCEPTIONIMAGE skip the data send
					// and go straight to the image upload; the words are looked for anywhere in
					// the message text.
					if (!( messageInString.contains("RETRYIMG") || messageInString.contains("REFERENCEIMG") || messageInString.contains("EXCEPTIONIMAGE") )) {
						RouteData.refreshStatus();
						Logger.info("MessageModule","---| sendStoredMessages Send Message start|---"+messageInString);
						try {
							// Outcome of the data send. ACK: sent. NAK: goes to dealWithNAK and
							// still counts as sent. No parseable reply: throws IOException, which
							// leads to a 30-second pause and keeps the message. Any other reply
							// type: marks it unsent and waits RETRY_INTERVAL.
							responseString = getConnection(messageInString, headerRecord);
						} catch (TimeoutException e) {
							// A timeout ends the whole drain, because the outer catch rethrows
							// InterruptedException.
							throw new InterruptedException();
						}
						incomeMessage = MessageBase.toMessageObject(responseString);
						if (incomeMessage instanceof ACKMessage) {
							// ACK: the message was accepted.
						} else if (incomeMessage instanceof NAKMessage) {
							// NAK: handled here, the message still counts as sent.
							dealWithNAK((NAKMessage) incomeMessage, messageInString);
						} else if(incomeMessage == null) {
							//Empty return.
							throw new IOException("Empty Response Result.");
						} else {
							succeed = false;
							Thread.sleep(RETRY_INTERVAL);
						}					
						RouteData.messageModule.lastMsgTime=new Date().getTime();
					}
					// The image upload runs only after the data part counted as sent, and only
					// when an STPUPD record was found.
					if(succeed && stopRecord != null) {
						try {
							Logger.info("MessageModule","sendStoredMessages - sendImage_start for stop:" + stopRecord.stopID+" !");
							// RETRYIMG uploads the decoded bytes as SIGNATURE_IMAGE for the stop.
							if (messageInString.contains("RETRYIMG")) {
								//发送图像数据
								responseString = getImageConnection(imagesBytes,"?type=SIGNATURE_IMAGE&stop="+stopRecord.stopID);
							} else if (messageInString.contains("REFERENCEIMG")) {

//****************1.检查Reference Image Data 确认。------- start						                                                                   
								picfile =new String(imagesBytes,"utf-8");
								Logger.info("MessageModule","Send Reference Picture ---- 1.Check Image File:"+picfile);
								//压缩图片
								if(!ImageUtils.compressPicture(picfile)){
									Logger.info("MessageModule","Send Reference Picture ---- 3.Compress Image File failed.");
								}else{
									
									boolean result_exist;
									int retry_times=3;
									// retry_times counts 3, 2, 1; a success sets it to 0 to leave
									// the loop early.
									while(retry_times>0){
										retry_times--;
										result_exist =new File(picfile).exists();
										if(result_exist){
											boolean result_tmp=false;
											InputStream ips=null;
											try{
												ips=new FileInputStream(picfile);

												// available() is taken as the file size, and a
												// single read fills the buffer.
												int size = ips.available();
												 byte[] buffer = new byte[size]; 
												 ips.read(buffer, 0, size); 
												 ips.close(); 
												Logger.info("MessageModule","Send Reference Picture ---- 3.Sending reference Image. Compress Pic.  size="+size);
												responseString = getImageConnection(buffer,"?type=REFERENCE_IMAGE&stop="+stopRecord.stopID);
												
												Logger.info("MessageModule","Send Reference Picture ---- 4.Sent Image File:"+picfile+"return Msg:"+responseString);
												 if(StringUtils.isNotEmpty(responseString)){
													
													MessageBase imageMessage = MessageBase.toMessageObject(responseString);
													
													if(imageMessage != null && !(imageMessage instanceof NAKMessage)){
														result_tmp=true;
														Logger.info("MessageModule","Send Reference Picture ---- 5.Sent Image File:"+picfile+" success.");
													}else{
														Logger.info("MessageModule","Send Reference Picture ---- 4.1.Sent Image File:"+picfile+"return Nak Msg reTry"+retry_times);
														Thread.sleep(10000);
													}				 							
												 }else{
													Logger.info("MessageModule","Send Reference Picture ---- 4.1.Sent Image File:"+picfile+"return empty Msg reTry"+retry_times);
													Thread.sleep(10000);
												 }
											}catch(IOException except2){
												except2.printStackTrace();
												Logger.info("MessageModule","Send Reference Picture.  Err:"+except2.getMessage());
											}finally{
												if(ips!=null){ips.close();ips=null;}
												if(result_tmp){
													File source= new File(picfile);
													Logger.info("MessageModule","Send Reference Picture ---- 6.Sent Image File:"+picfile+" delete file.");
													File parent_dir=new File(source.getParent());
													if(parent_dir.exists()&&parent_dir.isDirectory()&& parent_dir.list().length==0){
														Logger.info("MessageModule","Send Reference Picture ---- 7.Folder:"+ parent_dir.getAbsolutePath()+" is empty try delete folder.");
														boolean delete_tmp=parent_dir.delete(); 
														Logger.info("MessageModule","Send Reference Picture ---- 7.Folder:"+ parent_dir.getAbsolutePath()+" is empty delete result:"+String.valueOf(delete_tmp));
													}else{
														Logger.info("MessageModule","Send Reference Picture ---- 7.Folder:"+ picfile+" is not empty, keep folder.");
													}
													retry_times=0;
												}else{
													Logger.info("MessageModule","Send Reference Picture ---- 6.Sent Image File:"+picfile+" failed, keep file.");
												}
												Thread.sleep(1000);
											}

										}else{
											Logger.info("MessageModule","Send Reference Picture    Err:"+picfile+" not exist!");
											Logger.info("MessageModule","Set delete msg flag to true.");
											succeed=true;
										}										
									}
								 }	
//****************2.检查Reference Image Data 确认。------- end

							}else if (messageInString.contains("EXCEPTIONIMAGE")) {
								
//****************1.检查Exception Image Data 确认。------- start						                                                                   
								picfile =new String(imagesBytes,"utf-8");
								Logger.info("MessageModule","Send Exception Picture ---- 1.Check Image File:"+picfile);
								//压缩图片
								if(!ImageUtils.compressPicture(picfile)){
									Logger.info("MessageModule","Send Reference Picture ---- 3.Compress Image File failed.");
								}else{
									
									boolean result_exist;
									int retry_times=3;
									while(retry_times>0){
										retry_times--;
										result_exist =new File(picfile).exists();
										if(result_exist){
											boolean result_tmp=false;
											InputStream ips=null;
											try{
												ips=new FileInputStream(picfile);

												int size = ips.available();
												 byte[] buffer = new byte[size]; 
												 ips.read(buffer, 0, size); 
												 ips.close(); 
												Logger.info("MessageModule","Send Exception Picture ---- 3.Sending reference Image. Compress Pic.  size="+size);
												responseString = getImageConnection(buffer,"?type=ATTEMPT_IMAGE&stop="+stopRecord.stopID);
												
												Logger.info("MessageModule","Send Exception Picture ---- 4.Sent Image File:"+picfile+"return Msg:"+responseString);
												 if(StringUtils.isNotEmpty(responseString)){
													
													MessageBase imageMessage = MessageBase.toMessageObject(responseString);
													
													if(imageMessage != null && !(imageMessage instanceof NAKMessage)){
														result_tmp=true;
														Logger.info("MessageModule","Send Exception Picture ---- 5.Sent Image File:"+picfile+" success.");
													}else{
														Logger.info("MessageModule","Send Exception Picture ---- 4.1.Sent Image File:"+picfile+"return Nak Msg reTry"+retry_times);
														Thread.sleep(10000);
													}				 							
												 }else{
													Logger.info("MessageModule","Send Exception Picture ---- 4.1.Sent Image File:"+picfile+"return empty Msg reTry"+retry_times);
													Thread.sleep(10000);
												 }
											}catch(IOException except2){
												except2.printStackTrace();
												Logger.info("MessageModule","Send Exception Picture.  Err:"+except2.getMessage());
											}finally{
												if(ips!=null){ips.close();ips=null;}
												if(result_tmp){
													File source= new File(picfile);
													Logger.info("MessageModule","Send Exception Picture ---- 6.Sent Image File:"+picfile+" delete file.");
													File parent_dir=new File(source.getParent());
													if(parent_dir.exists()&&parent_dir.isDirectory()&& parent_dir.list().length==0){
														Logger.info("MessageModule","Send Exception Picture ---- 7.Folder:"+ parent_dir.getAbsolutePath()+" is empty try delete folder.");
														boolean delete_tmp=parent_dir.delete(); 
														Logger.info("MessageModule","Send Exception Picture ---- 7.Folder:"+ parent_dir.getAbsolutePath()+" is empty delete result:"+String.valueOf(delete_tmp));
													}else{
														Logger.info("MessageModule","Send Exception Picture ---- 7.Folder:"+ picfile+" is not empty, keep folder.");
													}
													retry_times=0;
												}else{
													Logger.info("MessageModule","Send Exception Picture ---- 6.Sent Image File:"+picfile+" failed, keep file.");
												}
												Thread.sleep(1000);
											}

										}else{
											Logger.info("MessageModule","Send Reference Picture    Err:"+picfile+" not exist!");
											Logger.info("MessageModule","Set delete msg flag to true.");
											succeed=true;
										}										
									}
								 }	
							} else {
								// Any other flag, such as the IMGnDATA default, uploads nothing
								// here and leaves succeed true; the check after this block may
								// still keep the message.
								Logger.info("MessageModule","sendStoredMessage ---- sendImage error for stop:"+stopRecord.stopID+" ! Can't find image file:"+picfile+"Set delete msg flag to true.");
								succeed=true;
							}
							Logger.info("MessageModule","sendStoredMessage ---- sendImage_end   for stop:" + stopRecord.stopID+" !");
						} catch(Exception except){
							Logger.error("MessageModule", "sendStoredMessage ---- Err: "+except.getMessage(), except);
							except.printStackTrace();
							Logger.info("MessageModule","sendStoredMessage ---- Failed to send image data for stop " + stopRecord.stopID+" ! except=");
						}
					}

					// incomeMessage is parsed again from the latest reply, which after an upload
					// is the image reply. For a message that had an image, a reply other than ACK
					// keeps the message. A first-pass message gets IMGnDATA swapped for RETRYIMG
					// and is updated in MessageStore, so the next pass sends only its image; a
					// message already flagged just stays as it is.
					if (StringUtils.isNotEmpty(responseString))
						incomeMessage = MessageBase.toMessageObject(responseString);
					if(incomeMessage != null && !(incomeMessage instanceof ACKMessage) && messageInStringOld != null) {
						Logger.info("MessageModule","sendStoredMessage ---- Failed to send image data for stop " + stopRecord.stopID+" ! Set delete msg flag to false.");
						if (!(messageInString.contains("RETRYIMG") || messageInString.contains("REFERENCEIMG") || messageInString.contains("EXCEPTIONIMAGE")) ){
							// An offset of 8 is the length of IMGnDATA, so ...|IMGnDATA|...
							// becomes ...|RETRYIMG|..., of equal length. If the word is absent or
							// at index 0, the message is dropped together with its image.
							int offset = messageInStringOld.indexOf("IMGnDATA");
							if(offset <= 0)
							{
								System.out.println("Failed to update the message. The image data will be lost.");
								succeed=true;
							}
							else
							{
								StringBuffer sb = new StringBuffer();
								sb.append(messageInStringOld.substring(0, offset));
								sb.append("RETRYIMG");
								offset += 8;
								sb.append(messageInStringOld.substring(offset, messageInStringOld.length()));
								MessageStore.getInstance().updateRecord(messageId, sb.toString());
								System.out.println("Succeed to update the message. The image data will be sent again in next round.");
								
								succeed=false;
							}
							
						}else{
							succeed = false;	
						}
						
					}
					
					// The record and the local image file are deleted only here, after every check
					// above left succeed true.
					if(succeed){
						// clear the sent record from db
						MessageStore.getInstance().deleteRecord(messageId);
						DebugMessageStore.putRecord("Last Delete Msg Time", RouteData.getCurrentTimestamp());
						
						//Delete the sent image file.
						if (picfile != null) {
							try {
								File file = new File(picfile);
								if (file.exists()) {
									file.delete();
								}
							} catch (Exception except) {
							}
						}
					}
					RouteData.refreshStatus();
				} catch (IOException e) {
					Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e.getMessage(),e);
					RouteData.refreshStatus();
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e1) {
						Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e1.getMessage(),e1);
						System.out.println("Failed to sleep.");
					}
					RouteData.messageModule.lastMsgTime=new Date().getTime();
					throw new NetworkException(e.getMessage());
				}
				

			} catch (NetworkException e1) {
				Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e1.getMessage(),e1);				
			} catch (InterruptedException e1) {
				// InterruptedException, from a timeout or a sleep, stops the drain and reaches the
				// caller.
				Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e1.getMessage(),e1);	
				throw e1;								
			} catch (Exception e2) {
				// Any other exception is logged and the loop goes back to its count check, leaving
				// the message in the store.
				Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e2.getMessage(),e2);
				e2.printStackTrace();
				System.out.println(" Exception in getMessage "+e2.toString());
			} 
			
		} 


		Logger.info("MessageModule","sendStoredMessage ---- Thread Exit.  Id:"+Thread.currentThread().getId());

		// The main menu's message counter is refreshed only when the queue size changed during
		// this drain and the main menu is in front.
		if(initCnt!=cnt){
			Activity currentScreen=mainApp.getInstance().getCurrentActivity();
			if(currentScreen instanceof MainMenuScreen){
				Message msg = new Message();
				msg.setTarget(((SyncProgressScreen)currentScreen).getMessageHandler());
				msg.what = IntValue.UPDATEMESSAGECOUNTER;
				msg.sendToTarget();
			}
		}


	}

	
	public void setOndemandNewJobHandler(Handler ondemandNewJobHandler) {
		this.ondemandNewJobHandler = ondemandNewJobHandler;
	}
	
	/**
	 * Queues the batch acknowledgement under a new JOBEMLACK header, replacing the header the ack
	 * had.
	 */
	public void storeBatchAck(BatchAckMessage messageBatchAck) {
		messageBatchAck.header = createHeader("JOBEMLACK");
		MessageStore.getInstance().addRecord(messageBatchAck);
	}

	/**
	 * Queues consolidation scans for a pallet. When AppData.ackTimeout is positive and the items
	 * exceed it, they go out in several messages of at most that many ItemRecords each, and other
	 * entries are dropped. Otherwise one message carries the list as given. Example with
	 * ackTimeout 50 and 120 items: messages of 50, 50 and 20. An empty list queues nothing.
	 */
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

				// The same message object is queued for each full chunk and then emptied for the
				// next; itemCount is set to that chunk's size before each addRecord.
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
		// Queues what is left: the last partial chunk, or the whole unsplit list.
		if (messageConsolidationScan.items.size() > 0) {
			messageConsolidationScan.consolidationScan.itemCount = messageConsolidationScan.items
					.size();

			MessageStore.getInstance().addRecord(messageConsolidationScan);
		}
	}

	public void storeDeliveryExceptionScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items, String exceptionCode) {
		// Same as the seven-argument form with an empty subid.
		storeDeliveryExceptionScan(routeID, stopID, locationCode, totalExpected, items, "", exceptionCode);
	}
	
	public void storeDeliveryExceptionScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items, String subid, String exceptionCode) {
		// Code PUS builds a pickup scan exception under a PUS header; any other code builds a
		// delivery scan exception under DLS. Both split their items by AppData.deliverTimeout, as
		// storeConsolidationScan does with its own limit.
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
		// Same as the six-argument form with an empty subid.
		storeDeliveryScan(routeID, stopID, locationCode, totalExpected, items, "");
	}
	
	public void storeDeliveryScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items, String subid) {
		// Queues a DLS delivery scan, split by AppData.deliverTimeout: chunks of at most that many
		// ItemRecords when the list is longer, otherwise one message with the list as given.
		// Nothing is queued for an empty list.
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
		// Queues the given GPS records as one GPS message; parseGPSCommand uses this for PING.
		GPSDataMessage gpsDataMessage = new GPSDataMessage();
		gpsDataMessage.header = createHeader("GPS");
		gpsDataMessage.gpsDatas = gpsDatas;
		MessageStore.getInstance().addRecord(gpsDataMessage);
	}

	public void storeHoldScan(String customerID, int numOfHoldDays,
			RecordList items) {
		// Queues an HLD hold scan with the number of hold days. The chunk size for long lists is
		// AppData.gpsFailures, split the same way as in storeConsolidationScan.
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
		// Queues an LOS load scan for a customer, route and vehicle. With a non-empty stopID, only
		// items whose peerStopId equals it are sent. When the route has a LoadScanStop for that
		// stop, barcodes already marked sent are skipped and new ones are marked, so each barcode
		// goes out once per stop. Long lists are chunked by AppData.releaseTimeout, and the
		// unchunked path filters the same way.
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
					// Example: stopID S1 with items for S1, S2 and S1 keeps the two S1 items; a
					// null or empty stopID keeps them all.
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
						// A barcode is marked as it is added, before the message is queued; the
						// marks are saved only by updateLoadStop at the end.
						loadScanStop.markBarcodeSent(item.barcode);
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
						loadScanStop.markBarcodeSent(item.barcode);
					}
					messageLoadScan.items.addRecord(record);
				}
			}
		}
		if (messageLoadScan.items.size() > 0) {
			messageLoadScan.loadScan.itemCount = messageLoadScan.items.size();
			MessageStore.getInstance().addRecord(messageLoadScan);
		}
		// Without a matching LoadScanStop, nothing is marked and no duplicates are filtered.
		if(loadScanStop!=null) {
			loadScanHelper.updateLoadStop(loadScanStop);
		}
	}

	public void storeMessageViewAck(String routeID) {
		// Queues a view acknowledgement for a route, with order and email IDs blank, and records
		// in MessageViewAckMessageManager that one was sent for that route.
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
		// Acknowledges viewing an order's message by order and email ID; unlike the route form,
		// nothing is recorded in MessageViewAckMessageManager.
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
		// Queues all items in one NEWITM message; this type is never split.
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
		// Queues an NRS scan for a new route code, chunked by AppData.ackRetryTimeout as in
		// storeConsolidationScan.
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
		// Same as the six-argument form with an empty subid.
		storePickupScan(routeID, stopID, locationCode, totalExpected, items, "");
	}
	
	public void storePickupScan(String routeID, String stopID, String locationCode, int totalExpected,
			RecordList items, String subid) {
		// Queues a PUS pickup scan, chunked by AppData.pickupBatchSize as in
		// storeConsolidationScan.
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
		// Queues an RCS receive scan carrying the induction flag, chunked by
		// AppData.scanBatchSize. It only queues; sending happens when the queue is drained.
		Logger.info("RECEIVE", "1.Build receive scan message.");
		ReceiveScanMessage messageReceiveScan = new ReceiveScanMessage();
		messageReceiveScan.header = createHeader("RCS");

		ReceiveScanRecord receiveScan = new ReceiveScanRecord();
		messageReceiveScan.receiveScan = receiveScan;
		messageReceiveScan.receiveScan.customerID = customerID;
		messageReceiveScan.receiveScan.totalExpected = totalExpected;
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
		// Queues an RLS release scan, chunked by AppData.gpsRetries as in storeConsolidationScan.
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
		// Queues an RUP route action with the odometer and a GPS reading. Any failure while
		// building or queuing is logged with the action and swallowed, so callers see no error.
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
		// Queues the scanner's Bluetooth address as one SCI message.
		ScannerInfoMessage scannerInfoMessage = new ScannerInfoMessage();
		scannerInfoMessage.header = createHeader("SCI");

		ScannerInfoSummaryRecord scannerInfoSummaryRecord = new ScannerInfoSummaryRecord();
		scannerInfoMessage.scannerInfoSummary = scannerInfoSummaryRecord;
		scannerInfoMessage.scannerInfoSummary.bluetoothAddress = bluetoothAddress;

		MessageStore.getInstance().addRecord(scannerInfoMessage);
	}

	public void storeSignatureImage() {
		// Moves the captured signature into AppData.signatureRecord for the selected stop. It then
		// queues an image-only RETRYIMG stop update for that stop and one for each joined stop.
		// Each joined stop passes the selected stop's ID as master, which is how storeStopImage
		// matches it to the signature record. savedSignatureData is cleared afterwards, so a
		// second call with nothing new only logs. selectedStop and selectedRoute must be set.
		if (AppData.savedSignatureData==null || AppData.savedSignatureData.length < 1) {
			Logger.info("MM", "Signature image data is empty.");
		} else {
			AppData.signatureRecord.imageData = AppData.savedSignatureData;
			AppData.signatureRecord.stopID = AppData.selectedStop.stopDetail.stopID;
			String routeID = AppData.selectedRoute.routeHeader.routeID;

			String stopID = AppData.selectedStop.stopDetail.stopID;
			// Through the 17-argument storeStopImage, the arguments land by position: "" as
			// locationCode, D as action, RETRYIMG as recipientName.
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
		// Queues an image-only EXCEPTIONIMAGE stop update whose image record holds the photo's
		// file path as UTF-8 bytes; sendStoredMessages reads the path back, compresses and uploads
		// the file. The selected stop's ID is passed as master.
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
		// Forwards to the 18-argument storeStopImage with no paper signature. Arguments go by
		// position, so imageTypeCode arrives as recipientName, where the image flag words are
		// read.
		Logger.info("MM", "Signature image for stop:"+stopID+",StopMID:"+stopMid);
		storeStopImage(routeID, stopID, imageID, roleCode, imageTypeCode,
				caption, caption, groupValue, stopDate, stopTime,
				latitude, longitude, distance, trkNum, shpmrRef, poNum, stopMid, null);
	}

    public void storeStopImage(String routeID, String stopID, String locationCode, String action, String recipientName, String signature,
                               String deliveryCode, String stopException, String odometer, String actualWeight, String actualPieces,
                               String actualRefNum, String actualArrival, String actualDepart,
                               String actualPickupWeight, String actualPickupPieces, String masterStopId, ImageRecord paperSign) {

        // Queues a SUP stop update meant to carry an image. For action D, the image is the pending
        // signature when it belongs to this stop or its master and has data; otherwise it is
        // paperSign. signature is set to Y either way. A flag word in recipientName becomes the
        // header's imageOnlyFlag and is blanked in the record. UA on the signature's stop drops
        // the pending signature and queues without an image; other actions queue nothing.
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
        // Example: action D for stop S2 with master S1, while the signature belongs to S1,
        // attaches that signature.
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
        // Queues an STJ message joining the listed stops to a master stop.
        StopJoinMessage message = new StopJoinMessage();
        message.header = createHeader("STJ");
        message.stopJoinSummary = new StopJoinSummaryRecord();
        message.stopJoinSummary.masterStopId = masterStopId;
        message.stopJoinSummary.joinStopList = joinStopList;
        MessageStore.getInstance().addRecord(message);
    }

    public void storeStopReferenceImage(String routeID, String stopID, String referenceBase64) {
        // Queues an image-only REFERENCEIMG stop update. The string's UTF-8 bytes become the image
        // record, and sendStoredMessages reads them back as a file path to compress and upload, so
        // the value must name an existing file. The selected stop's ID is passed as master.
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
        // Short form without a delivery code. Here action comes before locationCode, and both are
        // passed on in the long form's order, locationCode first; actual and expected values are
        // sent blank.
        storeStopUpdate(routeID, stopID,locationCode, action, recipientName, "", "", stopException,
                odometer, "", "",
                "", "", "", "",
                "", masterStopId, "", "");
    }

    public void storeStopUpdate(String routeID, String stopID, String action, String locationCode, String odometer, String recipientName,
                                String deliveryCode, String stopException, String masterStopId) {
        // Same short form with a delivery code; actual and expected values are sent blank.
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
        // Builds and queues a full SUP stop update with a GPS reading. A D update for the pending
        // signature's stop, or for its master stop, carries that signature with signature Y when
        // it has data. A UA update for the signature's stop drops the pending signature. Every
        // action is queued here, unlike in storeStopImage. Any exception is printed and nothing
        // more happens.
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
        // Queues a free-text TXT message with priority L; its emailID reuses the header's
        // messageID, so the two match.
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
        // Gives a prepared transfer order a new TRS header and queues it.
        transferOrderMessage.header = createHeader("TRS");
        MessageStore.getInstance().addRecord(transferOrderMessage);
    }

    public void storeUserStatus(String status, String beginTime, String endTime, String zone, String note) {
        // Queues a UST status with a GPS reading. Unlike login and logout, it doesn't wait for a
        // reply, and the stored login flag is set at once: true for LOGIN, false for LOGOUT,
        // unchanged for any other status.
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
