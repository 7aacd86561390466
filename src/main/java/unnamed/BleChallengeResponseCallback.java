/*
 * Receives the result of sending a BLE challenge response for an asset.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class BleChallengeResponseCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    final String assetId;

    BleChallengeResponseCallback(KeystoneSessionManager manager, String assetId) {
        this.manager = manager;
        this.assetId = assetId;
    }

    /**
     * A failure is logged with the exception text and its stack trace is printed; no listener or
     * caller is told.
     */
    public void Error(KeystoneException e) {
        Log.e(KeystoneSessionManager.TAG, String.format("Send BLE challenge response failed: %s", new Object[]{e.toString()}));
        e.printStackTrace();
    }

    /**
     * On success, work moves to the manager's handler through BleChallengeResponseRunnable instead
     * of staying on the thread that delivered this result.
     */
    public void Success(byte[] bArr) {
        this.manager.handler.post(new BleChallengeResponseRunnable(this));
    }
}
