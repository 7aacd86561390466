/*
 * Finishes an asset's setup by updating the shared TaskQueue and the SDK listener; the listener is
 * the one passed in when this Runnable was built, not looked up when it runs.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.ConnectionState;

/**
 * Runs when an asset is ready. It calls postSetReady with true, where ConnectionStateNotifier
 * passes false on disconnect, and then reports ASSET_AUTHENTICATED.
 */
final class ReadyForAssetRunnable implements Runnable {
    final KeystoneSessionManager manager;
    final String assetId;
    final KeystoneSDK.Listener listener;

    ReadyForAssetRunnable(KeystoneSessionManager manager, String assetId, KeystoneSDK.Listener listener) {
        this.manager = manager;
        this.assetId = assetId;
        this.listener = listener;
    }

    public void run() {
        Log.i(KeystoneSessionManager.TAG, "Ready for asset " + this.assetId);
        // A null or empty asset id gets only the log line: no ready flag is set and the listener
        // hears nothing.
        if (!TextUtils.isEmpty(this.assetId)) {
            TaskQueue.getInstance(this.manager.context).postSetReady(this.assetId, true);
            if (this.listener != null) {
                try {
                    this.listener.didChangeConnectionState(this.assetId, ConnectionState.ASSET_AUTHENTICATED, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
