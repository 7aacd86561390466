/*
 * Checks that a device id is stored, establishes a session for it, then reports success with a
 * null value.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

public final class UnregisterTask implements Runnable {
    final KeystoneSDK sdk;
    final KeystoneCallback callback;

    public UnregisterTask(KeystoneSDK keystoneSDK, KeystoneCallback keystoneCallback) {
        sdk = keystoneSDK;
        callback = keystoneCallback;
    }

    @Override
    public final void run() {
        try {
            String myDeviceId = KeystoneNativeBridge.getInstance(KeystoneSDK.getContext(sdk)).getDeviceId();
            // Without a stored device id, the task fails with not-registered and IE01 before any
            // session call.
            if (myDeviceId == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED, "IE01");
            }

            KeystoneSessionManager.getInstance(KeystoneSDK.getContext(sdk)).establishSession(myDeviceId);
            // Success carries null, so callers get no id back. Exceptions that are not
            // KeystoneExceptions are wrapped.
            callback.Success(null);
        } catch (final KeystoneException error) {
            callback.Error(error);
        } catch (final Exception error) {
            callback.Error(new KeystoneException(error));
        }
    }
}
