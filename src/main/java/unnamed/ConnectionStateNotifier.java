/*
 * Runnable that carries one connection state change for an asset from
 * KeystoneSessionManager.ConnectionListener to the SDK listener, updating the shared TaskQueue
 * ready flag first when the asset disconnected.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.ConnectionState;

/**
 * Delivers one connection state change. On ASSET_DISCONNECTED it first calls postSetReady with
 * false, the counterpart of ReadyForAssetRunnable's true, before the listener is told.
 */
final class ConnectionStateNotifier implements Runnable {
    final KeystoneSessionManager.ConnectionListener connectionListener;
    final ConnectionState state;
    final String assetId;
    final KeystoneErrorType errorType;

    ConnectionStateNotifier(KeystoneSessionManager.ConnectionListener connectionListener, ConnectionState state, String assetId, KeystoneErrorType errorType) {
        this.connectionListener = connectionListener;
        this.state = state;
        this.assetId = assetId;
        this.errorType = errorType;
    }

    public void run() {
        if (this.state == ConnectionState.ASSET_DISCONNECTED) {
            TaskQueue.getInstance(this.connectionListener.owner.context).postSetReady(this.assetId, false);
        }
        // The listener is read when run executes, not when this Runnable is built; if it is null,
        // only the listener call is skipped and the ready flag has already been cleared.
        KeystoneSDK.Listener listener = this.connectionListener.listener;
        if (listener != null) {
            try {
                listener.didChangeConnectionState(this.assetId, this.state, this.errorType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
