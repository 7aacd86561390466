package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

import java.util.ArrayList;

/**
 * Fetches the revoked key ids for the given name and value, then refreshes the virtual keys. The
 * callback receives the revoked ids.
 */
public final class VirtualKeyTask implements Runnable {
    final KeystoneSDK sdk;
    final String keyName;
    final String keyValue;
    final KeystoneCallback callback;

    public VirtualKeyTask(KeystoneSDK keystoneSDK, String str, String str2, KeystoneCallback keystoneCallback) {
        sdk = keystoneSDK;
        keyName = str;
        keyValue = str2;
        callback = keystoneCallback;
    }

    @Override
    public final void run() {
        try {
            ArrayList<String> revokedKeyIds = KeystoneSessionManager.getInstance(KeystoneSDK.getContext(sdk)).fetchRevokedKeyIds(keyName, keyValue);
            sdk.getVirtualKeys(null, new VirtualKeysCallback(this, revokedKeyIds));
        } catch (KeystoneException error) {
            callback.Error(error);
        }
    }
}
