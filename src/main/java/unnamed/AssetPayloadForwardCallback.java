/*
 * Continues an asset sync after SyncAssetsTask has forwarded whitelist and VCK payloads to
 * connected assets. Both outcomes log a line and then call KeystoneSDK.queryKeys with the task's
 * SDK, asset map and callback plus the device id, so a forwarding failure does not stop the key
 * query.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class AssetPayloadForwardCallback implements KeystoneCallback {
    final SyncAssetsTask task;
    final String deviceId;

    AssetPayloadForwardCallback(SyncAssetsTask parent, String deviceId) {
        this.task = parent;
        this.deviceId = deviceId;
    }

    public void Error(KeystoneException exception) {
        Log.e(KeystoneSDK.getTag(), "failed to forward asset payloads");
        KeystoneSDK.queryKeys(this.task.sdk, this.deviceId, this.task.assetMap, this.task.callback);
    }

    public void Success(Object obj) {
        Log.i(KeystoneSDK.getTag(), "succeeded to forward asset payloads");
        KeystoneSDK.queryKeys(this.task.sdk, this.deviceId, this.task.assetMap, this.task.callback);
    }
}
