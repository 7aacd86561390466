/*
 * Fetches one policy by id from the cloud. It sends a GET to /policies/<id>, unwraps the reply as
 * a message with an expected tag and parses the text into a Policy. The result, or any failure
 * wrapped as a KeystoneException, goes to the callback.
 */
package unnamed;

import android.content.Context;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.Policy;

public final class PolicyFetchTask implements Runnable {
    final KeystoneSDK sdk;
    final String policyId;
    final KeystoneCallback callback;

    public PolicyFetchTask(KeystoneSDK sdk, String policyId, KeystoneCallback callback) {
        super();
        this.sdk = sdk;
        this.policyId = policyId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // The id is inserted as it is, so a null id yields the path "/policies/null".
            String url = String.format("%s/%s", "/policies", this.policyId);
            Context context = KeystoneSDK.getContext(this.sdk);
            ApiClient client = ApiClient.create(context);
            // A GET sends no body, so null is passed where the POST tasks pass wrapped data.
            byte[] content = client.request(url, (byte[])null, "GET", null, false, true, "text/plain");

            // Unwrap and parse respones
            content = AssetPayloads.unwrapMessage(content, (short)35, true);
            // The bytes are decoded with the platform default charset.
            String toParse = new String(content);
            // Instantiate new Policy from json response
            Policy policy = JsonUtils.fromJson(toParse, Policy.class);
            // Ensure Policy is not null, throw an error otherwise.
            if (policy == null) {
                // A reply that parses to null is reported as an invalid response, not as corrupted
                // data.
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "getPolicy: Unable to parse policy object");
            }
            // Callback with fetched Policy
            this.callback.Success(policy);

        } catch (KeystoneException kex) {
            this.callback.Error(kex);
        } catch (Exception e) {
            this.callback.Error(new KeystoneException(e));
        }
    }
}
