package unnamed;

import com.obteria.keystoneapi.models.KeystoneCallback;

/**
 * Holds the enable arguments so a call to BleCentral.enableBle can be posted and later run with
 * the same asset, callback and enable flag.
 */
final class EnableBleRunnable implements Runnable {
    final BleCentral ble;
    final String assetId;
    final KeystoneCallback callback;
    final boolean enable;

    EnableBleRunnable(BleCentral hostBle, String assetId, KeystoneCallback cb, boolean enable) {
        this.ble = hostBle;
        this.assetId = assetId;
        this.callback = cb;
        this.enable = enable;
    }

    @Override
    public final void run() {
        BleCentral.enableBle(ble, assetId, this.callback, this.enable);
    }
}
