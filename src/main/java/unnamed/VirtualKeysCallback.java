/*
 * Finishes a VirtualKeyTask after the virtual-key refresh. Whether the refresh succeeds or fails,
 * the task's callback receives the revoked key ids as a String array.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;

import java.util.ArrayList;

final class VirtualKeysCallback implements KeystoneCallback<VirtualKey[]> {

    final VirtualKeyTask owner;
    final ArrayList revokedKeyIds;

    VirtualKeysCallback(VirtualKeyTask virtualKeyTask, ArrayList revokedKeyIds) {
        owner = virtualKeyTask;
        this.revokedKeyIds = revokedKeyIds;
    }

    @Override
    public final void Error(KeystoneException exception) {
        Log.e(KeystoneSDK.getTag(), "failed to get virtual key after revoke user key");
        // A failed refresh is only logged, and the revoke result is still reported as success. The
        // list must hold only Strings, or toArray throws ArrayStoreException.
        owner.callback.Success(revokedKeyIds.toArray(new String[revokedKeyIds.size()]));
    }

    @Override
    public final void Success(VirtualKey[] virtualKeys) {
        Log.i(KeystoneSDK.getTag(), "succeeded to get virtual key after revoke user key");
        owner.callback.Success(revokedKeyIds.toArray(new String[revokedKeyIds.size()]));
    }
}
