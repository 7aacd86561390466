/*
 * Asks the server to deregister a device. A JSON body holding the device id is wrapped as message
 * type 112 and POSTed to /devices/deregistration. The callback gets the same device id back on
 * success. KeystoneExceptions pass through unchanged, and any other failure becomes a generic
 * internal error.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

import org.json.JSONObject;

public final class DeregisterDeviceTask implements Runnable {
    final KeystoneSDK sdk;
    final String deviceId;
    final KeystoneCallback callback;

    public DeregisterDeviceTask(KeystoneSDK keystoneSDK, String deviceId, KeystoneCallback keystoneCallback) {
        sdk = keystoneSDK;
        this.deviceId = deviceId;
        callback = keystoneCallback;
    }

    @Override
    public final void run() {
        try {
            KeystoneSessionManager keystoneSessionManager = KeystoneSessionManager.getInstance(KeystoneSDK.getContext(sdk));
            byte[] message;
            try {
                JSONObject body = new JSONObject();
                body.put("deviceId", deviceId);
                message = AssetPayloads.wrapMessage((short) 112, body.toString().getBytes("utf-8"), true);
            } catch (Exception e) {
                // Any failure while building the body, JSON or encoding, is reported as corrupted
                // data.
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to construct device action request body");
            }
            // The response is not read. Success only means the request returned without throwing.
            ApiClient.create(keystoneSessionManager.context).request("/devices/deregistration", message, "POST", null, true, true, "text/plain");

            callback.Success(deviceId);
        } catch (KeystoneException e) {
            callback.Error(e);
        } catch (Exception e) {
            callback.Error(new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "Deregister device failure."));
        }
    }
}
