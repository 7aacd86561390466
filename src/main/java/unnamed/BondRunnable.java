package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * Runnable for calling {@link BleCentral#onPeripheralFound(BleCentral, BluetoothDevice, String)}
 * for a scanned device.
 */
final class BondRunnable implements Runnable {
    final BleCentral.ScanResultCallback scanCallback;
    final BluetoothDevice device;
    final String address;

    BondRunnable(BleCentral.ScanResultCallback hostCallback, BluetoothDevice bd, String btAddress) {
        scanCallback = hostCallback;
        device = bd;
        address = btAddress;
    }

    /**
     * Runs bond as posted work, using the device and address captured from the scan result.
     */
    @Override
    public final void run() {
        BleCentral.onPeripheralFound(scanCallback.ble, device, address);
    }
}
