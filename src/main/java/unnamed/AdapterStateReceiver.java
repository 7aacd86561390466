package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by BleCentral.enableBle for adapter state changes while scanning. When Bluetooth is
 * turned off, BLE is disabled but this receiver stays registered; when it is turned on again,
 * scanning is re-enabled with the last asset filter. Both go through the BleCentral handler.
 */
final class AdapterStateReceiver extends BroadcastReceiver {
    final BleCentral ble;

    AdapterStateReceiver(BleCentral hostBle) {
        ble = hostBle;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) return;

        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                Log.i(BleCentral.TAG, "Bluetooth turned off: disable BLE");
                BleCentral.disableBle(ble, true);
                break;
            case BluetoothAdapter.STATE_ON:
                Log.i(BleCentral.TAG, "Bluetooth turned on: enable BLE again");
                BleCentral.retryEnableBle(ble, ble.assetFilter, new EnableBleLogCallback(this), true);
                break;
            default:
                break;
        }
    }
}
