/*
 * Receives a found Android BluetoothDevice through one discovery callback method.
 */
package com.talletia.speaker.callback;

import android.bluetooth.BluetoothDevice;

public interface IBlueToothDiscoveryListener {

    void onDiscovery(BluetoothDevice device);

}
