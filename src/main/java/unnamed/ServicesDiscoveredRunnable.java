/*
 * Defers a service discovery result to ble.handler, where run calls
 * BleCentral.onServicesDiscovered with the adapter's BleCentral, the GATT connection and the
 * status.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

final class ServicesDiscoveredRunnable implements Runnable {
    final GattCallbackAdapter adapter;
    final BluetoothGatt gatt;
    final int status;

    ServicesDiscoveredRunnable(GattCallbackAdapter hostAdapter, BluetoothGatt bg, int status) {
        this.adapter = hostAdapter;
        this.gatt = bg;
        this.status = status;
    }

    @Override
    public final void run() {
        BleCentral.onServicesDiscovered(adapter.ble, gatt, status);
    }
}
