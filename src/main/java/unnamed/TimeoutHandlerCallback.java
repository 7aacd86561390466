/*
 * Turns timeout messages on a handler into a disconnect of the timed-out GATT connection, reported
 * with a timeout error.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;

import com.obteria.keystoneapi.KeystoneErrorType;

final class TimeoutHandlerCallback implements Handler.Callback {
    final BleCentral ble;

    TimeoutHandlerCallback(BleCentral hostBle) {
        ble = hostBle;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        final boolean processed;

        switch(msg.what) {
            case 200: // timeout
                // msg.obj must hold the BluetoothGatt. Other message codes return false, so the
                // Handler handles them itself.
                final BluetoothGatt gatt = (BluetoothGatt) msg.obj;
                BleCentral.onGattDisconnected(ble, gatt, KeystoneErrorType.KEYSTONE_TIMEOUT, BluetoothGatt.GATT_FAILURE);
                processed = true;
                break;
            default:
                processed = false;
                break;
        }

        return processed;
    }
}
