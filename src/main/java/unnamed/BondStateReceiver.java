/*
 * Wakes threads waiting on BleCentral's bond condition when Android reports that the device whose
 * address equals ble.bondingAddress has become bonded. Other actions, other devices and other bond
 * states are ignored, so waiters are signalled only by a bonded result for the address being
 * bonded.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Signals the bond condition once the device
 * being bonded reaches the bonded state.
 */
final class BondStateReceiver extends BroadcastReceiver {
    final BleCentral ble;

    BondStateReceiver(BleCentral hostBle) {
        ble = hostBle;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) return;

        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);

        if (device != null && device.getAddress().equals(ble.bondingAddress)) {
            if (bondState == BluetoothDevice.BOND_BONDED) {
                final Lock lock = ble.bondLock;
                final Condition condition = ble.bondCondition;

                // The lock is held around signalAll because a Condition is signalled by a thread
                // that owns its lock.
                lock.lock();

                try {
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
            }
        }
    }
}
