// Stand-in for the app's servers: the account and car API (token, profile, PIN, cars, remote commands).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;

/**
 * The account/car API as network/CCSPAccountApi and network/CCSPServerApi call it. Errors:
 * a missing, bad or expired token is 401 (the app refreshes it); a refresh with a bad token, a
 * bad code or a bad request is 400 with {errCode, errId, errMsg}; a wrong PIN or password is 400
 * with errCode "4003"; a remote command without a valid control token is 401.
 */
final class CcspApi {
    private final Store st;
    private final Http h;

    CcspApi(Store st, Http h) {
        this.st = st;
        this.h = h;
    }

    private void error(int code, String errCode, String msg) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("errCode", errCode);
        e.addProperty("errId", st.randomId(6));
        e.addProperty("errMsg", msg);
        h.json(code, e);
    }

    void handle() throws IOException {
        String p = h.path;
        if (p.equals("/api/v1/user/oauth2/token") && h.method.equals("POST")) {
            token();
            return;
        }
        if (p.startsWith("/api/v1/user/") || p.equals("/api/v1/vehicles") || p.startsWith("/api/v1/profile/users/")
                || p.startsWith("/web/share/")) {
            accountApi();
            return;
        }
        serverApi();
    }

    // ----- token ------------------------------------------------------------------------------

    private boolean clientOk() {
        String auth = h.header("Authorization").trim();
        if (!auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String plain = Store.b64decode(auth.substring(6));
        return plain != null && (plain.equals("bluelink-phone-app:secret") || plain.equals("uvo-phone-app:secret"));
    }

    private void token() throws IOException {
        if (!clientOk()) {
            error(401, "4001", "invalid client");
            return;
        }
        Map<String, String> f = h.formBody();
        String grant = f.getOrDefault("grant_type", "");
        String uid;
        String sid;
        if (grant.equals("authorization_code")) {
            uid = st.authCodes.remove(f.getOrDefault("code", ""));
            if (uid == null) {
                error(400, "4002", "invalid authorization code");
                return;
            }
            sid = st.randomId(12);
            st.sessions.put(sid, uid);
        } else if (grant.equals("refresh_token")) {
            sid = st.refreshTokens.get(f.getOrDefault("refresh_token", ""));
            uid = sid == null ? null : st.sessions.get(sid);
            if (uid == null) {
                error(400, "4004", "invalid refresh token");
                return;
            }
        } else {
            error(400, "4000", "unsupported grant_type");
            return;
        }
        String refresh = st.randomId(24);
        st.refreshTokens.values().remove(sid);
        st.refreshTokens.put(refresh, sid);
        JsonObject r = new JsonObject();
        r.addProperty("access_token", st.accessToken(uid, sid));
        r.addProperty("refresh_token", refresh);
        r.addProperty("token_type", "Bearer");
        r.addProperty("expires_in", st.tokenSeconds());
        h.json(200, r);
    }

    // ----- account API ------------------------------------------------------------------------

    private JsonObject userProfile(JsonObject a) {
        JsonObject r = new JsonObject();
        r.addProperty("id", Store.s(a, "uid"));
        r.addProperty("email", Store.s(a, "email"));
        r.addProperty("name", Store.s(a, "name"));
        r.addProperty("mobileNum", Store.s(a, "mobileNum"));
        r.addProperty("birthdate", Store.s(a, "birthdate"));
        r.addProperty("lang", "zh");
        return r;
    }

    private void accountApi() throws IOException {
        String uid = st.uidOfAccessToken(h.bearer("Authorization"));
        if (uid == null) {
            error(401, "4010", "invalid or expired access token");
            return;
        }
        JsonObject a = st.accountByUid(uid);
        String p = h.path;
        String m = h.method;
        if (p.equals("/api/v1/user/profile") && m.equals("GET")) {
            h.json(200, userProfile(a));
        } else if (p.equals("/api/v1/user/pin") && m.equals("PUT")) {
            JsonObject req = h.json();
            if (!Store.s(a, "pin").equals(Store.s(req, "pin"))) {
                error(400, "4003", "invalid pin");
                return;
            }
            JsonObject r = new JsonObject();
            r.addProperty("controlToken", st.controlToken(uid));
            r.addProperty("expiresTime", Store.i(st.data(), "controlTokenSeconds", 600));
            h.json(200, r);
        } else if (p.equals("/api/v1/user/profile") && m.equals("PUT")) {
            JsonObject req = h.json();
            JsonObject pw = Store.obj(req, "password");
            JsonObject pin = Store.obj(req, "pin");
            if (pw != null && !Store.s(pw, "current").equals(Store.s(a, "password"))
                    || pin != null && !Store.s(pin, "current").equals(Store.s(a, "pin"))) {
                error(400, "4003", "current password or pin does not match");
                return;
            }
            if (pw != null && Store.s(pw, "change").length() < 6 || pin != null && !Store.s(pin, "change").matches("\\d{4}")) {
                error(400, "4005", "new password or pin is not allowed");
                return;
            }
            if (pw != null) {
                a.addProperty("password", Store.s(pw, "change"));
            }
            if (pin != null) {
                a.addProperty("pin", Store.s(pin, "change"));
            }
            h.empty(204);
        } else if (p.equals("/api/v1/user/profile/pin") && m.equals("DELETE")) {
            a.addProperty("pin", "");
            st.controlOwner.values().removeIf(uid::equals);
            h.empty(204);
        } else if (p.equals("/api/v1/user/profile/mobile") && m.equals("DELETE")) {
            a.addProperty("mobileNum", "");
            h.empty(204);
        } else if (p.equals("/api/v1/vehicles") && m.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.cars()) {
                JsonObject car = e.getAsJsonObject();
                if (!st.mayUse(uid, car)) {
                    continue;
                }
                JsonObject v = new JsonObject();
                v.addProperty("master", uid.equals(Store.s(car, "owner")));
                v.addProperty("nickname", Store.s(car, "nickname"));
                v.addProperty("regDate", Store.s(car, "regDate"));
                v.addProperty("type", Store.s(car, "type"));
                v.addProperty("vehicleId", Store.s(car, "carId"));
                v.addProperty("vehicleName", Store.s(car, "name"));
                list.add(v);
            }
            JsonObject r = new JsonObject();
            r.add("vehicles", list);
            h.json(200, r);
        } else if (p.startsWith("/api/v1/profile/users/")) {
            profileUsers(uid, p.substring("/api/v1/profile/users/".length()).split("/"));
        } else if (p.startsWith("/web/share/") && m.equals("GET")) {
            // the app's getSharedInfo: carId then userId (or uid then share id, from the share link)
            String[] seg = p.substring("/web/share/".length()).split("/");
            boolean known = seg.length == 2 && (shareKnown(seg[0], seg[1]) || shareKnown(seg[1], seg[0]));
            h.empty(known ? 200 : 404);
        } else {
            error(404, "4040", "no such resource: " + m + " " + p);
        }
    }

    private boolean shareKnown(String carId, String uidOrShareId) {
        JsonObject car = st.car(carId);
        if (car == null) {
            for (JsonElement e : st.shares()) {
                if (uidOrShareId.equals(Store.s(e.getAsJsonObject(), "uid")) && carId.equals(Store.s(e.getAsJsonObject(), "shareId"))) {
                    return true;
                }
            }
            return false;
        }
        return st.mayUse(uidOrShareId, car);
    }

    private void profileUsers(String uid, String[] seg) throws IOException {
        // {uid}/cars or {uid}/cars/{carId}
        if (seg.length < 2 || !seg[1].equals("cars")) {
            error(404, "4040", "no such resource");
            return;
        }
        // the app names the user by its user id (e-mail) or its uid
        if (!seg[0].equals(uid) && !seg[0].equalsIgnoreCase(Store.s(st.accountByUid(uid), "email"))) {
            error(403, "4030", "not this account's profile");
            return;
        }
        if (seg.length == 2) {
            JsonArray cars = new JsonArray();
            for (JsonElement e : st.cars()) {
                JsonObject car = e.getAsJsonObject();
                boolean owner = uid.equals(Store.s(car, "owner"));
                JsonObject share = st.share(Store.s(car, "carId"), uid);
                if (!owner && share == null) {
                    continue;
                }
                JsonObject c = new JsonObject();
                c.addProperty("carGrantType", owner ? 1 : Store.i(share, "grantType", 2));
                c.addProperty("carId", Store.s(car, "carId"));
                c.addProperty("masterCarId", Store.s(car, "carId"));
                c.addProperty("carName", Store.s(car, "name"));
                c.addProperty("carShare", owner ? countShares(Store.s(car, "carId")) : 0);
                c.addProperty("carType", Store.s(car, "type"));
                // as the app reads it (yyyyMMdd'T'HHmmss.SSS): when the car was registered, or shared
                String date = owner ? Store.s(car, "regDate") : Store.s(share, "shareDate");
                c.addProperty("createDate", date.substring(0, 8) + "T" + date.substring(8) + ".000");
                c.addProperty("enable", 1);
                c.addProperty("licensePlateNum", Store.s(car, "plateNo"));
                cars.add(c);
            }
            JsonObject r = new JsonObject();
            r.add("cars", cars);
            h.json(200, r);
            return;
        }
        JsonObject car = st.car(seg[2]);
        if (car == null || !st.mayUse(uid, car)) {
            error(404, "4041", "no such car for this account");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("index", profileIndex(car, uid));
        r.addProperty("tmuNum", Store.s(car, "tmuNum"));
        r.addProperty("vehicleId", Store.s(car, "carId"));
        r.addProperty("vehicleName", Store.s(car, "name"));
        r.addProperty("vin", Store.s(car, "vin"));
        r.addProperty("nickname", Store.s(car, "nickname"));
        r.addProperty("enabled", 1);
        r.addProperty("hvacType", Store.i(st.tmuInfo(car), "hvacTempType", 1));
        r.addProperty("licensePlateNum", Store.s(car, "plateNo"));
        r.addProperty("masterUserId", Store.s(car, "owner"));
        h.json(200, r);
    }

    private int countShares(String carId) {
        int n = 0;
        for (JsonElement e : st.shares()) {
            if (carId.equals(Store.s(e.getAsJsonObject(), "carId"))) {
                n++;
            }
        }
        return n;
    }

    /** The driver-profile slot of an account in a car: the owner is 1, sharers 2, 3, ... */
    static int profileIndex(JsonObject car, String uid) {
        JsonObject idx = Store.obj(car, "profileIndex");
        if (idx != null && idx.has(uid)) {
            return idx.get(uid).getAsInt();
        }
        return uid.equals(Store.s(car, "owner")) ? 1 : 2;
    }

    // ----- server API (CCSPServerApi) ---------------------------------------------------------

    private static final String[][] CONTROLS = {
            {"/api/v1/sbs-control/rdo/door/off/phone/ccsp", "lock"},
            {"/api/v1/sbs-control/rdo/door/on/phone/ccsp", "unlock"},
            {"/api/v1/sbs-control/rsc/start/phone/ccsp", "start"},
            {"/api/v1/sbs-control/rsc/start/off/phone/ccsp", "stop"},
            {"/api/v1/sbs-control/rhl/hnl/phone/ccsp", "hornLight"},
            {"/api/v1/sbs-control/rlo/light/phone/ccsp", "light"},
            {"/api/v1/sbs-control/rpsd/close/phone/ccsp", "slidingClose"},
            {"/api/v1/sbs-control/rpsd/open/phone/ccsp", "slidingOpen"},
            {"/api/v1/sbs-control/rwo/close/phone/ccsp", "windowClose"},
            {"/api/v1/sbs-control/rwo/open/phone/ccsp", "windowOpen"},
            {"/api/v1/sbs-control/rto/trunk/on/phone/ccsp", "trunkOpen"},
            {"/evc/charge", "charge"},
            {"/evc/cancel", "chargeStop"},
            {"/evc/startFATC", "climateStart"},
            {"/evc/startFATC/stop", "climateStop"},
    };

    private void serverApi() throws IOException {
        String p = h.path;
        String token = h.bearer("AuthorizationCCSP");
        String controlUid = st.uidOfControlToken(token);
        String accessUid = st.uidOfAccessToken(token);
        String uid = controlUid != null ? controlUid : accessUid;

        String command = null;
        for (String[] c : CONTROLS) {
            if (c[0].equals(p) && h.method.equals("POST")) {
                command = c[1];
            }
        }
        boolean needsControl = command != null || p.equals("/api/v1/sbs-control/rvs/vhc/rept/ccsp")
                || p.equals("/api/v1/sbs-control/vhc/loc/svm/ccsp") || p.equals("/api/v1/sbs-control/rfc/vhc/rtloc/ccsp")
                || p.equals("/evc/reserv") || p.equals("/evc/reserv/socset");
        if (needsControl ? controlUid == null : uid == null) {
            error(401, "4010", needsControl ? "invalid or expired control token" : "invalid or expired access token");
            return;
        }
        JsonObject account = st.accountByUid(uid);

        // account-level calls (no car needed)
        switch (p) {
            case "/api/v1/sbs-sps/login/ccsp": {
                JsonObject app = Store.obj(st.data(), "app");
                JsonObject r = new JsonObject();
                r.add("noticeInfo", app == null ? null : app.get("notice"));
                r.add("updateInfo", app == null ? null : app.get("update"));
                h.json(200, r);
                return;
            }
            case "/api/v1/sbs-sps/auth/codeReq/ccsp": {
                String phone = Store.s(Store.obj(h.json(), "deviceInfo"), "phoneNum");
                if (phone.isEmpty()) {
                    error(400, "4000", "phone number missing");
                    return;
                }
                st.smsCodes.put(phone, st.digits(4)); // the app's SMS screen takes 4-digit codes
                h.empty(200);
                return;
            }
            case "/api/v1/sbs-sps/auth/certReq/ccsp": {
                JsonObject req = h.json();
                String phone = Store.s(Store.obj(req, "deviceInfo"), "phoneNum");
                String given = Store.s(Store.obj(req, "userAuth"), "userAuth");
                String code = st.smsCodes.get(phone);
                JsonObject r = new JsonObject();
                JsonObject ri = new JsonObject();
                if (code != null && (code.equals(given) || code.equals(Store.b64decode(given)))) {
                    st.smsCodes.remove(phone);
                    account.addProperty("mobileNum", phone);
                    ri.addProperty("resultCode", 200);
                    ri.addProperty("message", "certified");
                    r.addProperty("phoneNum", phone);
                } else {
                    ri.addProperty("resultCode", 400);
                    ri.addProperty("message", "the code does not match");
                }
                r.add("resultInfo", ri);
                h.json(200, r);
                return;
            }
            case "/sps/conf/SMScheck":
            case "/sps/conf/SMSupdate": {
                JsonObject req = h.json();
                JsonObject r = new JsonObject();
                JsonObject ri = new JsonObject();
                ri.addProperty("resultCode", 200);
                ri.addProperty("message", "ok");
                r.add("resultInfo", ri);
                if (p.endsWith("update") && Store.obj(req, "smsConfInfo") != null) {
                    account.add("smsConfInfo", req.getAsJsonObject("smsConfInfo").deepCopy());
                } else {
                    r.add("smsConfInfo", Store.smsConf(account));
                }
                h.json(200, r);
                return;
            }
            default:
                break;
        }

        JsonObject car = st.car(h.header("CarID"));
        if (car == null) {
            error(400, "4041", "unknown car: " + h.header("CarID"));
            return;
        }
        if (!st.mayUse(uid, car)) {
            error(403, "4031", "this account may not use the car");
            return;
        }
        if (command != null) {
            JsonObject req = h.json();
            if (!st.apply(car, command, req)) {
                error(400, "4006", "the car does not support " + command);
                return;
            }
            h.empty(200);
            return;
        }
        switch (p) {
            case "/api/v1/sbs-control/rvs/vhc/rept/ccsp":
            case "/api/v1/sbs-rvs-latest/ccsp":
                h.json(200, st.statusResult(car));
                return;
            case "/api/v1/sbs-control/rfc/vhc/rtloc/ccsp":
                h.json(200, st.gpsDetail(car));
                return;
            case "/api/v1/sbs-control/vhc/loc/svm/ccsp":
                h.json(200, svmResult(st, car));
                return;
            case "/evc/inquiry":
                if (!st.isEv(car)) {
                    error(400, "4006", "not an electric car");
                    return;
                }
                h.json(200, reservation(car));
                return;
            case "/evc/reserv":
            case "/evc/reserv/socset":
                if (!st.isEv(car)) {
                    error(400, "4006", "not an electric car");
                    return;
                }
                storeReservation(car, h.json(), p.endsWith("socset"));
                h.empty(200);
                return;
            case "/evc/edh/inquiry":
                h.json(200, drivingHistory(car));
                return;
            case "/api/v1/sbs/profile/present/check":
            case "/api/v1/sbs/profile/change/update":
                h.json(200, profiles(car, uid, h.json(), p.endsWith("update")));
                return;
            default:
                error(404, "4040", "no such resource: " + h.method + " " + p);
        }
    }

    // ----- helpers shared with the other dispatchers ----------------------------------------

    static JsonObject reservation(JsonObject car) {
        JsonObject r = Store.obj(car, "reservation");
        if (r == null) {
            r = new JsonObject();
            r.addProperty("reservFlag", 0);
            r.add("targetSOClist", new JsonArray());
            car.add("reservation", r);
        }
        return r;
    }

    static void storeReservation(JsonObject car, JsonObject req, boolean socOnly) {
        JsonObject r = reservation(car);
        if (socOnly) {
            if (req.has("targetSOClist")) {
                r.add("targetSOClist", req.get("targetSOClist").deepCopy());
            }
            return;
        }
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!e.getKey().equals("authInfo") && !e.getKey().equals("phoneNo")) {
                r.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        car.addProperty("latestUpdateTime", Store.now14());
    }

    static JsonObject drivingHistory(JsonObject car) {
        JsonObject r = new JsonObject();
        JsonArray days = car.has("drivingHistory") ? car.getAsJsonArray("drivingHistory") : new JsonArray();
        JsonObject total = new JsonObject();
        String[] fields = {"totalPwrCsp", "motorPwrCsp", "climatePwrCsp", "edpwrCsp", "batteryMgPwrCsp", "regenPwr", "calculativeOdo", "drivingPeriod"};
        for (String f : fields) {
            int sum = 0;
            for (JsonElement d : days) {
                sum += Store.i(d.getAsJsonObject(), f, 0);
            }
            total.addProperty(f, sum);
        }
        total.addProperty("drivingdate", "total");
        JsonArray summary = new JsonArray();
        if (days.size() > 0) {
            summary.add(total);
        }
        r.add("drivingHistoryInfo", summary);
        r.add("drivingHistoryInfoDetail", days.deepCopy());
        return r;
    }

    /** Present-check or change-update of a car's driver profile (ProfilePresentResponse). */
    static JsonObject profiles(JsonObject car, String uid, JsonObject req, boolean update) {
        JsonObject info = Store.obj(req, "profileInfo") == null ? new JsonObject() : req.getAsJsonObject("profileInfo").deepCopy();
        int index = info.has("profileIndex") ? Store.i(info, "profileIndex", 1) : profileIndex(car, uid);
        info.addProperty("profileIndex", index);
        JsonObject all = Store.obj(car, "profiles");
        if (all == null) {
            all = new JsonObject();
            car.add("profiles", all);
        }
        String key = String.valueOf(index);
        if (update && req.has("changedSetupList") && req.get("changedSetupList").isJsonArray()) {
            JsonArray present = all.has(key) ? all.getAsJsonArray(key) : new JsonArray();
            for (JsonElement ch : req.getAsJsonArray("changedSetupList")) {
                String cat = Store.s(ch.getAsJsonObject(), "category");
                for (int k = present.size() - 1; k >= 0; k--) {
                    if (cat.equals(Store.s(present.get(k).getAsJsonObject(), "category"))) {
                        present.remove(k);
                    }
                }
                present.add(ch.deepCopy());
            }
            all.add(key, present);
        }
        JsonObject r = new JsonObject();
        r.add("profileInfo", info);
        JsonArray present = all.has(key) ? all.getAsJsonArray(key).deepCopy() : new JsonArray();
        r.add("presentSetupList", present);
        r.add("changedSetupList", update && req.has("changedSetupList") ? req.get("changedSetupList").deepCopy() : new JsonArray());
        r.addProperty("presentExistence", present.size() > 0 ? 1 : 0);
        return r;
    }

    private static String svmImage;

    /** A surround-view strip 5840x360: top, front, rear, left and right views in five colours. */
    static synchronized String svmImage() {
        if (svmImage == null) {
            try {
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(5840, 360, java.awt.image.BufferedImage.TYPE_INT_RGB);
                int[][] parts = {{0, 720, 0x455A64}, {720, 2000, 0x1E88E5}, {2000, 3280, 0xE53935}, {3280, 4560, 0x43A047}, {4560, 5840, 0xFDD835}};
                for (int[] part : parts) {
                    for (int x = part[0]; x < part[1]; x++) {
                        for (int y = 0; y < 360; y++) {
                            img.setRGB(x, y, part[2]);
                        }
                    }
                }
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(img, "png", out);
                svmImage = Base64.getEncoder().encodeToString(out.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return svmImage;
    }

    /** The car's surround view (SVMVhcLocRes fields) with its location and open doors. */
    static JsonObject svmDetail(Store st, JsonObject car) {
        JsonObject status = car.getAsJsonObject("status");
        JsonObject d = new JsonObject();
        d.addProperty("errCode", 0);
        d.add("errCamPos", new JsonArray());
        d.addProperty("trunkOpen", Store.b(status, "trunkOpen"));
        d.addProperty("sidemirrorOpen", true);
        d.add("doorOpen", Store.obj(status, "doorOpen") == null ? new JsonObject() : status.get("doorOpen").deepCopy());
        d.addProperty("svmImage", svmImage());
        d.add("boundaryArea", Http.GSON.toJsonTree(new int[]{0, 0, 5840, 360}));
        d.add("installAngle", Http.GSON.toJsonTree(new float[]{0f, 90f, 180f, 270f}));
        d.add("validAngleofView", Http.GSON.toJsonTree(new float[]{180f, 180f, 180f, 180f}));
        d.add("gpsDetail", st.gpsDetail(car));
        return d;
    }

    static JsonObject svmResult(Store st, JsonObject car) {
        JsonObject r = new JsonObject();
        JsonObject resp = new JsonObject();
        resp.add("scsDetail", svmDetail(st, car));
        r.add("svmResponse", resp);
        JsonObject res = new JsonObject();
        res.addProperty("serviceResultCode", 0);
        res.addProperty("serviceTID", st.randomId(8));
        res.addProperty("serviceURI", "/svm/" + Store.s(car, "vin"));
        r.add("svcResResult", res);
        return r;
    }
}
