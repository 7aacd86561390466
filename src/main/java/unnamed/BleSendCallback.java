/*
 * Receives the result of passing cloud data on to an asset over BLE; a failure is logged with the
 * exception text, and a successful result is ignored.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class BleSendCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    final String assetId;

    BleSendCallback(KeystoneSessionManager manager, String assetId) {
        this.manager = manager;
        this.assetId = assetId;
    }

    public void Error(KeystoneException e) {
        Log.e(KeystoneSessionManager.TAG, String.format("Send cloud data to BLE failed: %s", new Object[]{e.toString()}));
    }

    public void Success(byte[] bArr) {
    }
}
