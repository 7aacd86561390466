/*
 * Fetches the devices for a filter. It sends a GET to /devices with the filter's name as the set
 * parameter, unwraps the response as message type 46 and parses it into a Device array for the
 * callback. KeystoneExceptions pass through, and other failures are wrapped.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.Device;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.util.DeviceFilter;

import java.util.HashMap;

public final class DeviceListTask implements Runnable {
    final KeystoneSDK sdk;
    final DeviceFilter filter;
    final KeystoneCallback callback;

    public DeviceListTask(KeystoneSDK keystoneSDK, DeviceFilter deviceFilter, KeystoneCallback keystoneCallback) {
        sdk = keystoneSDK;
        filter = deviceFilter;
        callback = keystoneCallback;
    }

    @Override
    public final void run() {
        try {
            KeystoneSessionManager keystoneSessionManager = KeystoneSessionManager.getInstance(KeystoneSDK.getContext(sdk));
            HashMap queryParams = new HashMap<>();
            // A null filter makes name() throw, and the callback receives that exception wrapped
            // in a KeystoneException.
            queryParams.put("set", filter.name());
            Device[] listDevices = KeystoneSessionManager.parseDeviceList(AssetPayloads.unwrapMessage(
                    ApiClient.create(keystoneSessionManager.context).request("/devices", null, "GET", queryParams, false, true, "text/plain"),
                    (short) 46, true));
            callback.Success(listDevices);
        } catch (KeystoneException error) {
            callback.Error(error);
        } catch (Exception error) {
            callback.Error(new KeystoneException(error));
        }
    }
}
