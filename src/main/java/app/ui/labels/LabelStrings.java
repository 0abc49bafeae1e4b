/*
 * Holds the program's display texts as public, per-instance String fields with English defaults,
 * and fills their "???" markers with runtime values. Messages that need numbers or names, such as
 * carton counts or order numbers, carry one or more "???" markers. fillPlaceholder swaps the
 * leftmost marker for a value, and the two- and three-value helpers chain it so values land in
 * left-to-right order. Because none of the fields is static or final, each instance has its own
 * copy and any holder of it can replace a text before it is shown.
 */
package app.ui.labels;

public class LabelStrings {

	/**
	 * Some texts appear under more than one field, such as "HOLD" here and in holdStatus, or
	 * "RELEASE" in release and releaseStatus. Each field is separate, so changing one leaves the
	 * other as it is.
	 */
	public String hold = "HOLD";
	public String metroTitle = "Load Scan: Select Stop";
	public String release = "RELEASE";
	public String canned = "CANNED";
	public String inbox = "INBOX";
	public String freeform = "FREEFORM";
	public String reply = "REPLY";
	public String routeSum = "ROUTE SUM.";
	public String transfer = "TRANSFER";
	public String utilitiesTitle = "UTILITIES";
	public String userSettingsTitle = "SETTING";
	public String itemException = "ITEM EXCEPTION";
	public String routeCompletedTitle = "ROUTE COMPLETION";
	public String deliverScan = "DELIVER SCAN";
	public String pickupScan = "PICKUP SCAN";
	public String orderEntry = "ORDER ENTRY";
	public String itemInfo = "ITEM INFO";

	public String nakAlertType = "NAK";

	public String error = "ERROR";
	public String warning = "WARNING";
	public String information = "INFORMATION";
	public String info = "INFO";
	public String confirmation = "CONFIRMATION";
	public String yes = "YES";
	public String GRANT = "GRANT";
	public String no = "NO";
	public String ok = "OK";
	public String EXIT = "EXIT";
	public String submit = "SUBMIT";
	public String select = "SELECT";
	public String back = "BACK";
	public String arrive = "ARRIVE";
	public String depart = "DEPART";
	public String exceptions = "EXCEPTIONS";
	public String items = "ITEMS";
	public String done = "DONE";
	public String continueLabel = "CONTINUE";
	public String cancel = "CANCEL";
	public String accept = "ACCEPT";
	public String replyLabel = "REPLY";
	public String deleteLabel = "DELETE";
	public String deleteAll = "DELETE ALL";
	public String send = "SEND";
	public String screenTitle = "RETURN";
	public String goTo = "GOTO";

	public String nonScannedMenuTitle = "UN-SCANNED ITEMS LIST";
	public String scannedMenuTitle = "SCANNED ITEMS LIST";

	/**
	 * Two markers, filled in order: fillTwoPlaceholders(cartonCountLabel, "5", "12") yields "5 of
	 * 12 Cartons".
	 */
	public String cartonCountLabel = "??? of ??? Cartons";
	/**
	 * One marker: fillPlaceholder(scanCountLabel, "7") finds it at index 0 and gives "7 Scans".
	 */
	public String scanCountLabel = "??? Scans";

	public String orderNumberLabel = "Order#:";
	public String branchLabel = "Branch:";
	public String serviceLabel = "Svc:";
	public String vehicleLabel = "Vehicle:";
	/**
	 * These two values begin with a space, and that space stays in the output when they are
	 * concatenated after another value.
	 */
	public String weightSuffix = " Wt:";
	public String piecesSuffix = " Pcs:";
	public String pickupByLabel = "P/U by:";
	public String deliverPickupByLabel = "Deliver+P/U by:";
	public String deliverByLabel = "Deliver by:";
	public String followonByLabel = "Followon by:";
	public String toSeeLabel = "To See:";
	public String phoneLabel = "Ph:";
	public String instructionsLabel = "Inst:";
	public String ref1Label = "Ref1:";
	public String ref2Label = "Ref2:";
	public String ref3Label = "Ref3:";
	public String extraChargesLabel = "Extra Charges:";
	public String customerLabel = "Cust:";

	public String otherStopsHeader = "---Other Stops---";

	public String pieceLabel = "Piece";
	public String weightLabel = "Weight";

	public String noPalletCodeMessage = "No Pallet Code.";

	public String noMessages = "No Messages";
	public String noNewMessages = "No New Messages";
	public String noViewedMessages = "No Viewed Messages";
	public String noRepliedMessages = "No Replied Messages";

	public String GETTING_JOBS = "Getting Jobs";
	public String GETTING_ROUTES = "Getting Routes";
	public String GETTING_LOADS = "Getting Loads";
	public String GETTING_ALL = "Getting All";
	/**
	 * The embedded "\n" splits this text into two lines wherever newlines are honoured when it is
	 * drawn.
	 */
	public String SENDING_EOR = "Sending\nEnd Of Route";

	public String locationScan = "LOCATION SCAN";
	public String openStops = "OPEN STOPS";
	public String completedStops = "COMPLETED STOPS";


	public String statusUpdate = "STATUS UPDATE";
	public String messaging = "MESSAGING";
	public String others = "OTHERS";
	public String consolidation = "CONSOLIDATION";
	public String inductionTitle = "INDUCTION";
	public String createRoute = "CREATE ROUTE";
	public String routesJobs = "ROUTES/JOBS";
	public String routes = "ROUTES";
	public String deliverMenu = "DELIVER";
	public String holdStatus = "HOLD";
	public String releaseStatus = "RELEASE";
	public String receive = "RECEIVE";
	public String load = "LOAD";
	public String login = "LOGIN";
	public String logout = "LOGOUT";
	public String statusStandby = "STANDBY";
	public String unavailable = "UNAVAILABLE";
	public String returnFromUnavailable = "RTN FROM UNAV";
	public String powerOffExit = "POWER OFF/EXIT";

	public String firstMessageMenuOption = "INBOX";
	public String secondMessageMenuOption = "FREE FORM";
	public String thirdMessageMenuOption = "CANNED";

	public String connectionSettingsLabel = "RECONNECT SCANNER";
	public String bluetoothSettingsLabel = "SELECT SCANNER";
	public String SCAN_UNKNOWN_CODE = "SCAN UNKNOWN CODE";
	public String resetDistributionLabel = "RE-DOWNLOAD ROUTE";
	public String resetOnDemandLabel = "RE-DOWNLOAD JOBS";
	public String resetConfigurationLabel = "REFRESH ALL";
	public String messageListLabel = "SUPPORT";
	public String flushMessagesLabel = "FLUSH MESSAGES";
	public String dispatchMessagesLabel = "DEBUG";
	public String textMessagesLabel = "RESTART GPS";

	public String undoLast = "UNDO LAST";
	public String undoArrive = "UNDO ARRIVE";
	public String undoDeparture = "UNDO DEPARTURE";
	public String undoException = "UNDO EXCEPTION";

	public String arriveEvent = "ARRIVE";
	public String departEvent = "DEPART";
	public String exceptionEvent = "EXCEPTION";

	public String manualArrive = "MANUAL ARRIVE";
	public String goOtherStops = "GO OTHER STOPS";
	public String signature = "SIGNATURE";
	public String deviceSettingsLabel = "IMAGE SETTINGS";

	public String showAll = "SHOW ALL";
	public String showNew = "SHOW NEW";
	public String showViewed = "SHOW VIEWED";	
	public String showReplied = "SHOW REPLIED";

	public String showAllStops = "SHOW ALL STOPS";
	public String showOpenDeliver = "SHOW OPEN DELIVER";
	public String showOpenPickup = "SHOW OPEN PICKUP";
	public String showPending = "SHOW PENDING";
	public String showNewStops = "SHOW NEW STOPS";
	public String showCompleted = "SHOW COMPLETED";
	public String showException = "SHOW EXCEPTION";

	public String displayStopName = "DISPLAY STOP NAME";
	public String displayStopAddress = "DISPLAY STOP ADDR";

	/**
	 * Many dialog texts start with "\n". The newline is part of the value and survives
	 * fillPlaceholder, which only replaces the three-character "???" span.
	 */
	public String confirmClearRecords = "\nClearing all the record stores.\nAre you sure?";
	public String resetDistributionPrompt = "\nClear distribution route data and re-download route.\nAre You Sure?";
	public String resetOnDemandPrompt = "\nClear On-Demand jobs data and re-download jobs.\nAre You Sure?";
	public String resetConfigurationPrompt = "\nClear all data and re-download configuration.\nAre You Sure?";

	/**
	 * A single marker for the message total, such as "\nTotal 4 messages.\nAre you sure to delete
	 * all?" after fillPlaceholder with "4".
	 */
	public String confirmDeleteMessages = "\nTotal ??? messages.\nAre you sure to delete all?";
	public String confirmLogoutIncomplete = "\nSome jobs are not completed yet.\nAre you sure you want to logout?";

	public String tokenExpired = "Token Expired.";
	public String errorTitle = "Error";



	public String sendFailedText = "Can not send message now. If you are in adequate coverage, please logout and restart dxMobile.";

	public String driverNotConfigured = "\nDriver not configured.";
	public String networkError = "\nCan not access server. You can continue work in off-line mode.";
	public String GET_DATA_FAILED = "\nGet data failed, please retry.";

	public String messageSent = "Your message has been sent.";

	public String restartApplication = "\nPlease restart the application.";
	public String networkErrorMessage = "\nCan not access server. Please check network coverage. Or contact system support.";
	public String internalError = "\nInternal Error.\nPlease try again.";

	public String PROCESSING_LOAD = "\nProcessing LOAD message.\nIt may take a minute. Please try again later.";

	/**
	 * A single marker sitting alone on the last line, filled with fillPlaceholder.
	 */
	public String noCustomerConfiguration = "\nNo Customer Configuration For :\n???";
	public String configMissingMessage = "\nNo customer available.";

	public String loginRequired = "\nLogin first or you can only view current stop.\nDo you want to login now?"; 
	public String startRouteFirst = "\nStart route first.\nOr you can only view current stop.";  

	/**
	 * Marker inside brackets: fillPlaceholder(anotherStopArrived, "12") produces "...another stop
	 * [12] is in Arrived status."
	 */
	public String anotherStopArrived = "\nYou can only view current stop because another stop [???] is in Arrived status.";  
	public String NO_STOP_EXCEPTION = "No Stop Exception!";

	public String noRouteOrJobMessage = "\nNo Routes Or Jobs Available";
	public String noJobMessage = "\nNo Jobs Available";
	public String noRouteMessage = "\nNo Routes Available";
	public String noLoadItemsMessage = "\nNo Loads Available";

	public String invalidBarcodeRejected = "\nInvalid Barcode. Rejected.";
	public String invalidBarcodeOverage = "\nInvalid Barcode. Accept it as an Overage item?";
	/**
	 * Two markers: fillTwoPlaceholders(lengthFormat, "8", "abc") gives "\n(len=8, abc)".
	 */
	public String lengthFormat = "\n(len=???, ???)";
	public String unknownBarcodeOverage = "\nUnknown Barcode. Accept it as an overage item?";
	public String confirmCancelOrder = "\nAre you sure to cancel this order?";
	public String CANCEL_ITEM_CONFIRM = "\nAre you sure to cancel this item?";

	public String confirmConsolidation = "\nConsolidation Completed?";

	/**
	 * fillTwoPlaceholders(confirmLoadCompleted, "3", "10") gives "\n3/10 scanned.\nLoad
	 * Completed?", with the scanned count first and the total second.
	 */
	public String confirmLoadCompleted = "\n???/??? scanned.\nLoad Completed?";
	public String confirmStopCompleted = "\n???/??? scanned.\nLoad scan completed for this stop. Go to Next Stop?";
	/**
	 * Three markers in each of these two warnings. Filling them with only fillTwoPlaceholders
	 * leaves the last "???" as literal text in the message.
	 */
	public String pickupShortWarning = "\n??? pickup packages short!\n(???/??? scanned)\n";
	public String deliveryShortWarning = "\n??? delivery packages short!\n(???/??? scanned)\n";
	public String confirmStopComplete = "\nAll packages on the stop have been accounted, do you want to complete?";
	public String confirmIncompleteItems = "\n??? more expected items have not been scanned yet.\nAre you sure that you want to complete?";

	public String confirmScanCompleted = "\nScan Completed?";
	/**
	 * Three markers: the order number first, then the two values on either side of " - ".
	 */
	public String confirmOrderCompleted = "\nOrder#:???\n??? - ???\nHave you completed?";

	/**
	 * A single marker, holding the count of pending stops.
	 */
	public String confirmRelativePickups = "\n??? relative pickup stops are pending.\nAre you sure to finish this stop?";

	public String confirmCompleted = "\nCompleted?";

	public String invalidEndTime = "\nInvalid return time.";
	public String invalidStartTime = "\nInvalid begin time.";

	public String cameraFailure = "\nCamera for failure";

	public String title = "dxMobile";
	public String alertTitle = "ALERT";
	public String captureLabel = "CAPTURE";
	public String menuLabel = "MENU";
	public String scanButtonText = "SCAN";
	public String NEXT = "NEXT";
	public String logLabel = "LOG";
	public String retryText = "RETRY";
	public String newRouteAlert = "NEW ROUTE";
	public String noItemsText = "\nNo Items Available";
	public String overscanMessage = "\nOverage item accepted.";
	public String auditedBarcodeMessage = "\nThis barcode has been audited. Accept it?";
	public String invalidSelectionMessage = "\nInvalid selection.";

	// Replaces the first "???" placeholder in target with value.
	public String fillPlaceholder(String target, String value) {
		int position;
		// indexOf returns -1 when no marker is left, so target is returned unchanged. A null
		// target throws NullPointerException here.
		if ((position = target.indexOf("???")) > -1) {
			// Keeps the text before the marker, appends value, then skips the three marker
			// characters. For example, "??? Scans" with "7" becomes "" + "7" + " Scans". A null
			// value is appended as the text "null". The search always restarts at index 0, so if a
			// value itself contains "???", the next fill lands inside that value.
			target = new StringBuffer().append(target.substring(0, position)).append(value).append(target.substring(position + 3)).toString();
		}
		return target;

	}

	/**
	 * Fills the first marker with value1, then searches the result again from the start, so value2
	 * takes the next remaining marker. Extra markers stay as "???", and when no markers exist both
	 * values are dropped.
	 */
	public String fillTwoPlaceholders(String target, String value1, String value2) {
		return fillPlaceholder(fillPlaceholder(target, value1), value2);
	}

	/**
	 * Three chained fills in order: confirmOrderCompleted with "A1", "9:00" and "10:00" gives
	 * "\nOrder#:A1\n9:00 - 10:00\nHave you completed?".
	 */
	public String fillThreePlaceholders(String target, String value1, String value2, String value3) {
		return fillPlaceholder(fillPlaceholder(fillPlaceholder(target, value1), value2), value3);
	}

}
