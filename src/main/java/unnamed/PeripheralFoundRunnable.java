package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * Runnable for calling {@link BleCentral#onPeripheralFound(BleCentral, BluetoothDevice, String)}
 * for a scanned device.
 */
final class PeripheralFoundRunnable implements Runnable {
    final BleCentral.ScanResultCallback scanCallback;
    final BluetoothDevice device;
    final String serviceUuid;

    PeripheralFoundRunnable(BleCentral.ScanResultCallback hostCallback, BluetoothDevice bd, String serviceUuid) {
        scanCallback = hostCallback;
        device = bd;
        this.serviceUuid = serviceUuid;
    }

    /**
     * Runs onPeripheralFound as posted work, using the device and matched service UUID captured
     * from the scan result.
     */
    @Override
    public final void run() {
        BleCentral.onPeripheralFound(scanCallback.ble, device, serviceUuid);
    }
}
