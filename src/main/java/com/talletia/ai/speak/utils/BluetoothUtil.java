/*
 * Wraps the default Bluetooth adapter in static helpers that read its enabled state, switch it on
 * or off, or open the system enable request. The adapter is held in a shared static field, which
 * getBlueToothState refreshes on each call.
 */
package com.talletia.ai.speak.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

public class BluetoothUtil {
    private static BluetoothAdapter bluetoothAdapter;

    public BluetoothUtil() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public static boolean getBlueToothState() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    public static boolean openBlueTooth() {
        if (getBlueToothState()) {
            return true;
        }
        // Relies on getBlueToothState having just refreshed the adapter field. enable() returns
        // whether turning on has started, not whether it has finished.
        return bluetoothAdapter.enable();
    }

    public static boolean colseBlueTooth() {
        if (!getBlueToothState()) {
            return true;
        }
        return bluetoothAdapter.disable();
    }

    public static void gotoSystem(Context context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivity(intent);
    }
}
