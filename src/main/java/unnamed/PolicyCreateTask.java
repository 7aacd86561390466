package unnamed;

import android.content.Context;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.Policy;

import org.json.JSONObject;

/**
 * Posts the policy as wrapped JSON to /policies and writes the server-assigned id back into the
 * caller's Policy object.
 */
public final class PolicyCreateTask implements Runnable {
    final KeystoneSDK sdk;
    final Policy policy;
    final KeystoneCallback callback;

    public PolicyCreateTask(KeystoneSDK sdk, Policy policy, KeystoneCallback callback) {
        super();
        this.sdk = sdk;
        this.policy = policy;
        this.callback = callback;
    }

    @Override
    public final void run() {

        try {
            // Convert policy to JSON
            String data = JsonUtils.toJsonOrNull(this.policy);
            // Ensure data is not null, throw an error otherwise.
            if (data == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, String.format("Failed to convert policy to JSON format"));
            }
            // The request is wrapped as type 33; the reply is unwrapped as type 34.
            byte[] postData = AssetPayloads.wrapMessage((short)33, data.getBytes("utf-8"), true);
            // Capture context for ApiClient
            Context context = KeystoneSDK.getContext(this.sdk);
            ApiClient client = ApiClient.create(context);
            postData = client.request("/policies", postData, "POST", null, true, true, "text/plain");

            // Unwrap response
            postData = AssetPayloads.unwrapMessage(postData, (short)34, true);
            // Decoded with the platform default charset, UTF-8 on Android, matching the request
            // encoding.
            String toParse = new String(postData);
            // Instantiate new JsonObject from the Api request
            JSONObject jsonPolicy = new JSONObject(toParse);
            // Extract Policy Id from json resonse
            String id = jsonPolicy.getString("id");
            // Set Policy Id
            this.policy.id = id;
            // Call Success with the newly created Policy
            this.callback.Success(this.policy);
        }
        catch (KeystoneException kex) {
            this.callback.Error(kex);
        }
        catch (Exception e) {
            // Other failures, such as a missing "id" field or unparsable JSON, are wrapped before
            // reaching Error.
            this.callback.Error(new KeystoneException(e));
        }
    }
}
