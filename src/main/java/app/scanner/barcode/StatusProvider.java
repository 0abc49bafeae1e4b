/*
 * Reports readiness as a boolean and a status as one byte.
 */
package app.scanner.barcode;

public interface StatusProvider {
	
	 public boolean isReady();
	 public byte getStatus();
}
