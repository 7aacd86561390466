// Stand-in car: the car's digital-key unit as a Bluetooth LE peripheral offered by Robolectric's Bluetooth host.
package standincar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import keystonenative.KeyCrypto;
import stubserver.KeyCloud;
import stubserver.StubServer;

/**
 * A car that the phone finds by its BLE service (KeyCloud.serviceUuid of its asset id) and talks to
 * through the three characteristics of the SDK's GattConstants: it notifies on the first and third
 * and takes writes on the second and third. Every message travels in chunks [seq][total][data].
 * <ol>
 * <li>Once the phone has subscribed, the car starts a session: plain frame, opcode 1, its new P-256
 * key.</li>
 * <li>The phone answers with type 2: key id, its key and HMAC(key of that key id, car key | phone
 * key | key id), where the key of a key id is HMAC(car secret, key id), which only the cloud and
 * the car can make. A wrong answer makes the car drop the connection.</li>
 * <li>The session key is SHA-256(ECDH | key of the key id); the car signals ready with sealed opcode
 * 24.</li>
 * <li>Actions come as sealed opcode 22 ([position][134-byte parameter block with CRC-16]); the car
 * applies them to its state and answers sealed opcode 23 with a 134-byte result block (direction 1,
 * length 3, result, error code, CRC-16).</li>
 * <li>A calibration start (action 133, 1) is followed, after the car's measuring time, by an
 * unasked report: sealed opcode 21, [133][block with [5] = 1 (success)].</li>
 * </ol>
 * Owner registration: while the car shows its registration code ({@link #registrationCode}), it
 * follows its session start with plain opcode 14, its asset information
 * HMAC(car secret, "ownership" | asset id) (what KeyCloud.ownershipInfo checks). The phone has the
 * key cloud make it the owner's key and forwards the cloud's payloads for the car, sealed under
 * the car secret; once the car has opened the owner's key among them (type 0x10), it leaves
 * registration and starts a new session, in which the phone authenticates with that key.
 * <p>
 * What the car starts itself, in an authenticated session: reports (sealed opcode 21) of the
 * phone's region (139), its status (130), the user profile the phone gave it (135) and power
 * saving (140); plain opcode 37 (the phone refreshes its cloud session and forwards the session
 * id, plain 0x26), 50 (the phone forwards the key updates it holds, sealed under the car secret,
 * then plain 51) and 52, the passive-action challenge [asset id][action][nonce], which the car
 * sends when the phone comes near and the passive settings the phone last sent allow the action.
 * The phone's answer (plain 53: [action][nonce][HMAC(session key, asset id | action | nonce)])
 * makes the car take the action and report it as done (opcode 21); a disallowed action is
 * reported as region 10 to 13 instead. The phone's plain answers carry its device id as key id.
 * The car keeps what the actions set (doors, trunk, engine, windows, sunroof, the phone's
 * passive-action settings, calibration) for its reports and for a test to read.
 */
public final class StandInCar {
    /** GattConstants: keystoneNotifyUuid (notify), keystoneWriteUuid (write), bleAuthUuid (notify and write). */
    static final UUID NOTIFY = UUID.fromString("10991775-2510-4741-8212-000240198201");
    static final UUID WRITE = UUID.fromString("10991775-2510-4741-8212-000240198202");
    static final UUID AUTH = UUID.fromString("10991775-2510-4741-8212-000240198203");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte FROM_CAR = 0x55;
    private static final int CAR_MTU = 185;
    private static final int BLOCK = 134;
    private static final long CALIBRATION_MS = 3000;

    public final String carAssetId;
    public final UUID assetId;
    public final UUID serviceUuid;
    /** The VIN the car shows beside its service UUID in its code (null if unknown). */
    public final String vin;
    private final byte[] secret;
    private BluetoothDevice device;
    private ScanResult advertisement;
    private BluetoothLeScanner scanner;
    private boolean poweredOn;

    // what the car keeps
    private boolean locked = true;
    private boolean trunkOpen;
    private boolean engineOn;
    private boolean sunroofOpen;
    private int windows;
    private int calibration = -1;
    private byte[] preference;
    private byte[] profile;
    /** The car's record on the server (location, fuel, odometer), if it has one. */
    private com.google.gson.JsonObject record;
    private final List<Integer> actions = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Link link;
    /** Showing the registration code: the next phone to subscribe registers as the owner. */
    private boolean awaitingOwner;

    public StandInCar(String carAssetId, byte[] secret, String vin) {
        this.carAssetId = carAssetId;
        this.vin = vin;
        this.assetId = KeyCloud.assetUuid(carAssetId);
        this.serviceUuid = KeyCloud.serviceUuid(carAssetId);
        this.secret = secret.clone();
    }

    /** The car as the factory made it: its secret shared with the running key cloud. */
    public static StandInCar provisioned(String carAssetId) {
        com.google.gson.JsonObject record = null;
        for (com.google.gson.JsonElement e : StubServer.store().cars()) {
            if (carAssetId.equals(e.getAsJsonObject().get("assetId").getAsString())) {
                record = e.getAsJsonObject();
            }
        }
        StandInCar car = new StandInCar(carAssetId, KeyCloud.carSecret(StubServer.store().data(), carAssetId),
                record == null ? null : record.get("vin").getAsString());
        car.record = record;
        return car;
    }

    /** The code the car shows on its screen for the phone's camera: service UUID, comma, VIN. */
    public String code() {
        return serviceUuid + "," + vin;
    }

    /** Shows the code on the car's screen in owner-registration mode (see the class comment). */
    public synchronized String registrationCode() {
        awaitingOwner = true;
        event("showing the registration code");
        return code();
    }

    // ---- the radio

    /** Starts advertising near the phone whose (application) context is given; returns the car as a device. */
    public synchronized BluetoothDevice powerOn(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        byte[] id = Arrays.copyOf(uuidBytes(serviceUuid), 6);
        StringBuilder address = new StringBuilder();
        for (byte b : id) {
            address.append(address.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        device = adapter.getRemoteDevice(address.toString());
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName("CAR " + carAssetId);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        shadowDevice.setGattConnectionInterceptor(this::onNewConnection);
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), -50,
                SystemClock.elapsedRealtimeNanos());
        poweredOn = true;
        scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
            shadowScanner.addScanResult(advertisement);
            // scans already running hear the advertisement too
            for (ShadowBluetoothLeScanner.ScanParams scan : shadowScanner.getActiveScans()) {
                deliver(scan.scanFilters(), scan.scanCallback());
            }
        }
        event("advertising " + serviceUuid);
        return device;
    }

    /** Stops advertising and drops the connection. */
    public void powerOff() {
        Link l;
        synchronized (this) {
            poweredOn = false;
            l = link;
            link = null;
        }
        if (l != null) {
            l.drop("power off");
        }
    }

    // ---- what the car starts

    /** Region notification (139): where the car finds the phone, or why it refused a passive action ([5] = code). */
    public void reportRegion(int code) {
        acknowledge(139, report(new byte[] {(byte) code}));
    }

    /** Status report (130) from what the car keeps and its record: lock, engine, trunk, sunroof, windows, fuel, location, odometer. */
    public void reportStatus() {
        ByteBuffer b = ByteBuffer.allocate(63);
        synchronized (this) {
            // then the door-open byte (none kept: 0) and two bits a window, 1 = open, after an open or a stop
            b.put((byte) (engineOn ? 0x04 : 0)).put((byte) ((trunkOpen ? 0x10 : 0) | (sunroofOpen ? 0x01 : 0)))
                    .put((byte) (locked ? 0 : 0x15)).put((byte) 0).put((byte) (windows == 1 || windows == 3 ? 0x55 : 0));
        }
        if (record != null) {
            com.google.gson.JsonObject location = record.getAsJsonObject("location");
            com.google.gson.JsonObject status = record.getAsJsonObject("status");
            b.put(12, status.get("fuelLevel").getAsByte());
            b.putDouble(26, location.get("lat").getAsDouble()).putDouble(34, location.get("lon").getAsDouble())
                    .putDouble(42, location.get("alt").getAsDouble());
            b.putLong(55, status.getAsJsonObject("odometer").get("value").getAsLong());
        }
        acknowledge(130, report(b.array()));
    }

    /** The user profile the phone last gave the car (134), reported back (135): time, five values, version. */
    public void reportUserProfile() {
        byte[] p;
        synchronized (this) {
            p = profile == null ? new byte[13] : profile.clone();
        }
        acknowledge(135, report(p));
    }

    /** Tells the phone that the car goes into power saving (140). */
    public void reportPowerSaving() {
        acknowledge(140, report(new byte[0]));
    }

    /** Asks the phone to refresh its cloud session and forward the session id (37). */
    public void refreshCloudSession() {
        event("asking for the cloud session");
        session().sendPlain(KeyCrypto.wrap(37, new byte[0]));
    }

    /** Asks the phone for the key updates it holds for the car (50). */
    public void requestPendingUpdates() {
        event("asking for pending updates");
        session().sendPlain(KeyCrypto.wrap(50, new byte[0]));
    }

    /**
     * The phone has come near and the user takes a passive action (3 door unlock, 4 door lock,
     * 6 engine start, 10 trunk): challenged if the phone's passive settings allow it, else
     * reported as region 10 to 13 (that setting is off).
     */
    public void phoneNear(int action) {
        int setting = action == 6 ? 0 : action == 10 ? 2 : 1;
        boolean allowed;
        synchronized (this) {
            allowed = preference != null && preference.length > setting && preference[setting] == 1;
        }
        if (allowed) {
            session().challenge(action);
        } else {
            event("passive action " + action + " not allowed");
            reportRegion(action == 3 ? 10 : action == 4 ? 11 : action == 6 ? 12 : 13);
        }
    }

    private void acknowledge(int position, byte[] block) {
        try {
            session().acknowledge(position, block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Link session() {
        if (link == null || link.closed || link.sessionKey == null) {
            throw new IllegalStateException("no authenticated phone: " + events);
        }
        return link;
    }

    private void deliver(List<ScanFilter> filters, ScanCallback callback) {
        if (callback == null) {
            return;
        }
        boolean match = filters == null || filters.isEmpty();
        for (ScanFilter f : filters == null ? new ArrayList<ScanFilter>() : filters) {
            match |= f.matches(advertisement);
        }
        if (match) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
    }

    /** Flags, then the complete list of 128-bit service UUIDs (little-endian). */
    private byte[] advertisingData() {
        byte[] uuid = uuidBytes(serviceUuid);
        byte[] adv = new byte[3 + 18];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = 17;
        adv[4] = 0x07;
        for (int i = 0; i < 16; i++) {
            adv[5 + i] = uuid[15 - i];
        }
        return adv;
    }

    /** The phone's connectGatt reached this car: offer the service, then connect. */
    private void onNewConnection(BluetoothGatt gatt) {
        synchronized (this) {
            if (!poweredOn) {
                return;
            }
        }
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link l = new Link(gatt, shadow.getGattCallback());
        synchronized (this) {
            link = l;
        }
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ));
        service.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(AUTH, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE));
        l.service = service;
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(l);
        event("phone connecting");
        // the link comes up once connectGatt has returned to the phone
        gatt.connect();
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /**
     * One connection: passes the host's GATT events to the phone's callback and hears the phone's
     * writes and subscriptions on the way.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;
        BluetoothGattService service;
        int mtu = 23;
        final Map<UUID, ByteArrayOutputStream> incoming = new HashMap<>();
        final Map<UUID, Integer> lastSeq = new HashMap<>();
        final List<UUID> subscribed = new ArrayList<>();
        KeyPair carKey;
        byte[] sessionKey;
        /** The passive action awaiting the phone's answer: [action][nonce 16]. */
        byte[] passiveChallenge;
        boolean closed;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closed = true;
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int requested, int status) {
            mtu = Math.min(requested, CAR_MTU);
            phone.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
            if (CCCD.equals(descriptor.getUuid())
                    && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                UUID c = descriptor.getCharacteristic().getUuid();
                if (!subscribed.contains(c)) {
                    subscribed.add(c);
                }
                if (subscribed.contains(NOTIFY) && subscribed.contains(AUTH) && carKey == null) {
                    startSession();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] chunk = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            // the phone hears the write's result before the car's answer
            phone.onCharacteristicWrite(g, characteristic, status);
            if (chunk != null && !closed) {
                onChunk(characteristic.getUuid(), chunk);
            }
        }

        private void onChunk(UUID from, byte[] chunk) {
            if (chunk.length <= 2) {
                return;
            }
            int seq = chunk[0] & 0xFF;
            int total = chunk[1] & 0xFF;
            if (seq == 1) {
                incoming.put(from, new ByteArrayOutputStream());
            } else if (!incoming.containsKey(from) || lastSeq.get(from) == null || lastSeq.get(from) + 1 != seq) {
                event("chunk out of order on " + from);
                incoming.remove(from);
                return;
            }
            incoming.get(from).write(chunk, 2, chunk.length - 2);
            lastSeq.put(from, seq);
            if (seq == total) {
                byte[] message = incoming.remove(from).toByteArray();
                lastSeq.remove(from);
                try {
                    onMessage(message);
                } catch (GeneralSecurityException | RuntimeException e) {
                    event("refused a message: " + e);
                }
            }
        }

        private void startSession() {
            carKey = KeyCrypto.newKeyPair();
            sessionKey = null;
            byte[] pub = carKey.getPublic().getEncoded();
            byte[] body = ByteBuffer.allocate(2 + pub.length).putShort((short) 1).put(pub).array();
            event("session start");
            send(NOTIFY, KeyCrypto.plain(FROM_CAR, uuidBytes(assetId), body));
            synchronized (StandInCar.this) {
                if (!awaitingOwner) {
                    return;
                }
            }
            byte[] info = KeyCrypto.hmac(secret, KeyCrypto.utf8("ownership"), KeyCrypto.utf8(assetId.toString()));
            event("asset information for the owner");
            send(NOTIFY, KeyCrypto.plain(FROM_CAR, uuidBytes(assetId), ByteBuffer.allocate(2 + info.length).putShort((short) 14).put(info).array()));
        }

        /** A payload from the cloud sealed under the car secret (registration or a key update); while registering the owner's key ends it. */
        private void onCloudPayload(byte[] m) throws GeneralSecurityException {
            byte[] plain = KeyCrypto.open(m, secret);
            int type = ((plain[0] & 0xFF) << 8) | (plain[1] & 0xFF);
            event("cloud payload " + type);
            boolean registering;
            synchronized (StandInCar.this) {
                registering = awaitingOwner;
                awaitingOwner &= type != 0x10;
            }
            if (registering && type == 0x10) {
                event("owner registered");
                startSession();
            }
        }

        private void onMessage(byte[] m) throws GeneralSecurityException {
            boolean toCar = m.length >= 21 && Arrays.equals(KeyCrypto.keyId(m), uuidBytes(assetId));
            if (m.length < 23 || m[0] != 1 || !toCar && m[20] != KeyCrypto.FORMAT_PLAIN) {
                event("message for another car or of unknown form");
                return;
            }
            if (m[20] == KeyCrypto.FORMAT_PLAIN) {
                int type = ((m[21] & 0xFF) << 8) | (m[22] & 0xFF);
                if (type == 2 && toCar) {
                    onAuthAnswer(Arrays.copyOfRange(m, 21, m.length));
                } else if (!toCar) {
                    onPhoneAnswer(KeyCrypto.keyId(m), type, Arrays.copyOfRange(m, 21, m.length));
                } else {
                    event("plain message " + type);
                }
                return;
            }
            boolean registering;
            synchronized (StandInCar.this) {
                registering = awaitingOwner;
            }
            if (registering && m[1] == 0x54) {
                onCloudPayload(m);
                return;
            }
            if (sessionKey == null) {
                event("sealed message before the session");
                return;
            }
            byte[] plain;
            try {
                plain = KeyCrypto.open(m, sessionKey);
            } catch (GeneralSecurityException e) {
                // not the session's: a key update from the cloud that the phone forwards
                onCloudPayload(m);
                return;
            }
            int type = ((plain[0] & 0xFF) << 8) | (plain[1] & 0xFF);
            if (type == 22 && plain.length >= 5) {
                byte[] result = act(plain[4] & 0xFF, Arrays.copyOfRange(plain, 5, plain.length));
                send(NOTIFY, KeyCrypto.seal(FROM_CAR, uuidBytes(assetId), sessionKey, KeyCrypto.wrap(23, result)));
                if ((plain[4] & 0xFF) == 133 && plain.length > 7 && plain[7] == 1) {
                    calibrate(this, ++calibrationRun);
                }
            } else {
                event("sealed message " + type);
            }
        }

        /** [type 2][reserved 2][key id 16][length 2][phone key][HMAC 32]. */
        private void onAuthAnswer(byte[] p) throws GeneralSecurityException {
            ByteBuffer in = ByteBuffer.wrap(p);
            in.getShort();
            in.getShort();
            byte[] keyId = new byte[16];
            in.get(keyId);
            byte[] phoneKey = new byte[in.getShort() & 0xFFFF];
            in.get(phoneKey);
            byte[] mac = new byte[in.remaining()];
            in.get(mac);
            byte[] keyOfKeyId = KeyCrypto.hmac(secret, keyId);
            byte[] own = carKey.getPublic().getEncoded();
            if (!MessageDigest.isEqual(mac, KeyCrypto.hmac(keyOfKeyId, own, phoneKey, keyId))) {
                event("refused key " + KeyCrypto.hex(keyId));
                drop("wrong key");
                return;
            }
            PublicKey phone = KeyCrypto.publicKey(phoneKey);
            sessionKey = KeyCrypto.agree(carKey.getPrivate(), phone, keyOfKeyId);
            event("authenticated key " + KeyCrypto.hex(keyId));
            send(NOTIFY, KeyCrypto.seal(FROM_CAR, uuidBytes(assetId), sessionKey, KeyCrypto.wrap(24, new byte[0])));
        }

        /** Notifies the message in chunks of the agreed MTU less the ATT header. */
        private synchronized void send(UUID on, byte[] message) {
            BluetoothGattCharacteristic c = service.getCharacteristic(on);
            int room = mtu - 3 - 2;
            int total = (message.length + room - 1) / room;
            for (int i = 0; i < total; i++) {
                int from = i * room;
                int n = Math.min(room, message.length - from);
                byte[] chunk = new byte[n + 2];
                chunk[0] = (byte) (i + 1);
                chunk[1] = (byte) total;
                System.arraycopy(message, from, chunk, 2, n);
                c.setValue(chunk);
                phone.onCharacteristicChanged(gatt, c, chunk);
            }
        }

        /** The phone's plain answers to what the car started, under its device id. */
        private void onPhoneAnswer(byte[] deviceId, int type, byte[] p) throws GeneralSecurityException {
            String device = KeyCrypto.hex(deviceId);
            if (type == 53 && p.length == 4 + 17 + 32) {
                onPassiveAnswer(Arrays.copyOfRange(p, 4, 21), Arrays.copyOfRange(p, 21, p.length));
            } else if (type == 0x26 && p.length == 18) {
                event("cloud session " + KeyCrypto.hex(Arrays.copyOfRange(p, 2, 18)) + " from device " + device);
            } else if (type == 51) {
                event("end of updates from device " + device);
            } else {
                event("plain message " + type + " from device " + device);
            }
        }

        /** Sends plain opcode 52 for the action with a fresh nonce. */
        synchronized void challenge(int action) {
            passiveChallenge = new byte[17];
            passiveChallenge[0] = (byte) action;
            System.arraycopy(KeyCrypto.random(16), 0, passiveChallenge, 1, 16);
            byte[] body = ByteBuffer.allocate(16 + 17).put(uuidBytes(assetId)).put(passiveChallenge).array();
            event("passive challenge " + action);
            sendPlain(KeyCrypto.wrap(52, body));
        }

        /** Takes the challenged action once the phone proved its key on the nonce, then reports it done. */
        private synchronized void onPassiveAnswer(byte[] challenge, byte[] mac) throws GeneralSecurityException {
            byte[] expected = passiveChallenge;
            passiveChallenge = null;
            if (expected == null || !MessageDigest.isEqual(challenge, expected)
                    || !MessageDigest.isEqual(mac, KeyCrypto.hmac(sessionKey, uuidBytes(assetId), expected))) {
                event("refused passive answer");
                return;
            }
            int action = expected[0] & 0xFF;
            event("passive answer verified");
            acknowledge(action, act(action, crc(new byte[BLOCK])));
        }

        synchronized void sendPlain(byte[] payload) {
            send(NOTIFY, KeyCrypto.plain(FROM_CAR, uuidBytes(assetId), payload));
        }

        /** Tells the phone something unasked: sealed opcode 21, [action position][134-byte block]. */
        synchronized void acknowledge(int position, byte[] block) throws GeneralSecurityException {
            if (closed || sessionKey == null) {
                return;
            }
            byte[] body = new byte[1 + block.length];
            body[0] = (byte) position;
            System.arraycopy(block, 0, body, 1, block.length);
            send(NOTIFY, KeyCrypto.seal(FROM_CAR, uuidBytes(assetId), sessionKey, KeyCrypto.wrap(21, body)));
        }

        void drop(String why) {
            event("disconnecting: " + why);
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            shadow.notifyDisconnection(device.getAddress());
        }
    }

    // ---- the car's side of an action

    private int calibrationRun;

    /**
     * The car measures the phone's signal while the user walks for CALIBRATION_MS, then reports
     * the outcome (success) as action 133, [5] = 1; a stop (133 with 0) before that ends the run
     * without a report.
     */
    private void calibrate(Link l, int run) {
        event("calibration started");
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(CALIBRATION_MS);
                synchronized (this) {
                    if (run != calibrationRun || calibration != 1) {
                        return;
                    }
                    calibration = 2;
                }
                event("calibration done");
                l.acknowledge(133, report(new byte[] {1}));
            } catch (InterruptedException | GeneralSecurityException e) {
                event("calibration lost: " + e);
            }
        }, "stand-in car calibration");
        t.setDaemon(true);
        t.start();
    }

    /** Applies the action and gives the 134-byte result block. */
    private synchronized byte[] act(int position, byte[] params) {
        actions.add(position);
        boolean ok = params.length == BLOCK && crc16(params) == (((params[BLOCK - 2] & 0xFF) << 8) | (params[BLOCK - 1] & 0xFF));
        int error = ok ? 0 : 1;
        if (ok) {
            int p = params[2] & 0xFF;
            switch (position) {
                case 1: case 3: locked = false; break;
                case 2: case 4: locked = true; break;
                case 5: case 6: case 140: engineOn = true; break;
                case 9: trunkOpen = p == 1; break;
                case 10: trunkOpen = true; break;
                case 11: windows = p; break;
                case 12: sunroofOpen = p == 1; break;
                case 131: preference = Arrays.copyOfRange(params, 2, 2 + Math.min(params[1] & 0xFF, 5)); break;
                case 134: profile = Arrays.copyOfRange(params, 2, 15); break;
                case 133: calibration = p; break;
                default: break;
            }
        }
        event("action " + position + (ok ? " done" : " refused: bad parameter block"));
        byte[] r = new byte[BLOCK];
        r[0] = 1;
        r[1] = 3;
        r[2] = (byte) (ok ? 1 : 0);
        r[3] = (byte) (error >> 8);
        r[4] = (byte) error;
        return crc(r);
    }

    /** A report block: direction 1, length, result 1 (success), error code 0, the data from [5], CRC-16. */
    static byte[] report(byte[] data) {
        byte[] r = new byte[BLOCK];
        r[0] = 1;
        r[1] = (byte) (3 + data.length);
        r[2] = 1;
        System.arraycopy(data, 0, r, 5, data.length);
        return crc(r);
    }

    static byte[] crc(byte[] block) {
        int crc = crc16(block);
        block[BLOCK - 2] = (byte) (crc >> 8);
        block[BLOCK - 1] = (byte) crc;
        return block;
    }

    /** CRC-16/CCITT-FALSE over all but the last two bytes. */
    static int crc16(byte[] b) {
        int crc = 0xFFFF;
        for (int i = 0; i < b.length - 2; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    // ---- what the car shows

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized int windows() {
        return windows;
    }

    /** The phone's passive-action settings as last sent (engine, door, trunk, welcome, auto window up), null before any. */
    public synchronized byte[] preference() {
        return preference == null ? null : preference.clone();
    }

    /** The last calibration request (1 start, 0 stop), 2 once the car has reported a finished one; -1 before any. */
    public synchronized int calibration() {
        return calibration;
    }

    /** Action positions received, in order. */
    public synchronized List<Integer> actions() {
        return new ArrayList<>(actions);
    }

    /** What happened on the car's side, in order (for a test's failure message). */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private synchronized void event(String e) {
        events.add(e);
    }

    private static byte[] uuidBytes(UUID u) {
        return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
    }
}
