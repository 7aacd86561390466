/*
 * Receives the result of processing a passive challenge for an asset; a failure is logged without
 * the exception detail or asset id, and a successful result is ignored.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class PassiveChallengeCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    final String assetId;

    PassiveChallengeCallback(KeystoneSessionManager manager, String assetId) {
        this.manager = manager;
        this.assetId = assetId;
    }

    public void Error(KeystoneException e) {
        Log.e(KeystoneSessionManager.TAG, "passive challenge processing failed.");
    }

    public void Success(byte[] bArr) {
    }
}
