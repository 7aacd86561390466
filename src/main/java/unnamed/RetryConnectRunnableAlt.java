package unnamed;

import com.obteria.keystoneapi.models.KeystoneCallback;

/**
 * Holds the same connect arguments as RetryConnectRunnable for a deferred call to
 * BleCentral.enableBle.
 */
final class RetryConnectRunnableAlt implements Runnable {
    final BleCentral ble;
    final String assetId;
    final KeystoneCallback callback;
    final boolean enable;

    RetryConnectRunnableAlt(BleCentral hostBle, String assetId, KeystoneCallback cb, boolean enable) {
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
