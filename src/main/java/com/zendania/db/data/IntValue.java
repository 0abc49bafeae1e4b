/*
 * Collects app-wide integer codes for events, screens and progress-dialog steps, string keys for
 * alert fields, and image size and quality settings. Every field is public static, and all but
 * NewMessageCount are final, so that counter is the only shared mutable state here.
 */
package com.zendania.db.data;

public class IntValue {
	/**
	 * this value indicated that message's type is NAK
	 */
	public static final int NAKMessage = 99999;
	/**
	 * Shared counter that starts at 0; any code may change it, and nothing here synchronizes
	 * access to it.
	 */
	public static int NewMessageCount = 0;

	/**
	 * Has the same value as NAKMessage, 99999, so a comparison by value cannot tell the two apart,
	 * and the two cannot both be case labels in one switch.
	 */
	public static final int get_NewMessage = 99999;
	public static final int open_ReceiveCountScreen = 10001;
	public static final int open_MainMenuScreen = 10002;
	public static final int open_LoadCountScreen = 10003;
	public static final int open_LoadMultiRouteScreen = 10004;
	public static final int open_RouteMultiRouteScreen = 1006;
	public static final int open_RouteSummaryScreen = 1005;
	public static final String alertMessage = "message";
	public static final String alertTitle = "strTitle";
	public static final String alertTyle = "alertTyle";
	public static final String alertTarget = "target";
	
	//update stop status
	public static final int UPDATESTOPSTATUSSTART = 50001;
	public static final int UPDATESTOPSTATUSEND = 50002;
	public static final int COMPLETEDISTRIBUTIONSTOPSTART = 50003;
	public static final int COMPLETEDISTRIBUTIONSTOPEND = 50004;
	
	//update message counter
	public static final int UPDATEMESSAGECOUNTER = 60001;
	
	 /**
     * for on demand delivery
     */
    public static final int open_ondemanddelivery_code_dailog = 40001;

	/**
	 * Values 1 and 2 sit far below every other code here.
	 */
	public static final int showProgressDialog = 1;
	public static final int dismissProgressDialog = 2;
	
	/**
	 * Codes in the 20000s are grouped by prefix: 200xx and 201xx for MessageModule, and 202xx,
	 * 203xx and 204xx for MM.
	 */
	public static final int MessageModule_requestItemList = 20001;
	public static final int MessageModule_flushMessageStore = 20002;
	public static final int MessageModule_parseAlert = 20103;
	public static final int MessageModule_parseChangeJob = 20104;
	
	public static final int MM_requestItemListAlertprogressDialog = 20201;
	public static final int MM_requestItemListCancelprogressDialog = 20202;
	
	public static final int MM_requestConfiguration = 20301;
	public static final int MM_requestRoutePlanListStart = 20401;
	public static final int MM_requestRoutePlanListEnd = 20402;
	
	public static final int MyGettingRouteThread_isException = 30001;
	public static final int MyGettingRouteThread_catchException = 30002;
	public static final int MyGettingRouteThread_alertprogressDialog = 30003;
	public static final int MyGettingRouteThread_cancelprogressDialog = 30004;
	public static final int RouteEnd_alertprogressDialog = 30005;
	public static final int RouteEnd_cancelprogressDialog = 30006;

	public static final int CAMERA_SURFACECREATED = 90001;
	public static final int CAMERA_CONNECTION_TIMEOUT = 90002;
	/**
	 * The sizes are declared float, so arithmetic with them is floating point and not integer
	 * division; the qualities are plain ints.
	 */
	public static final float IMAGE_REFERENCE_SIZE =1280;
	public static final float IMAGE_SIGNATURE_SIZE =200;
	public static final int IMAGE_REFERENCE_QUALITY =80;
	public static final int IMAGE_SIGNATURE_QUALITY =100;
	public static final int SCANNER_CONNECTED = 90003;
	public static final int SCANNER_DIS_CONNECTED = 90004;
}
