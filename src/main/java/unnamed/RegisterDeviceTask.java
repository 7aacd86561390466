/*
 * Registers this device with the server from scratch and gives the callback the new device id as a
 * UUID string. It clears stored virtual keys, asset connectors and the saved session id first. It
 * then requests a user physical device with the device fingerprint, reads the cloud fingerprint
 * and POSTs a registration to /devices. Finally it stores the returned ids through the native
 * bridge, verifies the signed certificate and establishes a session. Each failed check throws a
 * KeystoneException with its own code, and the two outer catch blocks hand every failure to the
 * callback.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterDeviceTask implements Runnable {
    final KeystoneSDK sdk;
    final Map params;
    final KeystoneCallback callback;

    public RegisterDeviceTask(KeystoneSDK keystoneSDK, Map params, KeystoneCallback keystoneCallback) {
        sdk = keystoneSDK;
        this.params = params;
        callback = keystoneCallback;
    }

    @Override
    public final void run() {
        try {
            // Keys are cleared only when a device id is already stored. Connectors and the session
            // id are cleared in every case, before any network call, so a failed registration
            // still leaves them cleared.
            String deviceId = KeystoneNativeBridge.getInstance(KeystoneSDK.getContext(sdk)).getDeviceId();
            if (deviceId != null) {
                VirtualKeyStore.getInstance(KeystoneSDK.getContext(sdk)).clearKeys(deviceId);
            }

            AssetConnectorStore.getInstance(KeystoneSDK.getContext(sdk)).clearConnectors();
            KeystoneSDK.getContext(sdk).getSharedPreferences("keystone", Context.MODE_PRIVATE).edit().remove("sessionId").apply();

            KeystoneSessionManager sessionManager = KeystoneSessionManager.getInstance(KeystoneSDK.getContext(sdk));
            try {
                byte[] registrationData = KeystoneNativeBridge.getInstance(sessionManager.context).fetchDeviceFingerPrint();
                String userDeviceData = null;
                String encodedRegistrationData;
                // Missing registration data is passed to requestUserPhysicalDevice as null. It is rejected
                // with IE30 only after the user payload and the user device data have been
                // fetched.
                if (registrationData != null) {
                    encodedRegistrationData = Base64.encodeToString(registrationData, Base64.NO_WRAP);
                } else {
                    encodedRegistrationData = null;
                }
                byte[] userPayload = sessionManager.requestUserPhysicalDevice(encodedRegistrationData);
                String userDeviceId;
                try {
                    // A payload that is not JSON, or that has no userDeviceId string, is reported
                    // as corrupted data rather than as an invalid response.
                    userDeviceId = new JSONObject(new String(userPayload)).getString("userDeviceId");
                } catch (JSONException e) {
                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA,
                            "Can not find user device id in user payload");
                }
                // A missing cloud fingerprint is allowed. The request then leaves cloudFingerprint
                // unset.
                byte[] userDeviceBytes = KeystoneNativeBridge.getInstance(sessionManager.context).fetchCloudFingerPrint(userDeviceId);
                if (userDeviceBytes != null) {
                    userDeviceData = new String(userDeviceBytes);
                }
                if (encodedRegistrationData == null || encodedRegistrationData.isEmpty()) {
                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE30");
                }
                KeystoneSessionManager.PhysicalDeviceRequest request = new KeystoneSessionManager.PhysicalDeviceRequest();
                // properties and cloudFingerprint are set only when non-empty, so empty values
                // leave those request fields at their defaults.
                if (params != null && !params.isEmpty()) {
                    request.properties = params;
                }
                request.deviceFingerprint = encodedRegistrationData;
                if (userDeviceData != null && !userDeviceData.isEmpty()) {
                    request.cloudFingerprint = userDeviceData;
                }
                byte[] requestBody = JsonUtils.toBytes(request);
                // A null body and a record missing any of the three ids both raise IE31.
                byte[] response = ApiClient.create(sessionManager.context).request("/devices", requestBody, "POST", null, false, false, "application/json", false);
                if (response == null) {
                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE31");
                }
                KeystoneSessionManager.DeviceRecord registration = JsonUtils.fromJson(new String(response), KeystoneSessionManager.DeviceRecord.class);
                String registeredDeviceId = registration.deviceId;
                String registeredUserDeviceId = registration.userDeviceId;
                String cloudFingerprint = registration.cloudFingerprint;
                if (registeredDeviceId == null || registeredUserDeviceId == null || cloudFingerprint == null) {
                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE31");
                }
                // The device id is stored before the cloud fingerprint. If storing the fingerprint
                // fails, the new device id stays stored.
                if (!KeystoneNativeBridge.getInstance(sessionManager.context).storeCurrentDeviceId(registeredDeviceId)) {
                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE02");
                }
                if (!KeystoneNativeBridge.getInstance(sessionManager.context).storeCloudFingerPrint(registeredUserDeviceId, cloudFingerprint.getBytes())) {
                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE29");
                }
                // The certificate is requested with the new device id and must pass
                // verifySignedBody before a session is opened.
                byte[] identity = sessionManager.requestCertificate(registeredDeviceId);
                if (!sessionManager.verifySignedBody(new JSONObject(new String(identity)))) {
                    throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE,
                            "Failed to verify the identity");
                }
                sessionManager.establishSession(registeredDeviceId);
            } catch (JSONException e) {
                // JSON errors from the certificate body are reported as an invalid response with
                // no message. The user payload's own JSON errors were already mapped to corrupted
                // data above.
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE);
            }

            // The id is read back from the native bridge rather than taken from
            // registeredDeviceId, so the callback gets what was stored. A null read means not
            // registered.
            String myDeviceId = KeystoneNativeBridge.getInstance(KeystoneSDK.getContext(sdk)).getDeviceId();
            if (myDeviceId == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED);
            }
            // The stored id is parsed as a UUID and returned in its string form.
            callback.Success(UuidUtils.parseUuid(myDeviceId).toString());
        } catch (final KeystoneException error) {
            callback.Error(error);
        } catch (final Exception error) {
            // Any other exception is wrapped, so the callback hears of every failure.
            callback.Error(new KeystoneException(error));
        }
    }
}
