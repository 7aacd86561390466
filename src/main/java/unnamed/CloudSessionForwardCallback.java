/*
 * Receives the result of forwarding the cloud session id to an asset; a failure is logged with the
 * exception text, and the bytes of a successful result are ignored.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class CloudSessionForwardCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    final String assetId;

    CloudSessionForwardCallback(KeystoneSessionManager manager, String assetId) {
        this.manager = manager;
        this.assetId = assetId;
    }

    public void Error(KeystoneException e) {
        Log.e(KeystoneSessionManager.TAG, String.format("Forward cloud session id failed: %s", new Object[]{e.toString()}));
    }

    public void Success(byte[] bArr) {
    }
}
