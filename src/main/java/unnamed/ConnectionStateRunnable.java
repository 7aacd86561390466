/*
 * Carries a connection state change and its status onto ble.handler, so
 * BleCentral.onConnectionStateChange runs on that handler's thread instead of the GATT callback
 * thread.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

final class ConnectionStateRunnable implements Runnable {
    final GattCallbackAdapter adapter;
    final BluetoothGatt gatt;
    final int status;
    final int newState;

    ConnectionStateRunnable(GattCallbackAdapter hostAdapter, BluetoothGatt bg, int status, int ns) {
        adapter = hostAdapter;
        gatt = bg;
        this.status = status;
        newState = ns;
    }

    @Override
    public final void run() {
        BleCentral.onConnectionStateChange(adapter.ble, gatt, status, newState);
    }
}
