// Stand-in for the app's servers: the legacy telematics API under /tms (first and second generation paths).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The legacy API that model/ProtocolManager reaches through network/gen1 and network/gen2
 * (TMS_URL + action path, deflated JSON posts). Sign-in answers with TID, VIN, NADID and SID
 * headers; later calls must carry that SID. Errors are HTTP codes the app checks: 455 unknown
 * session, 456 unknown user id, 457 wrong password, 465 wrong PIN, 461 no car, 462 a service
 * the car lacks.
 */
final class LegacyApi {
    private final Store st;
    private final Http h;
    private JsonObject account;
    private JsonObject car;
    private String[] session;

    LegacyApi(Store st, Http h) {
        this.st = st;
        this.h = h;
    }

    /** The action path: "/tms/sps/login" gives "sps/login". */
    private String action() {
        return h.path.substring("/tms/".length());
    }

    private void ok(Object body) throws IOException {
        if (session != null) {
            h.setHeader("TID", session[2]);
        }
        if (body == null) {
            h.empty(204);
        } else {
            h.json(200, body);
        }
    }

    private void fail(int code) throws IOException {
        if (session != null) {
            h.setHeader("TID", session[2]);
        }
        JsonObject r = new JsonObject();
        JsonObject ri = new JsonObject();
        ri.addProperty("resultCode", code);
        ri.addProperty("message", "error " + code);
        r.add("resultInfo", ri);
        h.json(code, r);
    }

    private static JsonObject resultInfo(int code, String msg) {
        JsonObject r = new JsonObject();
        JsonObject ri = new JsonObject();
        ri.addProperty("resultCode", code);
        ri.addProperty("message", msg);
        r.add("resultInfo", ri);
        return r;
    }

    void handle() throws IOException {
        String a = action();
        if (a.equals("sps/login")) {
            login();
            return;
        }
        session = st.legacySessions.get(h.header("SID"));
        if (session == null) {
            fail(455);
            return;
        }
        account = st.accountByUid(session[0]);
        car = st.carByVin(session[1]);
        JsonObject req = h.method.equals("POST") ? h.json() : new JsonObject();

        switch (a) {
            case "session":
                st.legacySessions.remove(h.header("SID"));
                ok(null);
                return;
            case "sps/auth/codeReq": {
                String phone = Store.s(Store.obj(req, "deviceInfo"), "phoneNum");
                if (phone.isEmpty()) {
                    fail(400);
                    return;
                }
                st.smsCodes.put(phone, st.digits(4)); // the app's SMS screen takes 4-digit codes
                st.legacySmsPhone.put(h.header("SID"), phone);
                ok(null);
                return;
            }
            case "sps/auth/certReq": {
                String phone = st.legacySmsPhone.getOrDefault(h.header("SID"), Store.s(Store.obj(req, "deviceInfo"), "phoneNum"));
                String given = Store.b64decode(Store.s(Store.obj(req, "userAuth"), "userAuth"));
                String code = st.smsCodes.get(phone);
                if (code == null || !code.equals(given)) {
                    ok(null); // the app reads an empty answer as "code does not match"
                    return;
                }
                st.smsCodes.remove(phone);
                account.addProperty("mobileNum", phone);
                JsonObject r = resultInfo(200, "certified");
                r.addProperty("phoneNum", phone);
                ok(r);
                return;
            }
            case "sps/auth/initPWset":
            case "sps/auth/pwReset":
            case "sps/auth/initPINset":
            case "sps/auth/pinReset":
                setting(a, req);
                return;
            case "sps/auth/infoReq":
                if (!passwordMatches(req)) {
                    fail(457);
                    return;
                }
                ok(userInfoDetail(null));
                return;
            case "sps/auth/infoUpdate": {
                JsonObject r = userInfoDetail(Store.obj(req, "userInfoDetail"));
                r.add("resultInfo", resultInfo(200, "updated").get("resultInfo"));
                ok(r);
                return;
            }
            case "sps/conf/SMScheck":
            case "sps/conf/SMSupdate": {
                JsonObject r = resultInfo(200, "ok");
                if (a.endsWith("update") && Store.obj(req, "smsConfInfo") != null) {
                    account.add("smsConfInfo", req.getAsJsonObject("smsConfInfo").deepCopy());
                } else {
                    r.add("smsConfInfo", Store.smsConf(account));
                }
                ok(r);
                return;
            }
            default:
                break;
        }
        if (car == null) {
            fail(461);
            return;
        }
        carAction(a, req);
    }

    // ----- sign-in -----------------------------------------------------------------------------

    private void login() throws IOException {
        String auth = h.header("Authorization").trim();
        String plain = auth.regionMatches(true, 0, "Basic ", 0, 6) ? Store.b64decode(auth.substring(6)) : null;
        int colon = plain == null ? -1 : plain.indexOf(':');
        if (colon < 0) {
            h.json(401, resultInfo(401, "credentials missing"));
            return;
        }
        JsonObject a = st.accountByUserId(plain.substring(0, colon));
        if (a == null) {
            h.json(456, resultInfo(456, "unknown user id"));
            return;
        }
        if (!Store.s(a, "password").equals(plain.substring(colon + 1))) {
            h.json(457, resultInfo(457, "wrong password"));
            return;
        }
        String uid = Store.s(a, "uid");
        java.util.List<JsonObject> cars = st.ownedCars(uid);
        if (cars.isEmpty()) {
            h.json(461, resultInfo(461, "no car registered to this account"));
            return;
        }
        JsonObject c = cars.get(0);
        String sid = st.randomId(12);
        session = new String[]{uid, Store.s(c, "vin"), st.randomId(8)};
        st.legacySessions.put(sid, session);
        h.setHeader("VIN", Store.s(c, "vin"));
        h.setHeader("NADID", Store.s(c, "nadid"));
        h.setHeader("SID", sid);
        int code = Store.b(a, "initPassword") ? 350 : Store.b(a, "initPin") ? 360 : 200;
        JsonObject r = resultInfo(code, code == 200 ? "ok" : code == 350 ? "set a new password" : "set a PIN");
        r.add("carInfo", st.carInfo(c));
        r.add("tmuInfo", st.tmuInfo(c));
        JsonObject app = Store.obj(st.data(), "app");
        r.add("noticeInfo", app == null ? null : app.get("notice"));
        r.add("updateInfo", app == null ? null : app.get("update"));
        r.addProperty("expiryInfo", Store.s(c, "serviceEnd"));
        ok(r);
    }

    private boolean passwordMatches(JsonObject req) {
        String given = Store.b64decode(Store.s(Store.obj(req, "userAuth"), "userAuth"));
        return Store.s(account, "password").equals(given);
    }

    /** Initial and changed password and PIN (SettingResponse: resultInfo). */
    private void setting(String a, JsonObject req) throws IOException {
        if (!passwordMatches(req)) {
            fail(457);
            return;
        }
        String next = Store.b64decode(Store.s(Store.obj(req, "newAuth"), "userAuth"));
        if (next == null) {
            fail(400);
            return;
        }
        boolean pin = a.contains("PIN") || a.contains("pin");
        if (pin) {
            if (!next.matches("\\d{6}")) {
                ok(resultInfo(360, "the PIN must be 6 digits"));
                return;
            }
            account.addProperty("legacyPin", next);
            account.addProperty("initPin", false);
            ok(resultInfo(Store.b(account, "initPassword") ? 350 : 200, "PIN set"));
        } else {
            if (next.length() < 6 || next.equals(Store.s(account, "password"))) {
                ok(resultInfo(350, "the password is too weak"));
                return;
            }
            account.addProperty("password", next);
            account.addProperty("initPassword", false);
            ok(resultInfo(Store.b(account, "initPin") ? 360 : 200, "password set"));
        }
    }

    private JsonObject userInfoDetail(JsonObject change) {
        if (change != null) {
            for (String[] kv : new String[][]{{"userNm", "name"}, {"cellPhone", "mobileNum"}, {"homePhone", "homePhone"}, {"email", "contactEmail"}}) {
                if (change.has(kv[0])) {
                    account.addProperty(kv[1], Store.s(change, kv[0]));
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("userNm", Store.s(account, "name"));
        d.addProperty("carModelNm", Store.s(car, "name"));
        d.addProperty("homePhone", Store.s(account, "homePhone"));
        d.addProperty("cellPhone", Store.s(account, "mobileNum"));
        d.addProperty("email", Store.s(account, "contactEmail").isEmpty() ? Store.s(account, "email") : Store.s(account, "contactEmail"));
        JsonObject r = new JsonObject();
        r.add("userInfoDetail", d);
        return r;
    }

    // ----- car actions ----------------------------------------------------------------------

    /** The "auth" of a request: Base64 of the user id followed by the 6-digit PIN. */
    private static String authOf(JsonObject req) {
        if (req.has("auth")) {
            return Store.s(req, "auth");
        }
        JsonObject ai = Store.obj(req, "authInfo");
        if (ai == null && Store.obj(req, "spSvcRequest") != null) {
            ai = Store.obj(req.getAsJsonObject("spSvcRequest"), "authInfo");
        }
        return ai == null ? null : Store.s(ai, "auth");
    }

    private boolean pinOk(JsonObject req) {
        String auth = authOf(req);
        return auth != null && Store.authMatches(auth, account, Store.s(account, "legacyPin"));
    }

    private void command(String command, JsonObject req) throws IOException {
        if (!pinOk(req)) {
            fail(465);
            return;
        }
        if (!st.apply(car, command, req)) {
            fail(462);
            return;
        }
        ok(null);
    }

    private void carAction(String a, JsonObject req) throws IOException {
        switch (a) {
            // second generation
            case "g2/rsc/start/phone": command("start", req); return;
            case "g2/rsc/start/off/phone": command("stop", req); return;
            case "g2/rdo/door/off/phone": command("lock", req); return;
            case "g2/rdo/door/on/phone": command("unlock", req); return;
            case "g2/rlo/light/phone": command("light", req); return;
            case "g2/rhl/hnl/phone": command("hornLight", req); return;
            case "g2/rwo/open/phone": command("windowOpen", req); return;
            case "g2/rwo/close/phone": command("windowClose", req); return;
            case "evc/charge": command("charge", req); return;
            case "evc/cancel": command("chargeStop", req); return;
            case "evc/startFATC": command("climateStart", req); return;
            case "evc/startFATC/stop": command("climateStop", req); return;
            // first generation: serviceType tells start from stop and lock from unlock
            case "phone/rc/engine": command(Store.i(req, "serviceType", 0) == 1 ? "start" : "stop", req); return;
            case "phone/rc/door": command(Store.i(req, "serviceType", 0) == 1 ? "lock" : "unlock", req); return;
            case "phone/rc/light": command("light", req); return;
            case "phone/rc/hnl": command("hornLight", req); return;
            default: break;
        }
        switch (a) {
            case "cmm/credential/phone":
            case "g2/cmm/credential/phone":
                if (!pinOk(req)) {
                    fail(465);
                    return;
                }
                ok(null);
                return;
            case "g2/rvs/vhc/rept":
            case "g2/rvs/vhc/latest":
                ok(st.statusResult(car));
                return;
            case "g2/rfc/vhc/rtloc":
                if (!pinOk(req)) {
                    fail(465);
                    return;
                }
                ok(st.gpsDetail(car));
                return;
            case "phone/vloc/req":
                if (!pinOk(req)) {
                    fail(465);
                    return;
                }
                ok(null); // the location comes with the polling that follows
                return;
            case "request/poll":
            case "g2/rfc/vhc/rtloc/report":
                ok(gpsDetailG1());
                return;
            case "g2/vhc/loc/svm":
                ok(CcspApi.svmResult(st, car));
                return;
            case "tmc/push/pollcoordisvm.do": {
                JsonObject d = CcspApi.svmDetail(st, car);
                JsonObject r = new JsonObject();
                for (String k : new String[]{"errCode", "errCamPos", "trunkOpen", "sidemirrorOpen", "doorOpen", "svmImage",
                        "boundaryArea", "installAngle", "validAngleofView"}) {
                    r.add(k, d.get(k));
                }
                JsonArray gps = new JsonArray();
                gps.add(d.get("gpsDetail"));
                r.add("gpsDetail", gps);
                r.addProperty("resCode", "0000");
                r.addProperty("RetCode", "0");
                r.addProperty("SID", Store.s(req, "SID"));
                r.addProperty("ServiceNo", Store.s(req, "ServiceNo"));
                r.addProperty("svcSID", Store.s(req, "svcSID"));
                ok(r);
                return;
            }
            case "phone/auth/userinfo":
                ok(customerInfoGen1());
                return;
            case "g2/phone/auth/userinfo":
                if (!pinOk(req)) {
                    fail(465);
                    return;
                }
                ok(customerInfoGen2());
                return;
            case "phone/auth/update":
            case "g2/phone/auth/update":
                customerUpdate(a, req);
                return;
            case "evc/inquiry":
                if (!st.isEv(car)) {
                    fail(462);
                    return;
                }
                ok(CcspApi.reservation(car));
                return;
            case "evc/reserv":
            case "evc/reserv/socset":
                if (!st.isEv(car)) {
                    fail(462);
                    return;
                }
                CcspApi.storeReservation(car, req, a.endsWith("socset"));
                ok(null);
                return;
            case "evc/edh/inquiry":
                ok(CcspApi.drivingHistory(car));
                return;
            case "g2/s2c/baidu/poi": {
                JsonObject sent = req.deepCopy();
                sent.addProperty("via", "legacy");
                sent.addProperty("vin", Store.s(car, "vin"));
                st.sentToCar.add(sent);
                ok(null);
                return;
            }
            default:
                break;
        }
        if (a.startsWith("g2/pcs/profile/")) {
            profile(a.substring("g2/pcs/profile/".length()), req);
            return;
        }
        fail(404);
    }

    private JsonObject gpsDetailG1() {
        JsonObject g2 = st.gpsDetail(car);
        JsonObject c2 = g2.getAsJsonObject("coord");
        JsonObject r = new JsonObject();
        JsonObject coord = new JsonObject();
        // first-generation cars send whole numbers in units of 1e-7 degree
        coord.addProperty("la", Math.round(c2.get("lat").getAsDouble() * 1e7));
        coord.addProperty("lo", Math.round(c2.get("lon").getAsDouble() * 1e7));
        coord.add("lat", c2.get("lat"));
        coord.add("lon", c2.get("lon"));
        coord.add("type", c2.get("type"));
        r.add("coord", coord);
        r.add("head", g2.get("head"));
        r.add("speed", g2.get("speed"));
        r.add("accu", g2.get("accuracy"));
        r.add("last", g2.get("time"));
        return r;
    }

    private JsonObject customerInfoGen1() {
        JsonObject r = new JsonObject();
        r.addProperty("userID", Store.s(account, "userId"));
        r.addProperty("userPw", Store.s(account, "password"));
        r.addProperty("custName", Store.s(account, "name"));
        r.addProperty("dealerName", Store.s(car, "dealerName"));
        r.addProperty("carModelName", Store.s(car, "name"));
        r.addProperty("carNumber", Store.s(car, "plateNo"));
        r.addProperty("homePhone", Store.s(account, "homePhone"));
        r.addProperty("cellPhone", Store.s(account, "mobileNum"));
        r.addProperty("sosPhone", Store.s(account, "sosPhone"));
        r.addProperty("email", Store.s(account, "email"));
        JsonObject svc = Store.obj(account, "svcConfig") == null ? new JsonObject() : account.getAsJsonObject("svcConfig").deepCopy();
        svc.addProperty("basePackName", Store.s(svc, "basePackName").isEmpty() ? "Basic" : Store.s(svc, "basePackName"));
        svc.addProperty("basePackStart", Store.s(car, "serviceStart"));
        svc.addProperty("basePackEnd", Store.s(car, "serviceEnd"));
        for (String k : new String[]{"svcLang", "maintenanceAlert", "scheduledDTC", "autoDTC", "alarmNoti", "ecoCoach"}) {
            svc.addProperty(k, Store.i(svc, k, 0));
        }
        r.add("svcConfig", svc);
        return r;
    }

    private JsonObject customerInfoGen2() {
        JsonObject r = new JsonObject();
        r.addProperty("auth", java.util.Base64.getEncoder().encodeToString(
                (Store.s(account, "userId") + Store.s(account, "legacyPin")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        r.addProperty("custName", Store.s(account, "name"));
        r.addProperty("carModelName", Store.s(car, "name"));
        r.addProperty("homePhone", Store.s(account, "homePhone"));
        r.addProperty("cellPhone", Store.s(account, "mobileNum"));
        r.addProperty("sosPhone", Store.s(account, "sosPhone"));
        r.addProperty("email", Store.s(account, "email"));
        return r;
    }

    private void customerUpdate(String a, JsonObject req) throws IOException {
        if (a.startsWith("g2/")) {
            if (!pinOk(req)) {
                fail(465);
                return;
            }
            String next = req.has("auth2") ? Store.b64decode(Store.s(req, "auth2")) : null;
            String prefix = Store.s(account, "userId");
            if (next != null && next.startsWith(prefix) && next.substring(prefix.length()).matches("\\d{6}")) {
                account.addProperty("legacyPin", next.substring(prefix.length()));
            }
        } else if (!Store.s(req, "userPw").equals(Store.s(account, "password"))) {
            fail(457);
            return;
        } else if (!Store.s(req, "newPw").isEmpty()) {
            account.addProperty("password", Store.s(req, "newPw"));
        }
        for (String[] kv : new String[][]{{"custName", "name"}, {"homePhone", "homePhone"}, {"cellPhone", "mobileNum"}, {"sosPhone", "sosPhone"}, {"email", "email"}}) {
            if (req.has(kv[0]) && !Store.s(req, kv[0]).isEmpty()) {
                account.addProperty(kv[1], Store.s(req, kv[0]));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("result", 1);
        JsonObject t = new JsonObject();
        t.addProperty("utc", Store.now14());
        t.addProperty("offset", 8);
        r.add("activationTime", t);
        ok(r);
    }

    private void profile(String op, JsonObject req) throws IOException {
        String uid = Store.s(account, "uid");
        JsonObject info = Store.obj(req, "profileInfo") == null ? new JsonObject() : req.getAsJsonObject("profileInfo");
        switch (op) {
            case "present/check":
                ok(CcspApi.profiles(car, uid, req, false));
                return;
            case "change/update":
                ok(CcspApi.profiles(car, uid, req, true));
                return;
            case "sync/request":
            case "sync/update": {
                JsonObject asChange = new JsonObject();
                asChange.add("profileInfo", info);
                if (req.has("presentSetupList")) {
                    asChange.add("changedSetupList", req.get("presentSetupList"));
                }
                JsonObject p = CcspApi.profiles(car, uid, asChange, op.equals("sync/update"));
                JsonObject r = new JsonObject();
                r.add("profileInfo", p.get("profileInfo"));
                r.add("changedSetupList", p.get("presentSetupList"));
                ok(r);
                return;
            }
            case "previous/check": {
                JsonObject p = CcspApi.profiles(car, uid, req, false);
                JsonObject r = new JsonObject();
                r.add("profileInfo", p.get("profileInfo"));
                r.add("previousSetupList", p.get("presentSetupList"));
                r.add("previousExistence", p.get("presentExistence"));
                ok(r);
                return;
            }
            case "previous/restore":
                ok(null);
                return;
            case "meta": {
                JsonObject r = new JsonObject();
                r.add("profileInfo", info);
                if (req.has("metaList")) {
                    car.add("profileMeta", req.get("metaList").deepCopy());
                }
                r.add("metaList", car.has("profileMeta") ? car.get("profileMeta") : new JsonArray());
                ok(r);
                return;
            }
            default:
                fail(404);
        }
    }
}
