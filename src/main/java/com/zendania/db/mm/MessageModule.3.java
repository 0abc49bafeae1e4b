package com.zendania.db.mm;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import app.core.location.LocationTracker;
import app.scan.StringUtils;
import app.core.worker.ProcessWorker;

import com.zendania.android.app.mainApp;
import com.zendania.db.DebugMessageStore;
import com.zendania.db.ItemStore;
import com.zendania.db.RoutePlanStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.Item;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.message.GetDataMessage;
import com.zendania.db.data.message.UserStatusMessage;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.RoutePlanRecord;
import com.zendania.log.Logger;
import com.zendania.service.ProcessWorkerThread;
import com.zendania.ui.RouteData;
import com.zendania.ui.SyncProgressScreen;
import java.io.IOException;

public class MessageModule {
    private static long CONNECTION_TIME_OUT = 5 * 60 * 1000;
    SharedPreferences preferences;

    public static void requestItemList(final String in_cusId, final String trailerID) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Message m = new Message();
                m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                m.what = 20201;
                m.sendToTarget();
                try {
                    Thread.sleep(1500);
                    try {
                        if (RouteData.shortageFound) {
                            RouteData.messageModule.sendRequest("INDITEM", in_cusId, "", trailerID);
                            RouteData.loadCount = 0;

                            Item[] indItemArray = ItemStore.getAllIndItems();
                            RouteData.releaseItems = indItemArray;

                            if (indItemArray != null && indItemArray.length > 0) {
                                RouteData.selectedItem = indItemArray[0];
                            } else {
                                RouteData.selectedItem = null;
                                m = new Message();
                                m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                                m.what = 20001;
                                Bundle objB = new Bundle();
                                objB.putString("strTitle", RouteData.resources.titleText);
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
                                m.what = 20001;
                                Bundle objB = new Bundle();
                                objB.putString("strTitle", RouteData.resources.titleText);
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
                        Logger.log("MessageModule.requestItemList()$Thread.run():", nake.getMessage(), nake);
                        nake.printStackTrace();
                        return;
                    }
                    try {
                        m = new Message();
                        m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                        m.what = 10001;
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
                    m.what = 20001;
                    Bundle objB = new Bundle();
                    objB.putString("strTitle", RouteData.resources.titleText);
                    objB.putString("message", "\n Can not access server. You can continue work in off-line mode.");
                    objB.putInt("alertType", 2);
                    String targetScreen = RouteData.customerConfigs.length > 1 ? "ReceiveMultiCustomerScreen" : "MainMenuScreen";
                    objB.putString("target", targetScreen);
                    m.setData(objB);
                    m.sendToTarget();
                } catch (TimeoutException e) {
                    Logger.log("MessageModule.requestItemList()$Thread.run():", e.getMessage(), e);
                } finally {
                    m = new Message();
                    m.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                    m.what = 20202;
                    m.sendToTarget();
                }
            }
        }
        );
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public static void requestRoute(final byte returnCode, SyncProgressScreen syncPage) {
        Thread t = new MyGettingRouteThread(returnCode);

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public static void requestRoutePlanList() {
        final Message message = new Message();
        final Bundle bundle = new Bundle();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message m = new Message();
                    m.what = 20401;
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
                        m1.what = 20402;
                        m1.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                        m1.sendToTarget();
                    }

                    if (RouteData.routePlanList != null && RouteData.routePlanList.routePlans.size() > 0) {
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
                        bundle.putString("alertTyle", RouteData.resources.titleText);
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
                    bundle.putString("alertTyle", RouteData.resources.titleText);
                    bundle.putString("message", "\n Can not access server. You can continue work in off-line mode.");
                    bundle.putString("target", "MainMenuScreen");
                    message.setData(bundle);
                } catch (TimeoutException e) {
                    Logger.log("MessageModule.requestRoutePlanList()$Thread.run():", e.getMessage(), e);
                } finally {
                    message.what = 20402;
                    message.setTarget(((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler());
                    message.sendToTarget();
                }
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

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

    private MessageBase[] sendMessageBase(MessageBase aMessageBase) throws ParseMessageException {
        try {
            String serverResponse = sendBGMessageBase(aMessageBase);
            if (serverResponse != null && serverResponse.length() > 0) {
                return MessageBase.toMessageObjects(serverResponse);
            }

            return null;
        } catch (Exception e) {
            Logger.log("MessageModule", "sendMessageBase-sendBGMessageBase " + e.getMessage());
            e.printStackTrace();
            throw new ParseMessageException();
        }
    }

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
        hr.messageID     = RouteData.nextSequence();
        hr.messageType   = msgType;
        hr.dataSize      = "0";
        hr.versionNo     = RouteData.lastNotice + " " + RouteData.lastError + " AN " + (Build.MODEL != null && Build.MODEL.length() > 0 ? Build.MODEL: "Android");
        hr.timeZone      = RouteData.getTimeZoneId();
        hr.debugPush     = "";
        hr.debugGps      = LocationTracker.getDebugInfo();
        hr.debugSystem   = getSystemDebugString();
        hr.imageOnlyFlag = "IMGnDATA";
        hr.Authorization = preferences.getString("token", "");
        return hr;
    }

    public void fireMessenger() {
        Logger.debug("MM", "MM.fireMessenger() called. -- Sync Message");
        ProcessWorkerThread.startWithScope(ProcessWorker.ProcessScope.SEND_MESSAGES);
    }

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
                        m.what = 10002;
                        ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().sendMessageDelayed(m, 1000);
                    } else {
                        // Sending the stored messages failed: show an alert
                        Bundle objB = new Bundle();
                        objB.putString("strTitle", RouteData.resources.titleText);
                        objB.putString("message", RouteData.resources.sendFailedText);
                        objB.putInt("alertType", 1);
                        m.setData(objB);
                        m.what = 20002;
                        m.sendToTarget();
                    }
                }

            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }
}
