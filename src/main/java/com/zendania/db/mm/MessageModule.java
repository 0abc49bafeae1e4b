package com.zendania.db.mm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.device.power.BatteryStatusLogger;

import com.zendania.android.app.mainApp;
import com.zendania.db.DebugMessageStore;
import com.zendania.db.MessageStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.UserConfigStore;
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

/**
 * MessageModule sends outbound messages to the server and handles
 * the replies related to the current message being processed.
 */
public class MessageModule {

    private static final String TAG = "MessageModule";

    public String driverId;
    public long enterTime;

    private static MessageModule instance;
    private static int connectionCounter = 0;

    // Sample ACK and NAK replies
    private static final String ack;
    private static final String nak;

    static private final long EMULATOR_TIME_PER_MESSAGE = 5 * 1000;
    private static final String TIME_WHEN_SEND_PLACEHOLDER = "TS:";
    private static final String MESSAGE_QUEUE_SIZE_WHEN_SEND_PLACEHOLDER = "QS:";
    private static final String BATERRY_LEVEL_WHEN_SEND_PLACEHOLDER = "BL:";
    private static final String SUSPEND_WHEN_SEND_PLACEHOLDER = "SS:";

    private static long CONNECTION_TIME_OUT = 5 * 60 * 1000;
    private Handler ondemandNewJobHandler;

    private final long RETRY_INTERVAL = 30000;
    private final long REFIMG_RETRY_INTERVAL = 10000;

    private final long REFIMG_CONTINUOUS_INTERVAL = 1000;

    private long lastMsgTime;

    SharedPreferences preferences;

    int ri;

    static {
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

    private MessageModule(String driverId) {
        preferences = mainApp.getInstance().getSharedPreferences("Register", Context.MODE_PRIVATE);
        enterTime = 0;
        lastMsgTime = 0;
        ri = 1;
        this.driverId = driverId;
        MessageModule.instance = this;
    }

    private void dealWithNAK(NAKMessage nakMsg, String message) {
        System.out.println("NAK Error Code = " + nakMsg.negativeAcknowledgeBody.errorCode);
        Logger.debug("dealWithNAK","NAK Error Code = " + nakMsg.negativeAcknowledgeBody.errorCode);
        if (nakMsg.negativeAcknowledgeBody.errorCode.equals("0")
                || nakMsg.negativeAcknowledgeBody.errorCode.startsWith("-")) {
            if (nakMsg.negativeAcknowledgeBody.errorDesc.indexOf("You logged in earlier") > -1) {
                Message m = new Message();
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

            int startHeader = message.indexOf(RecordBase.DELIMITER);
            int endHeader = message.indexOf(RecordBase.RECORD_END, startHeader);
            if (startHeader > -1
                    && endHeader > -1
                    && endHeader > startHeader) {

                RecordBase record = RecordBase.toRecordObject(
                        message.substring(startHeader, endHeader));

                if (record instanceof HeaderRecord) {

                    HeaderRecord header = (HeaderRecord) record;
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
                        if (stopUpd.action.equals("A")
                                || stopUpd.action.equals("D")) {

                            Message msg = new Message();
                            Bundle rd = new Bundle();

                            String dialogMessage = "";
                            String logMessage = "";
                            RouteRecord route = null;
                            StopRecord stop = null;

                            if (stopUpd.routeID.equals("")) {
                                route = RouteData.onDemandRoute;
                            } else {
                                // Find Route
                                route = RouteData.findRouteById(stopUpd.routeID);
                            }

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

    private String getConnection(String outboundMessage, HeaderRecord header) throws TimeoutException, IOException {
        // Fill in the placeholders with the values at sending time
        int timeStampIndex = outboundMessage.indexOf(MessageModule.TIME_WHEN_SEND_PLACEHOLDER) + MessageModule.TIME_WHEN_SEND_PLACEHOLDER.length();
        int msgQueueIndex = outboundMessage.indexOf(MessageModule.MESSAGE_QUEUE_SIZE_WHEN_SEND_PLACEHOLDER) + MessageModule.MESSAGE_QUEUE_SIZE_WHEN_SEND_PLACEHOLDER.length();
        int batLevelIndex = outboundMessage.indexOf(MessageModule.BATERRY_LEVEL_WHEN_SEND_PLACEHOLDER) + MessageModule.BATERRY_LEVEL_WHEN_SEND_PLACEHOLDER.length();

        int suspensionIndex = outboundMessage.indexOf(MessageModule.SUSPEND_WHEN_SEND_PLACEHOLDER) + MessageModule.SUSPEND_WHEN_SEND_PLACEHOLDER.length();

        StringBuffer sbuf = new StringBuffer(outboundMessage);
        sbuf.insert(batLevelIndex, BatteryStatusLogger.getBatteryLevel());
        sbuf.insert(msgQueueIndex, MessageStore.getInstance().getNumberOfRecords());
        sbuf.insert(suspensionIndex, RouteData.forceRefresh ? "Y":"N");
        sbuf.insert(timeStampIndex, System.currentTimeMillis());
        System.out.println(sbuf.toString());
        outboundMessage = sbuf.toString();

        String params = "?" + "type=" + (header == null ? "NULL" : header.messageType);
        String returnXmlString = ack;

        // Without a usable network, wait a while and answer with a local ACK
        if(!RouteData.ccfLoaded && !RouteData.isRefreshing ){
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
            DebugMessageStore.setLastEnterTime(System.currentTimeMillis());
            localConnectionNumber = ++connectionCounter;
            Logger.info("getConnection", "C:" + localConnectionNumber + "Start connection:" + url + params);

            c = (HttpURLConnection) new URL(url + params).openConnection();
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
            Logger.error("MessageModule.getConnection(String data, String params):", e.getMessage(), e);
            throw new IOException(e.getMessage());
        } finally {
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

}
