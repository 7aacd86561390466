package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

/**
 * Same relay as RegisterOwnerRelay: results reach the wrapped callback through the SDK's
 * dispatcher and handler, not the calling thread.
 */
public final class RegisterAssetRelay implements KeystoneCallback {
    final KeystoneSDK sdk;
    final KeystoneCallback callback;

    public RegisterAssetRelay(KeystoneSDK sdk, KeystoneCallback callback) {
        super();
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public final void Error(KeystoneException kex) {
        KeystoneSDK.getDispatcher(this.sdk).post(KeystoneSDK.getHandler(this.sdk), new RegisterAssetErrorTask(this, kex));
    }

    @Override
    public final void Success(Object data) {
        // A non-String payload throws ClassCastException here, before posting.
        KeystoneSDK.getDispatcher(this.sdk).post(KeystoneSDK.getHandler(this.sdk), new RegisterAssetSuccessTask(this, (String)data));
    }
}
