/*
 * Links this device with a cloud service and with nearby assets reached through DeviceChannel. It
 * creates and patches a signed cloud session, fetches and parses virtual keys and whitelists, and
 * passes messages between an asset and the cloud. getInstance returns one shared instance. That
 * instance holds the application context and the listener, executor and handler that
 * ConnectionListener uses to move channel events onto the handler's thread. Payloads for assets
 * that have no stored connector are saved through AssetPayloads and later sent by
 * forwardPendingUpdates. Payloads for connected assets go out at once through forwardAll.
 * establishSession stores the session id that forwardCloudSession later reads back from shared
 * preferences.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.obteria.keystoneapi.KeyExpiredException;
import com.obteria.keystoneapi.KeyNotActiveException;
import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.NativeUtil;
import com.obteria.keystoneapi.PassStubLimitException;
import com.obteria.keystoneapi.RTCException;
import com.obteria.keystoneapi.models.Asset;
import com.obteria.keystoneapi.models.ConnectionState;
import com.obteria.keystoneapi.models.Device;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import lombok.SneakyThrows;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeystoneSessionManager {
    /**
     * Log tag for this class. initAssetSession logs its key-state errors under
     * KeystoneNativeBridge.TAG instead.
     */
    static final String TAG = "D";
    /**
     * Created on the first getInstance call, under that method's class lock, and never cleared in
     * this class.
     */
    private static KeystoneSessionManager instance;

    /**
     * Taken from the caller's context in the constructor, so the singleton keeps only the
     * application-wide context.
     */
    public final Context context;
    /**
     * Receives invalid-key notifications from this class. It is null until set from outside, and
     * every use here checks it for null first.
     */
    public KeystoneSDK.Listener listener;
    /**
     * Set in the constructor to a SessionManagerHandlerCallback bound to this manager.
     */
    public Handler.Callback callbackHandler;
    /**
     * Null after construction. ConnectionListener.onStateChanged and postListenerUpdate call
     * postOrRun on it, so it must be assigned before those run.
     */
    public LooperThreadHolder executor;
    /**
     * Null after construction. onData posts to it directly, so it must be set before the first
     * channel data arrives.
     */
    public Handler handler;

    /**
     * DeviceChannel Connection Listener
     */
    public final class ConnectionListener implements DeviceChannel.ChannelListener {
        /**
         * This listener is separate from the manager's own listener field. onError reports only to
         * this one.
         */
        KeystoneSDK.Listener listener;
        final KeystoneSessionManager owner = KeystoneSessionManager.this;

        public ConnectionListener(KeystoneSDK.Listener listener) {
            this.listener = listener;
        }

        /**
         * Always posts instead of running inline, so the message is processed on the handler's
         * thread. The channel callback goes with it so the reply can be sent from there.
         */
        @Override
        public final void onData(final byte[] data, final String assetId, final ConnectionType connectionType, final KeystoneCallback<DeviceChannel.ChannelResponse> callback) {
            handler.post(new IncomingMessageRunnable(this, data, assetId, connectionType, callback));
        }

        /**
         * Logs every state change, then passes a ConnectionStateNotifier and the handler to
         * executor.postOrRun.
         */
        @Override
        public final void onStateChanged(final String assetId, final ConnectionState state, final KeystoneErrorType errorType) {
            Log.i(TAG, "Connection state changed. Asset " + assetId + ", state: " + state + ", errorType: " + errorType);
            executor.postOrRun(handler, new ConnectionStateNotifier(this, state, assetId, errorType));
        }

        /**
         * Reports a generic internal error with no asset id, and only when this listener is set.
         */
        @Override
        public final void onError() {
            if (listener != null) listener.didReceiveError(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Once the instance
     * exists, later context arguments are ignored.
     */
    public static synchronized KeystoneSessionManager getInstance(final Context context) {
        if (instance == null) {
            instance = new KeystoneSessionManager(context);
        }
        return instance;
    }

    /**
     * SneakyThrows lets the constructor throw the checked KeystoneException without declaring it.
     * A first getInstance(null) therefore throws KEYSTONE_INVALID_PARAMETER to the caller, and no
     * instance is stored.
     */
    @SneakyThrows
    private KeystoneSessionManager(Context context) {
        this.handler = null;
        this.executor = null;
        this.listener = null;
        this.callbackHandler = new SessionManagerHandlerCallback(this);
        if (context == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        this.context = context.getApplicationContext();
    }

    /**
     * Schedules a ReadyForAssetRunnable for the asset through the manager's executor and handler.
     * Both must already be set.
     */
    static void postListenerUpdate(KeystoneSessionManager manager, String assetId, KeystoneSDK.Listener listener) {
        manager.executor.postOrRun(manager.handler, new ReadyForAssetRunnable(manager, assetId, listener));
    }

    /**
     * Forwards an asset message to the cloud and relays the cloud's answer back to the asset.
     */
    static void handleAssetMessage(KeystoneSessionManager manager, byte[] message, String assetId) throws KeystoneException {
        // Reads the high part of message[1], so the message needs at least two bytes. A value of 1
        // from any asset id other than "registrationAssetId" (compared ignoring case) is a
        // registration message outside registration. The listener is told the key was revoked, and
        // nothing is sent to the cloud.
        if (AssetPayloads.split(message[1]).high == 1 && !"registrationAssetId".equalsIgnoreCase(assetId)) {
            Log.i(TAG, "Received asset registration message in non-registration mode. Aborting asset registration operation ...");
            KeystoneSDK.Listener keystoneListener = manager.listener;
            if (keystoneListener != null) {
                keystoneListener.didDetectInvalidKey(assetId, KeystoneErrorType.KEYSTONE_KEY_REVOKED);
            }
            return;
        }

        byte[] response;
        try {
            // If the POST to /assetmessages fails, the error is logged and rethrown, so no reply
            // reaches the asset.
            response = ApiClient.create(manager.context).postData("/assetmessages", message, Boolean.FALSE);
        } catch (KeystoneException e) {
            Log.e(TAG, "Forwarding data failed");
            throw e;
        }
        // The cloud's raw answer goes back to the same asset as a RequestType.cloud message.
        // BleSendCallback receives the result.
        DeviceChannel.getInstance(manager.context).send(ConnectionType.keystone, RequestType.cloud, assetId, response, new BleSendCallback(manager, assetId), null);
    }

    /**
     * Each Base64 string is decoded and sent as its own assetPayload request, with its own
     * AuthorizedKeyCallback that carries the original string and the isVck flag. An empty set
     * sends nothing, and keystoneCallback is passed to nothing. A null asset id or null set is
     * rejected before any send.
     */
    final void forwardAssetPayloads(final String assetId,
                                    final Set<String> payloads,
                                    final boolean isVck,
                                    final KeystoneCallback<byte[]> keystoneCallback) throws KeystoneException {
        if (assetId == null || payloads == null) throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        for (String payload : payloads) {
            byte[] data = Base64.decode(payload, Base64.DEFAULT);
            DeviceChannel.getInstance(context).send(ConnectionType.keystone, RequestType.assetPayload, assetId, data, new AuthorizedKeyCallback(this, assetId, payload, isVck, keystoneCallback), null);
        }
    }

    /**
     * Converts the whitelist JSON to a map and stores its one assetPayload under assetId in a new
     * set. This replaces any set already in the map for that asset. For example,
     * {"assetId":"A","assetPayload":"p"} gives A → {p}. A missing field throws IE17.
     */
    private static void collectAssetPayload(JSONObject whitelist, Map<String, Set<String>> map) throws KeystoneException {
        if (whitelist == null) throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        String json = whitelist.toString();
        HashMap hashMap = JsonUtils.fromJson(json, HashMap.class);
        if (hashMap == null) throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE17");

        String assetId = (String) hashMap.get("assetId");
        String assetPayload = (String) hashMap.get("assetPayload");
        if (assetId == null || assetPayload == null)
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE17");

        Set<String> hashSet = new HashSet<>();
        hashSet.add(assetPayload);
        map.put(assetId, hashSet);
    }

    /**
     * Updates AssetConnectorStore from the keys that belong to this device, with the device id
     * compared ignoring case. Keys in the generated, active or revokePending state add a connector
     * from asset id to the BLE service UUID. Revoked keys remove the connector. Keys without an
     * asset id, or with a service id that is not a UUID, are skipped. An empty array returns
     * before the device id is read.
     */
    private void updateVirtualKeyStore(VirtualKey[] virtualKeys) throws KeystoneException {
        if (virtualKeys.length == 0) return;

        String deviceId = KeystoneNativeBridge.getInstance(context).getDeviceId();
        if (deviceId == null) throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED, "Failed to fetch device id from secure store");

        Map<String, String> activeConnectors = new HashMap<>();
        Map<String, String> revokedConnectors = new HashMap<>();

        for (VirtualKey key : virtualKeys) {
            Asset asset = key.asset;
            String assetId = asset.id;
            UUID uuid = UuidUtils.parseUuid(asset.bleServiceId);
            if (assetId != null && uuid != null && key.device.id != null && key.device.id.compareToIgnoreCase(deviceId) == 0) {
                if (VirtualKey.VirtualKeyStatus.generated.equals(key.status) ||
                VirtualKey.VirtualKeyStatus.active.equals(key.status) ||
                VirtualKey.VirtualKeyStatus.revokePending.equals(key.status)) {
                    activeConnectors.put(assetId, uuid.toString());
                } else if (VirtualKey.VirtualKeyStatus.revoked.equals(key.status)) {
                    revokedConnectors.put(assetId, uuid.toString());
                }
            }
        }

        // Additions run before removals. The activeConnectors check below means a revoked key
        // never removes a connector that another key in the same batch keeps alive. For example,
        // [A revoked, A active] leaves A in the store.
        for (Map.Entry<String, String> entry : (activeConnectors.entrySet())) {
            AssetConnectorStore.getInstance(context).addConnector(entry.getKey(), entry.getValue());
        }

        Iterator<Map.Entry<String, String>> revokedIt = revokedConnectors.entrySet().iterator();
        while (revokedIt.hasNext()) {
            Map.Entry<String, String> entry = revokedIt.next();
            String key = entry.getKey();
            String uuid = entry.getValue();
            if (activeConnectors.get(key) == null) {
                // The listener is told only when the store still held a connector for the asset.
                // The removal below runs either way.
                if (AssetConnectorStore.getInstance(context).hasConnectorInstance(key)) {
                    KeystoneSDK.Listener keystoneListener = this.listener;
                    if (keystoneListener != null) {
                        keystoneListener.didDetectInvalidKey(key, KeystoneErrorType.KEYSTONE_KEY_REVOKED);
                    }
                }
                AssetConnectorStore.getInstance(context).removeConnector(key, uuid);
            }
        }
    }

    /**
     * Returns true when the native call succeeds. It also returns true when the call fails only
     * with KeyNotActive or KeyExpired: those are reported through notifyInvalidKey and still count
     * as success. Any other KeystoneException, including PassStubLimit after its error is shown,
     * is logged here and gives false. The caller passes the id without dashes before it goes
     * through HexCodec.decode.
     */
    private boolean initAssetSession(final String assetId, final byte[] assetPayload) {
        boolean assetSession = false;
        try {
            KeystoneNativeBridge bridge = KeystoneNativeBridge.getInstance(context);
            try {
                NativeUtil.initAssetSessionNative(HexCodec.decode(assetId), assetPayload);
            } catch (KeyNotActiveException | KeyExpiredException e) {
                Log.e(KeystoneNativeBridge.TAG, e.getMessage());
                bridge.notifyInvalidKey(assetId, e.getErrorType());
            } catch (PassStubLimitException e) {
                bridge.showPassStubLimitError();
                throw e;
            } catch (KeystoneException e) {
                e.printStackTrace();
                throw e;
            }
            assetSession = true;
        } catch (KeystoneException e2) {
            Log.e(TAG, e2.getMessage());
            e2.printStackTrace();
        }
        return assetSession;
    }

    /**
     * Builds {nonceC, nonceS, publicKey} with a newly generated key pair and signs the body's
     * exact UTF-8 bytes with the static key. It then sends {"body": text, "signature": hex} to
     * PATCH /sessions/<sessionId>. The body is embedded as a string, so the signed bytes can be
     * read back word for word from the request.
     */
    private byte[] patchSession(int cNonce, int sNonce, String sessionId) throws KeystoneException {
        String publicKey = KeystoneNativeBridge.getInstance(context).generateKeyPair();

        String body;
        byte[] bodyBytes;
        try {
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("nonceC", cNonce);
            bodyJson.put("nonceS", sNonce);
            bodyJson.put("publicKey", publicKey);
            body = bodyJson.toString();
            bodyBytes = body.getBytes("utf-8");
        } catch (Exception e) {
            // Any failure while building the body, whether from JSON or from encoding, is reported
            // as KEYSTONE_CORRUPTED_DATA.
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "IE05");
        }

        try {
            byte[] signature;
            try {
                signature = KeystoneNativeBridge.getInstance(context).signWithStaticKey(bodyBytes);
            } catch (KeystoneException e2) {
                // A signing failure is replaced with KEYSTONE_INTERNAL_ERROR and its own message,
                // and the original exception is dropped.
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "Failed to sign patchSessionBodyData with local static key");
            }

            String signatureHex = HexCodec.encode(signature);

            JSONObject request = new JSONObject();
            try {
                request.put("body", (Object) body);
                request.put("signature", (Object) signatureHex);
            } catch (JSONException e2) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to convert patch session request body to JSON");
            }

            return ApiClient.create(context).request("/sessions/" + sessionId, request.toString().getBytes("utf-8"), "PATCH", null, false, false, "application/json", false);
        } catch (UnsupportedEncodingException e2) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to process patch session data encoding");
        }
    }

    /**
     * Maps the key JSON to a VirtualKey and checks its asset and its two payloads. If both
     * payloads are null, the key is returned and nothing is stored. If exactly one is null,
     * KEYSTONE_CORRUPTED_DATA is thrown. If both are present, the decoded user payload is stored
     * natively and the asset payload string is added to map[assetId].
     */
    private VirtualKey parseVirtualKey(JSONObject jvirtualKey, Map<String, Set<String>> map) throws KeystoneException {
        if (jvirtualKey == null || map == null)
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);

        VirtualKey virtualKey;
        try {
            // Works on a copy, so removing "status" does not change the caller's object. The
            // integer status is set separately after the generic mapping.
            JSONObject jSONObj = new JSONObject(jvirtualKey.toString());
            jSONObj.remove("status");
            virtualKey = JsonUtils.fromJson(jSONObj.toString(), VirtualKey.class);
            // Checked on the original object, because the copy no longer has "status". fromInteger
            // converts the number into the status enum.
            if (!jvirtualKey.has("status"))
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA);

            virtualKey.status = VirtualKey.VirtualKeyStatus.fromInteger(jvirtualKey.getInt("status"));
        } catch (JSONException e) {
            throw new KeystoneException(e);
        }

        if (virtualKey == null)
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Unable to parse virtual key object");

        // Rejects a key whose asset id is missing or whose BLE service id does not parse as a
        // UUID. updateVirtualKeyStore skips such keys instead.
        Asset asset = virtualKey.asset;
        String assetId = asset.id;
        UUID uuid = UuidUtils.parseUuid(asset.bleServiceId);
        if (assetId == null || uuid == null)
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Unable to parse virtual key object");

        String assetPayload = virtualKey.assetPayload;
        String userPayload = virtualKey.userPayload;
        if (assetPayload == null || userPayload == null) {
            if (assetPayload != null || userPayload != null)
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Invalid virtual key payload");
        } else {
            byte[] assetPayloadDecode = Base64.decode(assetPayload, Base64.DEFAULT);
            byte[] userPayloadDecode = Base64.decode(userPayload, Base64.DEFAULT);

            if (assetPayloadDecode == null || userPayloadDecode == null)
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Invalid virtual key payload");

            try {
                KeystoneNativeBridge bridge = KeystoneNativeBridge.getInstance(context);
                try {
                    // An RTCException goes to bridge.handleRtcException, and processing continues
                    // to the map update below. PassStubLimit is shown and rethrown, then caught at
                    // the outer catch. So the asset payload is not added, but the key is still
                    // returned.
                    NativeUtil.storeVCKNative(userPayloadDecode);
                } catch (RTCException e2) {
                    bridge.handleRtcException(e2);
                } catch (PassStubLimitException e3) {
                    bridge.showPassStubLimitError();
                    throw e3;
                }

                // Merges into any existing set, so several keys for one asset build up all their
                // asset payloads under that asset id.
                Set<String> set = map.get(assetId);
                if (set == null) set = new HashSet<>();
                set.add(assetPayload);
                map.put(assetId, set);
            } catch (KeystoneException e) {
                // Any failure while storing is only logged. The caller still receives the parsed
                // key, though the map may not contain its payload.
                Log.e(TAG, "Error to store VCK: " + e);
            }
        }

        return virtualKey;
    }

    /**
     * Sends a plain-text GET to /nonce and passes the raw response to syncTime. establishSession
     * calls this as its last step.
     */
    private void fetchNonce() throws KeystoneException {
        byte[] response = ApiClient.create(context).request("/nonce", null, "GET", null, false, false, "text/plain", false);
        KeystoneNativeBridge.getInstance(context).syncTime(response);
    }

    /**
     * Sends the stored whitelist and VCK payloads of an asset, followed by an end-of-updates message.
     */
    static void forwardPendingUpdates(KeystoneSessionManager manager, String assetId) throws KeystoneException {
        // Whitelist payloads are read with false and VCK payloads with true. A null set skips that
        // kind. A forwarding error is logged and does not stop the later steps.
        Set<String> whitelistPayloads = AssetPayloads.getAssetPayloads(manager.context, assetId, false);
        if (whitelistPayloads != null) {
            try {
                manager.forwardAssetPayloads(assetId, whitelistPayloads, false, new WhiteListForwardCallback(manager, assetId));
            } catch (KeystoneException e) {
                Log.e(TAG, "Unable to forward white list to " + assetId + " => " + e.toString());
            }
        }

        Set<String> vckPayloads = AssetPayloads.getAssetPayloads(manager.context, assetId, true);
        if (vckPayloads != null) {
            try {
                manager.forwardAssetPayloads(assetId, vckPayloads, true, new VckForwardCallback(manager, assetId));
            } catch (KeystoneException e) {
                Log.e(TAG, "Unable to forward VCK to " + assetId + " => " + e.toString());
            }
        }

        // The end-of-updates message is always sent, even when neither kind had any pending
        // payload. It is wrapped with type 51 and has no payload.
        byte[] endOfUpdates = AssetPayloads.wrapMessage((short) 51, null, false);
        DeviceChannel.getInstance(manager.context).sendEncrypted(ConnectionType.keystone, RequestType.endOfUpdates, assetId, endOfUpdates, false, new EndOfUpdatesCallback(manager, assetId), null);
    }

    /**
     * Runs three steps in order: add the device id to the asset info, POST it to /ownerships, then
     * process the answer as a sync response. Each failure is logged with its step and rethrown, so
     * later steps do not run. The success log runs only after all three steps succeed.
     */
    static void registerOwnership(KeystoneSessionManager manager, byte[] assetInfo, String assetId) throws KeystoneException {
        byte[] ownershipRequest;
        try {
            ownershipRequest = manager.addDeviceIdToAssetInfo(assetInfo);
        } catch (KeystoneException e) {
            Log.e(TAG, "Unable to add deviceID to asset information " + assetId + " => " + e.toString());
            throw e;
        }

        byte[] ownershipResponse;
        try {
            ownershipResponse = ApiClient.create(manager.context).postData("/ownerships", ownershipRequest, Boolean.TRUE);
        } catch (KeystoneException e) {
            Log.e(TAG, "Failed to get ownership information from cloud");
            throw e;
        }

        try {
            manager.processSyncResponse(ownershipResponse);
        } catch (KeystoneException e) {
            Log.e(TAG, "Failed to process owner virtual key from cloud");
            throw e;
        }
        Log.i(TAG, "IM01");
    }

    /**
     * Collects the asset ids, in first-seen order, that have a revoked key for this device and no
     * non-revoked key for this device in the same batch. It packs each as 16 bytes into one buffer
     * for cleanVCKNative. The device id comparison here is case-sensitive. For example, [A
     * revoked, B revoked, B active] produces a 16-byte buffer for A only.
     */
    private void cleanRevokedVck(VirtualKey[] keys) throws KeystoneException {
        if (keys.length == 0) {
            return;
        }

        Set<String> liveAssetIds = new HashSet<>();
        String deviceId = KeystoneNativeBridge.getInstance(context).getDeviceId();
        if (deviceId == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED, "Failed to fetch device id from secure store");
        }

        for (int i = 0; i < keys.length; i++) {
            if (!VirtualKey.VirtualKeyStatus.revoked.equals(keys[i].status) && deviceId.equals(keys[i].device.id)) {
                liveAssetIds.add(keys[i].asset.id);
            }
        }

        Set<String> revokedAssetIds = new LinkedHashSet<>();
        for (int i = 0; i < keys.length; i++) {
            if (VirtualKey.VirtualKeyStatus.revoked.equals(keys[i].status) && deviceId.equals(keys[i].device.id) && !liveAssetIds.contains(keys[i].asset.id)) {
                revokedAssetIds.add(keys[i].asset.id);
            }
        }

        if (revokedAssetIds.size() <= 0) {
            return;
        }

        byte[] revokedIds = new byte[revokedAssetIds.size() * 16];
        int index = 0;
        for (String s : revokedAssetIds) {
            // Dashes are removed first, so a UUID-formatted id gives the 16 bytes that the length
            // check expects. Ids of any other length are skipped and the slot index does not move.
            byte[] assetIdBytes = HexCodec.decode(s.replace("-", ""));
            if (assetIdBytes.length == 16) {
                System.arraycopy(assetIdBytes, 0, revokedIds, index * 16, 16);
                index++;
            }
        }

        KeystoneNativeBridge bridge = KeystoneNativeBridge.getInstance(context);
        try {
            NativeUtil.cleanVCKNative(revokedIds);
        } catch (PassStubLimitException e) {
            bridge.showPassStubLimitError();
            throw e;
        }
    }

    /**
     * Maps each entry of the "items" array to a Device. Null or empty input is rejected first. Any
     * parse failure, including a missing "items" field, becomes KEYSTONE_INVALID_RESPONSE. An
     * empty "items" array gives an empty result.
     */
    static Device[] parseDeviceList(byte[] deviceListResponse) throws KeystoneException {
        if (deviceListResponse == null || deviceListResponse.length == 0) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Device list response cannot be parsed.");
        }

        Device[] deviceList;
        try {
            JSONArray deviceItems = new JSONObject(new String(deviceListResponse)).getJSONArray("items");
            deviceList = new Device[deviceItems.length()];
            for (int i = 0; i < deviceItems.length(); i++) {
                deviceList[i] = JsonUtils.fromJson(deviceItems.getJSONObject(i).toString(), Device.class);
            }
        } catch (Exception e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Unable to parse get devices response.");
        }

        return deviceList;
    }

    /**
     * Syncs the cloud time and forwards the session id to the asset, starting a new session if the current one expired.
     */
    static void refreshCloudSession(KeystoneSessionManager manager, String assetId) throws KeystoneException {
        boolean sessionExpired;
        try {
            byte[] response = ApiClient.create(manager.context).request("/time", null, "GET", null, false, false, "text/plain");
            KeystoneNativeBridge.getInstance(manager.context).syncTime(response);
            sessionExpired = false;
        } catch (KeystoneException e) {
            // Only an error whose code equals KEYSTONE_SESSION_EXPIRED is tolerated. Any other
            // failure from the /time request or from syncTime is rethrown at once.
            sessionExpired = e.getErrorCode() == KeystoneErrorType.KEYSTONE_SESSION_EXPIRED.getValue();
            if (!sessionExpired) {
                throw e;
            }
        }

        if (sessionExpired) {
            try {
                // On expiry, a new session is started with NewCloudSessionCallback and the method
                // returns without forwarding the session id here.
                KeystoneSDK.getInstance(manager.context).initializeSession(new NewCloudSessionCallback(manager, assetId));
                return;
            } catch (KeystoneException e) {
                Log.e(TAG, String.format("New cloud session failed: %s", e.toString()));
                throw e;
            }
        }

        try {
            // Reached only after a successful time sync. It sends the stored session id to the
            // asset.
            manager.forwardCloudSession(assetId);
        } catch (KeystoneException e) {
            Log.e(TAG, String.format("Unable to forward cloud session id: %s", e.toString()));
            throw e;
        }
    }

    /**
     * Ignores "registrationAssetId". It starts the native asset session with the message and
     * checks that a connector exists for the asset. It then builds the authentication response and
     * sends it as RequestType.auth. A failed start or a missing connector is logged and returns
     * without an exception.
     */
    static void authenticateAsset(KeystoneSessionManager manager, byte[] message, String assetId) throws KeystoneException {
        if ("registrationAssetId".equalsIgnoreCase(assetId)) {
            Log.i(TAG, "Received authentication message from an unregistered asset. Aborting authentication operation ...");
            return;
        }
        // The native session is started before the connector check. An asset without a stored
        // connector has therefore already reached initAssetSession by the time it is turned away.
        if (!manager.initAssetSession(assetId.replace("-", ""), message)) {
            Log.e(TAG, "Unable to auth session. Internal error occurred");
            return;
        }
        if (!AssetConnectorStore.getInstance(manager.context).hasConnectorInstance(assetId)) {
            Log.i(TAG, "Authenticating an asset with invalid asset id");
            return;
        }
        if (assetId == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        // The response is built from type 2 as a short, two reserved zero bytes, one flag byte
        // made from makeByte(5, 4), and the asset id bytes without dashes.
        byte[] typeBytes = AssetPayloads.shortToBytes((short) 2);
        byte[] reservedBytes = {0, 0};
        byte[] flagBytes = {0};
        flagBytes[0] = AssetPayloads.makeByte((byte) 5, (byte) 4);
        byte[] assetIdBytes = HexCodec.decode(assetId.replace("-", ""));
        byte[] authMessage = KeystoneNativeBridge.getInstance(manager.context).prepareAuthenticationResponse(typeBytes, reservedBytes, flagBytes, assetIdBytes);
        DeviceChannel.getInstance(manager.context).send(ConnectionType.keystone, RequestType.auth, assetId, authMessage, new AssetAuthCallback(manager, assetId), null);
    }

    /**
     * Requires a stored connector whose asset id matches "registrationAssetId" ignoring case; the
     * first match found is used. It sends JSON with the normalised device UUID, the asset info in
     * Base64 without line breaks, and that connector's service UUID as bleUuid. The UTF-8 bytes
     * are wrapped with type 15. Any failure while building the JSON, including a device id that
     * does not parse, becomes KEYSTONE_CORRUPTED_DATA.
     */
    private byte[] addDeviceIdToAssetInfo(byte[] assetInfo) throws KeystoneException {
        if (assetInfo == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        String deviceId = KeystoneNativeBridge.getInstance(context).getDeviceId();
        if (deviceId == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED, "Device not registered");
        }

        AssetConnector[] connectors = AssetConnectorStore.getInstance(context).getConnectors();
        String bleUuid = null;
        for (int i = 0; i < connectors.length; i++) {
            if (connectors[i] != null && connectors[i].assetId.equalsIgnoreCase("registrationAssetId")) {
                bleUuid = connectors[i].serviceUuid;
                break;
            }
        }

        if (bleUuid == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Owner registration: registerOwner does not exist in stored asset connectors.");
        }

        byte[] payload;
        try {
            HashMap hashMap = new HashMap();
            hashMap.put("deviceId", UuidUtils.parseUuid(deviceId).toString());
            hashMap.put("assetInformation", Base64.encodeToString(assetInfo, Base64.NO_WRAP));
            hashMap.put("bleUuid", bleUuid);

            String json = JsonUtils.toJsonOrNull(hashMap);
            payload = json.getBytes("utf-8");
        } catch (Exception e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "addDeviceIDToAssetInfo: Failed to convert data to JSON");
        }

        return AssetPayloads.wrapMessage((short) 15, payload, true);
    }

    /**
     * processAssetMsg turns the asset message into a challenge natively, and any KeystoneException
     * from it is reported as PASSIVE_ACTION_ERROR. The challenge is sent encrypted. Unlike the
     * other handlers, both the channel and the callback get the asset id without dashes.
     */
    static void handlePassiveAction(KeystoneSessionManager manager, byte[] message, String assetId) throws KeystoneException {
        if (assetId == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        String compactAssetId = assetId.replace("-", "");
        byte[] challenge;
        try {
            challenge = NativeUtil.processAssetMsg(message);
        } catch (KeystoneException e) {
            throw new KeystoneException(KeystoneErrorType.PASSIVE_ACTION_ERROR);
        }
        DeviceChannel.getInstance(manager.context).sendEncrypted(ConnectionType.keystone, RequestType.passiveActionChallenge, compactAssetId, challenge, false, new PassiveChallengeCallback(manager, compactAssetId), null);
    }

    /**
     * Sends a POST to /sessions with {"deviceId": normalised UUID} and returns the raw response
     * body. establishSession reads nonceC and sessionId from it.
     */
    private byte[] requestSession(String deviceId) throws KeystoneException {
        if (deviceId == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        try {
            JSONObject jSONObj = new JSONObject();
            jSONObj.put("deviceId", UuidUtils.parseUuid(deviceId).toString());
            String body = jSONObj.toString();
            return ApiClient.create(context).request("/sessions", body.getBytes("utf-8"), "POST", null, false, false, "application/json", false);
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to serialize create session request body");
        } catch (UnsupportedEncodingException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to process create session request body encoding");
        }
    }

    /**
     * Ignores "registrationAssetId". If the challenge is null or empty, or encryption fails, the
     * asset's BleAuthTracker entry is cleared before the IE07 or IE08 error is thrown. The
     * encrypted response goes over ConnectionType.bleAuth, not keystone.
     */
    static void handleBleChallenge(KeystoneSessionManager manager, byte[] challenge, String assetId) throws KeystoneException {
        if ("registrationAssetId".equalsIgnoreCase(assetId)) {
            Log.i(TAG, "Received BLE authentication message from an unregistered asset. Aborting BLE authentication operation ...");
            return;
        }
        if (challenge == null || challenge.length == 0) {
            BleAuthTracker.getInstance(manager.context).clear(assetId);
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE07");
        }

        byte[] assetIdBytes = HexCodec.decode(assetId.replace("-", ""));
        byte[] challengeResponse;
        try {
            challengeResponse = KeystoneNativeBridge.getInstance(manager.context).encryptBleChallenge(assetIdBytes, challenge);
        } catch (KeystoneException e) {
            BleAuthTracker.getInstance(manager.context).clear(assetId);
            KeystoneException error = new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE08");
            Log.i(TAG, "Unable to response to ble challenge");
            throw error;
        }
        DeviceChannel.getInstance(manager.context).send(ConnectionType.bleAuth, RequestType.bleAuth, assetId, challengeResponse, new BleChallengeResponseCallback(manager, assetId), null);
    }

    /**
     * Reads sessionId from the "keystone" preferences that establishSession writes. A missing or
     * empty value throws DEVICE_NOT_REGISTERED. The id without dashes is decoded, wrapped with
     * type 0x26 and sent encrypted as a mobileCloudSession request. KeystoneExceptions pass
     * through unchanged; other exceptions are wrapped.
     */
    final void forwardCloudSession(String assetId) throws KeystoneException {
        if (assetId == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        try {
            String sessionId = context.getSharedPreferences("keystone", Context.MODE_PRIVATE).getString("sessionId", null);
            if (sessionId == null || sessionId.isEmpty()) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED, "Unable to find valid session id");
            }

            byte[] forward = AssetPayloads.wrapMessage((short) 0x26, HexCodec.decode(sessionId.replace("-", "")), false);
            DeviceChannel.getInstance(context).sendEncrypted(ConnectionType.keystone, RequestType.mobileCloudSession, assetId, forward, false, new CloudSessionForwardCallback(this, assetId), null);
        } catch (KeystoneException e) {
            throw e;
        } catch (Exception e) {
            throw new KeystoneException(e);
        }
    }

    /**
     * Sends {"userId", "assetId": keyId} wrapped with type 0x60 to POST /revocations/userkey and
     * unwraps the reply, expecting type 0x61. It then joins the virtualKeyInstanceIds list of each
     * item, in order. For example, items [{[a,b]}, {[c]}] give [a,b,c]. Every failure, including
     * the KeystoneExceptions thrown inside, is wrapped by the outer catch.
     */
    final ArrayList<String> fetchRevokedKeyIds(String userId, String keyId) throws KeystoneException {
        try {
            String body;
            try {
                JSONObject request = new JSONObject();
                request.put("userId", userId);
                request.put("assetId", keyId);
                body = request.toString();
            } catch (Exception e) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to convert revoke key request body to JSON");
            }

            byte[] wrapped = AssetPayloads.wrapMessage((short) 0x60, body.getBytes("utf-8"), true);
            byte[] response = AssetPayloads.unwrapMessage(ApiClient.create(context).request("/revocations/userkey", wrapped, "POST", null, true, true, "application/octet-stream"), (short) 0x61, true);

            HashMap res = JsonUtils.fromJson(new String(response), HashMap.class);
            if (res == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Unable to parse revocation list");
            }

            ArrayList<HashMap> list = (ArrayList<HashMap>) res.get("items");
            if (list == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Unable to parse revocation list");
            }

            ArrayList<String> revokedList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                revokedList.addAll((ArrayList<String>) list.get(i).get("virtualKeyInstanceIds"));
            }

            return revokedList;
        } catch (Exception e) {
            throw new KeystoneException(e);
        }
    }

    /**
     * Returns the entries whose asset is connected now. The payloads of every other asset are
     * stored instead (under _VCK or _WL, by isVck) for later forwarding.
     */
    final Map<String, Set<String>> filterConnectedAssets(Map<String, Set<String>> items, boolean isVck) throws KeystoneException {
        Map<String, Set<String>> connectedAssets = new HashMap<>();
        for (Map.Entry<String, Set<String>> entrySet : items.entrySet()) {
            String key = entrySet.getKey();
            Set<String> values = entrySet.getValue();
            // Entries with a null key or null set are dropped completely: they are neither
            // returned nor stored.
            if (key == null || values == null) {
                continue;
            }

            if (AssetConnectorStore.getInstance(context).hasConnectorInstance(key)) {
                connectedAssets.put(key, values);
                continue;
            }

            for (String value : values) {
                AssetPayloads.addAssetPayload(context, key, value, isVck);
            }
        }

        return connectedAssets;
    }

    /**
     * Sends a GET to /whitelists, unwraps the reply with type 0, and merges each item's payload
     * into the set for its asset in items. Existing payloads are kept, unlike collectAssetPayload,
     * which replaces the set. Items missing either field are skipped. A missing JSON result or
     * "items" list throws IE17.
     */
    final void loadWhitelist(Map<String, Set<String>> items) throws KeystoneException {
        byte[] response = ApiClient.create(context).request("/whitelists", null, "GET", null, false, true, "text/plain");
        byte[] unwrapped = AssetPayloads.unwrapMessage(response, (short) 0, true);

        HashMap hashMap = JsonUtils.fromJson(new String(unwrapped), HashMap.class);
        if (hashMap == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE17");
        }

        ArrayList<HashMap> array = (ArrayList<HashMap>) hashMap.get("items");
        if (array == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE17");
        }

        for (int i = 0; i < array.size(); i++) {
            HashMap item = array.get(i);
            String assetId = (String) item.get("assetId");
            String assetPayload = (String) item.get("assetPayload");
            if (assetId == null || assetPayload == null) continue;

            Set<String> set = items.get(assetId);
            if (set == null) {
                set = new HashSet<>();
            }

            set.add(assetPayload);
            items.put(assetId, set);
        }
    }

    final void forwardAll(Map<String, Set<String>> whitelists,
                          Map<String, Set<String>> vcks,
                          KeystoneCallback<String> callback) {
        // A one-element array, so the counting callbacks can share and change the number of assets
        // still pending.
        final int[] entityCount = {0};

        // Counting finishes before any send starts, so the counter already holds the full total
        // when the first callback can see it. For example, two whitelist assets and one VCK asset
        // give 3.
        if (whitelists != null) {
            for (Map.Entry<String, Set<String>> entry : whitelists.entrySet()) {
                String assetId = entry.getKey();
                Set<String> payloads = entry.getValue();
                if (assetId == null || payloads == null) continue;
                entityCount[0]++;
            }
        }

        if (vcks != null) {
            for (Map.Entry<String, Set<String>> entry : vcks.entrySet()) {
                String assetId = entry.getKey();
                Set<String> payloads = entry.getValue();
                if (assetId == null || payloads == null) continue;
                entityCount[0]++;
            }
        }

        // When there is nothing to forward, the callback is told Success("") at once.
        if (entityCount[0] == 0) {
            if (callback != null) {
                callback.Success("");
            }
            return;
        }

        if (whitelists != null) {
            for (Map.Entry<String, Set<String>> entrySet : whitelists.entrySet()) {
                String assetId = entrySet.getKey();
                Set<String> assetPayloads = entrySet.getValue();
                if (assetId == null || assetPayloads == null) continue;
                try {
                    forwardAssetPayloads(assetId, assetPayloads, false, new CountingWhiteListCallback(this, entityCount, callback, assetId));
                } catch (KeystoneException e) {
                    // A failed asset is taken off the count. If it was the last one pending,
                    // Success("") is reported, so the callback finishes as a success even when
                    // some or all forwards failed.
                    entityCount[0]--;
                    Log.e(TAG, "Unable to forward white list to " + assetId + " => " + e.toString());
                    if (entityCount[0] == 0 && callback != null) {
                        callback.Success("");
                    }
                }
            }
        }

        if (vcks != null) {
            for (Map.Entry<String, Set<String>> entrySet : vcks.entrySet()) {
                String assetId = entrySet.getKey();
                Set<String> assetPayloads = entrySet.getValue();
                if (assetId == null || assetPayloads == null) continue;
                try {
                    forwardAssetPayloads(assetId, assetPayloads, true, new CountingVckCallback(this, entityCount, callback, assetId));
                } catch (KeystoneException e2) {
                    entityCount[0]--;
                    Log.e(TAG, "Unable to forward VCK to " + assetId + " => " + e2.toString());
                    if (entityCount[0] == 0 && callback != null) {
                        callback.Success("");
                    }
                }
            }
        }
    }

    /**
     * Decrypts the sync response natively, unwraps it with type 0x2F, and reads its "virtualKey"
     * and "whitelist" objects. It parses the key, which stores its VCK and fills virtualKeyItems,
     * updates the connector store and collects the whitelist. It then forwards both to connected
     * assets and stores them for the rest, with no completion callback.
     */
    void processSyncResponse(byte[] bytes) throws KeystoneException {
        byte[] response = KeystoneNativeBridge.getInstance(context).decrypt(bytes);
        byte[] unwrappedMessage = AssetPayloads.unwrapMessage(response, (short) 0x2F, true);

        JSONObject virtualKey;
        JSONObject whitelist;
        try {
            JSONObject syncResponse = new JSONObject(new String(unwrappedMessage));
            virtualKey = syncResponse.getJSONObject("virtualKey");
            whitelist = syncResponse.getJSONObject("whitelist");
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE);
        }

        Map<String, Set<String>> virtualKeyItems = new HashMap<>();
        Map<String, Set<String>> whitelistItems = new HashMap<>();

        VirtualKey virtualKeyObj = parseVirtualKey(virtualKey, virtualKeyItems);
        updateVirtualKeyStore(new VirtualKey[]{virtualKeyObj});
        collectAssetPayload(whitelist, whitelistItems);

        if (virtualKeyObj != null) {
            // The stored whitelist payloads for the key's asset are cleared before the size check
            // below. They are cleared even when that check then fails.
            AssetPayloads.clearAssetPayloads(context, virtualKeyObj.asset.id, false);
        }

        // Exactly one asset must have key payloads. A key that arrives without payloads leaves the
        // map empty and throws IE18.
        if (virtualKeyItems.size() != 1) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE18");
        }

        Map<String, Set<String>> connectedVcks = filterConnectedAssets(virtualKeyItems, true);
        Map<String, Set<String>> connectedWhitelists = filterConnectedAssets(whitelistItems, false);
        forwardAll(connectedWhitelists, connectedVcks, null);
    }

    /**
     * Verifies the UTF-8 bytes of the "body" string against the hex-decoded "signature" using the
     * cloud's key. A missing field throws KEYSTONE_CORRUPTED_DATA.
     */
    final boolean verifySignedBody(JSONObject signedBody) throws KeystoneException {
        byte[] bytes;
        String signature;
        try {
            String body = signedBody.getString("body");
            signature = signedBody.getString("signature");
            bytes = body.getBytes("utf-8");
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to parse certificate JSON");
        } catch (UnsupportedEncodingException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Failed to process certificate data encoding");
        }
        return KeystoneNativeBridge.getInstance(context).verifySignatureFromCloud(bytes, HexCodec.decode(signature));
    }

    /**
     * Rejects a null or empty fingerprint before any network call. Otherwise it sends a POST to
     * /userphysicaldevice with {deviceFingerprint} and returns the raw response.
     */
    byte[] requestUserPhysicalDevice(String deviceFingerprint) throws KeystoneException {
        String body;
        if (deviceFingerprint == null || deviceFingerprint.isEmpty()) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "IE30");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("deviceFingerprint", deviceFingerprint);
            body =  json.toString();
            return ApiClient.create(context).request("/userphysicaldevice", body.getBytes("utf-8"), "POST", null, false, false, "application/json", false);
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to serialize userphysicaldevice request body");
        } catch (UnsupportedEncodingException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to process userphysicaldevice request body encoding");
        }
    }

    /**
     * An optional timestamp is sent as its millisecond value in decimal; for example, Date(1000)
     * gives "1000". The reply is unwrapped with type 0x2D and each item is parsed, which fills
     * virtualKeys. Native cleanup of revoked keys runs before the connector store is updated. A
     * parse failure on any item aborts the whole fetch.
     */
    final VirtualKey[] fetchVirtualKeys(Date timestamp, Map<String, Set<String>> virtualKeys) throws KeystoneException {
        HashMap params = new HashMap<>();
        if (timestamp != null) {
            params.put("timestamp", String.format("%d", timestamp.getTime()));
        }

        byte[] response = ApiClient.create(context).request("/virtualkeyinstances", null, "GET", params, false, true, "text/plain");
        try {
            byte[] keys = AssetPayloads.unwrapMessage(response, (short) 0x2D, true);
            JSONArray array = new JSONObject(new String(keys)).getJSONArray("items");
            VirtualKey[] vcks;

            if (array == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Unable to parse virtual key object");
            }
            vcks = new VirtualKey[array.length()];
            for (int i = 0; i < array.length(); i++) {
                vcks[i] = parseVirtualKey((JSONObject) array.get(i), virtualKeys);
            }

            try {
                // A cleanup failure is only printed, so updateVirtualKeyStore still runs and the
                // keys are still returned.
                cleanRevokedVck(vcks);
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateVirtualKeyStore(vcks);
            return vcks;
        } catch (JSONException e2) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE);
        }
    }

    /**
     * Generates the static key pair, signs {deviceId, publicKey} with it, and sends {"body",
     * "signature"} to POST /devices/<deviceId>/certificates. KeystoneExceptions pass through; any
     * other failure is wrapped.
     */
    final byte[] requestCertificate(String deviceId) throws KeystoneException {
        if (deviceId == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        try {
            String staticPublicKey = KeystoneNativeBridge.getInstance(context).generateStaticKeyPair();
            String body;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("deviceId", deviceId);
                jsonBody.put("publicKey", staticPublicKey);
                body = jsonBody.toString();

            } catch (JSONException e) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to serialize CSR request body");
            }

            String signature = HexCodec.encode(KeystoneNativeBridge.getInstance(context).signWithStaticKey(body.getBytes()));
            String signedBody;
            try {
                JSONObject jsonSignedBody = new JSONObject();
                jsonSignedBody.put("body", body);
                jsonSignedBody.put("signature", signature);
                signedBody = jsonSignedBody.toString();

            } catch (JSONException e2) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to convert CSR request body to JSON");
            }

            String requestPath = "/devices/" + deviceId + "/certificates";
            return ApiClient.create(context).request(requestPath, signedBody.getBytes(), "POST", null, false, false, "application/json", false);
        } catch (KeystoneException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new KeystoneException(e4);
        }
    }

    /**
     * Sends a POST to /sessions to get nonceC and sessionId, then saves sessionId to preferences
     * before the later steps can fail. It sends a PATCH with a random sNonce, checks the signed
     * reply, and requires the returned nonceS to equal sNonce. For example, sending 12345 and
     * getting back 12346 throws "Session nonce mismatch". Finally it derives the shared secret
     * from the server key and the session id without dashes, then calls fetchNonce.
     */
    final void establishSession(String deviceId) throws KeystoneException {
        if (deviceId == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        String sessionId;
        int cNonce;
        byte[] response = requestSession(deviceId);
        try {
            JSONObject json = new JSONObject(new String(response));
            cNonce = json.getInt("nonceC");
            sessionId = json.getString("sessionId");
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Failed to parse session id response JSON");
        }

        context.getSharedPreferences("keystone", Context.MODE_PRIVATE).edit().putString("sessionId", sessionId).apply();

        // nextInt(2000000000) gives a value from 0 to 1999999999.
        int sNonce = new SecureRandom().nextInt(2000000000);
        byte[] patchSessionResult = patchSession(cNonce, sNonce, sessionId);

        int nonceS;
        String publicKey;
        try {
            JSONObject patchSessionBody = new JSONObject(new String(patchSessionResult));
            // The signature is checked before the body is read, so nonceS and publicKey are used
            // only from a verified body.
            if (!verifySignedBody(patchSessionBody)) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Failed to verify certificate for /sessions/{sessionId}");
            }

            String body = patchSessionBody.getString("body");
            JSONObject patchSession = new JSONObject(body);
            nonceS = patchSession.getInt("nonceS");
            publicKey = patchSession.getString("publicKey");
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "Failed to process session response JSON");
        }

        if (nonceS != sNonce) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Session nonce mismatch");
        }

        KeystoneNativeBridge.getInstance(context).generateSharedSecret(publicKey, sessionId.replace("-", ""));
        fetchNonce();
    }

    /**
     * A JSON-mapped record of three strings. Unknown properties are ignored when it is read, and
     * toString serialises it through JsonUtils.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class DeviceRecord {
        @JsonProperty("deviceId")
        String deviceId;
        @JsonProperty("userDeviceId")
        String userDeviceId;

        @JsonProperty("cloudFingerprint")
        String cloudFingerprint;

        private DeviceRecord() {}

        @Override
        public String toString() {
            return JsonUtils.toJsonOrNull(this);
        }
    }

    /**
     * A JSON-mapped request with the fields deviceFingerprint, cloudFingerprint and a properties
     * map. Unlike DeviceRecord, it does not mark unknown properties as ignored.
     */
    static final class PhysicalDeviceRequest {
        @JsonProperty("deviceFingerprint")
        String deviceFingerprint;
        @JsonProperty("cloudFingerprint")
        String cloudFingerprint;
        @JsonProperty("properties")
        Map<String, String> properties;

        PhysicalDeviceRequest() {}

        @Override
        public final String toString() {
            return JsonUtils.toJsonOrNull(this);
        }
    }
}
