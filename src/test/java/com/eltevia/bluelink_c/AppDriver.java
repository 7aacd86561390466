package com.eltevia.bluelink_c;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eltevia.bluelink_c.ui.etc.PermissionCheckActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part of a run under Robolectric: starts the stand-in server, launches the manifest's
 * launcher as Android would, answers the permission prompt as the user, starts each activity that
 * the app asks for, lets time pass and prints what a screen shows.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static void startServer() {
        StubServer.start();
        try {
            // the phone's HTTP stack sends PATCH (the key SDK needs it); once per JVM
            keystonenative.HttpPatchSupport.install();
        } catch (Error alreadyInstalled) {
            // a test of another sandbox installed it
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A start of the app is a new process on a phone: the app's process-wide statics (the selected
     * car, the account flag, the car list, the singletons) start empty. Robolectric keeps them
     * between tests of one JVM, so the host clears them; what the app stored (preferences, files)
     * stays, as on the phone.
     */
    public static void freshProcess() {
        try {
            // Retrofit picks its platform by the VM's name: on the phone (Dalvik) it hands every
            // answer to the main thread; under the JVM it would call back on OkHttp's threads
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, AppDriver.class.getClassLoader());
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            java.lang.reflect.Field car = com.eltevia.bluelink_c.ui.BluelinkApp.class.getDeclaredField("selectedCarInfo");
            car.setAccessible(true);
            car.set(null, null);
            com.eltevia.bluelink_c.ui.BluelinkApp.isCCSPAccount = false;
            com.eltevia.bluelink_c.ui.BluelinkApp.carListInfo = new java.util.ArrayList<>();
            // the app's and the key SDK's lazily made singletons (their static references start empty)
            for (String name : new String[] {"com.eltevia.bluelink_c.bluetooth.KeystoneManager",
                    "com.eltevia.bluelink_c.network.CCSPAccountProtocolManager", "com.eltevia.bluelink_c.network.DkcProtocolManager",
                    "com.eltevia.bluelink_c.network.CCSPProtocolManager", "com.eltevia.bluelink_c.network.sslpinning.JKPinnedPublicKey",
                    "com.eltevia.bluelink_c.datadto.BluelinkModel", "com.eltevia.bluelink_c.prevdata.PrevDataModel",
                    "com.eltevia.bluelink_c.prevdata.PrevPreference", "com.eltevia.bluelink_c.model.NetworkParser",
                    "com.eltevia.bluelink_c.model.CustomerInfo", "com.eltevia.bluelink_c.ui.VehicleInfoList",
                    "com.eltevia.bluelink_c.preference.AppPreferences", "com.eltevia.bluelink_c.custom.progress.UiProgress",
                    "com.obteria.keystoneapi.KeystoneSDK", "com.datatheorem.android.trustkit.TrustKit",
                    "com.datatheorem.android.trustkit.pinning.TrustManagerBuilder",
                    "unnamed.KeystoneNativeBridge", "unnamed.BleAuthTracker", "unnamed.DeviceChannel",
                    "unnamed.KeystoneSessionManager", "unnamed.BleCentral", "unnamed.TaskQueue", "unnamed.AssetConnectorStore"}) {
                Class<?> c = Class.forName(name);
                boolean sdk = name.startsWith("unnamed.") || name.startsWith("com.obteria.");
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
                            && !f.getType().isPrimitive() && (!sdk || f.getType() == c)) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the launcher activity; the user allows (or refuses) its permission prompt. */
    public static Activity launch(Intent intent, boolean allowPermissions) {
        freshProcess();
        // as Android's package manager reads the manifest's android:networkSecurityConfig (Robolectric leaves it 0)
        app().getApplicationInfo().networkSecurityConfigRes = R.xml.network_security_config;
        Activity gate = Robolectric.buildActivity(PermissionCheckActivity.class, intent).setup().get();
        idle();
        String[] asked = shadowOf(gate).getLastRequestedPermission() == null
                ? null : shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            // the system's permission prompt is answered here, not started as a screen
            Intent prompt = shadowOf(gate).peekNextStartedActivity();
            if (prompt != null && prompt.getComponent() == null) {
                shadowOf(gate).getNextStartedActivity();
            }
            int[] results = new int[asked.length];
            if (allowPermissions) {
                shadowOf(app()).grantPermissions(asked);
            } else {
                java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
            }
            gate.onRequestPermissionsResult(shadowOf(gate).getLastRequestedPermission().requestCode, asked, results);
            idle();
        }
        return gate;
    }

    public static Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
    }

    /** Starts the activity that {@code from} last asked for, as Android would; null if none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets {@code millis} of the app's time pass on the main looper. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (up to 30 s of real time) for an answer from a server thread, running the main looper meanwhile. */
    public static boolean await(BooleanSupplier done) {
        return await(done, 10_000);
    }

    /** As above, up to {@code millis} of real time (the first server call of a run loads many classes). */
    public static boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        idle();
        return done.getAsBoolean();
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** What a person sees: the activity, its title, the visible texts and any dialog on top. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(activity.getClass().getName()).append('\n');
        if (activity.getTitle() != null) {
            sb.append("title: ").append(activity.getTitle()).append('\n');
        }
        sb.append("texts:");
        texts(activity.getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            sb.append("\ndialog:");
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    // ----- sign-in runs (from the launcher, through the app's own screens) --------------------

    /** Taps a view as the user would; fails if it is missing. */
    public static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + screen(activity));
        }
        v.performClick();
        idle();
    }

    /** Taps a button of the dialog on top: true = right (agree/confirm), false = left (decline/cancel). */
    public static void answer(boolean right) {
        Dialog d = dialog();
        if (d == null) {
            throw new AssertionError("no dialog");
        }
        d.findViewById(right ? R.id.btn_DialogUtil_Right : R.id.btn_DialogUtil_Left).performClick();
        idle();
    }

    /** As Android does when {@code child} finishes: hands its result to {@code parent}, which started it for one. */
    public static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Waits until {@code from} (or the app) asks for another activity, then starts it; null if none. */
    public static Activity awaitNext(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null || shadowOf(app()).peekNextStartedActivity() != null, 60_000);
        return next(from);
    }

    /** Follows the started activities from {@code from} until one of {@code type} (null if the run stops before). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T until(Activity from, Class<T> type) {
        Activity a = from;
        for (int i = 0; i < 12 && a != null; i++) {
            if (type.isInstance(a)) {
                return (T) a;
            }
            a = awaitNext(a);
        }
        return type.isInstance(a) ? (T) a : null;
    }

    /**
     * A fresh run from the launcher to the login screen: permissions granted, the splash animation
     * plays out, the terms dialog (first start) is agreed to.
     */
    public static LoginActivity toLogin() {
        startServer();
        Activity splash = next(launch());
        pass(10_000);
        settle();
        if (dialog() != null) {
            answer(true);
        }
        return until(splash, LoginActivity.class);
    }

    /**
     * As the WebView engine and the user on the account tab: loads the address the login screen's
     * web view was given, fills in the stand-in's sign-in form and hands the redirect to the app's
     * own WebViewClient. Returns the stand-in's answer (the redirect address or the form page).
     */
    public static String webSignIn(LoginActivity login, String email, String password) {
        WebView web = login.findViewById(R.id.webView_CCSPLogin);
        String url = shadowOf(web).getLastLoadedUrl();
        try {
            String page = httpGet(url);
            java.util.Map<String, String> form = new java.util.LinkedHashMap<>();
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
            while (m.find()) {
                form.put(m.group(1), m.group(2).replace("&amp;", "&"));
            }
            form.put("email", email);
            form.put("password", password);
            java.util.regex.Matcher action = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]+)\"").matcher(page);
            if (!action.find()) {
                throw new AssertionError("no sign-in form at " + url + ": " + page);
            }
            java.net.URL target = new java.net.URL(new java.net.URL(url), action.group(1));
            StringBuilder body = new StringBuilder();
            for (java.util.Map.Entry<String, String> e : form.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) target.openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            String location = c.getHeaderField("Location");
            if (location == null) {
                java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (!client.shouldOverrideUrlLoading(web, location)) {
                web.loadUrl(location);
            }
            idle();
            return location;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String httpGet(String url) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Fresh run, account tab: signs in with e-mail and password; returns the screen reached (SelectVehicleActivity). */
    public static Activity signInAccount(String email, String password) {
        LoginActivity login = toLogin();
        webSignIn(login, email, password);
        Activity a = awaitNext(login);
        return a == null ? login : a;
    }

    /** On the login screen's legacy tab: types id and password and taps login. */
    public static void legacyLogin(LoginActivity login, String id, String password) {
        tap(login, R.id.tab_ccs);
        ((android.widget.EditText) login.findViewById(R.id.edt_LoginActivity_UserID)).setText(id);
        ((android.widget.EditText) login.findViewById(R.id.edt_LoginActivity_Password)).setText(password);
        tap(login, R.id.btn_LoginActivity_Login);
    }

    /** Waits until no loading dialog shows: the calls the screen started have been answered. */
    public static void settle() {
        await(() -> !(dialog() instanceof com.eltevia.bluelink_c.ui.dialog.LoadingDialog), 60_000);
    }

    /** Fresh run, legacy tab: types id and password and taps login; returns the screen reached. */
    public static Activity signInLegacy(String id, String password) {
        LoginActivity login = toLogin();
        legacyLogin(login, id, password);
        Activity a = awaitNext(login);
        return a == null ? login : a;
    }

    /** The car rows the car list shows (own cars first, then shared ones), once the list has loaded. */
    public static java.util.List<View> carRows(SelectVehicleActivity select) {
        await(() -> select.findViewById(R.id.lin_full).getVisibility() == View.VISIBLE || dialog() != null
                && !(dialog() instanceof com.eltevia.bluelink_c.ui.dialog.LoadingDialog), 60_000);
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int id : new int[] {R.id.rc_own_vehicle_list, R.id.rc_get_shared_list}) {
            androidx.recyclerview.widget.RecyclerView list = select.findViewById(id);
            if (list == null || list.getAdapter() == null || !list.isShown()) {
                continue;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Taps the car row {@code index} of the car list and follows the app to MainActivity (via HelpActivity on first use). */
    public static MainActivity openMain(SelectVehicleActivity select, int index) {
        java.util.List<View> rows = carRows(select);
        if (index >= rows.size()) {
            throw new AssertionError("no car row " + index + " on " + screen(select));
        }
        rows.get(index).findViewById(R.id.item_SelectVehicle).performClick();
        idle();
        Activity a = awaitNext(select);
        if (a instanceof com.eltevia.bluelink_c.ui.etc.HelpActivity) {
            tap(a, R.id.btn_start);
            a = awaitNext(a);
        }
        if (!(a instanceof MainActivity)) {
            throw new AssertionError("not the main screen: " + (a == null ? screen(select) : screen(a)));
        }
        settle();
        return (MainActivity) a;
    }

    /** The row of the car with the stand-in's carId, e.g. "c-2001". */
    public static int carIndex(String carId) {
        java.util.List<com.eltevia.bluelink_c.network.model.NewCarInfo> own = new java.util.ArrayList<>();
        java.util.List<com.eltevia.bluelink_c.network.model.NewCarInfo> shared = new java.util.ArrayList<>();
        for (com.eltevia.bluelink_c.network.model.NewCarInfo c : com.eltevia.bluelink_c.ui.BluelinkApp.carListInfo) {
            (c.isOwner ? own : shared).add(c);
        }
        own.addAll(shared);
        for (int i = 0; i < own.size(); i++) {
            if (carId.equals(own.get(i).carId)) {
                return i;
            }
        }
        throw new AssertionError("no car " + carId);
    }

    /** Fresh run signed in on the account tab, the car {@code carId} chosen: the main screen. */
    public static MainActivity toMainAccount(String email, String password, String carId) {
        Activity a = signInAccount(email, password);
        if (!(a instanceof SelectVehicleActivity)) {
            throw new AssertionError("not the car list: " + screen(a));
        }
        SelectVehicleActivity select = (SelectVehicleActivity) a;
        carRows(select);
        return openMain(select, carIndex(carId));
    }

    /** Fresh run signed in on the account tab with an account of one car, which opens by itself: the main screen. */
    public static MainActivity toMainOnlyCar(String email, String password) {
        return pastHelp(awaitNext(signInAccount(email, password)));
    }

    /** From {@code a}, past the help shown on first use: the main screen. */
    private static MainActivity pastHelp(Activity a) {
        if (a instanceof com.eltevia.bluelink_c.ui.etc.HelpActivity) {
            tap(a, R.id.btn_start);
            a = awaitNext(a);
        }
        if (!(a instanceof MainActivity)) {
            throw new AssertionError("not the main screen: " + screen(a));
        }
        settle();
        return (MainActivity) a;
    }

    /**
     * The SMS check (ChangeSMSActivity) as the user: types the phone number, asks for the code,
     * reads it off the stand-in's "phone" and confirms it. Returns the next screen.
     */
    public static Activity verifySms(Activity sms, String phone) {
        ((com.eltevia.bluelink_c.ui.widget.CommonEditText) sms.findViewById(R.id.edt_ChangeSMSActivity_PhoneNum)).setContentText(phone);
        tap(sms, R.id.btn_ChangeSMSActivity_SendSMS);
        await(() -> StubServer.store().smsCodes.containsKey(phone) && dialog() != null
                && !(dialog() instanceof com.eltevia.bluelink_c.ui.dialog.LoadingDialog), 60_000);
        answer(true);
        pass(1_000);
        ((com.eltevia.bluelink_c.ui.widget.CommonEditText) sms.findViewById(R.id.edt_ChangeSMSActivity_Certification))
                .setContentText(StubServer.store().smsCodes.get(phone));
        tap(sms, R.id.btn_ChangeSMSActivity_Certification);
        return awaitNext(sms);
    }

    /** Fresh run signed in on the legacy tab (one car per legacy account): the main screen. */
    public static MainActivity toMainLegacy(String id, String password) {
        Activity a = signInLegacy(id, password);
        if (a instanceof com.eltevia.bluelink_c.ui.user.ChangeSMSActivity) {
            a = verifySms(a, StubServer.store().accountByUserId(id).get("mobileNum").getAsString());
        }
        return pastHelp(a);
    }

    /** The side menu's entry that shows {@code text}. */
    public static View leftMenu(Activity main, String text) {
        ViewGroup items = main.findViewById(R.id.lin_LeftMenu_List_Container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = items.getChildAt(i).findViewById(R.id.txt_Item_LeftMenu);
            if (label != null && text.contentEquals(label.getText())) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no menu entry " + text + " on " + screen(main));
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(" [").append(t.toString().trim()).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }
}
