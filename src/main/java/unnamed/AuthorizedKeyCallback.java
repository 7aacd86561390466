package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;

/**
 * Wraps a caller callback for an authorized-key request.
 */
final class AuthorizedKeyCallback implements KeystoneCallback<byte[]> {
    final KeystoneSessionManager manager;
    final String assetId;
    final String payload;
    final boolean isVck;
    final KeystoneCallback callback;

    AuthorizedKeyCallback(KeystoneSessionManager manager, String assetId, String payload, boolean isVck, KeystoneCallback keystoneCallback) {
        this.manager = manager;
        this.assetId = assetId;
        this.payload = payload;
        this.isVck = isVck;
        this.callback = keystoneCallback;
    }

    /**
     * If the caller's Error throws, it is called a second time with that exception wrapped.
     */
    public void Error(KeystoneException keystoneException) {
        try {
            this.callback.Error(keystoneException);
        } catch (Exception e) {
            this.callback.Error(new KeystoneException(e));
        }
    }

    /**
     * The payload is removed from the asset's stored _VCK or _WL set before Success. If
     * removal fails, the caller gets Error instead. If Success itself throws, the exception
     * propagates and Error is not called.
     */
    public void Success(byte[] result) {
        boolean removed = false;
        try {
            AssetPayloads.removeAssetPayload(this.manager.context, this.assetId, this.payload, this.isVck);
            removed = true;
            this.callback.Success(result);
        } catch (KeystoneException e) {
            if (removed) {
                throw new RuntimeException(e);
            }
            this.callback.Error(e);
        } catch (Exception e2) {
            if (removed) {
                throw e2 instanceof RuntimeException ? (RuntimeException) e2 : new RuntimeException(e2);
            }
            this.callback.Error(new KeystoneException(e2));
        }
    }
}
