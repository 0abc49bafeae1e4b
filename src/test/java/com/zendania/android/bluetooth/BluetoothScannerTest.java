/*
 * Drives the Bluetooth scanner singleton through Robolectric shadows. pairedScannerSocket sets up
 * one bonded device on the default adapter and returns the socket the shadow device gives for it.
 * The first test connects from the settings activity's device list, then feeds a barcode line into
 * that socket until it appears as a transfer item on the order-entry screen. The second test turns
 * the adapter off and checks both the settings prompt and a connect that fails. BluetoothScanner
 * is shared by the whole process, so each test clears its listener first, and neither test ends
 * with it connected.
 */
package com.zendania.android.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.zendania.android.demo.R;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.record.TransferItemRecord;
import com.zendania.db.data.record.TransferOrderSummaryRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.OrderEntryCountScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScannerTest {
    /**
     * Address given to the fake remote device; the connect test compares the scanner's reported
     * device address against it.
     */
    static final String MAC = "00:11:22:33:44:55";

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, draining the main looper every
     * round so that work posted back to it can run. The condition is checked once more at the end,
     * and the test fails if it is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the Bluetooth state the scanner sees: the adapter on or off, one device with MAC that
     * is named and bonded, and that device as the only bonded device. The socket is returned so
     * the test can feed its input stream and set the exception its connect throws.
     */
    private static BluetoothSocket pairedScannerSocket(boolean bluetoothOn) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(bluetoothOn);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("SCANNER");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Clears any listener left on the singleton, so an earlier test's listener gets none of
        // this test's events.
        BluetoothScanner.getInstance().setListener(null);
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void pairedScannerConnectsAndItsBarcodesReachTheScanScreen() throws Exception {
        BluetoothSocket socket = pairedScannerSocket(true);
        BTSerialPortActivity settings = Robolectric.buildActivity(BTSerialPortActivity.class).setup().get();
        // With the adapter on, no enable-Bluetooth prompt may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ListView devices = settings.findViewById(R.id.bluetooth_listview);
        assertEquals(1, devices.getAdapter().getCount());
        // The row is built through the list adapter and its own connect button is clicked; the
        // connection is awaited rather than checked at once.
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.bluetooth_item_conn_button).performClick();
        await(() -> BluetoothScanner.getInstance().isConnected());
        assertEquals(MAC, BluetoothScanner.getInstance().getDeviceAddress());

        // A fresh order with an empty summary gives the screen an empty item list, so exactly one
        // item is expected after the scan.
        AppData.transferOrder = new TransferOrderMessage();
        AppData.transferOrder.transferOrderSummary = new TransferOrderSummaryRecord();
        OrderEntryCountScreen orderEntry = Robolectric.buildActivity(OrderEntryCountScreen.class).setup().get();
        ((EditText) orderEntry.findViewById(R.id.order_entry_count_currwt)).setText("2.5");
        // CR-LF ends one barcode line; the await below waits until that line reaches the item
        // list.
        shadowOf(socket).getInputStreamFeeder().write("00300000000000000021\r\n".getBytes());
        await(() -> AppData.transferOrder.transferItems.size() == 1);
        assertEquals("00300000000000000021", ((TransferItemRecord) AppData.transferOrder.transferItems.getRecord(0)).barcode);

        BluetoothScanner.getInstance().disconnect();
        assertEquals(BluetoothScanner.BluetoothEvent.PARIED, BluetoothScanner.getInstance().getState());
    }

    @Test
    public void bluetoothOffIsRefused() throws Exception {
        BluetoothSocket socket = pairedScannerSocket(false);
        BTSerialPortActivity settings = Robolectric.buildActivity(BTSerialPortActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        // BluetoothSocket.connect() throws "Bluetooth is off" with the adapter off; the shadow throws only on a closed socket
        socket.close();
        shadowOf(socket).setConnectException(new IOException("Bluetooth is off"));
        BluetoothScanner.getInstance().connect(MAC);
        // The failing connect settles without blocking this call, so the state is polled until it
        // returns to PARIED before checking that nothing is connected.
        await(() -> BluetoothScanner.getInstance().getState() == BluetoothScanner.BluetoothEvent.PARIED);
        assertFalse(BluetoothScanner.getInstance().isConnected());
    }
}
