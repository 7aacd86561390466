/*
 * Runs one owner authorization round trip with the cloud and reports the outcome on a callback. It
 * reads the registered device id and builds a JSON body from that id, in UUID form, and the Base64
 * request bytes. It wraps the body as a message, POSTs it to /ownerauthorization and hands the
 * reply to the session manager. Every failure ends in callback.Error: a KeystoneException is
 * passed on as is, and any other exception is wrapped first.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class OwnerAuthorizationTask implements Runnable {
    final KeystoneSDK sdk;
    final byte[] requestBody;
    final KeystoneCallback callback;

    public OwnerAuthorizationTask(KeystoneSDK sdk, byte[] requestBody, KeystoneCallback callback) {
        super();
        this.sdk = sdk;
        this.requestBody = requestBody;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {

            // get session manager instance
            KeystoneSessionManager sdkSession = KeystoneSessionManager.getInstance(KeystoneSDK.getContext(this.sdk));

            // check parameters
            if (this.requestBody == null) throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);

            // Need deviceId
            String deviceId = KeystoneNativeBridge.getInstance(sdkSession.context).getDeviceId();
            // Nothing is sent for an unregistered device, because the body needs its id.
            if (deviceId == null) throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED,"Device not registered");

            Map<String, Object> body = new HashMap<String, Object>();
            // parseUuid followed by toString rewrites the stored id in UUID string form. An id
            // that does not parse throws, and the callback gets that error wrapped.
            body.put("deviceId", UuidUtils.parseUuid(deviceId).toString());
            // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
            body.put("authData", Base64.encodeToString(this.requestBody, Base64.NO_WRAP));

            String json = JsonUtils.toJsonOrNull(body);
            byte[] post, response;

            // wrap post data
            try {
                byte[] input = json.getBytes("utf-8");
                post = AssetPayloads.wrapMessage((short) 0x72, input, true);
                // cloud request
                response = ApiClient.create(sdkSession.context).request("/ownerauthorization", post, "POST", null, true, false, "text/plain");
            } catch (KeystoneException kex) {
                // Rethrown unchanged so the outer handler passes it to the callback without
                // wrapping it again.
                throw kex;
            } catch (UnsupportedEncodingException x) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to process auth owner request body encoding");
            }

            // response valid ?
            if (response == null)
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE);

            try {
                sdkSession.processSyncResponse(response);
            } catch (KeystoneException kex) {
                // Logs before rethrowing so a failure to apply the reply is marked apart from
                // request errors.
                Log.e(KeystoneSessionManager.TAG, "Failed to process owner virtual key from cloud");
                throw kex;
            }

            // Success is called only after the reply was processed without error, and it carries
            // an empty string rather than data.
            this.callback.Success("");

        } catch (KeystoneException kex) {
            this.callback.Error(kex);
        } catch (Exception e) {
            // Failures that are not KeystoneException, such as runtime errors while parsing the
            // id, are wrapped so the callback only ever receives KeystoneException.
            this.callback.Error(new KeystoneException(e));
        }
    }
}
