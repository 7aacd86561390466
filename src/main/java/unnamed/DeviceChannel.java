/*
 * Sends request envelopes to connected assets over BLE and matches replies to the operations
 * waiting for them. sendEncrypted encrypts or frames a payload and calls send. send checks the
 * data, the asset connector and the characteristic, builds an Operation, posts it to the shared
 * looper, arms a timeout and hands the bytes to BleCentral. handleOperationResponse resolves a
 * reply against the first pending operation with the same request type. Connection events from
 * BleCentral are forwarded to the single ChannelListener of this process-wide instance.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.ConnectionState;
import com.obteria.keystoneapi.models.KeystoneCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Used for BLE operations
 */
public class DeviceChannel implements BleCentral.AssetListener {
    final static String TAG = "az";


    /**
     * Holds one reply: the request type used for matching, and either data or an error.
     * handleOperationResponse treats a null error as success.
     */
    static final public class ChannelResponse {
        public final RequestType request;
        public final byte[] data;
        public final KeystoneException error;

        public ChannelResponse(RequestType request, byte[] data, KeystoneException error) {
            this.request = request;
            this.data = data;
            this.error = error;
        }
    }

    /**
     * Receives everything the channel gets from BleCentral. onData also gets a ResponseHandler
     * bound to this channel, for returning a ChannelResponse.
     */
    public static interface ChannelListener {
        void onData(final byte[] data, String assetId, ConnectionType connectionType, KeystoneCallback<ChannelResponse> responseHandler);

        void onError();

        void onStateChanged(String assetId, ConnectionState state, KeystoneErrorType error);
    }

    /**
     * At most one listener. Events that arrive while it is null are dropped.
     */
    public ChannelListener listener;

    public final Context context;
    /**
     * Callback for this channel's handler, which receives the timeout messages with what 100 that
     * scheduleTimeout sends.
     */
    private Handler.Callback handlerCallback = new TimeoutHandler(this);

    LooperThreadHolder executor;
    Handler handler;

    private static DeviceChannel instance;

    /**
     * @return a singleton instance of {@code DeviceChannel}
     */
    public static synchronized DeviceChannel getInstance(Context context) {
        // Only the first call creates the instance. Contexts passed to later calls are ignored.
        if (instance == null) {
            instance = new DeviceChannel(context);
        }
        return instance;
    }

    /**
     * The channel and BleCentral share one looper thread. Constructing the channel replaces
     * BleCentral's dispatcher, its handler and its listener.
     */
    private DeviceChannel(Context context) {
        // The application context is kept so the singleton does not hold a passed activity alive.
        this.context = context.getApplicationContext();

        // handlerCallback is set by its field initializer before this body runs, so the handler
        // created here gets a non-null callback.
        LooperThreadHolder dispatcher = new LooperThreadHolder();
        this.executor = dispatcher;
        this.handler = executor.createHandler(handlerCallback);

        BleCentral bleCentral = BleCentral.getInstance(this.context);
        bleCentral.dispatcher = dispatcher;
        bleCentral.handler = dispatcher.createHandler(bleCentral.handlerCallback);

        BleCentral.getInstance(this.context).listener = this;
    }

    public final void authenticate(String assetId, KeystoneCallback<String> callback) {
        // The flag and the callback go straight to BleCentral. The channel keeps no authentication
        // state of its own.
        BleCentral.getInstance(context).postEnableBle(assetId, callback, false);
    }

    /**
     * Operations awaiting a reply. Matching is by request type only, so when two operations of one
     * type are pending, the earlier one in the list gets the reply.
     */
    List<Operation> pendingRequests = new ArrayList<>();

    private void postRequest(final Operation request) {
        executor.postOrRun(handler, new AddOperationTask(this, request));
    }

    private void scheduleTimeout(final Operation request, long delay) {
        // The operation is the message object, so cancelTimeout can remove exactly this request's
        // timeout by what and object.
        final Message message = handler.obtainMessage(100, request);
        handler.sendMessageDelayed(message, delay);
    }

    void cancelTimeout(Operation request) {
        handler.removeMessages(100, request);
    }

    void postRemoveOperation(Operation request) {
        // Removal goes through postOrRun on the same handler as addition.
        executor.postOrRun(handler, new RemoveOperationTask(this, request));
    }

    /**
     * A null response is ignored. Callback exceptions are printed and swallowed, so the caller is
     * never interrupted by them.
     */
    void handleOperationResponse(ChannelResponse response) {
        if (response != null) {
            RequestType request = response.request;
            Operation found = null;
            for (Operation operation : pendingRequests) {
                if (operation.requestType.equals(request)) {
                    found = operation;
                    break;
                }
            }
            if (found != null) {
                try {
                    // errorCallback is the ChainedCallback set in send. It receives both outcomes.
                    if (response.error == null) {
                        found.errorCallback.Success(response.data);
                        return;
                    }
                    found.errorCallback.Error(response.error);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // An unmatched reply is only logged. No callback is called.
            Log.e(TAG, String.format("handleOperationResponse: [%s] Unable to find callback!", response.request));
        }
    }

    /**
     * Delivers one exception to both callbacks and skips null ones. A null error type does
     * nothing. Each callback's exception is printed, so the second callback is still reached when
     * the first throws.
     */
    static void reportError(KeystoneErrorType errorType, KeystoneCallback<byte[]> cb1, KeystoneCallback<byte[]> cb2) {
        if (errorType == null) {
            return;
        }
        KeystoneException exception = new KeystoneException(errorType);

        if (cb1 != null) {
            try {
                cb1.Error(exception);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cb2 != null) {
            try {
                cb2.Error(exception);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void send(ConnectionType connectionType, final RequestType requestType, String scopeId, byte[] data, KeystoneCallback<byte[]> successHandler, KeystoneCallback<byte[]> errorHandler) {
        // Bad data, a missing connector and an unknown characteristic are each reported to both
        // handlers before any Operation exists, so no timeout is armed for them.
        if (data == null || data.length == 0) {
            reportError(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA.withMessage("Envelope data is invalid to send"), successHandler, errorHandler);
            return;
        }

        AssetConnector assetConnector = BleCentral.getInstance(context).findAssetConnector(scopeId);
        if (assetConnector == null) {
            // The message lists the connected asset ids, so a wrong scope id shows in the error.
            reportError(KeystoneErrorType.KEYSTONE_UNABLE_TO_CONNECT.withMessage(String.format("Unable to send data. No asset is connected. Trying to connect asset with id %s but available assets are %s", scopeId, HexCodec.arrayToString(BleCentral.getInstance(context).getConnectedAssetIds()))), successHandler, errorHandler);
            return;
        }

        // The connection type selects the GATT characteristic to write. A type without a UUID
        // cannot be sent.
        UUID characteristic = GattConstants.uuidForType(connectionType);
        if (characteristic == null) {
            reportError(KeystoneErrorType.KEYSTONE_UNABLE_TO_CONNECT.withMessage(String.format("Unable to send data. Invalid characteristic type %s", connectionType)), successHandler, errorHandler);
            return;
        }

        Operation request = new Operation(requestType);

        // The success callback wraps both handlers and the operation. It is set even when
        // errorHandler is null.
        request.successCallback = new ResultForwarder(this, errorHandler, request, successHandler);

        // Only requests with an error handler are posted to the pending list, so
        // handleOperationResponse can only resolve those.
        if (errorHandler != null) {
            request.errorCallback = new ChainedCallback(this, request, errorHandler);
            postRequest(request);
        }

        // The request type's timeout is in seconds, so a timeout of 10 arms a 10000 ms message. It
        // is armed whether or not the request was posted.
        scheduleTimeout(request, requestType.getTimeout() * 1000);
        // BleCentral finds the peripheral to write to by its connector's service UUID.
        BleCentral.getInstance(context).sendData(assetConnector.serviceUuid, characteristic, data, request);
    }

    /**
     * With encrypt set, the payload is encrypted by the native bridge for the scope. Otherwise it
     * is framed with the current device id. A pass stub limit error is passed through, and any other
     * native failure becomes an internal error. IE09 and IE10 tell the two branches apart.
     */
    public final void sendEncrypted(ConnectionType connectionType, RequestType requestType, String scopeId, byte[] data, boolean encrypt, KeystoneCallback<byte[]> successHandler, KeystoneCallback<byte[]> errorHandler) {
        if (data == null || data.length == 0) {
            reportError(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA.withMessage("Payload Data is invalid to send"), successHandler, errorHandler);
            return;
        }

        // Both branches use the same meta byte: it is passed to encrypt or placed in the plain
        // frame.
        byte meta = AssetPayloads.makeByte((byte) 5, (byte) 4);

        if (encrypt) {
            try {
                data = KeystoneNativeBridge.getInstance(context).encrypt(data, meta, scopeId);
            } catch (KeystoneException e) {
                reportError((e.getErrorType().equals(KeystoneErrorType.KEYSTONE_PASS_STUB_LIMIT)) ?
                        KeystoneErrorType.KEYSTONE_PASS_STUB_LIMIT :
                        KeystoneErrorType.KEYSTONE_INTERNAL_ERROR.withMessage("IE09"), successHandler, errorHandler);
                return;
            }
        } else {
            byte[] deviceId;
            try {
                deviceId = KeystoneNativeBridge.getInstance(context).fetchCurrentDeviceId();
            } catch (KeystoneException e) {
                reportError((e.getErrorType().equals(KeystoneErrorType.KEYSTONE_PASS_STUB_LIMIT)) ?
                        KeystoneErrorType.KEYSTONE_PASS_STUB_LIMIT :
                        KeystoneErrorType.KEYSTONE_INTERNAL_ERROR.withMessage("IE10"), successHandler, errorHandler);
                return;
            }
            data = AssetPayloads.buildMessage(meta, deviceId, data);
        }

        // Both branches end in send, so its checks apply to the transformed bytes, not to the
        // caller's payload.
        send(connectionType, requestType, scopeId, data, successHandler, errorHandler);
    }

    @Override
    public final void onStateChange(String scopeId, ConnectionState state, KeystoneErrorType error) {
        //pass state change to listener
        if (listener != null) {
            listener.onStateChanged(scopeId, state, error);
        }
    }

    @Override
    public final void onDataReceived(final byte[] data, String scopeId, ConnectionType connectionType) {
        if (listener != null) {
            // A new ResponseHandler is made for each received packet.
            listener.onData(data, scopeId, connectionType, new ResponseHandler(this));
        }
    }

    @Override
    public final void onError(KeystoneErrorType error) {
        if (listener != null) {
            // The error type from BleCentral is not passed on. The listener only learns that an
            // error happened, and nothing is logged when no listener is set.
            listener.onError();
            Log.e(TAG, "BLE Manager received error data");
        }
    }
}
