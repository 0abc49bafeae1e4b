package app.scanner.barcode;

/**
 * Holds the current scan mode.
 */
public class ScanState {
	
	/**
	 * Starts at 0, but the static block sets it to 2 during class initialization, before any read.
	 */
	public static int scanMode = 0;
	
	static {
		setDefaultMode();
	}
	
	public static void setDefaultMode() {
		scanMode = 2;
	}
}
