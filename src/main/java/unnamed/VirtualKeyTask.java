package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

import java.util.ArrayList;

/**
 * Fetches the revoked key ids for the given user id and key id, then refreshes the virtual
 * keys. The callback receives the revoked ids.
 */
public final class VirtualKeyTask implements Runnable {
    final KeystoneSDK sdk;
    final String userId;
    final String keyId;
    final KeystoneCallback callback;

    public VirtualKeyTask(KeystoneSDK keystoneSDK, String userId, String keyId, KeystoneCallback keystoneCallback) {
        sdk = keystoneSDK;
        this.userId = userId;
        this.keyId = keyId;
        callback = keystoneCallback;
    }

    @Override
    public final void run() {
        try {
            ArrayList<String> revokedKeyIds = KeystoneSessionManager.getInstance(KeystoneSDK.getContext(sdk)).fetchRevokedKeyIds(userId, keyId);
            sdk.getVirtualKeys(null, new VirtualKeysCallback(this, revokedKeyIds));
        } catch (KeystoneException error) {
            callback.Error(error);
        }
    }
}
