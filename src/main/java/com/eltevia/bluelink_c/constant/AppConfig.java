package com.eltevia.bluelink_c.constant;

/**
 * Build-wide settings: brand, run flags and the addresses of the servers the app talks to.
 * Every server address derives from one setting, {@link #SERVER}: the system property
 * "bluelink.server", or a local default. A run or test that wants another address sets the
 * property before the app starts.
 */
public class AppConfig {

    /** true for the UVO brand build, false for Bluelink. */
    public static boolean isUvo = false;

    /** true only for a build that runs on dummy data instead of its servers. */
    public static boolean NETWORK_TEST = false;

    public static boolean isShowDebugToast = false;

    /** true when screens read the layout options stored by the hidden menu. */
    public static boolean isUseHiddenMenuPreference = true;

    /** true lets sign-in pass without an SMS check. */
    public static boolean SMS_CERT_PASS = false;

    /** The one setting that every server address derives from. */
    public static final String SERVER = System.getProperty("bluelink.server", "http://localhost:8480");

    public static String getAppName() {
        return isUvo ? "UVO" : "Bluelink";
    }

    public static String getCenterNumber() {
        return isUvo ? "400-880-5005" : "400-880-5000";
    }

    public static class Auth {
        public static final String ClientId = isUvo ? "uvo-phone-app" : "bluelink-phone-app";
        public static final String secretID = "secret";
    }

    public static class ServerUrl {
        /** legacy telematics server: action paths are appended */
        public static final String TMS_URL = SERVER + "/tms/";
        /** account and car API (Retrofit base: paths are absolute) */
        public static final String CCSP_ACCOUNT = SERVER + "/";
        public static final String CCSP_LOGIN_REDIRECT_URL = SERVER + "/api/v1/user/oauth2/redirect";
        public static final String CCSP_LOGIN_URL = SERVER + "/api/v1/user/oauth2/authorize?response_type=code&client_id="
                + Auth.ClientId + "&redirect_uri=" + CCSP_LOGIN_REDIRECT_URL;
        /** shared-car page: two ids, as each caller gives them */
        public static final String CCSP_SHARE_URL = SERVER + "/web/share/%s/%s";
        /** digital-key server (Retrofit base) */
        public static final String DKC_API_SERVER = SERVER + "/";
        /** the key SDK's cloud; the SDK appends "/v1" and its paths */
        public static final String OBTERIA_CLOUD_SERVER = SERVER + "/cloud";
        /** remote-service sharing pages: user id, car id */
        public static final String URL_SHARE = SERVER + "/web/share?uid=%s&carId=%s";
        /** user id */
        public static final String URL_SHARE_REQUEST = SERVER + "/web/share/request?uid=%s";
        /** user id, car id */
        public static final String URL_CHECK_SHARE = SERVER + "/web/share/check?uid=%s&carId=%s";

        /** the map host's "send to car" address */
        public static final String BAIDU_SEND_TO_CAR_URL = SERVER + "/map/car/send";

        public static String getUserAgreementUrl() {
            return SERVER + "/web/terms/" + (isUvo ? "uvo" : "bluelink") + "/user-agreement.html";
        }

        public static String getPrivacyPolicyUrl() {
            return SERVER + "/web/terms/" + (isUvo ? "uvo" : "bluelink") + "/privacy-policy.html";
        }

        public static String getForgotPasswordUrl() {
            return SERVER + "/web/account/forgot-password.html?ut=" + (isUvo ? "U" : "B");
        }

        public static String getSignUpUrl() {
            return SERVER + "/web/account/sign-up.html";
        }

        public static String getDefaultHelpUrl() {
            return SERVER + "/web/help/index.html";
        }

        public static String getManualUrl() {
            return SERVER + "/web/manual/index.html";
        }
    }
}
