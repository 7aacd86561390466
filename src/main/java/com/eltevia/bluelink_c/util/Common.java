package com.eltevia.bluelink_c.util;

import android.content.res.AssetManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers of the network and file code.
 */
public class Common {

    public static class Base64Util {

        /** Base64 on one line, without line breaks (fit for HTTP headers and JSON). */
        public static String base64Encode(byte[] data) {
            return base64Encode(data, Base64.NO_WRAP);
        }

        /** Base64 with android.util.Base64 flags; DEFAULT (0) ends the text with a line break. */
        public static String base64Encode(byte[] data, int flags) {
            return Base64.encodeToString(data, flags);
        }

        /** Decodes Base64 text; throws IllegalArgumentException on bad text. */
        public static byte[] base64Decode(String data) {
            return Base64.decode(data, Base64.DEFAULT);
        }
    }

    public static class FileUtil {

        /** The whole asset file as UTF-8 text, or null when it cannot be read. */
        public static String loadStringFromAssetFile(AssetManager assetManager, String fileName) {
            try (InputStream is = assetManager.open(fileName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                LogUtils.errorLogcat("FileUtil", "asset read failed : " + fileName, e);
                return null;
            }
        }

        /** Creates the directory and its missing parents; true when it exists afterwards. */
        public static boolean createDirectory(String path) {
            if (path == null) {
                return false;
            }
            File dir = new File(path);
            return dir.isDirectory() || dir.mkdirs();
        }
    }

    public static class TimeUtil {

        /** The current time in the HTTP Date header form, e.g. "Tue, 15 Nov 1994 08:12:31 GMT". */
        public static String getNetworkHeaderTime() {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.format(new Date());
        }
    }
}
