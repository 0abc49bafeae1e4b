/*
 * A checked exception that carries the ID of the failed message, its type and error text. Each can
 * be set after it is built, and the no-argument constructor leaves all three null.
 */
package com.zendania.db.mm;

public class ParseMessageException extends Exception {
	private String originalMessageID;
	
	public String getOriginalMessageID() {
		return originalMessageID;
	}

	public void setOriginalMessageID(String originalMessageID) {
		this.originalMessageID = originalMessageID;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * MyGettingRouteThread shows this text as the body of its error dialog.
	 */
	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	private String messageType;
	private String errorInfo;

	public ParseMessageException(String originalMessgaeID, String messageType,
			String errorInfo) {
		this.originalMessageID = originalMessgaeID;
		this.messageType = messageType;
		this.errorInfo = errorInfo;
	}

	public ParseMessageException() {
	}
}
