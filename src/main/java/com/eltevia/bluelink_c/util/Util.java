package com.eltevia.bluelink_c.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.StepPreference;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.manager.ActivityStackManager;
import com.eltevia.bluelink_c.helper.ExistTempConvertManager;
import com.eltevia.bluelink_c.helper.NewTempConverManager;
import com.eltevia.bluelink_c.qrcode.QRCodeScanActivity;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui.etc.HiddenMenuActivity;
import com.eltevia.bluelink_c.ui.user.ChangeSMSActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: the app's popups, the bit and byte helpers of the BLE packet protocol, dates and
 * times, images and QR codes, and a few screen jumps.
 */
public class Util {

    private static final String TAG = "Util";

    /** Format of the server and packet time strings. */
    private static final String DEFAULT_DATE_FORMAT = "yyyyMMddHHmmss";
    /** Format the screens show dates in. */
    private static final String DEFAULT_DISPLAY_FORMAT = "yyyy.MM.dd HH:mm";

    private static final String KEY_STEP_DATA = "KEY_STEP_DATA";

    private static final Gson gson = new Gson();

    // ---------------------------------------------------------------------------------------
    // Dialogs
    // ---------------------------------------------------------------------------------------

    /** One "confirm" button that only closes the popup. */
    public static CustomDialog confirmDialog(Context context, String msg) {
        return confirmDialog(context, msg, null, null);
    }

    public static CustomDialog confirmDialog(Context context, int msgRes) {
        return confirmDialog(context, context.getString(msgRes), null, null);
    }

    /** One "confirm" button; the listener runs after the popup closes (null: only close). */
    public static CustomDialog confirmDialog(Context context, String msg, View.OnClickListener listener) {
        return confirmDialog(context, msg, listener, null);
    }

    public static CustomDialog confirmDialog(Context context, int msgRes, View.OnClickListener listener) {
        return confirmDialog(context, context.getString(msgRes), listener, null);
    }

    /** As above; cancelListener runs when the popup is cancelled with the back key. */
    public static CustomDialog confirmDialog(Context context, String msg, View.OnClickListener listener,
                                             DialogInterface.OnCancelListener cancelListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessageText(msg);
        dialog.setButtons(null, null, context.getString(R.string.Common_Confirm), listener);
        dialog.setOnCancelListener(cancelListener);
        return show(context, dialog);
    }

    public static CustomDialog confirmDialog(Context context, int msgRes, View.OnClickListener listener,
                                             DialogInterface.OnCancelListener cancelListener) {
        return confirmDialog(context, context.getString(msgRes), listener, cancelListener);
    }

    /** "Cancel" on the left and "confirm" on the right. */
    public static CustomDialog selectDialog(Context context, String msg, View.OnClickListener leftListener,
                                            View.OnClickListener rightListener) {
        return selectDialog(context, msg, context.getString(R.string.Common_Cancel),
                context.getString(R.string.Common_Confirm), leftListener, rightListener, null);
    }

    public static CustomDialog selectDialog(Context context, String msg, String leftText, String rightText,
                                            View.OnClickListener leftListener, View.OnClickListener rightListener) {
        return selectDialog(context, msg, leftText, rightText, leftListener, rightListener, null);
    }

    /** Two buttons; cancelListener runs when the popup is cancelled with the back key. */
    public static CustomDialog selectDialog(Context context, String msg, String leftText, String rightText,
                                            View.OnClickListener leftListener, View.OnClickListener rightListener,
                                            DialogInterface.OnCancelListener cancelListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessageText(msg);
        dialog.setButtons(leftText, leftListener, rightText, rightListener);
        dialog.setOnCancelListener(cancelListener);
        return show(context, dialog);
    }

    /**
     * Two buttons given in the order (first, second). With reverse the first button goes on the
     * right, so a call that names the positive answer first still shows it on the right like the
     * other popups.
     */
    public static CustomDialog selectDialog(Context context, boolean reverse, String msg, String firstText,
                                            String secondText, View.OnClickListener firstListener,
                                            View.OnClickListener secondListener) {
        if (reverse) {
            return selectDialog(context, msg, secondText, firstText, secondListener, firstListener, null);
        }
        return selectDialog(context, msg, firstText, secondText, firstListener, secondListener, null);
    }

    /** Only the custom layout, without title or buttons. */
    public static CustomDialog customViewDialog(Context context, int layoutRes, CustomDialog.OnCustomInitialize initialize) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setCustomLayout(layoutRes, initialize);
        return show(context, dialog);
    }

    /** Title, message (each null to leave out), the custom layout and one closing button. */
    public static CustomDialog customViewDialog(Context context, String title, String msg, int layoutRes,
                                                CustomDialog.OnCustomInitialize initialize, String closeText,
                                                View.OnClickListener closeListener, boolean cancelable) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText(title);
        dialog.setMessageText(msg);
        dialog.setCustomLayout(layoutRes, initialize);
        dialog.setButtons(null, null, closeText, closeListener);
        dialog.setCancelable(cancelable);
        return show(context, dialog);
    }

    /** The custom layout with two buttons under it. */
    public static CustomDialog customViewDialog(Context context, int layoutRes, CustomDialog.OnCustomInitialize initialize,
                                                String leftText, String rightText, View.OnClickListener leftListener,
                                                View.OnClickListener rightListener, boolean cancelable) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setCustomLayout(layoutRes, initialize);
        dialog.setButtons(leftText, leftListener, rightText, rightListener);
        dialog.setCancelable(cancelable);
        return show(context, dialog);
    }

    /**
     * Two-button popup whose message links the text matching pattern1 to url1 and the text
     * matching pattern2 to url2; tapping a link opens its address with ACTION_VIEW.
     */
    public static CustomDialog linkedTextDialog(Context context, String title, String msg, String leftText,
                                                String rightText, View.OnClickListener leftListener,
                                                View.OnClickListener rightListener,
                                                DialogInterface.OnCancelListener cancelListener,
                                                Pattern pattern1, Pattern pattern2, String url1, String url2) {
        SpannableString text = new SpannableString(msg == null ? "" : msg);
        addLinks(text, pattern1, url1);
        addLinks(text, pattern2, url2);
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText(title);
        dialog.setMessageText(text);
        dialog.setButtons(leftText, leftListener, rightText, rightListener);
        dialog.setOnCancelListener(cancelListener);
        return show(context, dialog);
    }

    private static void addLinks(SpannableString text, Pattern pattern, String url) {
        if (pattern == null || url == null) {
            return;
        }
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (matcher.end() > matcher.start()) {
                text.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Asks whether to call the customer center and dials AppConfig.getCenterNumber() on yes. */
    public static CustomDialog pwSearchCallPopup(final Context context) {
        final String centerNumber = AppConfig.getCenterNumber();
        return selectDialog(context, context.getString(R.string.dialog_util_center_call, centerNumber),
                context.getString(R.string.Common_Cancel), context.getString(R.string.Common_Call),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneCall(context, centerNumber);
                    }
                });
    }

    /** Shows the dialog unless its activity is already finishing, and returns it either way. */
    private static CustomDialog show(Context context, CustomDialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return dialog;
        }
        dialog.show();
        return dialog;
    }

    // ---------------------------------------------------------------------------------------
    // Bits and bytes of the BLE packets. A byte is read as its unsigned value (0..255), and its
    // bits are written most significant first ("00101101").
    // ---------------------------------------------------------------------------------------

    /** The 8 bits of the byte value, most significant first: 45 gives "00101101". */
    public static String getBinaryToString(int value) {
        String bits = Integer.toBinaryString(value & 0xFF);
        StringBuilder sb = new StringBuilder(8);
        for (int i = bits.length(); i < 8; i++) {
            sb.append('0');
        }
        return sb.append(bits).toString();
    }

    /** Same as getBinaryToString. */
    public static String getBinaryString(int value) {
        return getBinaryToString(value);
    }

    /**
     * The 8 bits of the byte value as "0"/"1" texts indexed by bit position: [0] is the least
     * significant bit, [7] the most significant. 45 (00101101) gives [0]="1", [1]="0", [2]="1".
     */
    public static String[] getBinaryToStringArray(int value) {
        String[] bits = new String[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = ((value >> i) & 1) == 1 ? "1" : "0";
        }
        return bits;
    }

    /** Reads a text of binary digits (up to 32): "10" gives 2, "00101101" gives 45. */
    public static int binaryToInteger(String binary) {
        return (int) Long.parseLong(binary, 2);
    }

    /** Reads 8 binary digits as a byte: "11111111" gives (byte) 0xFF. */
    public static byte binaryToByte(String binary) {
        return (byte) Integer.parseInt(binary, 2);
    }

    /**
     * The binary digits of value written as a decimal number, for packing with %02d/%04d: 2 gives
     * 10, 3 gives 11, 5 gives 101.
     */
    public static int getBinaryInt(int value) {
        return Integer.parseInt(Integer.toBinaryString(value));
    }

    /** 64 binary digits read as the bits of an IEEE 754 double. */
    public static double binaryStringToDouble(String binary) {
        return Double.longBitsToDouble(new BigInteger(binary, 2).longValue());
    }

    /** The first 8 bytes as an IEEE 754 double in the given byte order. */
    public static double bytesToDouble(byte[] bytes, ByteOrder order) {
        return ByteBuffer.wrap(bytes).order(order).getDouble();
    }

    /** The first 8 bytes as a long in the given byte order. */
    public static long bytesToLong(byte[] bytes, ByteOrder order) {
        return ByteBuffer.wrap(bytes).order(order).getLong();
    }

    /** Unix time in seconds as 4 bytes, most significant first (the packet's time field). */
    public static byte[] convertUnixTimeToBytes(long unixTime) {
        return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt((int) unixTime).array();
    }

    /** The current Unix time in seconds as 4 bytes, most significant first. */
    public static byte[] getCurrentUnixTime() {
        return convertUnixTimeToBytes(System.currentTimeMillis() / 1000L);
    }

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF) of a packet: every byte except the last
     * two, which carry the CRC. tag names the packet in the log.
     */
    public static int calculate_CRC16(String tag, byte[] payload) {
        int crc = 0xFFFF;
        int end = payload.length - 2;
        for (int i = 0; i < end; i++) {
            crc ^= (payload[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) : (crc << 1);
                crc &= 0xFFFF;
            }
        }
        LogUtils.logcat(TAG, tag + " CRC16 : " + String.format("%04X", crc));
        return crc;
    }

    /** Writes the CRC into the last two bytes of the packet, high byte first. */
    public static void set_CRC16(byte[] payload, int crc) {
        payload[payload.length - 2] = (byte) ((crc >> 8) & 0xFF);
        payload[payload.length - 1] = (byte) (crc & 0xFF);
    }

    /** True when the last two bytes of the packet hold the CRC of the rest. */
    public static boolean verifying_CRC16(String tag, byte[] payload) {
        if (payload == null || payload.length < 2) {
            return false;
        }
        int crc = calculate_CRC16(tag, payload);
        int stored = ((payload[payload.length - 2] & 0xFF) << 8) | (payload[payload.length - 1] & 0xFF);
        return crc == stored;
    }

    /** True when the text is made of hex digits only (and is not empty). */
    public static boolean isHexadecimal(String text) {
        return text != null && text.matches("[0-9A-Fa-f]+");
    }

    // ---------------------------------------------------------------------------------------
    // Air-conditioning temperatures
    // ---------------------------------------------------------------------------------------

    /**
     * The temperature a hex code ("17H") stands for, as the temperature screens list it: a number
     * such as "27.5" or "22.0", or "LOW"/"HIGH" at the ends of the range, or "-" when there is no
     * value. hvacTempType 1 uses the newer 0.5-degree code table, any other type the older one.
     */
    public static String getTempFromHex(int unit, String hexValue, int hvacTempType) {
        if (TextUtils.isEmpty(hexValue)) {
            return "-";
        }
        ExistTempConvertManager manager = hvacTempType == 1 ? new NewTempConverManager() : new ExistTempConvertManager();
        try {
            String temp = manager.getHexToTemp(unit, hexValue);
            String lowHigh = manager.convertLowHigh(temp);
            return lowHigh != null ? lowHigh : temp;
        } catch (RuntimeException e) {
            LogUtils.errorLogcat(TAG, "getTempFromHex " + hexValue, e);
            return "-";
        }
    }

    /**
     * The two-digit hex code (without "H") of a temperature in the given unit (0 Celsius, 1
     * Fahrenheit); the inverse of getTempFromHex for the same hvacTempType.
     */
    public static String getHexTemp(int unit, float temp, int hvacTempType) {
        ExistTempConvertManager manager = hvacTempType == 1 ? new NewTempConverManager() : new ExistTempConvertManager();
        String hex = manager.getTempToHex(unit, temp).replace("H", "");
        return hex.length() < 2 ? "0" + hex : hex;
    }

    /** True for the AEEV vehicle types (30 and 32), which use their own temperature lists. */
    public static boolean isAEEV(Context context) {
        int vehicleType = ServiceUtil.getVehicleType(context);
        return vehicleType == 30 || vehicleType == 32;
    }

    // ---------------------------------------------------------------------------------------
    // Dates and times
    // ---------------------------------------------------------------------------------------

    /**
     * Rewrites a date text from fromFormat to toFormat, e.g. ("yyyyMMddHHmmss", "yyyy.MM.dd HH:mm",
     * "20240102030405") gives "2024.01.02 03:04". A null fromFormat means yyyyMMddHHmmss and a null
     * toFormat means yyyy.MM.dd HH:mm. A null date with a null fromFormat gives the current time.
     * A date that does not parse comes back unchanged ("" for null).
     */
    public static String convertDateString(String fromFormat, String toFormat, String date) {
        String outFormat = toFormat != null ? toFormat : DEFAULT_DISPLAY_FORMAT;
        if (date == null) {
            return fromFormat == null ? new SimpleDateFormat(outFormat, Locale.US).format(new Date()) : "";
        }
        String inFormat = fromFormat != null ? fromFormat : DEFAULT_DATE_FORMAT;
        try {
            Date parsed = new SimpleDateFormat(inFormat, Locale.US).parse(date);
            return new SimpleDateFormat(outFormat, Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /** The date in the given format; "" for null. */
    public static String convertDateString(Date date, String format) {
        return getDateString(date, format);
    }

    /** The date in the given format; "" for null. */
    public static String getDateString(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Reads a stored expiry date: yyyyMMdd or yyyyMMddHHmmss by its length. A text that does not
     * parse gives the start of 1970, which every expiry check treats as expired.
     */
    public static Date getDateFormat(String date) {
        if (date != null) {
            String format = date.length() > 8 ? DEFAULT_DATE_FORMAT : "yyyyMMdd";
            try {
                return new SimpleDateFormat(format, Locale.US).parse(date);
            } catch (ParseException e) {
                LogUtils.errorLogcat(TAG, "getDateFormat " + date, e);
            }
        }
        return new Date(0);
    }

    /** Now, moved by amount of the Calendar field, in toFormat (field 0 with amount 0: now). */
    public static String addTimeDate(String date, int field, int amount, String toFormat) {
        return addTimeDate(date, null, field, amount, toFormat);
    }

    /**
     * The date text (fromFormat, null meaning yyyyMMddHHmmss; a null date meaning now) moved by
     * amount of the Calendar field and written in toFormat: ("20240102093000", null,
     * Calendar.HOUR_OF_DAY, 8, "yyyy.MM.dd HH:mm:ss") gives "2024.01.02 17:30:00". A date that
     * does not parse comes back unchanged.
     */
    public static String addTimeDate(String date, String fromFormat, int field, int amount, String toFormat) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            try {
                calendar.setTime(new SimpleDateFormat(fromFormat != null ? fromFormat : DEFAULT_DATE_FORMAT, Locale.US).parse(date));
            } catch (ParseException e) {
                return date;
            }
        }
        if (amount != 0) {
            calendar.add(field, amount);
        }
        return new SimpleDateFormat(toFormat, Locale.US).format(calendar.getTime());
    }

    /** The current UTC time in the given format. */
    public static String getCurrentUTCTimeString(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /** The current UTC time as yyyyMMddHHmmss, the time field of the server requests. */
    public static String getNowTime() {
        return getCurrentUTCTimeString(DEFAULT_DATE_FORMAT);
    }

    /** The local time of day as HHmm, e.g. "0930". */
    public static String getTodayHHmm() {
        return new SimpleDateFormat("HHmm", Locale.US).format(new Date());
    }

    /** Today's weekday as the reservation screens count it: 0 Sunday .. 6 Saturday. */
    public static int getTodayWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** "HHmm" written as "HH:mm"; such texts compare in time order. Other texts come back unchanged. */
    public static String toTimeFormat(String hhmm) {
        if (hhmm == null || hhmm.length() != 4) {
            return hhmm;
        }
        return hhmm.substring(0, 2) + ":" + hhmm.substring(2, 4);
    }

    /** True when the day list holds 9, the value for "no weekday set". */
    public static boolean check9Day(int[] days) {
        if (days == null) {
            return false;
        }
        for (int day : days) {
            if (day == 9) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Text and numbers
    // ---------------------------------------------------------------------------------------

    /** True when the text holds a colon, which the account server does not accept. */
    public static boolean isCheckColon(String text) {
        return text != null && text.contains(":");
    }

    /** The number in the text, or 0 when it is not a whole number. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The whole part of a distance with thousands separators: 12345.6 gives "12,345". */
    public static String getRangeWithComma(double distance) {
        return new DecimalFormat("#,##0").format((int) distance);
    }

    /** dp to pixels on this screen, rounded. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * The header and payload of a JWT as JSON texts under "header" and "body" (Base64url-decoded,
     * signature not checked). A part that is missing or not Base64 is left out.
     */
    public static Map<String, String> getJwtDecode(String token) {
        Map<String, String> result = new HashMap<>();
        if (token == null) {
            return result;
        }
        String[] parts = token.split("\\.");
        String[] names = {"header", "body"};
        for (int i = 0; i < names.length && i < parts.length; i++) {
            try {
                byte[] decoded = Base64.decode(parts[i], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                result.put(names[i], new String(decoded, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                LogUtils.errorLogcat(TAG, "getJwtDecode " + names[i], e);
            }
        }
        return result;
    }

    public static String base64Encode(byte[] data) {
        return Common.Base64Util.base64Encode(data);
    }

    public static byte[] base64Decode(String data) {
        return Common.Base64Util.base64Decode(data);
    }

    // ---------------------------------------------------------------------------------------
    // Images and QR codes
    // ---------------------------------------------------------------------------------------

    /** The bitmap as PNG bytes; null for null. */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Decodes image bytes (PNG, JPEG, ...); null for null or undecodable bytes. */
    public static Bitmap getBitmapFromByteArray(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * A black-on-white QR code of the text at the given size (zxing picks its smallest size for
     * 0). The text's chars are encoded as ISO-8859-1 bytes. Null when the text cannot be encoded.
     */
    public static Bitmap generateQRCode(Context context, int width, int height, String text) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtils.errorLogcat(TAG, "generateQRCode", e);
            return null;
        }
    }

    /** Saves the QR image as PNG in the app's private files under the given name. */
    public static boolean saveQRImageBitmap(Context context, String name, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(name)) {
            return false;
        }
        try (FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            LogUtils.errorLogcat(TAG, "saveQRImageBitmap", e);
            return false;
        }
    }

    /** The QR image saved under the name by saveQRImageBitmap, or null when there is none. */
    public static Bitmap getQRImageBitmap(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try (FileInputStream fis = context.openFileInput(name)) {
            return BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Device and screen jumps
    // ---------------------------------------------------------------------------------------

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The rooting check of RootingUtil. */
    public static boolean isRoot() {
        return RootingUtil.isDeviceRooted();
    }

    /** Calls the number (the dialer opens instead while the call permission is not granted). */
    public static void phoneCall(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.errorLogcat(TAG, "phoneCall", e);
        }
    }

    /** The navigation apps startNavigation can hand a destination to. */
    public enum Navigation {
        /** Baidu Map; takes BD09 coordinates. */
        BAIDUMAP,
        /** AMap; takes GCJ-02 coordinates. */
        AMAP
    }

    /** Starts turn-by-turn navigation to the point in the chosen map app. */
    public static void startNavigation(Context context, Navigation navigation, double latitude, double longitude) {
        Intent intent;
        if (navigation == Navigation.AMAP) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                    + Uri.encode(AppConfig.getAppName()) + "&lat=" + latitude + "&lon=" + longitude + "&dev=0&style=2"));
            intent.setPackage("com.autonavi.minimap");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/navi?location=" + latitude + "," + longitude
                    + "&coord_type=bd09ll&src=" + Uri.encode(context.getPackageName())));
            intent.setPackage("com.baidu.BaiduMap");
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.dialog_util_navigation_app_missing, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the QR scanner in its default mode (user-id scan) for a result. */
    public static void startQRCodeScanActivity(Context context, int requestCode) {
        startQRCodeScanActivity(context, null, requestCode, QRCodeScanActivity.QRSCAN_MODE_DEFAULT);
    }

    /** Opens the QR scanner in the given mode (QRCodeScanActivity.QRSCAN_MODE_*) for a result. */
    public static void startQRCodeScanActivity(Context context, Bundle extras, int requestCode, int mode) {
        Intent intent = new Intent(context, QRCodeScanActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(QRCodeScanActivity.KEY_QRSCAN_MODE, mode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Closes every open screen and starts over at the login screen. */
    public static void goToLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ActivityStackManager.getInstance().finishAll();
    }

    /** Opens the SMS screen in certification mode to verify the phone number again. */
    public static void goToSmsCertificationActivity(Context context) {
        Intent intent = new Intent(context, ChangeSMSActivity.class);
        intent.putExtra(ChangeSMSActivity.KEY_CERTIFICATION_MODE, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------
    // Stored data
    // ---------------------------------------------------------------------------------------

    /** The step counters saved by saveStepPreference, or empty counters. */
    public static StepPreference getStepPreference(Context context) {
        String json = PreferenceUtil.getInstance(context).getPreference(KEY_STEP_DATA);
        StepPreference data = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                data = gson.fromJson(json, StepPreference.class);
            } catch (RuntimeException e) {
                LogUtils.errorLogcat(TAG, "getStepPreference", e);
            }
        }
        return data != null ? data : new StepPreference();
    }

    public static void saveStepPreference(Context context, StepPreference data) {
        PreferenceUtil.getInstance(context).setPreference(KEY_STEP_DATA, gson.toJson(data));
    }

    /** The layout options the hidden developer menu stores. */
    public static class HiddenMenuPreferencesData {
        /** show the SUV body in the vehicle status screen */
        public boolean isSUV;
    }

    /** The switches the hidden menu (ui/etc/HiddenMenuActivity) saved; unset ones are false. */
    public static HiddenMenuPreferencesData getHiddenMenuPreferencesData(Context context) {
        HiddenMenuPreferencesData data = new HiddenMenuPreferencesData();
        data.isSUV = Boolean.parseBoolean(PreferenceUtil.getInstance(context).getPreference(HiddenMenuActivity.KEY_IS_SUV, "false"));
        return data;
    }
}
