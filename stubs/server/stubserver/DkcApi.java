// Stand-in for the app's servers: the digital-key API (cars, key sharing, key requests, car location).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The digital-key API as network/DkcServerApi calls it. The "athenticationKey" header carries
 * "Bearer " and an access token (or a control token). Errors are
 * {"errorCode","errorMsg"}: 401 E0401 bad token; 400 E0001/E0002 unknown user or phone that does
 * not match, E0006 already shared, E0007 sharing with the owner, E0008 too many shares, E0011 the
 * owner has no car with a digital key, E0013 sharing with oneself, E0003 wrong SMS code, E0004
 * unknown key, request or car.
 */
final class DkcApi {
    static final String PREFIX = "/api/v1/apps/dkc/dkcsa";

    private final Store st;
    private final Http h;
    private String uid;
    private JsonObject me;

    DkcApi(Store st, Http h) {
        this.st = st;
        this.h = h;
    }

    private void error(int code, String errorCode, String msg) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("errorCode", errorCode);
        e.addProperty("errorMsg", msg);
        h.json(code, e);
    }

    private void ok(JsonObject body) throws IOException {
        if (!body.has("errorCode")) {
            body.addProperty("errorCode", "");
            body.addProperty("errorMsg", "");
        }
        h.json(200, body);
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private String email() {
        return Store.s(me, "email");
    }

    /** A path segment that names this user: the e-mail user id or the account uid. */
    private boolean isMe(String seg) {
        return seg.equalsIgnoreCase(email()) || seg.equals(uid);
    }

    void handle() throws IOException {
        String token = h.bearer("athenticationKey");
        uid = st.uidOfAccessToken(token);
        if (uid == null) {
            uid = st.uidOfControlToken(token);
        }
        if (uid == null) {
            error(401, "E0401", "invalid or expired token");
            return;
        }
        me = st.accountByUid(uid);
        String[] seg = h.path.substring(PREFIX.length() + 1).split("/");
        JsonObject req = h.method.equals("POST") ? h.json() : new JsonObject();
        String userId = Store.s(req, "userId");
        if (h.method.equals("POST") && !userId.isEmpty() && !isMe(userId)) {
            error(400, "E0002", "the user id is not this account's");
            return;
        }
        String p = String.join("/", seg);
        switch (p) {
            case "mod/noti/device":
                st.devices.put(email(), req);
                ok(new JsonObject());
                return;
            case "reg/req/ownerkey":
                if (req.has("requestMsg") || req.has("toUserId")) {
                    requestKey(req);
                } else {
                    String phone = phone(Store.s(req, "toUserPhoneNum"));
                    if (phone.isEmpty()) {
                        error(400, "E0002", "no phone number");
                        return;
                    }
                    st.smsCodes.put(phone, st.digits(6));
                    ok(new JsonObject());
                }
                return;
            case "res/slave/auth/sms": {
                // the app's certiSMS: the code the shared user typed. resultCode 1 match, 2
                // mismatch, 3 no code was sent, 6 no key of this user on the car
                JsonObject r = new JsonObject();
                java.util.List<JsonObject> mine = new java.util.ArrayList<>();
                for (JsonObject k : keysOf(Store.s(req, "virtualKeyAssetId"))) {
                    if (isMe(Store.s(k, "userId")) && !"C".equals(Store.s(k, "status"))) {
                        mine.add(k);
                    }
                }
                int result = mine.isEmpty() ? 6 : !st.smsCodes.containsKey(phone(Store.s(req, "userPhoneNum"))) ? 3 : smsMatches(req) ? 1 : 2;
                if (result == 1) {
                    st.smsCodes.remove(phone(Store.s(req, "userPhoneNum")));
                    for (JsonObject k : mine) {
                        k.addProperty("authYn", "N");
                    }
                }
                r.addProperty("resultCode", result);
                ok(r);
                return;
            }
            case "reg/slave/auth/sms": {
                // the app's authSMS: sends a code to the shared user's phone for a key on this car
                String phone = phone(Store.s(req, "userPhoneNum"));
                boolean hasKey = false;
                for (JsonObject k : keysOf(Store.s(req, "virtualKeyAssetId"))) {
                    hasKey |= isMe(Store.s(k, "userId")) && !"C".equals(Store.s(k, "status"));
                }
                if (!hasKey || phone.isEmpty()) {
                    error(400, "E0004", "no key of this user on this car");
                    return;
                }
                st.smsCodes.put(phone, st.digits(6));
                ok(new JsonObject());
                return;
            }
            case "mod/req/accept":
                accept(req);
                return;
            case "mod/cancel/sharekey":
                cancel(req);
                return;
            case "mod/nick/sharekey": {
                JsonObject car = st.carByVin(Store.s(req, "virtualKeyAssetId"));
                if (car == null) {
                    error(400, "E0004", "unknown car");
                    return;
                }
                JsonObject aliases = Store.obj(car, "aliases");
                if (aliases == null) {
                    aliases = new JsonObject();
                    car.add("aliases", aliases);
                }
                aliases.addProperty(email(), Store.s(req, "vehicleAlias"));
                ok(new JsonObject());
                return;
            }
            case "reg/car/status": {
                JsonObject car = st.carByVin(Store.s(req, "virtualKeyAssetId"));
                JsonObject info = Store.obj(req, "vehicleStatusInfo");
                if (car == null || !mayUseCar(car)) {
                    error(400, "E0004", "unknown car");
                    return;
                }
                if (info != null && Store.obj(info, "vehicleStatus") != null) {
                    car.add("status", info.getAsJsonObject("vehicleStatus").deepCopy());
                }
                JsonObject loc = info == null ? null : Store.obj(Store.obj(info, "vehicleLocation"), "coord");
                if (loc != null && loc.has("lat") && loc.get("lat").getAsDouble() != 0) {
                    car.add("location", loc.deepCopy());
                }
                car.addProperty("latestUpdateTime", Store.now14());
                ok(new JsonObject());
                return;
            }
            case "reg/slave/sharekey":
                share(req);
                return;
            case "mod/refusal/owner/req/sharekey": {
                JsonObject r = request(Store.s(req, "requestId"));
                if (r == null || !isMe(Store.s(r, "toUserId"))) {
                    error(400, "E0004", "unknown request");
                    return;
                }
                r.addProperty("status", "R");
                ok(new JsonObject());
                return;
            }
            case "data/pcs":
            case "reg/pcs": {
                JsonObject car = st.carByVin(Store.s(req, "virtualKeyAssetId"));
                if (car == null) {
                    error(400, "E0004", "unknown car");
                    return;
                }
                JsonObject body = Store.obj(req, "pcsReqData") == null ? new JsonObject() : req.getAsJsonObject("pcsReqData");
                h.json(200, CcspApi.profiles(car, uid, body, p.equals("reg/pcs")));
                return;
            }
            case "reg/carid":
                me.add("registeredCarIds", req.has("carIds") ? req.get("carIds").deepCopy() : new JsonArray());
                ok(new JsonObject());
                return;
            default:
                break;
        }
        getData(seg);
    }

    /** A phone number as the data keeps it: the app puts the country code +86 in front. */
    private static String phone(String number) {
        return number.startsWith("+86") ? number.substring(3) : number;
    }

    private boolean smsMatches(JsonObject req) {
        String code = st.smsCodes.get(phone(Store.s(req, "userPhoneNum")));
        return code != null && code.equals(Store.s(req, "authKey"));
    }

    private boolean mayUseCar(JsonObject car) {
        if (st.mayUse(uid, car)) {
            return true;
        }
        for (JsonObject k : keysOf(Store.s(car, "vin"))) {
            if (isMe(Store.s(k, "userId")) && !"C".equals(Store.s(k, "status"))) {
                return true;
            }
        }
        return false;
    }

    private java.util.List<JsonObject> keysOf(String vin) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : st.keys()) {
            if (vin.isEmpty() || vin.equalsIgnoreCase(Store.s(e.getAsJsonObject(), "vin"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject request(String id) {
        for (JsonElement e : st.keyRequests()) {
            if (id.equals(Store.s(e.getAsJsonObject(), "requestId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userInfo(JsonObject account, String fallbackPhone) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", account == null ? "" : Store.s(account, "email"));
        u.addProperty("userName", account == null ? "" : Store.s(account, "name"));
        u.addProperty("userPhoneNum", account == null ? fallbackPhone : Store.s(account, "mobileNum"));
        return u;
    }

    private JsonObject keyUser(JsonObject key) {
        return userInfo(st.accountByEmail(Store.s(key, "userId")), Store.s(key, "userPhoneNum"));
    }

    private String alias(JsonObject car) {
        JsonObject aliases = Store.obj(car, "aliases");
        String a = aliases == null ? "" : Store.s(aliases, email());
        return a.isEmpty() ? Store.s(car, "name") : a;
    }

    // ----- keys: share, request, accept, cancel --------------------------------------------

    private void share(JsonObject req) throws IOException {
        JsonObject car = st.carByVin(Store.s(req, "virtualKeyAssetId"));
        if (car == null || !uid.equals(Store.s(car, "owner"))) {
            error(400, "E0004", "not an owner of this car");
            return;
        }
        String toId = Store.s(req, "toUserId");
        String toPhone = phone(Store.s(req, "toUserPhoneNum"));
        JsonObject to = toId.isEmpty() ? st.accountByPhone(toPhone) : st.accountByEmail(toId);
        if (!toId.isEmpty() && to == null) {
            error(400, "E0001", "no account with this id");
            return;
        }
        if (to != null && !toPhone.isEmpty() && !toPhone.equals(Store.s(to, "mobileNum"))) {
            error(400, "E0002", "the phone number does not match the account");
            return;
        }
        if (to != null && Store.s(to, "uid").equals(uid)) {
            error(400, "E0013", "a key can't be shared with oneself");
            return;
        }
        if (to != null && Store.s(to, "uid").equals(Store.s(car, "owner"))) {
            error(400, "E0007", "the owner already has the key");
            return;
        }
        int active = 0;
        for (JsonObject k : keysOf(Store.s(car, "vin"))) {
            if ("C".equals(Store.s(k, "status")) || "R".equals(Store.s(k, "status"))) {
                continue;
            }
            active++;
            boolean same = to != null ? Store.s(to, "email").equalsIgnoreCase(Store.s(k, "userId")) : toPhone.equals(Store.s(k, "userPhoneNum"));
            if (same) {
                error(400, "E0006", "already shared");
                return;
            }
        }
        if (active >= Store.i(st.data(), "maxSharesPerCar", 3)) {
            error(400, "E0008", "too many shared keys");
            return;
        }
        JsonObject k = new JsonObject();
        k.addProperty("keyId", "k-" + st.randomId(6));
        k.addProperty("vin", Store.s(car, "vin"));
        k.addProperty("ownerId", email());
        k.addProperty("userId", to == null ? "" : Store.s(to, "email"));
        k.addProperty("userPhoneNum", to == null ? toPhone : Store.s(to, "mobileNum"));
        k.addProperty("mode", Store.i(req, "mode", 0));
        k.add("period", req.has("period") ? req.get("period").deepCopy() : new JsonObject());
        k.add("permission", req.has("permission") ? req.get("permission").deepCopy() : new JsonArray());
        k.addProperty("status", to == null ? "W" : "A");
        k.addProperty("authYn", "N");
        st.keys().add(k);
        JsonObject r = new JsonObject();
        r.addProperty("userId", to == null ? "" : Store.s(to, "email"));
        ok(r);
    }

    private void requestKey(JsonObject req) throws IOException {
        String toId = Store.s(req, "toUserId");
        String toPhone = phone(Store.s(req, "toUserPhoneNum"));
        JsonObject owner = toId.isEmpty() ? st.accountByPhone(toPhone) : st.accountByEmail(toId);
        if (owner == null) {
            error(400, "E0001", "no account with this id");
            return;
        }
        if (!toPhone.isEmpty() && !toPhone.equals(Store.s(owner, "mobileNum"))) {
            error(400, "E0002", "the phone number does not match the account");
            return;
        }
        if (Store.s(owner, "uid").equals(uid)) {
            error(400, "E0013", "a key can't be requested from oneself");
            return;
        }
        JsonObject car = null;
        for (JsonObject c : st.ownedCars(Store.s(owner, "uid"))) {
            if (Store.b(c, "digitalKey")) {
                car = c;
                break;
            }
        }
        if (car == null) {
            error(400, "E0011", "the owner has no car with a digital key");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("requestId", "r-" + st.randomId(6));
        r.addProperty("vin", Store.s(car, "vin"));
        r.addProperty("fromUserId", email());
        r.addProperty("toUserId", Store.s(owner, "email"));
        r.addProperty("requestMsg", Store.s(req, "requestMsg"));
        r.addProperty("requestDate", Store.now14());
        r.addProperty("status", "W");
        st.keyRequests().add(r);
        ok(new JsonObject());
    }

    private void accept(JsonObject req) throws IOException {
        JsonObject r = request(Store.s(req, "requestId"));
        if (r == null) {
            // the app's accept screen sends the requesting user's id in this field
            for (JsonElement e : st.keyRequests()) {
                JsonObject o = e.getAsJsonObject();
                if (Store.s(req, "requestId").equalsIgnoreCase(Store.s(o, "fromUserId")) && isMe(Store.s(o, "toUserId"))
                        && "W".equals(Store.s(o, "status"))) {
                    r = o;
                }
            }
        }
        if (r == null || !isMe(Store.s(r, "toUserId")) || !"W".equals(Store.s(r, "status"))) {
            error(400, "E0004", "no open request with this id");
            return;
        }
        r.addProperty("status", "A");
        JsonObject from = st.accountByEmail(Store.s(r, "fromUserId"));
        JsonObject k = new JsonObject();
        k.addProperty("keyId", "k-" + st.randomId(6));
        k.addProperty("vin", Store.s(req, "virtualKeyAssetId").isEmpty() ? Store.s(r, "vin") : Store.s(req, "virtualKeyAssetId"));
        k.addProperty("ownerId", email());
        k.addProperty("userId", Store.s(r, "fromUserId"));
        k.addProperty("userPhoneNum", Store.s(from, "mobileNum"));
        k.addProperty("mode", 0);
        // the period and actions the owner chose reach the key when the app shares it on the key cloud
        k.add("period", new JsonObject());
        k.add("permission", new JsonArray());
        k.addProperty("status", "A");
        k.addProperty("authYn", "N");
        k.addProperty("requestId", Store.s(r, "requestId"));
        st.keys().add(k);
        ok(new JsonObject());
    }

    private void cancel(JsonObject req) throws IOException {
        boolean found = false;
        String requestId = Store.s(req, "requestId");
        if ("S".equals(Store.s(req, "divType")) && !requestId.isEmpty()) {
            JsonObject r = request(requestId);
            if (r != null && isMe(Store.s(r, "fromUserId"))) {
                r.addProperty("status", "C");
                found = true;
            }
        }
        String vin = Store.s(req, "virtualKeyAssetId");
        String phone = phone(Store.s(req, "toUserPhoneNum"));
        for (JsonObject k : keysOf(vin)) {
            boolean mine = isMe(Store.s(k, "ownerId")) || isMe(Store.s(k, "userId"));
            boolean match = !requestId.isEmpty() && requestId.equals(Store.s(k, "requestId"))
                    || !phone.isEmpty() && phone.equals(Store.s(k, "userPhoneNum"))
                    || requestId.isEmpty() && phone.isEmpty() && isMe(Store.s(k, "userId"));
            if (mine && match && !"C".equals(Store.s(k, "status"))) {
                k.addProperty("status", "C");
                found = true;
            }
        }
        if (!found) {
            error(400, "E0004", "no key or request to cancel");
            return;
        }
        ok(new JsonObject());
    }

    // ----- GET data/... ----------------------------------------------------------------------

    private void getData(String[] seg) throws IOException {
        if (!h.method.equals("GET") || seg.length < 3 || !seg[0].equals("data")) {
            error(404, "E0404", "no such resource: " + h.method + " " + h.path);
            return;
        }
        String last = seg[seg.length - 1];
        // data/owner/{deviceId}/{userId}/...
        if (seg[1].equals("owner") && seg.length >= 5) {
            if (!isMe(seg[3])) {
                error(400, "E0002", "the user id is not this account's");
                return;
            }
            if (seg.length == 5 && last.equals("sharekey")) {
                ownerKeys();
            } else if (seg.length == 5 && last.equals("sharekeycnt")) {
                keyCount();
            } else if (seg.length == 6 && seg[4].equals("req") && last.equals("sharekey")) {
                ownerRequests();
            } else if (seg.length == 6 && last.equals("sharekey")) {
                JsonObject car = st.car(seg[4]);
                ok(with("sharingList", car == null ? new JsonArray() : sharingList(car)));
            } else if (seg.length == 6 && last.equals("device")) {
                deviceList();
            } else {
                error(404, "E0404", "no such resource");
            }
            return;
        }
        // data/user/{deviceId}/{userId}/sharekey or .../req/sharekey
        if (seg[1].equals("user") && seg.length >= 5) {
            if (!isMe(seg[3])) {
                error(400, "E0002", "the user id is not this account's");
                return;
            }
            if (seg.length == 6 && seg[4].equals("req")) {
                myRequests();
            } else {
                receivedKeys();
            }
            return;
        }
        if (seg[1].equals("car") && last.equals("confirm") && seg.length == 6) {
            // data/car/{userId}/{deviceId}/{vin}/confirm
            JsonObject car = st.carByVin(seg[4]);
            JsonObject r = new JsonObject();
            boolean mine = car != null && uid.equals(Store.s(car, "owner"));
            r.addProperty("resultStatus", mine ? "SUCCESS" : "FAIL");
            r.addProperty("failType", mine ? "" : car == null || !Store.b(car, "digitalKey") ? "1" : "2");
            ok(r);
            return;
        }
        if (seg[1].equals("car") && last.equals("status") && seg.length == 6) {
            // data/car/{deviceId}/{userId}/{vin}/status
            JsonObject car = st.carByVin(seg[4]);
            if (car == null || !mayUseCar(car)) {
                error(400, "E0004", "unknown car");
                return;
            }
            h.json(200, st.statusResult(car));
            return;
        }
        if (seg[1].equals("car") && last.equals("location") && seg.length == 8) {
            // data/car/{deviceId}/{userId}/{uid}/{vin}/{assetType}/location
            JsonObject car = st.car(seg[5]);
            if (car == null || !mayUseCar(car)) {
                error(400, "E0004", "unknown car");
                return;
            }
            JsonObject coord = st.gpsDetail(car).getAsJsonObject("coord");
            coord.addProperty("searchType", h.header("searchType"));
            coord.addProperty("lastUpdated", Store.s(car, "latestUpdateTime").isEmpty() ? Store.now14() : Store.s(car, "latestUpdateTime"));
            ok(coord);
            return;
        }
        if (last.equals("car") && seg.length == 4) {
            // data/{userId}/{deviceId}/car
            carList();
            return;
        }
        if (last.equals("car") && seg.length == 8 && seg[6].equals("detail")) {
            // data/{deviceId}/{userId}/{uid}/{carId or vin}/{C|V}/detail/car
            JsonObject car = "C".equals(seg[5]) ? st.carById(seg[4]) : st.car(seg[4]);
            if (car == null || !mayUseCar(car)) {
                error(400, "E0004", "unknown car");
                return;
            }
            JsonObject r = new JsonObject();
            r.addProperty("expiryInfo", Store.s(car, "serviceEnd"));
            r.add("carInfo", st.carInfo(car));
            r.add("tmuInfo", st.tmuInfo(car));
            ok(r);
            return;
        }
        if (last.equals("car") && seg.length == 6 && seg[4].equals("etc")) {
            // data/{uid}/{x}/{y}/etc/car: the car named by either id
            JsonObject car = st.car(seg[2]);
            if (car == null) {
                car = st.car(seg[3]);
            }
            if (car == null) {
                error(400, "E0004", "unknown car");
                return;
            }
            JsonObject r = new JsonObject();
            int tms = Store.i(st.tmuInfo(car), "TMS", 1);
            r.addProperty("TMS", tms);
            r.addProperty("tmsUseYn", tms > 0 ? "Y" : "N");
            ok(r);
            return;
        }
        error(404, "E0404", "no such resource: " + h.path);
    }

    private void carList() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : st.cars()) {
            JsonObject car = e.getAsJsonObject();
            boolean owner = uid.equals(Store.s(car, "owner"));
            JsonObject key = null;
            for (JsonObject k : keysOf(Store.s(car, "vin"))) {
                if (isMe(Store.s(k, "userId")) && "A".equals(Store.s(k, "status"))) {
                    key = k;
                }
            }
            if (!(owner && Store.b(car, "digitalKey")) && key == null) {
                continue;
            }
            JsonObject ownerAccount = st.accountByUid(Store.s(car, "owner"));
            JsonObject c = new JsonObject();
            c.addProperty("carId", Store.s(car, "carId"));
            c.addProperty("masterCarId", Store.s(car, "carId"));
            c.addProperty("carImageUrl", Store.s(st.carInfo(car), "carImageUrl"));
            c.addProperty("carOwnerName", Store.s(ownerAccount, "name"));
            c.addProperty("isOwner", owner);
            c.addProperty("assetId", Store.s(car, "assetId"));
            c.addProperty("status", owner ? "A" : Store.s(key, "status"));
            c.addProperty("vehicleAlias", alias(car));
            c.addProperty("vehicleModelNm", Store.s(car, "name"));
            c.addProperty("virtualKeyAssetId", Store.s(car, "vin"));
            c.addProperty("deviceId", Store.s(st.devices.get(email()), "deviceId"));
            c.addProperty("plateNo", Store.s(car, "plateNo"));
            c.addProperty("authYn", owner ? (Store.b(car, "ownerAuthNeeded") ? "Y" : "N") : Store.s(key, "authYn").isEmpty() ? "N" : Store.s(key, "authYn"));
            if (key != null && Store.obj(key, "period") != null) {
                c.add("period", key.get("period").deepCopy());
            }
            list.add(c);
        }
        ok(with("carList", list));
    }

    private JsonArray sharingList(JsonObject car) {
        JsonArray list = new JsonArray();
        for (JsonObject k : keysOf(Store.s(car, "vin"))) {
            if ("C".equals(Store.s(k, "status"))) {
                continue;
            }
            JsonObject s = new JsonObject();
            s.addProperty("mode", Store.i(k, "mode", 0));
            s.addProperty("isKey", true);
            s.addProperty("requestId", Store.s(k, "requestId").isEmpty() ? Store.s(k, "keyId") : Store.s(k, "requestId"));
            s.add("period", Store.obj(k, "period") == null ? new JsonObject() : k.get("period").deepCopy());
            s.add("requestUserInfo", keyUser(k));
            s.add("permission", k.has("permission") ? k.get("permission").deepCopy() : new JsonArray());
            s.add("virtualKeys", new JsonArray());
            s.addProperty("vin", Store.s(k, "vin"));
            // the app's codes for a shared key: 7 active, 4 refused (share again), 1 waiting for a
            // phone number without an account, 2 waiting for an account
            String st = Store.s(k, "status");
            s.addProperty("status", "A".equals(st) ? "7" : "R".equals(st) ? "4" : Store.s(k, "userId").isEmpty() ? "1" : "2");
            list.add(s);
        }
        return list;
    }

    private void ownerKeys() throws IOException {
        JsonArray cars = new JsonArray();
        for (JsonObject car : st.ownedCars(uid)) {
            if (!Store.b(car, "digitalKey")) {
                continue;
            }
            JsonObject c = new JsonObject();
            c.addProperty("assetId", Store.s(car, "assetId"));
            c.addProperty("carImageUrl", Store.s(st.carInfo(car), "carImageUrl"));
            c.addProperty("plateNo", Store.s(car, "plateNo"));
            c.addProperty("modelName", Store.s(car, "name"));
            c.addProperty("virtualKeyAssetId", Store.s(car, "vin"));
            c.add("sharingList", sharingList(car));
            cars.add(c);
        }
        ok(with("carList", cars));
    }

    private void keyCount() throws IOException {
        int ownerShare = 0;
        int ownerRequests = 0;
        int myRequests = 0;
        int received = 0;
        for (JsonElement e : st.keys()) {
            JsonObject k = e.getAsJsonObject();
            if (isMe(Store.s(k, "ownerId")) && !"C".equals(Store.s(k, "status"))) {
                ownerShare++;
            }
            if (isMe(Store.s(k, "userId")) && "A".equals(Store.s(k, "status"))) {
                received++;
            }
        }
        for (JsonElement e : st.keyRequests()) {
            JsonObject r = e.getAsJsonObject();
            if ("W".equals(Store.s(r, "status")) && isMe(Store.s(r, "toUserId"))) {
                ownerRequests++;
            }
            if ("W".equals(Store.s(r, "status")) && isMe(Store.s(r, "fromUserId"))) {
                myRequests++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("ownerRequestKeyAcceptCnt", ownerRequests);
        r.addProperty("ownerShareKeyCnt", ownerShare);
        r.addProperty("userRequestKeyCnt", myRequests);
        r.addProperty("userShareKeyAcceptCnt", received);
        ok(r);
    }

    private void ownerRequests() throws IOException {
        boolean all = "all".equalsIgnoreCase(h.header("viewMode"));
        JsonArray list = new JsonArray();
        for (JsonElement e : st.keyRequests()) {
            JsonObject r = e.getAsJsonObject();
            if (!isMe(Store.s(r, "toUserId")) || !all && !"W".equals(Store.s(r, "status"))) {
                continue;
            }
            list.add(requestEntry(r, "requestUserInfo", "fromUserId"));
        }
        ok(with("requestSharingList", list));
    }

    /** A key request as the lists show it, with the other side's user info under {@code userKey}. */
    private JsonObject requestEntry(JsonObject r, String userKey, String otherUserField) {
        JsonObject o = new JsonObject();
        o.addProperty("requestId", Store.s(r, "requestId"));
        o.add(userKey, userInfo(st.accountByEmail(Store.s(r, otherUserField)), ""));
        o.addProperty("requestDate", Store.s(r, "requestDate"));
        o.addProperty("requestMsg", Store.s(r, "requestMsg"));
        o.addProperty("status", Store.s(r, "status"));
        o.addProperty("vin", Store.s(r, "vin"));
        return o;
    }

    private void myRequests() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : st.keyRequests()) {
            JsonObject r = e.getAsJsonObject();
            if (!isMe(Store.s(r, "fromUserId")) || "C".equals(Store.s(r, "status"))) {
                continue;
            }
            list.add(requestEntry(r, "ownerUserInfo", "toUserId"));
        }
        ok(with("requestSharingList", list));
    }

    private void receivedKeys() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : st.keys()) {
            JsonObject k = e.getAsJsonObject();
            if (!isMe(Store.s(k, "userId")) || !"A".equals(Store.s(k, "status"))) {
                continue;
            }
            JsonObject car = st.carByVin(Store.s(k, "vin"));
            JsonObject s = new JsonObject();
            s.addProperty("carImageUrl", Store.s(st.carInfo(car), "carImageUrl"));
            s.add("ownerUserInfo", userInfo(st.accountByUid(Store.s(car, "owner")), ""));
            s.addProperty("plateNo", Store.s(car, "plateNo"));
            s.addProperty("vehicleAlias", alias(car));
            s.addProperty("vehicleModelNm", Store.s(car, "name"));
            s.addProperty("vin", Store.s(car, "vin"));
            s.addProperty("virtualKeyAssetId", Store.s(car, "vin"));
            s.add("virtualKeys", new JsonArray());
            list.add(s);
        }
        ok(with("sharingList", list));
    }

    private void deviceList() throws IOException {
        JsonArray list = new JsonArray();
        for (java.util.Map.Entry<String, JsonObject> e : st.devices.entrySet()) {
            JsonObject d = e.getValue().deepCopy();
            d.addProperty("userId", e.getKey());
            list.add(d);
        }
        ok(with("requestSharingList", list));
    }
}
