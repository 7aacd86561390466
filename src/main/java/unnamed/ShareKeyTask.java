/*
 * Shares a virtual key with another user through the cloud API and reports the new key's id. run
 * builds a JSON request from the policy, user, asset and validation period, wraps it with
 * AssetPayloads, POSTs it to /virtualkeys, unwraps the reply and reads its id field. Success
 * passes the id string to callback, and every failure goes to callback.Error as a
 * KeystoneException.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.ValidationPeriod;

import org.json.JSONObject;

public final class ShareKeyTask implements Runnable {
    final String policyId;
    final String providerUserId;
    final String assetId;
    final ValidationPeriod validationPeriod;
    final KeystoneCallback callback;
    final KeystoneSDK sdk;

    public ShareKeyTask(KeystoneSDK sdk, String policyId, String providerUserId, String assetId, ValidationPeriod validationPeriod, KeystoneCallback callback) {
        this.sdk = sdk;
        this.policyId = policyId;
        this.providerUserId = providerUserId;
        this.assetId = assetId;
        this.validationPeriod = validationPeriod;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            String body;
            // Any failure while building the JSON, such as a null validation period or timestamp,
            // is reported as KEYSTONE_CORRUPTED_DATA without the original exception.
            try {
                JSONObject obj = new JSONObject();
                obj.put("policyId", policyId);
                obj.put("providerUserId", providerUserId);
                obj.put("assetId", assetId);
                JSONObject periodObj = new JSONObject();
                periodObj.put("startTimestamp", validationPeriod.startTimestamp.getTime());
                periodObj.put("endTimestamp", validationPeriod.endTimestamp.getTime());
                periodObj.put("usageCount", validationPeriod.usageCount);
                obj.put("validationPeriod", periodObj);
                body = obj.toString();
            } catch (Exception e) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to convert share key request body to JSON");
            }
            // The body is encoded as UTF-8 and wrapped with 20; the reply is unwrapped with 49
            // before its JSON is parsed.
            byte[] message = AssetPayloads.wrapMessage((short) 20, body.getBytes("utf-8"), true);
            ApiClient apiClient = ApiClient.create(KeystoneSDK.getContext(sdk));
            byte[] response = apiClient.request("/virtualkeys", message, "POST", null, true, true, "text/plain");
            byte[] resBody = AssetPayloads.unwrapMessage(response, (short) 49, true);
            JSONObject keyObj = new JSONObject(new String(resBody));
            // getString throws when id is absent, and the last catch wraps that as a
            // KeystoneException; an empty id is reported as KEYSTONE_INVALID_RESPONSE.
            String keyId = keyObj.getString("id");
            if (keyId == null || keyId.length() == 0) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "shareKey: Unable to find key id in the response");
            }
            callback.Success(keyId);
        } catch (KeystoneException e) {
            callback.Error(e);
        } catch (Exception e) {
            callback.Error(new KeystoneException(e));
        }
    }
}
