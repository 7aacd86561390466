/*
 * Receives the result of authenticating an asset for KeystoneSessionManager; a failure is only
 * logged under the manager's tag with the exception text, and the bytes of a successful result are
 * ignored.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class AssetAuthCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    final String assetId;

    AssetAuthCallback(KeystoneSessionManager manager, String assetId) {
        this.manager = manager;
        this.assetId = assetId;
    }

    public void Error(KeystoneException e) {
        Log.e(KeystoneSessionManager.TAG, String.format("Authenticate asset failed: %s", new Object[]{e.toString()}));
    }

    public void Success(byte[] bArr) {
    }
}
