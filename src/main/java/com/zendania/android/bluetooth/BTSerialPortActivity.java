/*
 * Lists nearby and paired Bluetooth devices and lets the user pair, connect, switch or disconnect
 * through the BluetoothScanner singleton. Three collections are shared. deviceAddresses is the
 * ordered list of MAC strings behind the list rows; devicesByAddress maps each MAC to its device
 * object; bondedNames maps bonded MACs to names. onCreate wires the adapter and registers
 * receivers for discovered devices, adapter and bond state changes, and the app's
 * Bluetooth-status-end broadcast, then starts discovery. onResume merges in the bonded devices.
 * Each discovery-finished broadcast reloads bonded devices and restarts discovery, so scanning
 * repeats until the activity finishes and onDestroy unregisters everything.
 */
package com.zendania.android.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.scanner.barcode.BarcodeScanListener;
import app.scan.MessageDialog;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.broadcast.AdapterRefreshReceiver;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.log.Logger;
import com.zendania.ui.RouteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BTSerialPortActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this activity. The row connect button writes it
     * before pairing or connecting.
     */
    static String selectedAddress;
    /**
     * The adapter's row order. Entries are bare MAC addresses, each added at most once because
     * every insert checks contains first.
     */
    ArrayList<String> deviceAddresses = new ArrayList<String>();
    /**
     * Only the first device object seen for a MAC is kept. A row whose address has no entry here
     * is hidden in getView.
     */
    HashMap<String, BluetoothDevice> devicesByAddress = new HashMap<String, BluetoothDevice>();
    /**
     * Filled only for bonded devices, from both the paired set and discovery results. The first
     * name recorded for a MAC is kept.
     */
    HashMap<String, String> bondedNames = new HashMap<String, String>();
    BluetoothAdapter bluetoothAdapter = null;
    private ListView deviceList;
    Button searchButton = null;

    PopupWindow popup = null;
    BroadcastReceiver discoveryReceiver = null;
    BroadcastReceiver stateReceiver = null;
    /**
     * Static and reassigned on each onCreate; listeners created by the activity write status and
     * error text into it.
     */
    static TextView statusView;
    AdapterRefreshReceiver deviceListReceiver;
    private DeviceListAdapter adapter = null;
    View.OnClickListener settingsClickListener = null;

    /**
     * Unregisters the same three receivers registered in onCreate. The state receiver is removed
     * before cancelDiscovery, so the discovery-finished broadcast cannot restart scanning.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(deviceListReceiver);
        unregisterReceivers();
        bluetoothAdapter.cancelDiscovery();
        super.onDestroy();

    }

    /**
     * Scans the map and returns the first key whose value matches, ignoring case, or null if none
     * does. If two MACs share a name, whichever comes first in HashMap iteration order wins.
     */
    private String getKeyByValue(HashMap<String, String> hashMap, String value) {

        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            String dataKey = entry.getKey().toString();
            String dataValue = entry.getValue().toString();
            if (dataValue.equalsIgnoreCase(value)) {
                return dataKey;
            }
        }
        return null;
    }

    /**
     * Returns at once when an adapter exists and is on. A missing adapter also shows the dialog.
     * "Yes" opens the system Bluetooth settings screen instead of turning the radio on directly.
     */
    private void showEnableDialog() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return;
        }
        final AlertBuilder builder = new AlertBuilder(BTSerialPortActivity.this);
        builder.setTitle(RouteData.resources.information);
        String msgtext = "The Bluetooth is disabled now, Turn it on?";
        builder.setMessage(msgtext);
        builder.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(RouteData.resources.no, null);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooh_2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bluetoothAdapter = (BluetoothAdapter) BluetoothAdapter.getDefaultAdapter();

        adapter = new DeviceListAdapter();
        deviceList = (ListView) findViewById(R.id.bluetooth_listview);

        statusView = (TextView) findViewById(R.id.editText1);
        EditText txtView = (EditText) findViewById(R.id.txt_Send);


        searchButton = (Button) findViewById(R.id.butSearch);

        // Must come before setOnClickListener and registerReceivers, because it is what assigns
        // settingsClickListener, discoveryReceiver and stateReceiver.
        initListeners();
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new ItemClickListener());
        searchButton.setOnClickListener(settingsClickListener);
        // The button is hidden, so its settings listener cannot be reached from the screen while
        // it stays gone.
        searchButton.setVisibility(View.GONE);
        deviceListReceiver = new AdapterRefreshReceiver(adapter);
        registerReceiver(deviceListReceiver,
                new IntentFilter(BroadcastActions.UPDATE_BLUETOOTH_STATUS_END));
        registerReceivers();
        // Discovery starts only after the receivers are registered, so the earliest ACTION_FOUND
        // broadcasts are not missed.
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Merges the paired devices into all three collections, skipping keys already present. It runs
     * on every onResume and every discovery finish, and repeated calls add no duplicate rows. The
     * adapter is notified even when the paired set is empty.
     */
    private void loadBondedDevices() {
        if (bluetoothAdapter == null) {
            return;
        }
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter
                .getBondedDevices();

        if (pairedDevices != null && pairedDevices.size() > 0) {
            try {
                for (BluetoothDevice device : pairedDevices) {
                    if (!bondedNames.containsKey(device.getAddress())) {
                        bondedNames.put(device.getAddress(), device.getName());
                    }
                    if (!devicesByAddress.containsKey(device.getAddress())) {
                        devicesByAddress.put(device.getAddress(), device);
                    }
                    // The row key is the bare address, the same key devicesByAddress uses; the
                    // shown name is taken from the device object when the row is drawn.
                    String deviceName = String.format("%s", device.getAddress());
                    if (!deviceAddresses.contains(deviceName)) {
                        deviceAddresses.add(deviceName);
                    }
                }
            } catch (Exception ex) {
                Logger.error("BTConnectTask.checkBluetooth():",
                        ex.getMessage(), ex);
            }
        } else {
            Logger.info(BTSerialPortActivity.class.getName(), "bluetooth list empty.");
        }
        adapter.notifyDataSetChanged();
    }

    private void registerReceivers() {
        // ACTION_FOUND goes to discoveryReceiver. Discovery finished, adapter state changed and
        // bond state changed all go to stateReceiver.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filter2 = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter2.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter2.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(discoveryReceiver, filter);
        registerReceiver(stateReceiver, filter2);
    }

    private void unregisterReceivers() {
        unregisterReceiver(discoveryReceiver);
        unregisterReceiver(stateReceiver);
    }

    /**
     * Runs on every resume, including the return from the settings screens. It re-checks
     * Bluetooth, merges bonded devices again and asks for location services.
     */
    @Override
    protected void onResume() {
        showEnableDialog();
        loadBondedDevices();
        super.onResume();
        MessageDialog dialog = new MessageDialog(this);
        dialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
    }

    private void initListeners() {
        new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (view == null)
                    return;
                try {
                    TextView txt = (TextView) view;
                    String deviceName = txt.getText().toString().split(":")[0];
                    String text = null;
                    if (bondedNames.containsValue(deviceName)) {
                        selectedAddress = getKeyByValue(bondedNames, deviceName);
                        text = String.format("%s : %s .\r\n", deviceName,
                                selectedAddress);
                    } else {
                        text = String.format("%s \r\n", txt.getText());
                    }
                    statusView.setText(text);
                } catch (Exception ex) {
                    Logger.error("BTSerialPortActivity.initLinster():",
                            ex.getMessage(), ex);
                    statusView.setText(ex.getMessage());
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                return false;
            }

        };

        // Opens the system Bluetooth settings screen by its action string.
        settingsClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(
                        "android.settings.BLUETOOTH_SETTINGS");
                BTSerialPortActivity.this.startActivity(intent);
            }
        };

        new View.OnClickListener() {

            public void onClick(View arg0) {
                if (bluetoothAdapter.isDiscovering()) {
                    //w8 for cancel
                    boolean s = false;
                    s = bluetoothAdapter.cancelDiscovery();
                    while (!s && bluetoothAdapter.isDiscovering()) {
                    }
                }

                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                }
            }
        };

        new View.OnClickListener() {

            public void onClick(View arg0) {
                if (selectedAddress == null || selectedAddress == "") {
                    return;
                }
                BluetoothScanner bluetoothManager = mainApp.getInstance().bluetoothManager;
                if (bluetoothManager.getState().equals(
                        BluetoothScanner.BluetoothEvent.CONNECTED)
                        || bluetoothManager.getState().equals(
                        BluetoothScanner.BluetoothEvent.RUNNING)) {
                    return;
                } else {
                    bluetoothManager.setAddress(selectedAddress);
                    bluetoothManager.setPin("1234");
                    bluetoothManager.start();
                    if (BluetoothConfig.c) {
                        Toast.makeText(getApplicationContext(),
                                BluetoothStrings.a, Toast.LENGTH_LONG)
                                .show();
                    }
                    bluetoothManager.setListener(new BarcodeScanListener() {
                        @Override
                        public void onBarcode(String s) {
                            statusView.append(s + "\n");
                        }

                        @Override
                        public void onScanData(BluetoothScanner.BluetoothEvent event) {

                        }
                    });
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Handles each found device. It keeps the first device object per MAC, records the name of
        // a bonded device, and appends the address once. The adapter is notified only when a new
        // row was actually added.
        discoveryReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equalsIgnoreCase(
                        BluetoothDevice.ACTION_FOUND)) {
                    // when discover new device is found
                    Bundle extras = intent.getExtras();
                    BluetoothDevice device = (BluetoothDevice) intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if (!devicesByAddress.containsKey(device.getAddress())) {
                        devicesByAddress.put(device.getAddress(), device);
                    }

                    // Get Signal Strength
                    String rssiLevel = String.valueOf(extras
                            .get(BluetoothDevice.EXTRA_RSSI));

                    String deviceName = "";

                    String bondstate = "";

                    // A label is chosen from the bond state. Only the case labelled "BOND" also
                    // stores the device name in bondedNames, where getKeyByValue can later find
                    // it.
                    switch (device.getBondState()) {
                        case 10:
                            bondstate = "NOBOND";
                            break;
                        case 11:
                            bondstate = "BONDING";
                            break;
                        case 12:
                            bondstate = "BOND";
                            if (!bondedNames.containsKey(device.getAddress())) {
                                bondedNames.put(device.getAddress(),
                                        device.getName());
                            }
                            break;
                    }
                    deviceName = String.format("%s, %s db , %s", device.getName(),
                            rssiLevel, bondstate);
                    deviceName = String.format("%s", device.getAddress());
                    // The contains check keeps one row per address, however often discovery
                    // reports the device.
                    if (!deviceAddresses.contains(deviceName)) {
                        deviceAddresses.add(deviceName);
                        adapter.notifyDataSetChanged();
                    }
                }

            }

        };

        // Reacts to three actions in turn: discovery finished, adapter state change and bond state
        // change.
        stateReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action
                        .equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    // Restarts scanning unless discovery is already running again or the activity
                    // is finishing; return skips the remaining checks. This gives a continuous
                    // scan loop for as long as the screen lives.
                    if (!bluetoothAdapter.isDiscovering() && !isFinishing()) {
                        loadBondedDevices();
                        bluetoothAdapter.startDiscovery();
                    }
                    return;
                }
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            -1);
                    // A switch matches by value, not by source order, so STATE_ON still falls
                    // through to startDiscovery even though it is listed after default. STATE_OFF,
                    // STATE_TURNING_OFF, the -1 used when the extra is missing and any other state
                    // all return.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                        case BluetoothAdapter.STATE_TURNING_OFF:
                        default:
                            return;
                        case BluetoothAdapter.STATE_ON:
                    }
                    bluetoothAdapter.startDiscovery();

                }
                // When a device becomes bonded, the scanner is marked paired and connects to it at
                // once. A pairing started from a row button therefore ends in a connection without
                // another tap. Any other bond state marks the scanner as not paired.
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {

                    BluetoothDevice remoteDevice = (BluetoothDevice) intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String mac = remoteDevice.getAddress();
                    int status = remoteDevice.getBondState();
                    switch (status) {
                        case BluetoothDevice.BOND_BONDED:
                            BluetoothScanner.getInstance().setState(
                                    BluetoothScanner.BluetoothEvent.PARIED);
                            BluetoothScanner.getInstance().connect(
                                    mac);
                            break;
                        default: {
                            BluetoothScanner.getInstance().setState(
                                    BluetoothScanner.BluetoothEvent.NONEPAIRE);

                        }
                    }
                }
            }

        };
    }

    /**
     * Shows one row per entry in deviceAddresses; getItem returns the address string and the item
     * id is simply the position.
     */
    class DeviceListAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater
                .from(BTSerialPortActivity.this);

        public int getCount() {
            return BTSerialPortActivity.this.deviceAddresses.size();
        }

        public Object getItem(int position) {
            return BTSerialPortActivity.this.deviceAddresses.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Stored in the row view's tag, so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            ImageView icon;
            TextView name;
            ImageButton connectButton;
            ProgressBar progress;
        }

        /**
         * Reuses convertView and its holder when one is given, otherwise inflates a row with the
         * spinner hidden. The row's device is then looked up by address to choose the icon, button
         * and spinner.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            String deviceAddress = BTSerialPortActivity.this.deviceAddresses
                    .get(position);

            // 获取当前的BluetoothDevice 对象。
            final BluetoothDevice item = BTSerialPortActivity.this.devicesByAddress
                    .get(deviceAddress);

            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.bluetoothitem, parent, false);
                holder.icon = (ImageView) view
                        .findViewById(R.id.bluetooth_item_conn_imageview);
                holder.name = (TextView) view
                        .findViewById(R.id.bluetooth_item_name_textview);
                holder.connectButton = (ImageButton) view
                        .findViewById(R.id.bluetooth_item_conn_button);
                holder.progress = (ProgressBar) view
                        .findViewById(R.id.bluetooth_process);
                holder.progress.setVisibility(View.GONE);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // An address with no device object yields a row that is present but hidden.
            if (item == null) {
                view.setVisibility(View.GONE);
                return view;
            } else {
                holder.name.setText(item.getName());
                // Three display cases. A connected scanner on this address gets the connected icon
                // and the disconnect button. This address while connecting or pairing gets the
                // spinner. Any other case gets the connect button and a cleared icon.
                if (BluetoothScanner.getInstance().isConnected()
                        && deviceAddress.equals(BluetoothScanner.getInstance().getDeviceAddress())) {
                    // 如果已经连接就显示已经连接图片。
                    holder.icon.setBackgroundResource(R.drawable.radio_mark);
                    holder.connectButton
                            .setBackgroundResource(R.drawable.bluetooth_item_disconnect_selector);
                    holder.progress.setVisibility(View.GONE);
                } else if ((deviceAddress.equals(BluetoothScanner.getInstance().getDeviceAddress()) && (BluetoothScanner
                        .getInstance().getState() == BluetoothScanner.BluetoothEvent.CONNECTTING || BluetoothScanner
                        .getInstance().getState() == BluetoothScanner.BluetoothEvent.PAIRING))
                        ||
                        (deviceAddress.equals(BluetoothScanner.getInstance()
                                .getDeviceAddress()) && (BluetoothScanner
                                .getInstance().getState() == BluetoothScanner.BluetoothEvent.PAIRING))
                        ) {
                    holder.progress.setVisibility(View.VISIBLE);
                } else { // // 如果没有连接就显示断开图片。
                    holder.connectButton
                            .setBackgroundResource(R.drawable.bluetooth_item_connect_selector);

                    holder.icon.setBackgroundResource(0);
                    holder.progress.setVisibility(View.GONE);

                }
                // The device travels as the button's tag, so the click handler reads it from the
                // view instead of capturing the position.
                holder.connectButton.setTag(item);
                holder.connectButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) { // //当点击自定义的连接/断开按钮后会触发这里。
                        //如果已经连接上了，断开该连接。
                        //如果没有连接，则建立新的连接。
                        final BluetoothDevice device = (v.getTag() != null && v
                                .getTag() instanceof BluetoothDevice) ? (BluetoothDevice) v
                                .getTag() : null;

                        try {
                            // The click overwrites the shared static selectedAddress, which every
                            // later pair or connect call in this handler uses.
                            selectedAddress = device.getAddress();
                        } catch (Exception ex) {
                            statusView.setText(ex.getMessage());
                        }
                        //未配对
                        if (device.getBondState() == BluetoothDevice.BOND_NONE
                                //正在配对
                                || device.getBondState() == BluetoothDevice.BOND_BONDING) {
                            // A device that is unbonded or still bonding is only sent to pairing.
                            // The connection then follows from stateReceiver once the bond state
                            // turns bonded.
                            BluetoothScanner.getInstance().pair(selectedAddress);
                            return;
                        }

                        // When a connection already exists, the user confirms first. A different
                        // address disconnects and then connects to the new one; the same address
                        // only disconnects. With no connection, the connect happens directly.
                        if (BluetoothScanner.getInstance().isConnected()) {
                            final AlertBuilder builder = new AlertBuilder(BTSerialPortActivity.this);
                            builder.setTitle(RouteData.resources.information);
                            String nameString = null;
                            View.OnClickListener listener = null;
                            if (!BluetoothScanner.getInstance().getDeviceAddress().equals(selectedAddress)) {
                                builder.setMessage(getString(R.string.confirm_switch_bluetooth));
                                nameString = RouteData.resources.yes;

                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        BluetoothScanner.getInstance().disconnect();
                                        BluetoothScanner.getInstance().connect(selectedAddress);
                                        builder.dismiss();
                                    }
                                };
                            } else {
                                builder.setMessage(getString(R.string.confirm_disconnect_bluetooth));
                                nameString = RouteData.resources.yes;
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        BluetoothScanner.getInstance().disconnect();
                                        builder.dismiss();
                                    }
                                };
                            }
                            builder.setPositiveButton(nameString, listener);
                            builder.setNegativeButton(RouteData.resources.no, null);
                            builder.show();
                        } else {
                            BluetoothScanner.getInstance().connect(selectedAddress);
                        }
                    }
                });
            }

            return view;
        }
    }

    /**
     * Tapping a row only shows a toast; pairing and connecting go through the row's own button.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Toast.makeText(getApplicationContext(), "Item Click",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
