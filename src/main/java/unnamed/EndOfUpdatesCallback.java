/*
 * Receives the result of sending the end-of-updates message to an asset; a failure is logged with
 * the asset id and exception text, and a successful result is ignored.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class EndOfUpdatesCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    final String assetId;

    EndOfUpdatesCallback(KeystoneSessionManager manager, String assetId) {
        this.manager = manager;
        this.assetId = assetId;
    }

    public void Error(KeystoneException e) {
        Log.e(KeystoneSessionManager.TAG, "Unable to send end of updates to " + this.assetId + " => " + e.toString());
    }

    public void Success(byte[] bArr) {
    }
}
