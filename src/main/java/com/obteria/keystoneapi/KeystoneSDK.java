package com.obteria.keystoneapi;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.datatheorem.android.trustkit.TrustKit;
import com.obteria.keystoneapi.models.Action;
import com.obteria.keystoneapi.models.ConnectionState;
import com.obteria.keystoneapi.models.Device;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.Permission;
import com.obteria.keystoneapi.models.Policy;
import com.obteria.keystoneapi.models.ValidationPeriod;
import com.obteria.keystoneapi.models.VirtualKey;
import com.obteria.keystoneapi.util.DeviceFilter;
import com.obteria.keystoneapi.util.VirtualKeyFilter;

import java.util.HashMap;
import java.util.Map;

import unnamed.ShareKeyTask;
import unnamed.SyncAssetsTask;
import unnamed.KeystoneSessionManager;
import unnamed.KeystoneNativeBridge;
import unnamed.AssetConnectorStore;
import unnamed.TaskQueue;
import unnamed.ApiClient;
import unnamed.VirtualKeyStore;
import unnamed.LooperThreadHolder;
import unnamed.RequestType;
import unnamed.UuidUtils;
import unnamed.BleCentral;
import unnamed.DeviceChannel;
import unnamed.RegisterDeviceTask;
import unnamed.VirtualKeyTask;
import unnamed.ActionTask;
import unnamed.AuthenticatedAssetTask;
import unnamed.StringCallbackAdapter;
import unnamed.DeviceListTask;
import unnamed.DeregisterDeviceTask;
import unnamed.IgnoringHandlerCallback;
import unnamed.UnregisterTask;
import unnamed.RegisterOwnerRelay;
import unnamed.OwnerAuthorizationTask;
import unnamed.RegisterAssetRelay;
import unnamed.PolicyCreateTask;
import unnamed.PolicyFetchTask;

/**
 * SDK interface for Keystone
 * <p/>
 * providing a set of API for user to access Keystone SDK. This class provides
 * a singleton access to KeystoneSDK.
 */
public class KeystoneSDK {

    private static final String TAG = KeystoneSDK.class.getSimpleName();

    /**
     * Set only by getInstance. If the constructor throws, this stays null and the next call tries
     * again.
     */
    private static KeystoneSDK instance;
    private final Context context;
    private LooperThreadHolder dispatcher;
    private Handler handler;

    /**
     * Set when the native bridge fails during construction and never cleared.
     */
    private boolean operatingEnvironmentFailed = false;

    /**
     * The constructor.
     *
     * @param context The Android context
     * @throws KeystoneException
     */
    private KeystoneSDK(Context context) throws KeystoneException {
        if (context == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        // callback is a field initializer, so it is already assigned when createHandler runs here,
        // even though it is declared further down.
        dispatcher = new LooperThreadHolder();
        // Bind in the constructor that we should send responses on the handler thread
        handler = dispatcher.createHandler(callback);

        // Get an instance of the session manager singleton.
        KeystoneSessionManager localKeystoneSessionManager = KeystoneSessionManager.getInstance(this.context);
        localKeystoneSessionManager.executor = dispatcher;
        // Bind in the session manager that we should send responses on the handler thread
        localKeystoneSessionManager.handler = dispatcher.createHandler(localKeystoneSessionManager.callbackHandler);

        // Inject callback class into task queue
        TaskQueue localTaskQueue = TaskQueue.getInstance(localKeystoneSessionManager.context);
        localTaskQueue.dispatcher = dispatcher;
        localTaskQueue.handler = dispatcher.createHandler(localTaskQueue.callback);

        // A failing native bridge does not abort construction, so TrustKit below is still
        // initialized.
        try {
            KeystoneNativeBridge.getInstance(this.context);
        } catch (OperatingEnvironmentException ignored) {
            /* Reported to the listener in setListener */
            operatingEnvironmentFailed = true;
        }

        // Initializes TrustKit from the app's network security configuration. It runs last, after
        // the native bridge check.
        TrustKit.initializeWithNetworkSecurityConfiguration(this.context);
    }

    public static Context getContext(KeystoneSDK keystoneSDK) {
        return keystoneSDK.context;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Receives events that belong to no single call. It is installed through setListener.
     */
    public interface Listener {
        /**
         * Notify the change of the connection state
         *
         * @param assetId         The ID of the asset
         * @param connectionState the current connection state
         * @param errorType       The error type, if any
         */
        void didChangeConnectionState(String assetId, ConnectionState connectionState, KeystoneErrorType errorType);

        /**
         * The notification shall be sent when an acknowledgement is received.
         *
         * @param assetId         The Id of the asset
         * @param acknowledgement The acknowledgement data
         */
        void didReceiveAcknowledgement(String assetId, byte[] acknowledgement);

        /**
         * Notify the detected invalid key.
         *
         * @param assetId   The id of the asset
         * @param errorType The error type, if any
         */
        void didDetectInvalidKey(String assetId, KeystoneErrorType errorType);

        /**
         * Notify the error when any one occurred.
         *
         * @param errorType The error type, if any
         */
        void didReceiveError(KeystoneErrorType errorType);
    }

    /**
     * Runs synchronously on the caller's thread. With a null callback nothing is queried at all.
     * Query errors go to callback.Error instead of being thrown.
     */
    public static void queryKeys(final KeystoneSDK keystoneSDK, final String assetAddress,
                                 final Map filter, KeystoneCallback callback) {
        if (callback != null) {
            try {
                callback.Success(VirtualKeyStore.getInstance(keystoneSDK.context)
                        .queryKeys(assetAddress, filter));
            } catch (KeystoneException exception) {
                callback.Error(exception);
            }
        }
    }

    public static Handler getHandler(KeystoneSDK sdk) {
        return sdk.handler;
    }

    public static LooperThreadHolder getDispatcher(KeystoneSDK sdk) {
        return sdk.dispatcher;
    }

    public Listener listener;

    public static Listener getListener(KeystoneSDK sdk) {
        return sdk.listener;
    }

    /**
     * Get an instance of {@link KeystoneSDK}
     *
     * @param context The Android context
     * @return An instance of {@link KeystoneSDK}
     * @throws KeystoneException
     */
    public static synchronized KeystoneSDK getInstance(Context context) throws KeystoneException {
        // Only the first context is used. Later calls return the existing instance and ignore
        // their argument.
        if (instance == null) {
            instance = new KeystoneSDK(context);
        }
        return instance;
    }

    /**
     * Authorize the owner.
     *
     * @param activationCode   The activation code.
     * @param keystoneCallback <String> The callback.
     * @throws KeystoneException
     */
    public void authorizeOwner(byte[] activationCode, KeystoneCallback<String> keystoneCallback)
            throws KeystoneException {
        // Parameter errors are thrown on the caller's thread. The work itself runs later on the
        // handler's thread and reports through the callback.
        if (activationCode == null
                || keystoneCallback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        OwnerAuthorizationTask task = new OwnerAuthorizationTask(this, activationCode, keystoneCallback);
        handler.post(task);
    }

    public void registerOwner(String name, KeystoneCallback<String> callback) throws KeystoneException {
        if (name == null || callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        try {
            // The name is stored under the fixed id "registrationAssetId" before that id is
            // authenticated. Setup failures go to the callback rather than being thrown, and other
            // exceptions are wrapped as KEYSTONE_INTERNAL_ERROR.
            AssetConnectorStore.getInstance(context).addConnector("registrationAssetId", name);
            DeviceChannel.getInstance(context).authenticate("registrationAssetId",
                    new RegisterOwnerRelay(this, callback));
        } catch (KeystoneException ke) {
            callback.Error(ke);
        } catch (Exception e) {
            callback.Error(new KeystoneException(e));
        }
    }

    /**
     * Register an asset.
     *
     * @param activationCode String. The activation code used to activate the asset.
     * @param callback       {@link KeystoneCallback <String>}
     * @throws KeystoneException
     */
    public void registerAsset(String activationCode, KeystoneCallback<String> callback)
            throws KeystoneException {
        if (activationCode == null || callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        try {
            // Same flow as registerOwner, using the same fixed id, but relayed through
            // RegisterAssetRelay.
            AssetConnectorStore.getInstance(context).addConnector("registrationAssetId", activationCode);
            DeviceChannel.getInstance(context).authenticate("registrationAssetId",
                    new RegisterAssetRelay(this, callback));
        } catch (KeystoneException ke) {
            callback.Error(ke);
        } catch (Exception e) {
            callback.Error(new KeystoneException(e));
        }
    }

    /**
     * Register the user's device.
     *
     * @param challenge                       The registration data.
     * @param associateDeviceKeystoneCallback <String> The callback.
     * @throws KeystoneException
     */
    public void registerUserDevice(Map<String, String> challenge, KeystoneCallback<String> associateDeviceKeystoneCallback)
            throws KeystoneException {
        // challenge is not checked and may be null.
        if (associateDeviceKeystoneCallback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        RegisterDeviceTask task = new RegisterDeviceTask(this, challenge, associateDeviceKeystoneCallback);
        handler.post(task);
    }

    /**
     * Get current user&rsquo;s device ID.
     *
     * @return A string representing the device ID.
     */
    public String getDeviceId() {
        KeystoneNativeBridge nativeBridge = KeystoneNativeBridge.getInstance(context);
        return nativeBridge.getDeviceId();
    }

    /**
     * Remove the registration of a device.
     *
     * @param challenge String. Must be a UUID.
     * @throws KeystoneException
     */
    public void deregisterUserDevice(String challenge, KeystoneCallback<String> callback)
            throws KeystoneException {
        if (challenge == null || callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        // challenge must parse as a UUID, or the call throws before anything is posted.
        if (UuidUtils.parseUuid(challenge) == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        DeregisterDeviceTask task = new DeregisterDeviceTask(this, challenge, callback);
        handler.post(task);
    }

    /**
     * Disable BLE. A {@link KeystoneException} is thrown on failure.
     */
    public void disableBLE() {
        // Failures are thrown as KeystoneException without being declared, so callers must catch
        // Exception to handle them.
        try {
            BleCentral.getInstance(DeviceChannel.getInstance(context).context).postDisableBle(false);
        } catch (KeystoneException ke) {
            throw sneakyThrow(ke);
        } catch (Exception e) {
            throw sneakyThrow(new KeystoneException(e));
        }
    }

    /**
     * Enable BLE for the given asset.
     *
     * @param assetId String, the asset.
     * @throws KeystoneException
     */
    public void enableBLE(String assetId, KeystoneCallback<String> callback)
            throws KeystoneException {
        if (callback == null || assetId == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        try {
            // Setup failures reach the callback instead of being thrown; other exceptions are
            // wrapped as KEYSTONE_INTERNAL_ERROR.
            DeviceChannel.getInstance(context).authenticate(assetId,
                    new StringCallbackAdapter(this, callback));
        } catch (KeystoneException ke) {
            callback.Error(ke);
        } catch (Exception e) {
            callback.Error(new KeystoneException(e));
        }
    }

    /**
     * Set the Keystone server URL
     *
     * @param serverUrl The URL of the Keystone server
     * @throws KeystoneException
     */
    public void setKeystoneServerUrl(String serverUrl) throws KeystoneException {
        if (serverUrl == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        // Static, so it applies to every ApiClient request. Only null is rejected.
        ApiClient.baseUrl = serverUrl;
    }

    /**
     * @param authHeader The authentication HTTP headers used when
     *                   accessing the Keystone server.
     * @throws KeystoneException
     */
    public void setAuthenticationHeader(HashMap<String, String> authHeader)
            throws KeystoneException {
        if (authHeader == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        // The caller's map is stored as is, so later changes to it affect subsequent requests.
        ApiClient.extraHeaders = authHeader;
    }

    /**
     * Initialize a session.
     *
     * @param callback The callback
     * @throws KeystoneException
     */
    public void initializeSession(KeystoneCallback<byte[]> callback) throws KeystoneException {
        if (callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        UnregisterTask unregisterTask = new UnregisterTask(this, callback);
        handler.post(unregisterTask);
    }

    /**
     * API to return the current version of the SDK.
     *
     * @return The current version of the SDK.
     */
    public String getSDKVersion() {
        return "1.11.2";
    }

    /**
     * Get the virtual keys.
     *
     * @param keyFilters (optional)
     * @param callback   The callback
     * @throws KeystoneException
     */
    public void getVirtualKeys(Map<VirtualKeyFilter, Object> keyFilters,
                               KeystoneCallback<VirtualKey[]> callback) throws KeystoneException {
        if (callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        // keyFilters is optional and is passed on as given, possibly null.
        SyncAssetsTask syncAssetsTask = new SyncAssetsTask(this, keyFilters, callback);
        handler.post(syncAssetsTask);
    }

    /**
     * Get the devices associated with this user.
     *
     * @param keystoneCallback {@link KeystoneCallback callback}
     * @throws KeystoneException
     */
    public void getDevices(final DeviceFilter deviceFilter, KeystoneCallback<Device[]> keystoneCallback) throws KeystoneException {
        if (keystoneCallback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        DeviceListTask task = new DeviceListTask(this, deviceFilter, keystoneCallback);
        handler.post(task);
    }

    /**
     * Share a virtual key with validation period
     *
     * @param policyId       (mandatory)
     * @param recipientToken (mandatory)
     * @param assetAddress   (optional)
     * @param validation     (mandatory) The valid period of the virtual key
     * @param callback       (mandatory) The callback function.
     * @throws KeystoneException
     */
    public void shareKey(String policyId, String recipientToken, final String assetAddress,
                         ValidationPeriod validation, KeystoneCallback<String> callback) throws KeystoneException {
        if (policyId == null || recipientToken == null || validation == null
                || callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        // assetAddress is optional and may be null.
        ShareKeyTask shareKeyTask = new ShareKeyTask(this, assetAddress, policyId, recipientToken, validation, callback);
        handler.post(shareKeyTask);
    }

    /**
     * Revoke a virtual key
     *
     * @param keyId the virtual key id to be revoked
     * @throws KeystoneException
     */
    public void revokeUserKey(String userId, String keyId, KeystoneCallback<String[]> callback)
            throws KeystoneException {
        if (userId == null || keyId == null || callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        // Both ids must parse as UUIDs.
        if (UuidUtils.parseUuid(userId) == null || UuidUtils.parseUuid(keyId) == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        VirtualKeyTask task = new VirtualKeyTask(this, userId, keyId, callback);
        handler.post(task);
    }

    /**
     * The internal handler callback.
     */
    private Handler.Callback callback = new IgnoringHandlerCallback(this);

    /**
     * A null listener is stored as given. Each call also installs a new connection listener on the
     * device channel.
     */
    public void setListener(Listener connectionListenerInternal) {
        listener = connectionListenerInternal;

        // Get an instance of the session manager singleton.
        KeystoneSessionManager localKeystoneSessionManager = KeystoneSessionManager.getInstance(context);

        localKeystoneSessionManager.listener = listener;

        final DeviceChannel localDeviceChannel = DeviceChannel.getInstance(localKeystoneSessionManager.context);
        localDeviceChannel.listener = localKeystoneSessionManager.new ConnectionListener(listener);

        // Repeated on every call while the flag is set.
        if (operatingEnvironmentFailed) {
            if (this.listener != null) {
                this.listener.didReceiveError(KeystoneErrorType.KEYSTONE_OPERATING_ENVIRONMENT_ERROR);
            }
        }
    }

    /**
     * Create a policy
     *
     * @param policy   Policy object {@link Policy}
     * @param callback Callback method
     * @throws KeystoneException
     */
    public void createPolicy(Policy policy, KeystoneCallback<Policy> callback) throws KeystoneException {
        if (policy == null || callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        for (Permission permission : policy.permissions) {
            // Positions must lie within 1..128 inclusive. The first out-of-range permission is
            // reported through callback.Error and nothing is posted.
            if (!(permission.action.position > 0 && permission.action.position <= 128)) {
                String errMsg = String.format("Action with position ID %d is not supported in the policy, please use position in range 1 ~ 128", permission.action.position);
                Log.e(TAG, errMsg);
                callback.Error(new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_ACTION, errMsg));
                return;
            }
        }

        PolicyCreateTask task = new PolicyCreateTask(this, policy, callback);
        handler.post(task);
    }

    /**
     * get the policy
     *
     * @param policyId the ID of the policy
     * @param callback The callback method.
     * @throws KeystoneException
     */
    public void getPolicy(String policyId, KeystoneCallback<Policy> callback) throws KeystoneException {
        if (policyId == null || callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        PolicyFetchTask task = new PolicyFetchTask(this, policyId, callback);
        handler.post(task);
    }

    /**
     * Perform an action
     *
     * @param action   The action to be performed
     * @param assetId  The ID of the asset
     * @param callback The callback method
     * @throws KeystoneException
     * @see KeystoneCallback
     */
    public void performAction(Action action, String assetId, KeystoneCallback<byte[]> callback) throws KeystoneException {
        if (action == null || assetId == null || callback == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        // The asset must already have a connector in the store.
        if (!AssetConnectorStore.getInstance(context).hasConnector(assetId)) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        ActionTask actionTask = new ActionTask(this, assetId, RequestType.action, action, callback);

        // Only the wrapper is posted. It is given the action task and the same callback.
        AuthenticatedAssetTask task = new AuthenticatedAssetTask(this, assetId, actionTask, callback);

        handler.post(task);
    }

    /**
     * Throws a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable propagates unchanged. This never
        // returns; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

}
