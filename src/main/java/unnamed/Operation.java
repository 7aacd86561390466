/*
 * Holds a request's type and its two callbacks, which are public and set after construction;
 * toString gives "Operation X callback" for type X.
 */
package unnamed;

import com.obteria.keystoneapi.models.KeystoneCallback;

final class Operation {
    public KeystoneCallback<byte[]> successCallback;
    public KeystoneCallback<byte[]> errorCallback;
    public final RequestType requestType;

    public Operation(RequestType requestType) {
        this.requestType = requestType;
    }

    @Override
    public final String toString() {
        return String.format("Operation %s callback", new Object[]{this.requestType});
    }
}
