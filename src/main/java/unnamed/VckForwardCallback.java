/*
 * Receives the result of forwarding a VCK to a single asset; a failure is logged with the asset id
 * and exception text, and a successful result is ignored.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class VckForwardCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    final String assetId;

    VckForwardCallback(KeystoneSessionManager manager, String assetId) {
        this.manager = manager;
        this.assetId = assetId;
    }

    public void Error(KeystoneException e) {
        Log.e(KeystoneSessionManager.TAG, "Unable to forward VCK to " + this.assetId + " => " + e.toString());
    }

    public void Success(byte[] bArr) {
    }
}
