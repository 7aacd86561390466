// Stand-in for the app's servers: the sign-in page, the pages the app opens in web views, and the map host's "send to car".
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTML pages: the sign-in form (GET /api/v1/user/oauth2/authorize, POST .../signin, which
 * redirects to the redirect_uri with ?code=...&state=...), the share pages under /web/share, terms,
 * help and manual pages, the sign-up and forgotten-password pages under /web/account; and POST
 * /map/car/send, which records what the car was sent and answers the XML the app parses (code 200).
 */
final class WebPages {
    private final Store st;
    private final Http h;

    WebPages(Store st, Http h) {
        this.st = st;
        this.h = h;
    }

    void handle() throws IOException {
        String p = h.path;
        if (p.equals("/map/car/send")) {
            sendToCar();
        } else if (p.equals("/api/v1/user/oauth2/authorize")) {
            signInForm(h.query, null, 200);
        } else if (p.equals("/api/v1/user/oauth2/signin") && h.method.equals("POST")) {
            signIn();
        } else if (p.equals("/api/v1/user/oauth2/redirect")) {
            h.html(200, "Signed in", "<p>You can return to the app.</p>");
        } else if (p.startsWith("/web/share") && !h.header("Authorization").isEmpty() && h.query.isEmpty()) {
            // the app's getSharedInfo call; the share pages (opened in the app's web view with the
            // same bearer header) always carry ?uid=
            new CcspApi(st, h).handle();
        } else if (p.startsWith("/web/share")) {
            sharePage();
        } else if (p.startsWith("/web/terms/")) {
            String name = p.endsWith("privacy-policy.html") ? "Privacy policy" : "User agreement";
            h.html(200, name, "<p>Test terms for " + Http.esc(p.substring("/web/terms/".length())) + ".</p>");
        } else if (p.startsWith("/web/help/")) {
            h.html(200, "Help", "<p>Sign in, pick a car, and use the remote buttons. Your PIN confirms every command.</p>");
        } else if (p.startsWith("/web/manual/")) {
            h.html(200, "Owner's manual", "<ol><li>Doors</li><li>Engine and climate</li><li>Charging</li></ol>");
        } else if (p.equals("/web/account/forgot-password.html")) {
            String brand = "U".equals(h.query.get("ut")) ? "UVO" : "Bluelink";
            h.html(200, "Forgotten password", "<p>Your " + brand + " password is reset by e-mail.</p>");
        } else if (p.equals("/web/account/sign-up.html")) {
            h.html(200, "Sign up", "<p>Sign up with your e-mail and mobile number.</p>");
        } else if (p.startsWith("/web/car/")) {
            carImage(p.substring("/web/car/".length()).replace(".png", ""));
        } else {
            h.html(404, "Not found", "<p>" + Http.esc(p) + "</p>");
        }
    }

    // ----- sign-in ----------------------------------------------------------------------------

    private static boolean knownClient(String clientId) {
        return "bluelink-phone-app".equals(clientId) || "uvo-phone-app".equals(clientId);
    }

    private void signInForm(Map<String, String> q, String message, int code) throws IOException {
        String clientId = q.getOrDefault("client_id", "");
        String redirect = q.getOrDefault("redirect_uri", "");
        if (!knownClient(clientId) || !redirect.startsWith(StubServer.baseUrl())) {
            h.html(400, "Sign-in error", "<p>Unknown client or redirect address.</p>");
            return;
        }
        StringBuilder b = new StringBuilder();
        if (message != null) {
            b.append("<p id=\"error\" style=\"color:#c62828\">").append(Http.esc(message)).append("</p>");
        }
        b.append("<form id=\"signin\" method=\"post\" action=\"/api/v1/user/oauth2/signin\">")
                .append(hidden("client_id", clientId)).append(hidden("redirect_uri", redirect))
                .append(hidden("state", q.getOrDefault("state", "")))
                .append("<p><label>E-mail <input type=\"email\" name=\"email\" value=\"")
                .append(Http.esc(q.getOrDefault("email", ""))).append("\"></label></p>")
                .append("<p><label>Password <input type=\"password\" name=\"password\"></label></p>")
                .append("<p><button type=\"submit\">Sign in</button></p></form>");
        h.html(code, "Sign in", b.toString());
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Http.esc(value) + "\">";
    }

    private void signIn() throws IOException {
        Map<String, String> f = h.formBody();
        JsonObject a = st.accountByEmail(f.getOrDefault("email", "").trim());
        if (a == null || !Store.s(a, "password").equals(f.getOrDefault("password", ""))) {
            signInForm(f, "Wrong e-mail or password.", 401);
            return;
        }
        if (!knownClient(f.getOrDefault("client_id", "")) || !f.getOrDefault("redirect_uri", "").startsWith(StubServer.baseUrl())) {
            h.html(400, "Sign-in error", "<p>Unknown client or redirect address.</p>");
            return;
        }
        String code = st.randomId(16);
        st.authCodes.put(code, Store.s(a, "uid"));
        String state = f.getOrDefault("state", "");
        String location = f.get("redirect_uri") + (f.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + code
                + (state.isEmpty() ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8));
        h.redirect(location);
    }

    // ----- share pages ------------------------------------------------------------------------

    private void sharePage() throws IOException {
        String p = h.path;
        if (h.method.equals("POST") && p.equals("/web/share")) {
            // the form below: the owner shares a car's remote services with an account by e-mail
            Map<String, String> f = h.formBody();
            JsonObject owner = st.accountByUid(f.getOrDefault("uid", ""));
            JsonObject car = st.carById(f.getOrDefault("carId", ""));
            JsonObject to = st.accountByEmail(f.getOrDefault("email", "").trim());
            String msg;
            if (owner == null || car == null || !Store.s(owner, "uid").equals(Store.s(car, "owner"))) {
                msg = "Only the car's owner can share it.";
            } else if (to == null) {
                msg = "No account with that e-mail.";
            } else if (st.mayUse(Store.s(to, "uid"), car)) {
                msg = "That account can already use the car.";
            } else {
                JsonObject s = new JsonObject();
                s.addProperty("shareId", "sh-" + st.randomId(6));
                s.addProperty("carId", Store.s(car, "carId"));
                s.addProperty("uid", Store.s(to, "uid"));
                s.addProperty("grantType", 2);
                s.addProperty("shareDate", Store.now14());
                st.shares().add(s);
                // the app's share screen waits for the profile redirect to tell the user
                h.redirect(StubServer.baseUrl() + "/web/profile/redirect?car_id=" + Store.s(car, "carId"));
                return;
            }
            h.html(200, "Share", "<p id=\"result\">" + Http.esc(msg) + "</p>");
            return;
        }
        String uid = h.query.getOrDefault("uid", "");
        String bearer = h.bearer("Authorization");
        if (!bearer.isEmpty() && !uid.equals(st.uidOfAccessToken(bearer))) {
            // the app's web view sends the signed-in account's token: it must be that uid's
            h.html(401, "Share", "<p>Please sign in again.</p>");
            return;
        }
        if (p.equals("/web/share") || p.equals("/web/share/check")) {
            JsonObject car = st.carById(h.query.getOrDefault("carId", ""));
            if (car == null || !st.mayUse(uid, car)) {
                h.html(404, "Share", "<p>No such car for this account.</p>");
                return;
            }
            StringBuilder b = new StringBuilder("<p>").append(Http.esc(Store.s(car, "name"))).append("</p><ul id=\"shares\">");
            for (JsonElement e : st.shares()) {
                JsonObject s = e.getAsJsonObject();
                if (Store.s(car, "carId").equals(Store.s(s, "carId"))) {
                    b.append("<li>").append(Http.esc(Store.s(st.accountByUid(Store.s(s, "uid")), "email"))).append("</li>");
                }
            }
            b.append("</ul>");
            if (p.equals("/web/share") && uid.equals(Store.s(car, "owner"))) {
                b.append("<form method=\"post\" action=\"/web/share\">").append(hidden("uid", uid))
                        .append(hidden("carId", Store.s(car, "carId")))
                        .append("<label>E-mail <input type=\"email\" name=\"email\"></label> <button type=\"submit\">Share</button></form>");
            }
            h.html(200, "Share", b.toString());
        } else if (p.equals("/web/share/request")) {
            StringBuilder b = new StringBuilder("<ul id=\"shared\">");
            for (JsonElement e : st.shares()) {
                JsonObject s = e.getAsJsonObject();
                if (uid.equals(Store.s(s, "uid"))) {
                    b.append("<li>").append(Http.esc(Store.s(st.carById(Store.s(s, "carId")), "name"))).append("</li>");
                }
            }
            h.html(200, "Shared with me", b.append("</ul>").toString());
        } else {
            // /web/share/{uid}/{shareId}: the page a share link opens
            String[] seg = p.substring("/web/share/".length()).split("/");
            JsonObject share = null;
            for (JsonElement e : st.shares()) {
                JsonObject s = e.getAsJsonObject();
                if (seg.length == 2 && (seg[1].equals(Store.s(s, "shareId")) || seg[1].equals(Store.s(s, "carId")))) {
                    share = s;
                }
            }
            if (share == null) {
                h.html(404, "Share", "<p>This share link is not valid.</p>");
                return;
            }
            h.html(200, "Shared car", "<p>" + Http.esc(Store.s(st.carById(Store.s(share, "carId")), "name")) + " is shared with "
                    + Http.esc(Store.s(st.accountByUid(Store.s(share, "uid")), "email")) + ".</p>");
        }
    }

    // ----- car picture, send to car -------------------------------------------------------

    private void carImage(String vin) throws IOException {
        JsonObject car = st.carByVin(vin);
        if (car == null) {
            h.empty(404);
            return;
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = st.isEv(car) ? 0x43A047 : 0x1E88E5;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        byte[] png = out.toByteArray();
        h.ex.getResponseHeaders().set("Content-Type", "image/png");
        h.ex.sendResponseHeaders(200, png.length);
        h.ex.getResponseBody().write(png);
        h.ex.close();
    }

    private void sendToCar() throws IOException {
        if (!h.method.equals("POST")) {
            h.send(405, "text/xml;charset=UTF-8", xml(405, "POST only"));
            return;
        }
        String raw = h.body();
        JsonObject sent = new JsonObject();
        if (raw.trim().startsWith("{")) {
            sent = h.json();
        } else {
            for (Map.Entry<String, String> e : Http.form(raw).entrySet()) {
                sent.addProperty(e.getKey(), e.getValue());
            }
        }
        if (Store.s(sent, "uid").isEmpty() && Store.s(sent, "carid").isEmpty()) {
            h.send(200, "text/xml;charset=UTF-8", xml(400, "uid and carid missing"));
            return;
        }
        sent.addProperty("via", "map");
        st.sentToCar.add(sent);
        h.send(200, "text/xml;charset=UTF-8", xml(200, "sent"));
    }

    private static String xml(int code, String msg) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + code + "</code><message>"
                + Http.esc(msg) + "</message></result>";
    }
}
