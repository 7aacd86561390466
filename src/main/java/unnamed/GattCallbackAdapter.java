/*
 * Receives GATT callbacks from Android and, for most of them, wraps the arguments in a runnable
 * posted to ble.handler. BleCentral's static handlers then run one at a time on that handler's
 * thread, in arrival order. Characteristic reads are only logged, and MTU changes are forwarded on
 * the calling thread.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

/**
 * Posts the GATT operation callbacks to the
 * BleCentral handler thread.
 */
final class GattCallbackAdapter extends BluetoothGattCallback {
    final BleCentral ble;

    GattCallbackAdapter(BleCentral hostBle) {
        ble = hostBle;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The value is captured now and carried in the runnable, rather than read from the
        // characteristic object when the runnable runs later.
        final byte[] value = characteristic.getValue();
        ble.handler.post(new CharacteristicChangedRunnable(this, gatt, characteristic, value));
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Reads are not forwarded; they are only logged as unexpected, with the UUID and status.
        Log.w(BleCentral.TAG
                , String.format("[unexpected] onCharacteristicRead: %s => status %d"
                        , characteristic.getUuid(), status
                )
        );
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        ble.handler.post(new CharacteristicWriteRunnable(this, gatt, characteristic, status));
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        ble.handler.post(new ConnectionStateRunnable(this, gatt, status, newState));
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        ble.handler.post(new DescriptorWriteRunnable(this, gatt, descriptor, status));
    }

    /**
     * BleCentral.onMtuChanged therefore runs on the thread that delivered this callback, not on
     * ble.handler's thread.
     */
    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // called directly, not posted
        BleCentral.onMtuChanged(ble, gatt, mtu, status);
    }

    @Override
    public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        ble.handler.post(new ServicesDiscoveredRunnable(this, gatt, status));
    }
}
