/*
 * Handler callback that returns false for every message, so each Message falls through to the
 * Handler's own handleMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.obteria.keystoneapi.KeystoneSDK;

public final class IgnoringHandlerCallback implements Handler.Callback {
    final KeystoneSDK sdk;

    public IgnoringHandlerCallback(KeystoneSDK keystoneSDK) {
        sdk = keystoneSDK;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        return false;
    }
}
