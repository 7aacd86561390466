package unnamed;

import com.obteria.keystoneapi.models.KeystoneCallback;

/**
 * Holds the same enable arguments as EnableBleRunnable for the delayed retry of
 * BleCentral.enableBle while connections are still being torn down.
 */
final class RetryEnableBleRunnable implements Runnable {
    final BleCentral ble;
    final String assetId;
    final KeystoneCallback callback;
    final boolean enable;

    RetryEnableBleRunnable(BleCentral hostBle, String assetId, KeystoneCallback cb, boolean enable) {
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
