/*
 * Turns Bluetooth system broadcasts into calls on one BluetoothStateListener given at
 * construction. Adapter on and off, connection changes, bond changes, pairing requests and a
 * vendor adapter-ready action each map to one listener method. Adapter off and connection changes
 * for car-kit devices are also passed on to WakeupConfigManager. The receiver keeps no state of
 * its own between broadcasts.
 */
package com.vivo.tormevan.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.wakeup.WakeupConfigManager;

import app.util.TormeVanLog;

public class BluetoothStateReceiver extends BroadcastReceiver {

    private final BluetoothStateListener listener;
    /**
     * Static, so it is read once when the class is first loaded and not again for each broadcast.
     */
    private static boolean aovSupported = WakeupConfigManager.isCarBluetoothConnected();
    private final String tag = "BluetoothStateReceiver";

    public static interface BluetoothStateListener {

        void onAdapterServiceReady();
        void onBluetoothOff();
        void onBluetoothOn();
        void onBondStateChanged(BluetoothDevice bluetoothDevice, int state);
        void onConnectionStateChanged(int leftState);
    }

    public BluetoothStateReceiver(BluetoothStateListener listener) {
        // Stored as is; onReceive calls it without a null check, so a null listener fails on the
        // first broadcast handled.
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TormeVanLog.logInfo(tag, "action " +  action);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra gives BluetoothAdapter.ERROR, which falls to the default branch and
            // is ignored, as are the turning-on and turning-off states.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            TormeVanLog.logInfo(tag, "Bluetooth is state : " + state);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    listener.onBluetoothOff();
                    // Only the off state is passed to WakeupConfigManager, and only after the
                    // listener has been told.
                    WakeupConfigManager.updateCarBluetoothState(state);
                    break;
                case BluetoothAdapter.STATE_ON:
                    listener.onBluetoothOn();
                   break;
                default:
                    break;
            }
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            TormeVanLog.logInfo(tag, "onReceive:ACTION_CONNECTION_STATE_CHANGED  = " + state +
                    ", device = " + device.getAddress());
            // The listener gets every connection change, but only the state and not the device.
            // WakeupConfigManager is told only when the device is a car kit.
            listener.onConnectionStateChanged(state);
            if (WakeupConfigManager.isCarKitDevice(device)){
                WakeupConfigManager.onBluetoothStateChanged(state);
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            // The -1 default marks a missing bond state, so broadcasts without a device or a state
            // never reach the listener.
            if (device != null && bondState > -1) {
                listener.onBondStateChanged(device, bondState);
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                // A pairing request is reported as a bond change to BOND_BONDING, so listeners see
                // it the same way as a bonding broadcast.
                listener.onBondStateChanged(device, BluetoothDevice.BOND_BONDING);
            }
        } else {
            if ("com.android.vivo.tws.VivoAdapterService.READY".equals(action)) {
                listener.onAdapterServiceReady();
            }
        }
    }
}
