/*
 * Decodes one message received from an asset and routes it to a static KeystoneSessionManager
 * handler, the SDK listener or the waiting callback. connectionType picks the path: bleAuth
 * messages go to handleBleChallenge, and keystone messages are dispatched by byte 1, then by byte
 * 20 and an opcode. Frames that are too short or of an unknown kind are logged with a short code
 * and dropped. A KeystoneException reaches the listener as didReceiveError; any other exception is
 * printed.
 */
package unnamed;

import android.util.Log;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

final class IncomingMessageRunnable implements Runnable {
    final KeystoneSessionManager.ConnectionListener connectionListener;
    final byte[] data;
    final String assetId;
    final ConnectionType connectionType;
    final KeystoneCallback callback;

    IncomingMessageRunnable(KeystoneSessionManager.ConnectionListener connectionListener, byte[] data, String assetId, ConnectionType connectionType, KeystoneCallback keystoneCallback) {
        this.connectionListener = connectionListener;
        this.data = data;
        this.assetId = assetId;
        this.connectionType = connectionType;
        this.callback = keystoneCallback;
    }

    public void run() {
        byte[] decrypted;
        try {
            // Checked before the switch because switching on a null enum throws
            // NullPointerException; null is logged with the same code as an unknown type.
            if (connectionType == null) {
                Log.e(KeystoneSessionManager.TAG, "IE22");
                return;
            }
            switch (connectionType) {
                case keystone:
                    break;
                // BLE auth messages skip frame parsing and go whole to handleBleChallenge.
                case bleAuth:
                    Log.i(KeystoneSessionManager.TAG, "Received BLE auth message from asset " + assetId);
                    KeystoneSessionManager.handleBleChallenge(this.connectionListener.owner, data, assetId);
                    return;
                default:
                    Log.e(KeystoneSessionManager.TAG, "IE22");
                    return;
            }
            // The low field of AssetPayloads.split applied to byte 1 picks the branch; data
            // shorter than 2 bytes throws an index exception that the last catch prints.
            switch (AssetPayloads.split(data[1]).low) {
                case 3:
                    Log.i(KeystoneSessionManager.TAG, "[TestFlag] Received cloud data from asset " + assetId);
                    KeystoneSessionManager.handleAssetMessage(this.connectionListener.owner, data, assetId);
                    return;
                case 5:
                    // Byte 20 is read only when data has at least 21 bytes; shorter frames are
                    // logged as IE24.
                    if (data.length > 20) {
                        switch (data[20]) {
                            // Java bytes are signed, so these are the byte values 0x81 and 0x82;
                            // such frames are decrypted whole through KeystoneNativeBridge before
                            // any opcode is read.
                            case -127:
                            case -126:
                                decrypted = KeystoneNativeBridge.getInstance(this.connectionListener.owner.context).decrypt(data);
                                // The decrypted bytes need room for a 4-byte header: the opcode is
                                // read as a short at offset 0 and the body is everything from
                                // index 4 on, e.g. 10 decrypted bytes give a 6-byte body. Shorter
                                // results are logged as IE25.
                                if (decrypted.length >= 4) {
                                    short opcode = AssetPayloads.readShort(decrypted, 0);
                                    byte[] body = new byte[(decrypted.length - 4)];
                                    System.arraycopy(decrypted, 4, body, 0, body.length);
                                    switch (opcode) {
                                        case (short) 21:
                                            if (this.connectionListener.listener != null) {
                                                this.connectionListener.listener.didReceiveAcknowledgement(assetId, body);
                                                return;
                                            }
                                            return;
                                        case (short) 23:
                                            if (callback != null) {
                                                // Opcode 23 hands the callback the full decrypted
                                                // bytes, header included, not the body.
                                                callback.Success(new DeviceChannel.ChannelResponse(RequestType.action, decrypted, null));
                                                return;
                                            }
                                            return;
                                        case (short) 24:
                                            // Passes the listener as it stands, possibly null, on
                                            // to postListenerUpdate.
                                            KeystoneSessionManager.postListenerUpdate(this.connectionListener.owner, assetId, this.connectionListener.listener);
                                            return;
                                        // Other decrypted opcodes are dropped without a log line.
                                        default:
                                            return;
                                    }
                                }
                                Log.e(KeystoneSessionManager.TAG, "IE25");
                                return;
                            // Unencrypted frames: the payload is every byte from index 21 on and
                            // must hold a 2-byte opcode. E.g. a 25-byte frame gives a 4-byte
                            // payload, its opcode from bytes 21–22 and a 2-byte body from bytes
                            // 23–24. No payload logs IE26; a 1-byte payload logs IE27.
                            case 1:
                                if (data.length > 21) {
                                    byte[] payload = new byte[(data.length - 21)];
                                    System.arraycopy(data, 21, payload, 0, payload.length);
                                    if (payload.length >= 2) {
                                        short opcode = AssetPayloads.readShort(payload, 0);
                                        byte[] body = new byte[(payload.length - 2)];
                                        System.arraycopy(payload, 2, body, 0, body.length);
                                        switch (opcode) {
                                            case (short) 1:
                                                KeystoneSessionManager.authenticateAsset(this.connectionListener.owner, body, assetId);
                                                return;
                                            case (short) 14:
                                                KeystoneSessionManager.registerOwnership(this.connectionListener.owner, body, assetId);
                                                return;
                                            case (short) 37:
                                                KeystoneSessionManager.refreshCloudSession(this.connectionListener.owner, assetId);
                                                return;
                                            case (short) 50:
                                                KeystoneSessionManager.forwardPendingUpdates(this.connectionListener.owner, assetId);
                                                return;
                                            case (short) 52:
                                                // Unlike the other opcodes, 52 passes the whole
                                                // payload, opcode bytes included, not the body.
                                                KeystoneSessionManager.handlePassiveAction(this.connectionListener.owner, payload, assetId);
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                    Log.e(KeystoneSessionManager.TAG, "IE27");
                                    return;
                                }
                                Log.e(KeystoneSessionManager.TAG, "IE26");
                                return;
                            // Any other value at byte 20 is logged as IE28, and any other low
                            // value as IE23.
                            default:
                                Log.e(KeystoneSessionManager.TAG, "IE28");
                                return;
                        }
                    }
                    Log.e(KeystoneSessionManager.TAG, "IE24");
                    return;
                default:
                    Log.e(KeystoneSessionManager.TAG, "IE23");
                    return;
            }
        } catch (KeystoneException exception) {
            // The listener is read when the error is caught; with none set, the error is dropped.
            KeystoneSDK.Listener listener = this.connectionListener.listener;
            if (listener != null) {
                listener.didReceiveError(exception.getErrorType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
