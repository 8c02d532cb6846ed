package com.talletia.speaker.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * GATT helpers for BtConfig. Android runs one GATT operation at a time per connection, so writes are queued
 * and issued in order, the next one when the completion callback of the previous one calls next().
 */
public class GattUtils {

    /** The characteristic ch of service on gatt, or null when the gatt, the service or the characteristic is missing. */
    public static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID service, UUID ch) {
        BluetoothGattService s = gatt == null ? null : gatt.getService(service);
        return s == null ? null : s.getCharacteristic(ch);
    }

    public static RequestQueue createRequestQueue() {
        return new RequestQueue();
    }

    /**
     * FIFO of GATT writes with one in flight. A completion callback may arrive inside the write call itself
     * (as some stacks and Robolectric's shadows do): next() then only clears the in-flight mark and the loop
     * in issue() goes on, so the calls don't nest.
     */
    public static class RequestQueue {
        private final Queue<Object[]> requests = new ArrayDeque<>();
        private boolean inFlight;
        private boolean issuing;

        public synchronized void addWriteCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            requests.add(new Object[]{gatt, c});
        }

        public synchronized void addWriteDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor d) {
            requests.add(new Object[]{gatt, d});
        }

        /** Starts the queued writes unless one is in flight already. */
        public synchronized void execute() {
            issue();
        }

        /** Called from each completion callback: the operation in flight is over, the next one goes. */
        public synchronized void next() {
            inFlight = false;
            issue();
        }

        private void issue() {
            if (issuing) {
                return;
            }
            issuing = true;
            try {
                while (!inFlight && !requests.isEmpty()) {
                    Object[] r = requests.poll();
                    BluetoothGatt gatt = (BluetoothGatt) r[0];
                    inFlight = true;
                    boolean started = r[1] instanceof BluetoothGattDescriptor
                            ? gatt.writeDescriptor((BluetoothGattDescriptor) r[1])
                            : gatt.writeCharacteristic((BluetoothGattCharacteristic) r[1]);
                    if (!started) {
                        // No callback will come for a write that was refused: go on with the next one.
                        inFlight = false;
                    }
                }
            } finally {
                issuing = false;
            }
        }
    }
}
