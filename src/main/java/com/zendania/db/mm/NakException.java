/*
 * Carries a negative acknowledgement; arguments ("12", "E", "7", "bad") give the message "NAK 12 E
 * 7: bad", while getErrorDesc returns only "bad".
 */
package com.zendania.db.mm;

public class NakException extends Exception {
	private String errorDesc;

	public NakException(String originalMessageID, String errorType, String errorCode, String errorDesc) {
		super("NAK " + originalMessageID + " " + errorType + " " + errorCode + ": " + errorDesc);
		this.errorDesc = errorDesc;
	}

	public String getErrorDesc() {
		return errorDesc;
	}
}
