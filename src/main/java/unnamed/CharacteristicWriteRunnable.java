/*
 * Moves a characteristic write completion, with its GATT status, from the GATT callback onto
 * ble.handler, where run hands it to BleCentral.onChunkWritten.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

final class CharacteristicWriteRunnable implements Runnable {
    final GattCallbackAdapter adapter;
    final BluetoothGatt gatt;

    final BluetoothGattCharacteristic characteristic;

    /**
     * GATT status code of the write, passed through unchanged.
     */
    final int status;

    CharacteristicWriteRunnable(GattCallbackAdapter hostAdapter
            , BluetoothGatt bg
            , BluetoothGattCharacteristic bgc
            , int status) {
        this.adapter = hostAdapter;
        this.gatt = bg;

        this.characteristic = bgc;
        this.status = status;
    }

    @Override
    public final void run() {
        BleCentral.onChunkWritten(adapter.ble, gatt, characteristic, status);
    }
}
