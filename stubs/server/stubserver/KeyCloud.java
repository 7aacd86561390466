// Stand-in for the key SDK's cloud: answers the digital-key SDK (unnamed/ApiClient) under /cloud/v1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import keystonenative.KeyCrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The key cloud the SDK talks to, built on the stand-in server's data (accounts, cars, keys).
 * Its own state lives in data.cloud: the cloud's P-256 key pair, a master secret, the physical
 * devices and the registered devices (with their static public keys). Sessions live in memory.
 * <p>
 * The account is the one whose userId, email or uid is the X-Access-Token header without its
 * "_BL"/"_UVO" suffix. A car's asset id and BLE service UUID are name-based UUIDs of its
 * "assetId"; its secret is SHA-256(master | assetId) ({@link #carSecret}). The virtual keys of
 * an account are its own cars with "digitalKey" and the data's "keys" given to its email (status
 * "A" active, anything else revoked). Each key's assetKey is HMAC-SHA256(car secret, key id); the
 * user payload carries it to the phone sealed under the session key, the asset payload carries
 * the key's id, device and validity to the car sealed under the car secret (key id = asset id).
 * Encrypted answers are frames of {@link KeyCrypto} under the session key.
 */
public final class KeyCloud implements HttpHandler {
    private static final byte CLOUD_HEADER = 0x53;
    private static final Gson GSON = new Gson();
    private final JsonObject data;
    private final JsonObject cloud;
    private final PrivateKey cloudKey;
    private final String cloudPublic;
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The brand suffix of the current request's access token ("_BL" or "_UVO"). */
    private String brand = "_BL";

    private static final class Session {
        String deviceId;
        int nonceC;
        byte[] key;
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final String keystoneStatus;

        Answer(int status, String type, byte[] body, String keystoneStatus) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.keystoneStatus = keystoneStatus;
        }
    }

    public KeyCloud(JsonObject data) {
        this.data = data;
        if (!data.has("cloud") || !data.get("cloud").isJsonObject()) {
            data.add("cloud", new JsonObject());
        }
        cloud = data.getAsJsonObject("cloud");
        if (!cloud.has("privateKey")) {
            KeyPair kp = KeyCrypto.newKeyPair();
            cloud.addProperty("privateKey", b64(kp.getPrivate().getEncoded()));
            cloud.addProperty("publicKey", b64(kp.getPublic().getEncoded()));
        }
        if (!cloud.has("master")) {
            cloud.addProperty("master", b64(KeyCrypto.random(32)));
        }
        for (String k : new String[]{"devices", "physicalDevices"}) {
            if (!cloud.has(k)) {
                cloud.add(k, new JsonObject());
            }
        }
        try {
            cloudKey = KeyCrypto.privateKey(unb64(cloud.get("privateKey").getAsString()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        cloudPublic = cloud.get("publicKey").getAsString();
    }

    /** The car's asset id as the SDK sees it. */
    public static UUID assetUuid(String carAssetId) {
        return UUID.nameUUIDFromBytes(("asset:" + carAssetId).getBytes(StandardCharsets.UTF_8));
    }

    /** An account's user id as the SDK sees it. */
    static UUID userUuid(String uid) {
        return UUID.nameUUIDFromBytes(("user:" + uid).getBytes(StandardCharsets.UTF_8));
    }

    /** The BLE service UUID the car advertises. */
    public static UUID serviceUuid(String carAssetId) {
        return UUID.nameUUIDFromBytes(("ble:" + carAssetId).getBytes(StandardCharsets.UTF_8));
    }

    /** The secret the car shares with the cloud. */
    public static byte[] carSecret(JsonObject data, String carAssetId) {
        byte[] master = unb64(data.getAsJsonObject("cloud").get("master").getAsString());
        return KeyCrypto.sha256(master, carAssetId.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            synchronized (this) {
                a = answer(ex);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            e.printStackTrace();
            a = new Answer(500, "text/plain", KeyCrypto.utf8(String.valueOf(e)), null);
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        if (a.keystoneStatus != null) {
            ex.getResponseHeaders().set("X-Keystone-Status", a.keystoneStatus);
        }
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        if (a.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(a.body);
            }
        }
    }

    private Answer answer(HttpExchange ex) throws IOException, GeneralSecurityException {
        String path = ex.getRequestURI().getPath();
        String p = path.startsWith("/cloud") ? path.substring("/cloud".length()) : path;
        if (p.startsWith("/v1")) {
            p = p.substring(3);
        }
        String method = ex.getRequestMethod().toUpperCase();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override.toUpperCase();
        }
        byte[] body = readBody(ex);
        String query = ex.getRequestURI().getRawQuery();

        if (p.equals("/time") || p.equals("/nonce")) {
            return text(Long.toString(System.currentTimeMillis()));
        }
        JsonObject account = account(ex.getRequestHeaders().getFirst("X-Access-Token"));
        brand = String.valueOf(ex.getRequestHeaders().getFirst("X-Access-Token")).endsWith("_UVO") ? "_UVO" : "_BL";
        if (account == null) {
            return new Answer(401, "text/plain", KeyCrypto.utf8("unknown account"), null);
        }
        String uid = account.get("uid").getAsString();

        if (p.equals("/userphysicaldevice") && method.equals("POST")) {
            String fp = json(body).get("deviceFingerprint").getAsString();
            JsonObject physical = cloud.getAsJsonObject("physicalDevices");
            String key = uid + "|" + fp;
            if (!physical.has(key)) {
                physical.addProperty(key, UUID.randomUUID().toString());
            }
            JsonObject out = new JsonObject();
            out.addProperty("userDeviceId", physical.get(key).getAsString());
            return json(out);
        }
        if (p.equals("/devices") && method.equals("POST")) {
            JsonObject req = json(body);
            String fp = req.get("deviceFingerprint").getAsString();
            String userDeviceId = cloud.getAsJsonObject("physicalDevices").has(uid + "|" + fp)
                    ? cloud.getAsJsonObject("physicalDevices").get(uid + "|" + fp).getAsString()
                    : UUID.randomUUID().toString();
            String deviceId = UUID.randomUUID().toString();
            JsonObject device = new JsonObject();
            device.addProperty("uid", uid);
            device.addProperty("userDeviceId", userDeviceId);
            device.addProperty("status", "Registered");
            if (req.has("properties")) {
                device.add("properties", req.get("properties"));
            }
            cloud.getAsJsonObject("devices").add(deviceId, device);
            JsonObject out = new JsonObject();
            out.addProperty("deviceId", deviceId);
            out.addProperty("userDeviceId", userDeviceId);
            out.addProperty("cloudFingerprint", cloudPublic);
            return json(out);
        }
        if (p.startsWith("/devices/") && p.endsWith("/certificates") && method.equals("POST")) {
            String deviceId = p.substring("/devices/".length(), p.length() - "/certificates".length());
            JsonObject device = device(deviceId, uid);
            JsonObject signed = json(body);
            String csr = signed.get("body").getAsString();
            JsonObject csrBody = JsonParser.parseString(csr).getAsJsonObject();
            byte[] pub = KeyCrypto.unhex(csrBody.get("publicKey").getAsString());
            if (device == null || !KeyCrypto.verify(KeyCrypto.publicKey(pub), KeyCrypto.utf8(csr),
                    KeyCrypto.unhex(signed.get("signature").getAsString()))) {
                return new Answer(400, "text/plain", KeyCrypto.utf8("bad certificate request"), null);
            }
            device.addProperty("publicKey", b64(pub));
            device.addProperty("status", "Authorized");
            JsonObject cert = new JsonObject();
            cert.addProperty("deviceId", deviceId);
            cert.addProperty("publicKey", csrBody.get("publicKey").getAsString());
            cert.addProperty("issued", System.currentTimeMillis());
            return json(signedBody(cert));
        }
        if (p.equals("/sessions") && method.equals("POST")) {
            String deviceId = json(body).get("deviceId").getAsString();
            if (device(deviceId, uid) == null) {
                return new Answer(403, "text/plain", KeyCrypto.utf8("device not authorized"), "403001");
            }
            Session s = new Session();
            s.deviceId = deviceId;
            s.nonceC = random.nextInt(2000000000);
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId.replace("-", ""), s);
            JsonObject out = new JsonObject();
            out.addProperty("sessionId", sessionId);
            out.addProperty("nonceC", s.nonceC);
            return json(out);
        }
        if (p.startsWith("/sessions/") && method.equals("PATCH")) {
            String sessionId = p.substring("/sessions/".length());
            Session s = sessions.get(sessionId.replace("-", ""));
            if (s == null) {
                return new Answer(403, "text/plain", KeyCrypto.utf8("unknown session"), null);
            }
            JsonObject signed = json(body);
            String patch = signed.get("body").getAsString();
            JsonObject device = device(s.deviceId, uid);
            if (device == null || !device.has("publicKey") || !KeyCrypto.verify(
                    KeyCrypto.publicKey(unb64(device.get("publicKey").getAsString())), KeyCrypto.utf8(patch),
                    KeyCrypto.unhex(signed.get("signature").getAsString()))) {
                return new Answer(403, "text/plain", KeyCrypto.utf8("bad session signature"), "403002");
            }
            JsonObject req = JsonParser.parseString(patch).getAsJsonObject();
            if (req.get("nonceC").getAsInt() != s.nonceC) {
                return new Answer(400, "text/plain", KeyCrypto.utf8("nonce mismatch"), null);
            }
            KeyPair kp = KeyCrypto.newKeyPair();
            s.key = KeyCrypto.agree(kp.getPrivate(), KeyCrypto.publicKey(KeyCrypto.unhex(req.get("publicKey").getAsString())),
                    KeyCrypto.unhex(sessionId));
            JsonObject out = new JsonObject();
            out.addProperty("nonceS", req.get("nonceS").getAsInt());
            out.addProperty("publicKey", KeyCrypto.hex(kp.getPublic().getEncoded()));
            return json(signedBody(out));
        }

        // everything below needs an established session
        String sid = ex.getRequestHeaders().getFirst("X-Session-Id");
        Session s = sid == null ? null : sessions.get(sid.replace("-", ""));
        if (s == null || s.key == null) {
            return new Answer(403, "text/plain", KeyCrypto.utf8("session expired"), null);
        }
        byte[] sessionKeyId = KeyCrypto.unhex(sid);
        byte[] plain = body.length > 20 && body[0] == 1 && body[1] == CLOUD_HEADER
                ? KeyCrypto.open(body, s.key) : body;

        if (p.equals("/virtualkeyinstances") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (JsonObject key : keysOf(account)) {
                JsonObject vk = virtualKey(key, account, s, sessionKeyId);
                if (vk != null) {
                    items.add(vk);
                }
            }
            JsonObject out = new JsonObject();
            out.add("items", items);
            return sealed(s, sessionKeyId, 0x2D, out);
        }
        if (p.equals("/whitelists") && method.equals("GET")) {
            JsonObject out = new JsonObject();
            out.add("items", new JsonArray());
            return sealed(s, sessionKeyId, 0, out);
        }
        if (p.equals("/devices") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonElement> e : cloud.getAsJsonObject("devices").entrySet()) {
                JsonObject d = e.getValue().getAsJsonObject();
                if (!uid.equals(d.get("uid").getAsString())) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", e.getKey());
                item.addProperty("userId", uid);
                item.addProperty("providerUserId", account.get("userId").getAsString());
                item.addProperty("status", d.get("status").getAsString());
                if (d.has("properties")) {
                    item.add("properties", d.get("properties"));
                }
                items.add(item);
            }
            JsonObject out = new JsonObject();
            out.add("items", items);
            return sealed(s, sessionKeyId, 46, out);
        }
        if (p.equals("/devices/deregistration") && method.equals("POST")) {
            String deviceId = JsonParser.parseString(new String(plain, 4, plain.length - 4, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("deviceId").getAsString();
            JsonObject d = device(deviceId, uid);
            if (d != null) {
                d.addProperty("status", "Deregistered");
            }
            return sealed(s, sessionKeyId, 113, new JsonObject());
        }
        if (p.equals("/revocations/userkey") && method.equals("POST")) {
            JsonObject req = JsonParser.parseString(new String(plain, 4, plain.length - 4, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray ids = new JsonArray();
            for (JsonObject key : keysOf(account)) {
                if (!key.get("assetId").getAsString().equalsIgnoreCase(req.get("assetId").getAsString())) {
                    continue;
                }
                JsonObject holder = account(key.get("holder").getAsString());
                boolean named = req.has("userId") && holder != null && req.get("userId").getAsString().equalsIgnoreCase(userUuid(str(holder, "uid")).toString());
                if (named && key.has("key") && key.get("active").getAsBoolean()) {
                    // a given key: its owner or its holder takes it back
                    key.getAsJsonObject("key").addProperty("status", "C");
                    key.addProperty("active", false);
                }
                if (!key.get("active").getAsBoolean()) {
                    ids.add(key.get("id").getAsString());
                }
            }
            JsonObject item = new JsonObject();
            item.add("virtualKeyInstanceIds", ids);
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject out = new JsonObject();
            out.add("items", items);
            return sealed(s, sessionKeyId, 0x61, out);
        }
        if (p.equals("/ownerauthorization") && method.equals("POST")) {
            // the owner scanned the code the car shows (fobCode): 17 bytes VIN, 4 bytes time, 28 bytes MAC
            JsonObject req = JsonParser.parseString(new String(plain, 4, plain.length - 4, StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] code = Base64.getDecoder().decode(req.get("authData").getAsString());
            JsonObject car = code.length == 49 ? carByVin(new String(code, 0, 17, StandardCharsets.US_ASCII)) : null;
            if (car == null || !uid.equals(str(car, "owner")) || str(car, "assetId") == null
                    || !Arrays.equals(code, fobCode(data, car, ByteBuffer.wrap(code, 17, 4).getInt() * 1000L))) {
                return vendorError(s, sessionKeyId, 2811);
            }
            if (System.currentTimeMillis() / 1000 - ByteBuffer.wrap(code, 17, 4).getInt() > 600) {
                return vendorError(s, sessionKeyId, 2812);
            }
            if (!car.has("ownerAuthNeeded") || !car.get("ownerAuthNeeded").getAsBoolean()) {
                return vendorError(s, sessionKeyId, 2813);
            }
            car.addProperty("ownerAuthNeeded", false);
            return ownerSync(account, s, sessionKeyId, car);
        }
        if (p.equals("/ownerships") && method.equals("POST")) {
            // owner registration: the car (found by its BLE service) told the phone ownershipInfo
            JsonObject req = JsonParser.parseString(new String(plain, 4, plain.length - 4, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject car = null;
            for (JsonElement e : data.getAsJsonArray("cars")) {
                String a = str(e.getAsJsonObject(), "assetId");
                if (a != null && serviceUuid(a).toString().equalsIgnoreCase(str(req, "bleUuid"))) {
                    car = e.getAsJsonObject();
                }
            }
            if (car == null || !uid.equals(str(car, "owner")) || !Arrays.equals(ownershipInfo(data, str(car, "assetId")),
                    Base64.getDecoder().decode(str(req, "assetInformation")))) {
                return new Answer(403, "text/plain", KeyCrypto.utf8("not this car's owner"), null);
            }
            car.addProperty("digitalKey", true);
            return ownerSync(account, s, sessionKeyId, car);
        }
        if (p.equals("/policies") && method.equals("POST")) {
            // a policy (the actions a shared key allows) as the owner made it; the cloud names it
            JsonObject policy = JsonParser.parseString(new String(plain, 4, plain.length - 4, StandardCharsets.UTF_8)).getAsJsonObject();
            String id = UUID.randomUUID().toString();
            policy.addProperty("id", id);
            policy.addProperty("createdBy", uid);
            if (!cloud.has("policies")) {
                cloud.add("policies", new JsonObject());
            }
            cloud.getAsJsonObject("policies").add(id, policy);
            return sealed(s, sessionKeyId, 34, policy);
        }
        if (p.startsWith("/policies/") && method.equals("GET")) {
            JsonObject policies = cloud.has("policies") ? cloud.getAsJsonObject("policies") : new JsonObject();
            String id = p.substring("/policies/".length());
            if (!policies.has(id)) {
                return new Answer(404, "text/plain", KeyCrypto.utf8("no such policy"), null);
            }
            return sealed(s, sessionKeyId, 35, policies.getAsJsonObject(id));
        }
        if (p.equals("/virtualkeys") && method.equals("POST")) {
            // the owner shares a key under a policy: it lands on the key the key server gave that user
            JsonObject req = JsonParser.parseString(new String(plain, 4, plain.length - 4, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject to = account(str(req, "providerUserId"));
            JsonObject policies = cloud.has("policies") ? cloud.getAsJsonObject("policies") : new JsonObject();
            if (to == null || !policies.has(str(req, "policyId"))) {
                return new Answer(400, "text/plain", KeyCrypto.utf8("unknown user or policy"), null);
            }
            JsonObject given = null;
            for (JsonElement e : data.getAsJsonArray("keys")) {
                JsonObject key = e.getAsJsonObject();
                JsonObject car = carByVin(str(key, "vin"));
                if (car != null && uid.equals(str(car, "owner")) && str(car, "assetId") != null
                        && assetUuid(str(car, "assetId")).toString().equalsIgnoreCase(str(req, "assetId"))
                        && str(to, "email").equalsIgnoreCase(str(key, "userId")) && "A".equals(str(key, "status"))) {
                    given = key;
                }
            }
            if (given == null) {
                return new Answer(404, "text/plain", KeyCrypto.utf8("no key given to this user for this car"), null);
            }
            given.addProperty("policyId", str(req, "policyId"));
            // the key holds from now on the period and the actions the owner chose for it
            JsonObject period = req.getAsJsonObject("validationPeriod");
            if (period != null) {
                JsonObject kept = new JsonObject();
                kept.addProperty("startDate", formatTime(period.get("startTimestamp").getAsLong()));
                kept.addProperty("endDate", formatTime(period.get("endTimestamp").getAsLong()));
                given.add("period", kept);
            }
            JsonArray permission = new JsonArray();
            for (JsonElement e : policies.getAsJsonObject(str(req, "policyId")).getAsJsonArray("permissions")) {
                JsonObject action = e.getAsJsonObject().getAsJsonObject("action");
                JsonObject allowed = new JsonObject();
                allowed.addProperty("actionId", str(action, "id"));
                allowed.addProperty("actionName", str(action, "name"));
                permission.add(allowed);
            }
            given.add("permission", permission);
            JsonObject out = new JsonObject();
            out.addProperty("id", UUID.nameUUIDFromBytes(KeyCrypto.utf8("vk:" + str(given, "keyId"))).toString());
            return sealed(s, sessionKeyId, 49, out);
        }
        return new Answer(404, "text/plain", KeyCrypto.utf8("no such key cloud call: " + method + " " + p
                + (query == null ? "" : "?" + query)), null);
    }

    /** The account's keys: {id, car, assetId, active, start, end, owner}. */
    private java.util.List<JsonObject> keysOf(JsonObject account) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        String uid = account.get("uid").getAsString();
        String email = account.has("email") ? account.get("email").getAsString() : "";
        for (JsonElement e : data.getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject();
            if (uid.equals(str(car, "owner")) && car.has("digitalKey") && car.get("digitalKey").getAsBoolean()) {
                JsonObject k = new JsonObject();
                k.addProperty("id", UUID.nameUUIDFromBytes(KeyCrypto.utf8("vk:" + str(car, "carId") + ":" + uid)).toString());
                k.add("car", car);
                k.addProperty("assetId", assetUuid(str(car, "assetId")).toString());
                k.addProperty("active", true);
                k.addProperty("start", 0L);
                k.addProperty("end", parseTime(str(car, "serviceEnd") + "000000", Long.MAX_VALUE / 2));
                k.addProperty("ownerId", uid);
                k.addProperty("holder", email);
                k.addProperty("policyId", ownerPolicy(car, uid));
                out.add(k);
            }
        }
        if (data.has("keys")) {
            for (JsonElement e : data.getAsJsonArray("keys")) {
                JsonObject key = e.getAsJsonObject();
                JsonObject car = carByVin(str(key, "vin"));
                // the keys given to this account, and (as the owner sees them) those it gave
                boolean given = car != null && uid.equals(str(car, "owner")) && str(key, "userId") != null
                        && !str(key, "userId").isEmpty();
                if (!email.equalsIgnoreCase(str(key, "userId")) && !given) {
                    continue;
                }
                if (car == null || str(car, "assetId") == null) {
                    continue;
                }
                JsonObject period = key.has("period") ? key.getAsJsonObject("period") : new JsonObject();
                JsonObject k = new JsonObject();
                k.addProperty("id", UUID.nameUUIDFromBytes(KeyCrypto.utf8("vk:" + str(key, "keyId"))).toString());
                k.add("car", car);
                k.addProperty("assetId", assetUuid(str(car, "assetId")).toString());
                k.addProperty("active", "A".equals(str(key, "status")));
                k.addProperty("start", parseTime(str(period, "startDate"), 0L));
                k.addProperty("end", parseTime(str(period, "endDate"), Long.MAX_VALUE / 2));
                k.addProperty("ownerId", str(car, "owner"));
                k.addProperty("holder", str(key, "userId"));
                k.add("key", key);
                if (str(key, "policyId") != null) {
                    k.addProperty("policyId", str(key, "policyId"));
                }
                out.add(k);
            }
        }
        return out;
    }

    /** The owner's key allows every active action the app offers (ActionManager's policy list and the sliding doors). */
    private String ownerPolicy(JsonObject car, String uid) {
        String id = UUID.nameUUIDFromBytes(KeyCrypto.utf8("owner-policy:" + str(car, "carId"))).toString();
        if (!cloud.has("policies")) {
            cloud.add("policies", new JsonObject());
        }
        if (!cloud.getAsJsonObject("policies").has(id)) {
            String[] names = {"ACTIVE_DOOR_UNLOCK", "ACTIVE_DOOR_LOCK", "ACTIVE_ENGINE_START", "HORN_AND_LIGHT", "LIGHTS",
                    "ACTIVE_TRUNK_UNLOCK", "ACTIVE_WINDOW_CONTROL", "ACTIVE_SUNROOF_CONTROL", "ACTIVE_PSD_OPEN", "ACTIVE_PSD_CLOSE"};
            int[] positions = {1, 2, 5, 7, 8, 9, 11, 12, 14, 15};
            JsonArray permissions = new JsonArray();
            for (int i = 0; i < names.length; i++) {
                JsonObject action = new JsonObject();
                action.addProperty("id", Integer.toString(positions[i]));
                action.addProperty("name", names[i]);
                action.addProperty("position", positions[i]);
                JsonObject permission = new JsonObject();
                permission.add("action", action);
                permissions.add(permission);
            }
            JsonObject policy = new JsonObject();
            policy.addProperty("id", id);
            policy.addProperty("name", "owner");
            policy.addProperty("createdBy", uid);
            policy.add("permissions", permissions);
            cloud.getAsJsonObject("policies").add(id, policy);
        }
        return id;
    }

    /** The key as the cloud lists it, or null for a key given to an account that has no registered phone. */
    private JsonObject virtualKey(JsonObject key, JsonObject account, Session s, byte[] sessionKeyId)
            throws GeneralSecurityException {
        JsonObject car = key.getAsJsonObject("car");
        String carAssetId = str(car, "assetId");
        String keyId = key.get("id").getAsString();
        String assetId = key.get("assetId").getAsString();
        long start = key.get("start").getAsLong();
        long end = key.get("end").getAsLong();
        byte[] secret = carSecret(data, carAssetId);
        byte[] assetKey = KeyCrypto.hmac(secret, KeyCrypto.unhex(keyId));

        JsonObject vk = new JsonObject();
        vk.addProperty("id", keyId);
        boolean mine = key.get("holder").getAsString().equalsIgnoreCase(str(account, "email"));
        JsonObject holder = mine ? account : account(key.get("holder").getAsString());
        if (holder == null) {
            holder = new JsonObject();
            holder.addProperty("uid", "");
            holder.addProperty("email", key.get("holder").getAsString());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", userUuid(holder.get("uid").getAsString()).toString());
        // as the app names a key user: its user id with the brand suffix of the token
        user.addProperty("providerUserId", str(holder, "email") + brand);
        user.addProperty("email", str(holder, "email"));
        user.addProperty("firstName", str(holder, "name"));
        vk.add("user", user);
        JsonObject asset = new JsonObject();
        asset.addProperty("id", assetId);
        asset.addProperty("name", str(car, "name"));
        asset.addProperty("ownerId", key.get("ownerId").getAsString());
        asset.addProperty("bleServiceId", serviceUuid(carAssetId).toString());
        asset.addProperty("providerAssetId", str(car, "vin"));
        vk.add("asset", asset);
        JsonObject device = new JsonObject();
        String holderDevice = mine ? s.deviceId : lastDevice(holder.get("uid").getAsString());
        if (!mine && holderDevice == null) {
            // a key given to another account has its virtual key once that account has registered a phone
            return null;
        }
        device.addProperty("id", holderDevice == null ? "" : holderDevice);
        JsonObject registered = holderDevice == null ? null : cloud.getAsJsonObject("devices").getAsJsonObject(holderDevice);
        if (registered != null && registered.has("properties")) {
            device.add("properties", registered.get("properties"));
        }
        vk.add("device", device);
        JsonObject period = new JsonObject();
        period.addProperty("startTimestamp", start);
        period.addProperty("endTimestamp", end);
        period.addProperty("usageCount", -1);
        vk.add("validationPeriod", period);
        if (key.has("policyId")) {
            vk.addProperty("policyId", key.get("policyId").getAsString());
        }
        vk.addProperty("status", key.get("active").getAsBoolean() ? 1 : 3);
        // the SDK keeps the newest modifiedDate of a sync as the point the next sync starts from
        vk.addProperty("modifiedDate", System.currentTimeMillis());
        if (key.get("active").getAsBoolean() && mine) {
            JsonObject toPhone = new JsonObject();
            toPhone.addProperty("keyId", keyId);
            toPhone.addProperty("assetId", assetId);
            toPhone.addProperty("deviceId", s.deviceId);
            toPhone.addProperty("start", start);
            toPhone.addProperty("end", end);
            toPhone.addProperty("assetKey", KeyCrypto.hex(assetKey));
            vk.addProperty("userPayload", b64(KeyCrypto.seal(CLOUD_HEADER, sessionKeyId, s.key,
                    KeyCrypto.utf8(toPhone.toString()))));
            JsonObject toCar = new JsonObject();
            toCar.addProperty("keyId", keyId);
            toCar.addProperty("deviceId", s.deviceId);
            toCar.addProperty("start", start);
            toCar.addProperty("end", end);
            vk.addProperty("assetPayload", b64(KeyCrypto.seal((byte) 0x54, KeyCrypto.unhex(assetId), secret,
                    KeyCrypto.wrap(0x10, KeyCrypto.utf8(toCar.toString())))));
        }
        return vk;
    }

    private JsonObject signedBody(JsonObject body) throws GeneralSecurityException {
        String text = body.toString();
        JsonObject out = new JsonObject();
        out.addProperty("body", text);
        out.addProperty("signature", KeyCrypto.hex(KeyCrypto.sign(cloudKey, KeyCrypto.utf8(text))));
        return out;
    }

    private Answer sealed(Session s, byte[] keyId, int type, JsonObject body) throws GeneralSecurityException {
        byte[] frame = KeyCrypto.seal(CLOUD_HEADER, keyId, s.key, KeyCrypto.wrap(type, KeyCrypto.utf8(body.toString())));
        return new Answer(200, "application/octet-stream", frame, null);
    }

    private JsonObject account(String token) {
        if (token == null) {
            return null;
        }
        String id = token.replaceAll("_(BL|UVO)$", "");
        Store st = StubServer.store();
        if (st != null) {
            // the sign-in screen hands the SDK the account API's access token (LoginActivity.initKeystoneCCSP3)
            synchronized (st) {
                String uid = st.uidOfAccessToken(id);
                id = uid != null ? uid : id;
            }
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (id.equals(str(a, "userId")) || id.equalsIgnoreCase(str(a, "email")) || id.equals(str(a, "uid"))) {
                return a;
            }
        }
        return null;
    }

    /**
     * The owner-authorization code a car shows for its owner at a time: VIN (17 bytes), the time in
     * seconds (4 bytes) and the first 28 bytes of HMAC-SHA256(car secret, VIN | time).
     */
    public static byte[] fobCode(JsonObject data, JsonObject car, long timeMillis) {
        byte[] vin = car.get("vin").getAsString().getBytes(StandardCharsets.US_ASCII);
        byte[] time = ByteBuffer.allocate(4).putInt((int) (timeMillis / 1000)).array();
        byte[] mac = KeyCrypto.hmac(carSecret(data, car.get("assetId").getAsString()), vin, time);
        return ByteBuffer.allocate(49).put(vin, 0, 17).put(time).put(mac, 0, 28).array();
    }

    private Answer vendorError(Session s, byte[] keyId, int vendorErrorCode) throws GeneralSecurityException {
        JsonObject e = new JsonObject();
        e.addProperty("vendorErrorCode", vendorErrorCode);
        Answer sealed = sealed(s, keyId, 0, e);
        return new Answer(400, sealed.type, sealed.body, null);
    }

    /** The owner's key to a car and the car's whitelist, as one sync answer (ownerships, ownerauthorization). */
    private Answer ownerSync(JsonObject account, Session s, byte[] sessionKeyId, JsonObject car) throws GeneralSecurityException {
        JsonObject ownKey = null;
        for (JsonObject key : keysOf(account)) {
            if (!key.has("key") && key.getAsJsonObject("car") == car) {
                ownKey = key;
            }
        }
        if (ownKey == null) {
            return vendorError(s, sessionKeyId, 2811);
        }
        JsonObject vk = virtualKey(ownKey, account, s, sessionKeyId);
        JsonObject list = new JsonObject();
        list.addProperty("deviceId", s.deviceId);
        JsonObject whitelist = new JsonObject();
        whitelist.addProperty("assetId", vk.getAsJsonObject("asset").get("id").getAsString());
        whitelist.addProperty("assetPayload", b64(KeyCrypto.seal((byte) 0x54, KeyCrypto.unhex(whitelist.get("assetId").getAsString()),
                carSecret(data, str(car, "assetId")), KeyCrypto.wrap(0x11, KeyCrypto.utf8(list.toString())))));
        JsonObject out = new JsonObject();
        out.add("virtualKey", vk);
        out.add("whitelist", whitelist);
        return sealed(s, sessionKeyId, 0x2F, out);
    }

    /** What a car tells a phone that registers as its owner: HMAC-SHA256(car secret, "ownership" | asset id). */
    public static byte[] ownershipInfo(JsonObject data, String carAssetId) {
        return KeyCrypto.hmac(carSecret(data, carAssetId), KeyCrypto.utf8("ownership"), KeyCrypto.utf8(assetUuid(carAssetId).toString()));
    }

    /** The device an account registered last (not deregistered), or null. */
    private String lastDevice(String uid) {
        String last = null;
        for (Map.Entry<String, JsonElement> e : cloud.getAsJsonObject("devices").entrySet()) {
            JsonObject d = e.getValue().getAsJsonObject();
            if (uid.equals(str(d, "uid")) && !"Deregistered".equals(str(d, "status"))) {
                last = e.getKey();
            }
        }
        return last;
    }

    private JsonObject device(String deviceId, String uid) {
        JsonObject devices = cloud.getAsJsonObject("devices");
        for (Map.Entry<String, JsonElement> e : devices.entrySet()) {
            if (e.getKey().replace("-", "").equalsIgnoreCase(deviceId.replace("-", ""))) {
                JsonObject d = e.getValue().getAsJsonObject();
                return uid.equals(d.get("uid").getAsString()) && !"Deregistered".equals(str(d, "status")) ? d : null;
            }
        }
        return null;
    }

    private JsonObject carByVin(String vin) {
        for (JsonElement e : data.getAsJsonArray("cars")) {
            if (e.getAsJsonObject().has("vin") && e.getAsJsonObject().get("vin").getAsString().equals(vin)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static String formatTime(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(millis));
    }

    private static long parseTime(String yyyyMMddHHmmss, long fallback) {
        if (yyyyMMddHHmmss == null) {
            return fallback;
        }
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Answer json(JsonObject o) {
        return new Answer(200, "application/json", KeyCrypto.utf8(o.toString()), null);
    }

    private static Answer text(String s) {
        return new Answer(200, "text/plain", KeyCrypto.utf8(s), null);
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static byte[] unb64(String s) {
        return Base64.getDecoder().decode(s);
    }
}
