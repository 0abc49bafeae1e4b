/*
 * Single-method callback receiving a scanned barcode as a string.
 */
package app.scanner.barcode;

public interface StringListener {

	void onBarcode(String barcode);
}
