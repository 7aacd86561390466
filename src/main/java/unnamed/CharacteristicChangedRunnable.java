/*
 * Carries one characteristic notification, with the value captured when it arrived, onto
 * ble.handler, where run passes it to BleCentral.onChunkReceived.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

final class CharacteristicChangedRunnable implements Runnable {
    final GattCallbackAdapter adapter;
    final BluetoothGatt gatt;
    final BluetoothGattCharacteristic characteristic;
    /**
     * Bytes read from the characteristic at callback time, not when run executes.
     */
    final byte[] value;

    CharacteristicChangedRunnable(GattCallbackAdapter hostAdapter, BluetoothGatt bg, BluetoothGattCharacteristic bgc, byte[] data) {
        this.adapter = hostAdapter;
        this.gatt = bg;

        this.characteristic = bgc;
        this.value = data;
    }

    @Override
    public final void run() {
        BleCentral.onChunkReceived(adapter.ble, gatt, characteristic, value);
    }
}
