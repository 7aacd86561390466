/*
 * Feeds one white list delivery result into a countdown shared by a batch of these callbacks, so
 * the caller hears back once for the whole batch.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class CountingWhiteListCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    /**
     * One-element array shared by every callback of a batch so they decrement the same count. E.g.
     * two assets start it at 2; the second reply, success or failure, brings it to 0 and fires
     * callback.Success with an empty string. A count that passes zero without equalling it never
     * fires.
     */
    final int[] counter;
    final KeystoneCallback callback;
    final String assetId;

    CountingWhiteListCallback(KeystoneSessionManager manager, int[] counter, KeystoneCallback keystoneCallback, String assetId) {
        this.manager = manager;
        this.counter = counter;
        this.callback = keystoneCallback;
        this.assetId = assetId;
    }

    /**
     * Failures still count down and can end in Success, so the caller cannot tell from callback
     * that a delivery failed; the failure is only logged.
     */
    public void Error(KeystoneException e) {
        this.counter[0]--;
        Log.e(KeystoneSessionManager.TAG, "Unable to forward white list to " + this.assetId + " => " + e.toString());
        if (this.counter[0] == 0 && this.callback != null) {
            this.callback.Success("");
        }
    }

    public void Success(byte[] bArr) {
        this.counter[0]--;
        if (this.counter[0] == 0 && this.callback != null) {
            this.callback.Success("");
        }
    }
}
