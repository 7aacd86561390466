// Stand-in for the app's servers: the data file and everything the app changes during a run.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Accounts, cars, shares, keys and key requests from stubs/server/data.json, kept in memory and
 * changed by what the app sends. Tokens, sessions and SMS codes live here too. Every dispatcher
 * works under the store's lock.
 */
public final class Store {
    private final JsonObject data;
    private final byte[] signingKey = new byte[32];
    private final SecureRandom random = new SecureRandom();

    /** authorization code -> account uid (one use each) */
    final Map<String, String> authCodes = new HashMap<>();
    /** session id -> account uid, for the account API's access tokens */
    final Map<String, String> sessions = new HashMap<>();
    /** refresh token -> session id */
    final Map<String, String> refreshTokens = new HashMap<>();
    /** control token -> {uid, exp} */
    final Map<String, long[]> controlExpiry = new HashMap<>();
    final Map<String, String> controlOwner = new HashMap<>();
    /** legacy session id (SID header) -> {uid, vin, tid} */
    final Map<String, String[]> legacySessions = new HashMap<>();
    /** phone number -> last SMS code the stand-in "sent" */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<>());
    /** legacy session id -> the phone number its last SMS code went to (the legacy check sends the code alone) */
    final Map<String, String> legacySmsPhone = new HashMap<>();
    /** user id (e-mail) -> the device the app registered for it */
    public final Map<String, JsonObject> devices = Collections.synchronizedMap(new HashMap<>());
    /** every "send to car" the stand-in received, in order */
    public final List<JsonObject> sentToCar = Collections.synchronizedList(new ArrayList<>());
    /** every remote command that reached a car, as "VIN command" */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    Store(Path file) throws java.io.IOException {
        this.data = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        random.nextBytes(signingKey);
        for (String k : new String[]{"accounts", "cars", "shares", "keys", "keyRequests"}) {
            if (!data.has(k)) {
                data.add(k, new JsonArray());
            }
        }
        if (!data.has("cloud")) {
            data.add("cloud", new JsonObject());
        }
    }

    /** The whole parsed data file, shared and mutable (the key cloud gets it too). */
    public JsonObject data() {
        return data;
    }

    public JsonArray accounts() {
        return data.getAsJsonArray("accounts");
    }

    public JsonArray cars() {
        return data.getAsJsonArray("cars");
    }

    public JsonArray shares() {
        return data.getAsJsonArray("shares");
    }

    public JsonArray keys() {
        return data.getAsJsonArray("keys");
    }

    public JsonArray keyRequests() {
        return data.getAsJsonArray("keyRequests");
    }

    // ----- look-ups ------------------------------------------------------------------------

    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k, int def) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean b(JsonObject o, String k) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    /** An account's SMS alert settings: every alert on until the user changes them. */
    static JsonObject smsConf(JsonObject account) {
        if (obj(account, "smsConfInfo") == null) {
            account.add("smsConfInfo", Http.GSON.fromJson("{\"confType\":1,\"evServiceNotiInfo\":{\"remoteChargingSuccess\":1,"
                    + "\"remoteChargingFail\":1,\"remoteFATCSuccess\":1,\"remoteFATCFail\":1}}", JsonObject.class));
        }
        return account.getAsJsonObject("smsConfInfo");
    }

    private static JsonObject find(JsonArray arr, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (value.equalsIgnoreCase(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    public JsonObject accountByUid(String uid) {
        return find(accounts(), "uid", uid);
    }

    public JsonObject accountByEmail(String email) {
        return find(accounts(), "email", email);
    }

    /** The legacy sign-in id ("userId"), or the e-mail, which the app also uses as a user id. */
    public JsonObject accountByUserId(String id) {
        JsonObject a = find(accounts(), "userId", id);
        return a != null ? a : accountByEmail(id);
    }

    public JsonObject accountByPhone(String phone) {
        return find(accounts(), "mobileNum", phone);
    }

    public JsonObject carByVin(String vin) {
        return find(cars(), "vin", vin);
    }

    public JsonObject carById(String carId) {
        return find(cars(), "carId", carId);
    }

    /** A car id or a VIN. */
    public JsonObject car(String idOrVin) {
        JsonObject c = carById(idOrVin);
        return c != null ? c : carByVin(idOrVin);
    }

    public List<JsonObject> ownedCars(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : cars()) {
            if (uid.equals(s(e.getAsJsonObject(), "owner"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The share of a car's remote services with an account, or null. */
    public JsonObject share(String carId, String uid) {
        for (JsonElement e : shares()) {
            JsonObject o = e.getAsJsonObject();
            if (carId.equals(s(o, "carId")) && uid.equals(s(o, "uid"))) {
                return o;
            }
        }
        return null;
    }

    public boolean mayUse(String uid, JsonObject car) {
        return car != null && (uid.equals(s(car, "owner")) || share(s(car, "carId"), uid) != null);
    }

    public boolean isEv(JsonObject car) {
        return "EV".equalsIgnoreCase(s(car, "type"));
    }

    /** The car's live status (VehicleStatusG2 fields). */
    public JsonObject status(String vin) {
        JsonObject car = carByVin(vin);
        return car == null ? null : car.getAsJsonObject("status");
    }

    // ----- tokens ----------------------------------------------------------------------------

    String randomId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    long tokenSeconds() {
        return i(data, "tokenSeconds", 3600);
    }

    /** Seconds the stand-in's clock runs ahead of the real one (see passTime). */
    private long clockSkew;

    /** Lets {@code seconds} pass on the stand-in's clock: access tokens expire as they would. */
    public synchronized void passTime(long seconds) {
        clockSkew += seconds;
    }

    /** Ends every session of the account (a sign-out elsewhere): its access and refresh tokens stop working. */
    public synchronized void endSessions(String uid) {
        sessions.values().removeIf(uid::equals);
    }

    /** A signed JWT whose payload carries the session id and account uid, expiring. */
    String accessToken(String uid, String sid) {
        long now = System.currentTimeMillis() / 1000 + clockSkew;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("sid", sid);
        payload.addProperty("uid", uid);
        payload.addProperty("sub", uid);
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + tokenSeconds());
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String unsigned = enc.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + enc.encodeToString(sign(unsigned));
    }

    private byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account uid of a valid, unexpired access token of a live session, or null. */
    String uidOfAccessToken(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] expected = sign(parts[0] + "." + parts[1]);
            if (!java.security.MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (payload.get("exp").getAsLong() < System.currentTimeMillis() / 1000 + clockSkew) {
                return null;
            }
            String uid = s(payload, "uid");
            return uid.equals(sessions.get(s(payload, "sid"))) ? uid : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    String controlToken(String uid) {
        String t = randomId(24);
        controlOwner.put(t, uid);
        controlExpiry.put(t, new long[]{System.currentTimeMillis() + 1000L * i(data, "controlTokenSeconds", 600)});
        return t;
    }

    /** The account uid of a valid, unexpired control token, or null. */
    String uidOfControlToken(String token) {
        long[] exp = controlExpiry.get(token);
        if (exp == null || exp[0] < System.currentTimeMillis()) {
            return null;
        }
        return controlOwner.get(token);
    }

    // ----- car state -------------------------------------------------------------------------

    static String now14() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date());
    }

    /** A VehicleStatusResultG2 for the car, with the time of its last change. */
    JsonObject statusResult(JsonObject car) {
        JsonObject r = new JsonObject();
        r.addProperty("result", 1);
        r.addProperty("latestUpdateTime", s(car, "latestUpdateTime").isEmpty() ? now14() : s(car, "latestUpdateTime"));
        r.add("status", car.getAsJsonObject("status"));
        return r;
    }

    private static JsonObject child(JsonObject o, String k) {
        JsonObject c = obj(o, k);
        if (c == null) {
            c = new JsonObject();
            o.add(k, c);
        }
        return c;
    }

    private static void setAll(JsonObject o, int v, String... keys) {
        for (String k : keys) {
            o.addProperty(k, v);
        }
    }

    /**
     * Carries out a remote command on a car's status. Commands: lock, unlock, start, stop,
     * hornLight, light, windowOpen, windowClose, trunkOpen, slidingOpen, slidingClose, charge,
     * chargeStop, climateStart, climateStop. `req` is the command's body (engine start reads its
     * climate settings). Returns false for a command the car can't do.
     */
    public boolean apply(JsonObject car, String command, JsonObject req) {
        JsonObject st = car.getAsJsonObject("status");
        switch (command) {
            case "lock":
                st.addProperty("doorLock", true);
                break;
            case "unlock":
                st.addProperty("doorLock", false);
                break;
            case "start": {
                st.addProperty("engine", true);
                JsonObject climate = req == null ? null : req;
                if (climate != null && climate.has("airCtrl")) {
                    st.addProperty("airCtrlOn", i(climate, "airCtrl", 0) == 1);
                } else if (climate != null && climate.has("airContOnOff")) {
                    st.addProperty("airCtrlOn", i(climate, "airContOnOff", 0) == 1);
                } else {
                    st.addProperty("airCtrlOn", true);
                }
                if (climate != null && obj(climate, "airTemp") != null) {
                    st.add("airTemp", climate.getAsJsonObject("airTemp").deepCopy());
                } else if (climate != null && !s(climate, "drAirTemp").trim().isEmpty()) {
                    child(st, "airTemp").addProperty("value", s(climate, "drAirTemp").trim() + "H");
                }
                if (climate != null && climate.has("defrost")) {
                    st.addProperty("defrost", b(climate, "defrost"));
                }
                if (climate != null && climate.has("heating1")) {
                    int h = i(climate, "heating1", 0);
                    st.addProperty("sideBackWindowHeat", h > 0 ? 1 : 0);
                    st.addProperty("steerWheelHeat", h > 1 ? 1 : 0);
                }
                if (climate != null && obj(climate, "seatHeaterVentInfo") != null) {
                    st.add("seatHeaterVentInfo", climate.getAsJsonObject("seatHeaterVentInfo").deepCopy());
                }
                break;
            }
            case "stop":
                st.addProperty("engine", false);
                st.addProperty("airCtrlOn", false);
                st.addProperty("defrost", false);
                st.addProperty("sideBackWindowHeat", 0);
                st.addProperty("steerWheelHeat", 0);
                break;
            case "hornLight":
            case "light":
                break;
            case "windowOpen":
                setAll(child(st, "windowOpen"), 1, "frontLeft", "frontRight", "backLeft", "backRight");
                break;
            case "windowClose":
                setAll(child(st, "windowOpen"), 0, "frontLeft", "frontRight", "backLeft", "backRight");
                break;
            case "trunkOpen":
                st.addProperty("trunkOpen", true);
                break;
            case "slidingOpen":
                setAll(child(st, "doorOpen"), 1, "backLeft", "backRight");
                break;
            case "slidingClose":
                setAll(child(st, "doorOpen"), 0, "backLeft", "backRight");
                break;
            case "charge":
            case "chargeStop":
                if (!isEv(car)) {
                    return false;
                }
                child(st, "evStatus").addProperty("batteryCharge", command.equals("charge"));
                break;
            case "climateStart":
            case "climateStop":
                if (!isEv(car)) {
                    return false;
                }
                st.addProperty("airCtrlOn", command.equals("climateStart"));
                break;
            default:
                return false;
        }
        car.addProperty("latestUpdateTime", now14());
        commands.add(s(car, "vin") + " " + command);
        return true;
    }

    /** A GPSDetailG2 of the car's location. */
    JsonObject gpsDetail(JsonObject car) {
        JsonObject loc = obj(car, "location") == null ? new JsonObject() : obj(car, "location");
        JsonObject g = new JsonObject();
        JsonObject coord = new JsonObject();
        coord.addProperty("lat", loc.has("lat") ? loc.get("lat").getAsDouble() : 0);
        coord.addProperty("lon", loc.has("lon") ? loc.get("lon").getAsDouble() : 0);
        coord.addProperty("alt", loc.has("alt") ? loc.get("alt").getAsDouble() : 0);
        coord.addProperty("type", i(loc, "type", 0));
        g.add("coord", coord);
        g.addProperty("head", i(loc, "head", 0));
        JsonObject speed = new JsonObject();
        speed.addProperty("value", 0);
        speed.addProperty("unit", 0);
        g.add("speed", speed);
        JsonObject acc = new JsonObject();
        acc.addProperty("hdop", 1);
        acc.addProperty("pdop", 1);
        g.add("accuracy", acc);
        g.addProperty("ign3", b(car.getAsJsonObject("status"), "engine"));
        g.addProperty("time", s(car, "latestUpdateTime").isEmpty() ? now14() : s(car, "latestUpdateTime"));
        return g;
    }

    /** A TmuInfo for the car: tmuType's 3rd character is the server generation, the 4th the power type. */
    JsonObject tmuInfo(JsonObject car) {
        JsonObject t = obj(car, "tmuInfo") == null ? new JsonObject() : obj(car, "tmuInfo").deepCopy();
        if (!t.has("tmuType")) {
            t.addProperty("tmuType", "0" + "0" + i(car, "gen", 2) + (isEv(car) ? "E" : "G") + ";RN22;VSM;ABS");
        }
        for (String k : new String[]{"hvacTempType", "heating1", "svm", "TMS", "tms", "sunroof", "navigation"}) {
            if (!t.has(k)) {
                t.addProperty(k, 1);
            }
        }
        if (!t.has("bleFunc")) {
            // the app takes bleFunc 1 as a car with a Bluetooth key unit (ServiceUtil.isBleVehicleType)
            t.addProperty("bleFunc", car.has("digitalKey") && car.get("digitalKey").getAsBoolean() ? 1 : 0);
        }
        if (!t.has("remoteServiceOption")) {
            JsonObject r = new JsonObject();
            setAll(r, 1, "remoteDoor", "remoteWindow", "remoteIGN", "remoteLight", "remoteClimate", "remoteHorn", "remoteTrunk");
            r.addProperty("remoteCharging", isEv(car) ? 1 : 0);
            r.addProperty("remotePSD", 0);
            r.addProperty("remoteSunroof", 0);
            t.add("remoteServiceOption", r);
        }
        return t;
    }

    /** A CarInfo for the car. */
    JsonObject carInfo(JsonObject car) {
        JsonObject c = new JsonObject();
        c.addProperty("vin", s(car, "vin"));
        c.addProperty("modelNm", s(car, "name"));
        c.addProperty("plateNo", s(car, "plateNo"));
        c.addProperty("carYear", s(car, "year"));
        c.addProperty("fuel", isEv(car) ? "EV" : "GAS");
        c.addProperty("modelType", isEv(car) ? 2 : 1);
        c.addProperty("customerType", 1);
        c.addProperty("projectNm", s(car, "project"));
        c.addProperty("dealerNm", s(car, "dealerName"));
        c.addProperty("dealerPhone", s(car, "dealerPhone"));
        c.addProperty("carImageUrl", StubServer.baseUrl() + "/web/car/" + s(car, "vin") + ".png");
        c.addProperty("helpUrl", StubServer.baseUrl() + "/web/help/index.html");
        c.addProperty("tmsStartDate", s(car, "serviceStart"));
        c.addProperty("tmsEndDate", s(car, "serviceEnd"));
        return c;
    }

    /** Checks a legacy "auth" (Base64 of user id + secret) against the account's 6-digit PIN. */
    static boolean authMatches(String b64, JsonObject account, String secret) {
        try {
            String plain = new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
            return plain.equals(s(account, "userId") + secret) || plain.equals(s(account, "email") + secret);
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String b64decode(String b64) {
        try {
            return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
