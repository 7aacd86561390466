/*
 * Syncs virtual keys and asset payloads with the cloud and then queries keys. run reads the device
 * id and last sync date, fetches virtual keys since that date, collects VCK and whitelist payloads
 * for connected assets, stores the keys, and forwards the payloads with an
 * AssetPayloadForwardCallback that calls queryKeys once forwarding reports. If any step throws,
 * the catch blocks report an error to the SDK listener and call queryKeys directly, so a failed
 * sync still reaches the key query.
 */
package unnamed;

import android.content.Context;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SyncAssetsTask implements Runnable {
    final Map assetMap;
    final KeystoneCallback callback;
    final KeystoneSDK sdk;

    public SyncAssetsTask(KeystoneSDK sdk, Map assetMap, KeystoneCallback callback) {
        this.sdk = sdk;
        this.assetMap = assetMap;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String deviceId = null;
        try {
            KeystoneSessionManager sessionManager = KeystoneSessionManager.getInstance(KeystoneSDK.getContext(sdk));
            deviceId = KeystoneNativeBridge.getInstance(KeystoneSDK.getContext(sdk)).getDeviceId();
            // The last sync date is stored per device in the keystone shared preferences; a
            // missing entry falls back to the string 0 before JsonUtils.fromJson parses it.
            Date lastDate = JsonUtils.fromJson(VirtualKeyStore.getInstance(KeystoneSDK.getContext(sdk)).context.getSharedPreferences("keystone", Context.MODE_PRIVATE).getString(VirtualKeyStore.getLastDateKey(deviceId), "0"), Date.class);
            // fetchVirtualKeys fills this map as well as returning keys; it is then filtered with
            // true for VCKs, while the whitelist map below is filtered with false.
            HashMap requested = new HashMap<String, Set<String>>();
            VirtualKey[] virtualKeys = sessionManager.fetchVirtualKeys(lastDate, requested);
            Map vcksToSync = sessionManager.filterConnectedAssets(requested, true);
            HashMap<String, Set<String>> whitelist = new HashMap<String, Set<String>>();
            sessionManager.loadWhitelist(whitelist);
            Map whitelistToSync = sessionManager.filterConnectedAssets(whitelist, false);
            // Keys are stored only after both payload maps are built, so an exception from
            // fetching or filtering leaves storeKeys uncalled.
            VirtualKeyStore.getInstance(KeystoneSDK.getContext(sdk)).storeKeys(deviceId, virtualKeys);
            AssetPayloadForwardCallback forwardCallback = new AssetPayloadForwardCallback(this, deviceId);
            sessionManager.forwardAll(whitelistToSync, vcksToSync, forwardCallback);
        } catch (KeystoneException e) {
            KeystoneSDK.Listener listener = KeystoneSDK.getListener(sdk);
            // KEYSTONE_INVALID_RESPONSE and KEYSTONE_INTERNAL_ERROR are both reported as
            // KEYSTONE_SYNC_WITH_CLOUD; every other type reaches the listener unchanged.
            if (!e.getErrorType().equals(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE) && !e.getErrorType().equals(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR)) {
                if (listener != null) {
                    listener.didReceiveError(e.getErrorType());
                }
            } else if (listener != null) {
                listener.didReceiveError(KeystoneErrorType.KEYSTONE_SYNC_WITH_CLOUD);
            }
            // deviceId is still null here if getInstance or getDeviceId threw, and queryKeys
            // receives it as it is.
            KeystoneSDK.queryKeys(sdk, deviceId, assetMap, callback);
        } catch (Exception e) {
            KeystoneSDK.Listener listener = KeystoneSDK.getListener(sdk);
            if (listener != null) {
                // Other exceptions are reported with the error type a wrapping KeystoneException
                // gives them, and the same fallback query follows.
                listener.didReceiveError(new KeystoneException(e).getErrorType());
            }
            KeystoneSDK.queryKeys(sdk, deviceId, assetMap, callback);
        }
    }
}
