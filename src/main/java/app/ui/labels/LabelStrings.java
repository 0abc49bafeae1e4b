package app.ui.labels;

public class LabelStrings {

	public String HOLD = "HOLD";
	public String LoadScan_SelectStop = "Load Scan: Select Stop";
	public String RELEASE = "RELEASE";
	public String CANNED = "CANNED";
	public String INBOX = "INBOX";
	public String FREEFORM = "FREEFORM";
	public String REPLY = "REPLY";
	public String ROUTESUM = "ROUTE SUM.";
	public String TRANSFER = "TRANSFER";
	public String UTILITIES = "UTILITIES";
	public String SETTING = "SETTING";
	public String ITEM_EXCEPTION = "ITEM EXCEPTION";
	public String ROUTE_COMPLETION = "ROUTE COMPLETION";
	public String DELIVER_SCAN = "DELIVER SCAN";
	public String PICKUP_SCAN = "PICKUP SCAN";
	public String ORDER_ENTRY = "ORDER ENTRY";
	public String ITEM_INFO = "ITEM INFO";

	public String NAK = "NAK";

	public String ERROR = "ERROR";
	public String WARNING = "WARNING";
	public String INFORMATION = "INFORMATION";
	public String INFO = "INFO";
	public String CONFIRMATION = "CONFIRMATION";
	public String YES = "YES";
	public String GRANT = "GRANT";
	public String NO = "NO";
	public String OK = "OK";
	public String EXIT = "EXIT";
	public String SUBMIT = "SUBMIT";
	public String SELECT = "SELECT";
	public String BACK = "BACK";
	public String ARRIVE = "ARRIVE";
	public String DEPART = "DEPART";
	public String EXCEPTIONS = "EXCEPTIONS";
	public String ITEMS = "ITEMS";
	public String DONE = "DONE";
	public String CONTINUE = "CONTINUE";
	public String CANCEL = "CANCEL";
	public String ACCEPT = "ACCEPT";
	public String REPLY_ACTION = "REPLY";
	public String DELETE = "DELETE";
	public String DELETE_ALL = "DELETE ALL";
	public String SEND = "SEND";
	public String RETURN = "RETURN";
	public String GOTO = "GOTO";

	public String UN_SCANNED_ITEMS_LIST = "UN-SCANNED ITEMS LIST";
	public String SCANNED_ITEMS_LIST = "SCANNED ITEMS LIST";

	public String CARTON_COUNT = "??? of ??? Cartons";
	public String SCAN_COUNT = "??? Scans";

	public String ORDER_NUMBER = "Order#:";
	public String BRANCH = "Branch:";
	public String SERVICE = "Svc:";
	public String VEHICLE = "Vehicle:";
	public String WEIGHT_POSTFIX = " Wt:";
	public String PIECES_POSTFIX = " Pcs:";
	public String PICKUP_BY = "P/U by:";
	public String DELIVER_BY_P_U = "Deliver+P/U by:";
	public String DELIVER_BY = "Deliver by:";
	public String FOLLOWON_DATE = "Followon by:";
	public String TOSEE = "To See:";
	public String PH = "Ph:";
	public String INST = "Inst:";
	public String REF1 = "Ref1:";
	public String REF2 = "Ref2:";
	public String REF3 = "Ref3:";
	public String EXTRA_CHARGES = "Extra Charges:";
	public String CUST = "Cust:";

	public String RELATIVE_PICKUP_STOPS = "---Other Stops---";

	public String PIECE = "Piece";
	public String WEIGHT = "Weight";

	public String NO_PALLETE_CODE_MESSAGE = "No Pallet Code.";

	public String MESSAGING_NO_MESSAGES_PROMPT = "No Messages";
	public String MESSAGING_NO_NEW_MESSAGES_PROMPT = "No New Messages";
	public String MESSAGING_NO_VIEWED_MESSAGES_PROMPT = "No Viewed Messages";
	public String MESSAGING_NO_REPLIED_MESSAGES_PROMPT = "No Replied Messages";

	public String GETTING_JOBS = "Getting Jobs";
	public String GETTING_ROUTES = "Getting Routes";
	public String GETTING_LOADS = "Getting Loads";
	public String GETTING_ALL = "Getting All";
	public String SENDING_EOR = "Sending\nEnd Of Route";

	public String LOCATION_SCAN = "LOCATION SCAN";
	public String OPEN_STOPS = "OPEN STOPS";
	public String COMPLETED_STOPS = "COMPLETED STOPS";


	public String STATUS_UPDATE = "STATUS UPDATE";
	public String MESSAGING = "MESSAGING";
	public String OTHERS = "OTHERS";
	public String CONSOLIDATION = "CONSOLIDATION";
	public String INDUCTION = "INDUCTION";
	public String CREATE_ROUTE = "CREATE ROUTE";
	public String ROUTES_JOBS = "ROUTES/JOBS";
	public String ROUTES = "ROUTES";
	public String DELIVER = "DELIVER";
	public String HOLD_STATUS = "HOLD";
	public String RELEASE_STATUS = "RELEASE";
	public String RECEIVE = "RECEIVE";
	public String LOAD = "LOAD";
	public String LOGIN = "LOGIN";
	public String LOGOUT = "LOGOUT";
	public String STANDBY = "STANDBY";
	public String UNAVAILABLE = "UNAVAILABLE";
	public String RETURN_FROM_UNAVAILABLE = "RTN FROM UNAV";
	public String POWER_OFF_EXIT = "POWER OFF/EXIT";

	public String INBOX_MENU = "INBOX";
	public String FREE_FORM_MENU = "FREE FORM";
	public String CANNED_MESSAGES = "CANNED";

	public String RECONNECT_SCANNER = "RECONNECT SCANNER";
	public String SELECT_SCANNER = "SELECT SCANNER";
	public String SCAN_UNKNOWN_CODE = "SCAN UNKNOWN CODE";
	public String RE_DOWNLOAD_ROUTE = "RE-DOWNLOAD ROUTE";
	public String RE_DOWNLOAD_JOBS = "RE-DOWNLOAD JOBS";
	public String REFRESH_ALL = "REFRESH ALL";
	public String SUPPORT = "SUPPORT";
	public String FLUSH_MESSAGES = "FLUSH MESSAGES";
	public String DEBUG = "DEBUG";
	public String RESTART_GPS = "RESTART GPS";

	public String UNDO_LAST = "UNDO LAST";
	public String UNDO_ARRIVE = "UNDO ARRIVE";
	public String UNDO_DEPARTURE = "UNDO DEPARTURE";
	public String UNDO_EXCEPTION = "UNDO EXCEPTION";

	public String EVENT_ARRIVE = "ARRIVE";
	public String EVENT_DEPART = "DEPART";
	public String EVENT_EXCEPTION = "EXCEPTION";

	public String MANUAL_ARRIVE = "MANUAL ARRIVE";
	public String GO_OTHER_STOPS = "GO OTHER STOPS";
	public String SIGNATURE = "SIGNATURE";
	public String IMAGE_SETTINGS = "IMAGE SETTINGS";

	public String SHOW_ALL = "SHOW ALL";
	public String SHOW_NEW = "SHOW NEW";
	public String SHOW_VIEWED = "SHOW VIEWED";	
	public String SHOW_REPLIED = "SHOW REPLIED";

	public String SHOW_ALL_STOPS = "SHOW ALL STOPS";
	public String SHOW_OPEN_DELIVER = "SHOW OPEN DELIVER";
	public String SHOW_OPEN_PICKUP = "SHOW OPEN PICKUP";
	public String SHOW_PENDING = "SHOW PENDING";
	public String SHOW_NEW_STOPS = "SHOW NEW STOPS";
	public String SHOW_COMPLETED = "SHOW COMPLETED";
	public String SHOW_EXCEPTION = "SHOW EXCEPTION";

	public String DISPLAY_STOP_NAME = "DISPLAY STOP NAME";
	public String DISPLAY_STOP_ADDRESS = "DISPLAY STOP ADDR";

	public String CONFIRM_CLEAR_RECORD_STORE = "\nClearing all the record stores.\nAre you sure?";
	public String CONFIRM_CLEAR_ROUTE = "\nClear distribution route data and re-download route.\nAre You Sure?";
	public String CONFIRM_CLEAR_JOBS = "\nClear On-Demand jobs data and re-download jobs.\nAre You Sure?";
	public String CONFIRM_CLEAR_ALL = "\nClear all data and re-download configuration.\nAre You Sure?";

	public String CONFIRM_DELETE_MESSAGES = "\nTotal ??? messages.\nAre you sure to delete all?";
	public String CONFIRM_LOGOUT = "\nSome jobs are not completed yet.\nAre you sure you want to logout?";

	public String TOKEN_EXPIRED = "Token Expired.";
	public String ERROR_TITLE = "Error";



	public String CAN_NOT_SEND_MESSAGE_NOW = "Can not send message now. If you are in adequate coverage, please logout and restart dxMobile.";

	public String DRIVER_NOT_CONFIGURED = "\nDriver not configured.";
	public String NO_SERVICE_OFFLINE = "\nCan not access server. You can continue work in off-line mode.";
	public String GET_DATA_FAILED = "\nGet data failed, please retry.";

	public String MESSAGE_SENT = "Your message has been sent.";

	public String RESTART_APPLICATION = "\nPlease restart the application.";
	public String CANNOT_ACCESS_SERVER = "\nCan not access server. Please check network coverage. Or contact system support.";
	public String INTERNAL_ERROR = "\nInternal Error.\nPlease try again.";

	public String PROCESSING_LOAD = "\nProcessing LOAD message.\nIt may take a minute. Please try again later.";

	public String NO_CUSTOMER_CONFIGURATION = "\nNo Customer Configuration For :\n???";
	public String NO_CUSTOMER_AVAILABLE = "\nNo customer available.";

	public String LOGIN_REQUESTED = "\nLogin first or you can only view current stop.\nDo you want to login now?"; 
	public String START_ROUTE_REQUESTED = "\nStart route first.\nOr you can only view current stop.";  

	public String ANOTHER_STOP_ARRIVED = "\nYou can only view current stop because another stop [???] is in Arrived status.";  
	public String NO_STOP_EXCEPTION = "No Stop Exception!";

	public String NO_ROUTE_JOBS = "\nNo Routes Or Jobs Available";
	public String NO_RO_JOBS = "\nNo Jobs Available";
	public String NO_ROUTES = "\nNo Routes Available";
	public String NO_LOADS = "\nNo Loads Available";

	public String INVALID_ITEM_BARCODE_OVERAGE = "\nInvalid Barcode. Rejected.";
	public String INVALID_ITEM_BARCODE_OVERAGE2 = "\nInvalid Barcode. Accept it as an Overage item?";
	public String BARCODE_LENGTH_INFO = "\n(len=???, ???)";
	public String UNKNOWN_BAR_CODE_OVERAGE = "\nUnknown Barcode. Accept it as an overage item?";
	public String CANCEL_ORDER_CONFIRM = "\nAre you sure to cancel this order?";
	public String CANCEL_ITEM_CONFIRM = "\nAre you sure to cancel this item?";

	public String CONSOLIDATION_COMPLETE_CONFIRM = "\nConsolidation Completed?";

	public String LOAD_COMPLETE_CONFIRM = "\n???/??? scanned.\nLoad Completed?";
	public String LOAD_NEXTSTOP_CONFIRM = "\n???/??? scanned.\nLoad scan completed for this stop. Go to Next Stop?";
	public String PICKUP_SHORT_WARNING = "\n??? pickup packages short!\n(???/??? scanned)\n";
	public String DELIVERY_SHORT_WARNING = "\n??? delivery packages short!\n(???/??? scanned)\n";
	public String COMPLETE_STOP_CONFIRM = "\nAll packages on the stop have been accounted, do you want to complete?";
	public String INCOMPLETE_CONFIRM = "\n??? more expected items have not been scanned yet.\nAre you sure that you want to complete?";

	public String SCAN_COMPLETE_CONFIRM = "\nScan Completed?";
	public String FINISH_ORDER = "\nOrder#:???\n??? - ???\nHave you completed?";

	public String RELATIVE_PICKUP_MESSAGE = "\n??? relative pickup stops are pending.\nAre you sure to finish this stop?";

	public String COMPLETED_CONFIRM = "\nCompleted?";

	public String INVALID_RETURN_TIME = "\nInvalid return time.";
	public String INVALID_START_TIME = "\nInvalid begin time.";

	public String CAMERA_FAILURE = "\nCamera for failure";

	// Replaces the first "???" placeholder in target with value.
	public String replace(String target, String value) {
		int position;
		if ((position = target.indexOf("???")) > -1) {
			target = new StringBuffer().append(target.substring(0, position)).append(value).append(target.substring(position + 3)).toString();
		}
		return target;

	}

	public String replace(String target, String value1, String value2) {
		return replace(replace(target, value1), value2);
	}

	public String replace(String target, String value1, String value2, String value3) {
		return replace(replace(replace(target, value1), value2), value3);
	}

}
