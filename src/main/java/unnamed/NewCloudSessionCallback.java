/*
 * Handles the outcome of creating a new cloud session for an asset: on success it asks the manager
 * to forward the session id to that asset, on failure it logs.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class NewCloudSessionCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    final String assetId;

    NewCloudSessionCallback(KeystoneSessionManager manager, String assetId) {
        this.manager = manager;
        this.assetId = assetId;
    }

    public void Error(KeystoneException e) {
        Log.e(KeystoneSessionManager.TAG, String.format("New cloud session failed: %s", new Object[]{e.toString()}));
    }

    public void Success(byte[] bArr) {
        try {
            this.manager.forwardCloudSession(this.assetId);
        } catch (KeystoneException e) {
            Log.e(KeystoneSessionManager.TAG, String.format("Unable to forward cloud session id: %s", new Object[]{e.toString()}));
        }
    }
}
