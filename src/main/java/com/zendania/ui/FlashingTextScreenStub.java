/*
 * Logs a debug entry from its constructor and from each of its three methods, reporting the call
 * as not implemented; it does nothing else and ignores every message argument.
 */
package com.zendania.ui;

import com.zendania.log.Logger;

public class FlashingTextScreenStub {
	public FlashingTextScreenStub(String message) {
		Logger.debug("Constructor of FlashingTextScreen with String", "Not implment.");
	}

	public void showNotify() {

		Logger.debug("FlashingTextScreen", "showNotify Not implment.");

	}

	public void setText(String message) {

		Logger.debug("FlashingTextScreen", "Set text Not implment.");

	}

	public void stop() {

		Logger.debug("FlashingTextScreen", "Stop Not implment.");

	}
}
