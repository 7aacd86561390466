/*
 * Hands a descriptor write result to BleCentral.onDescriptorWritten on ble.handler's thread.
 * GattCallbackAdapter builds one per onDescriptorWrite callback and posts it, so these results are
 * handled in order with the other posted callbacks.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

final class DescriptorWriteRunnable implements Runnable {
    final GattCallbackAdapter adapter;
    final BluetoothGatt gatt;
    final BluetoothGattDescriptor descriptor;
    final int status;

    DescriptorWriteRunnable(GattCallbackAdapter hostAdapter, BluetoothGatt bg, BluetoothGattDescriptor bgd, int status) {
        this.adapter = hostAdapter;
        this.gatt = bg;
        this.descriptor = bgd;
        this.status = status;
    }

    @Override
    public final void run() {
        BleCentral.onDescriptorWritten(adapter.ble, gatt, descriptor, status);
    }
}
