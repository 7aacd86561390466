package com.eltevia.bluelink_c.custom.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.eltevia.bluelink_c.util.Common;

/**
 * Android and encoding helpers.
 */
public class CommonUtil {

    public static class AndroidUtil {

        /** The app's versionName from the package manager, or "" when it cannot be read. */
        public static String getAppVersion(Context context) {
            try {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                return versionName != null ? versionName : "";
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
    }

    public static class Base64Util {

        public static byte[] base64Decode(String data) {
            return Common.Base64Util.base64Decode(data);
        }
    }
}
