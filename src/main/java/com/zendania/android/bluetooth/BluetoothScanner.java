/*
 * Keeps one process-wide serial link to a barcode scanner over an RFCOMM socket. connect, and
 * start with the stored address, open the socket on a new thread, which then reads
 * newline-terminated text and posts each non-blank trimmed line to the listener on the main
 * thread. setState records the state at once and, on the main thread, calls the listener's
 * onScanData and sends the UPDATE_BLUETOOTH_STATUS_END broadcast. close, disconnect and stop share
 * one path that closes the current socket and drops the state to PARIED. The PIN must be set
 * before pair, and the address before start.
 */
package com.zendania.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Serial port (SPP/RFCOMM) link to a Bluetooth barcode scanner.
 */
public class BluetoothScanner {

	public enum BluetoothEvent {
		NONEPAIRE, PAIRING, PARIED, CONNECTTING, CONNECTED, RUNNING
	}

	/**
	 * Service record UUID for the RFCOMM socket; the scanner has to offer this service for connect
	 * to succeed.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static BluetoothScanner instance;

	/**
	 * Bound to the main looper, so listener callbacks and status broadcasts run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothEvent state = BluetoothEvent.NONEPAIRE;
	private BarcodeScanListener listener;
	private BluetoothSocket socket;
	private String address;
	private String pin;

	public static synchronized BluetoothScanner getInstance() {
		if (instance == null) {
			instance = new BluetoothScanner();
		}
		return instance;
	}

	public BluetoothEvent getState() {
		return state;
	}

	/**
	 * The field changes at once on the calling thread, but the listener and the broadcast see the
	 * event later on the main thread; the listener is read when the posted task runs, not when it
	 * was posted.
	 */
	public void setState(final BluetoothEvent event) {
		state = event;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onScanData(event);
				}
				mainApp.getInstance().sendBroadcast(new Intent(BroadcastActions.UPDATE_BLUETOOTH_STATUS_END));
			}
		});
	}

	public boolean isConnected() {
		return state == BluetoothEvent.CONNECTED;
	}

	public String getDeviceAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void pair(String mac) {
		address = mac;
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		// The PIN is applied ahead of createBond, so it must be set before this call; the bonding
		// result is not tracked here.
		if (pin != null) {
			device.setPin(pin.getBytes());
		}
		setState(BluetoothEvent.PAIRING);
		device.createBond();
	}

	public void start() {
		connect(address);
	}

	public void connect(final String mac) {
		address = mac;
		setState(BluetoothEvent.CONNECTTING);
		new Thread() {
			public void run() {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// A discovery still running would slow the connection attempt.
				adapter.cancelDiscovery();
				BluetoothSocket s = null;
				try {
					s = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
					// Stored before the blocking connect, so close on another thread can abort it.
					socket = s;
					s.connect();
					setState(BluetoothEvent.CONNECTED);
					Logger.info("BluetoothScanner", "Connected to " + mac);
					BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String line;
					// Each newline-terminated line is one barcode, trimmed, so two spaces, 0123
					// and a carriage return yield 0123; blank lines are dropped. The loop ends at
					// end of stream or on an IOException.
					while ((line = reader.readLine()) != null) {
						final String barcode = line.trim();
						if (barcode.length() > 0) {
							handler.post(new Runnable() {
								public void run() {
									if (listener != null) {
										listener.onBarcode(barcode);
									}
								}
							});
						}
					}
				} catch (IOException e) {
					Logger.info("BluetoothScanner", "Link to " + mac + " closed: " + e.getMessage());
				}
				// A null s means the socket could not be created. Only the thread whose socket is
				// still current calls close, so an older thread cannot close the link of a newer
				// connect, and a socket that close already released is not closed twice.
				if (s == null) {
					setState(BluetoothEvent.PARIED);
				} else if (s == socket) {
					close();
				}
			}
		}.start();
	}

	public void disconnect() {
		close();
	}

	public void stop() {
		close();
	}

	/**
	 * Does nothing when no socket is stored, so the state drops to PARIED only once per link.
	 */
	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Logger.error("BluetoothScanner", e.getMessage(), e);
			}
			socket = null;
			setState(BluetoothEvent.PARIED);
		}
	}

	public BarcodeScanListener getListener() {
		return listener;
	}

	/**
	 * These three setters write the same field, so the last call wins.
	 */
	public void setListener(BarcodeScanListener listener) {
		this.listener = listener;
	}

	public void setScanListener(BarcodeScanListener listener) {
		this.listener = listener;
	}

	public BarcodeScanListener getBarcodeListener() {
		return listener;
	}

	public void setBarcodeListener(BarcodeScanListener listener) {
		this.listener = listener;
	}
}
