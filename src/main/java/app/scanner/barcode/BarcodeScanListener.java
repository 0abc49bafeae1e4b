/*
 * Receives scans, either as Bluetooth scanner events or barcode strings.
 */
package app.scanner.barcode;

import com.zendania.android.bluetooth.BluetoothScanner;

public interface BarcodeScanListener {
	
	void onScanData(BluetoothScanner.BluetoothEvent scanData);
	
	void onBarcode(String barcode);
}
