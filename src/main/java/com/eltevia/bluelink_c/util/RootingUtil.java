/*
 * Reports whether the device appears rooted, using two checks in order. isDeviceRooted first tries
 * to launch the su command, and only if that throws an IOException does it fall back to looking
 * for any of a fixed list of files, which createFiles turns into File objects and
 * checkRootingFiles tests. Either check succeeding makes the answer true.
 */
package com.eltevia.bluelink_c.util;

import java.io.File;
import java.io.IOException;

public class RootingUtil {

    private static final String ROOTING_PATH_1 = "/system/bin/su";
    private static final String ROOTING_PATH_2 = "/system/xbin/su";
    private static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    private static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    private static final String ROOTING_PATH_5 = "/system/bin/Busybox";
    private static final String ROOTING_PATH_6 = "/system/xbin/Busybox";
    private static final String ROOTING_PATH_7 = "/system/bin/Tegrak";
    private static final String ROOTING_PATH_8 = "/system/xbin/Tegrak";
    private static final String ROOTING_PATH_9 = "/system/app/Unroot.apk";
    private static final String ROOTING_PATH_10 = "/system/app/Reboot.apk";
    private static final String ROOTING_PATH_11 = "/system/app/Fakeroot.apk";
    private static final String ROOT_PATH = "";

    /**
     * Eleven candidate paths, each built by prefixing ROOT_PATH to one constant above; createFiles
     * keeps this order.
     */
    private static final String[] ROOT_FILES_PATH =
            {
                    ROOT_PATH + ROOTING_PATH_1
                    , ROOT_PATH + ROOTING_PATH_2
                    , ROOT_PATH + ROOTING_PATH_3
                    , ROOT_PATH + ROOTING_PATH_4
                    , ROOT_PATH + ROOTING_PATH_5
                    , ROOT_PATH + ROOTING_PATH_6
                    , ROOT_PATH + ROOTING_PATH_7
                    , ROOT_PATH + ROOTING_PATH_8
                    , ROOT_PATH + ROOTING_PATH_9
                    , ROOT_PATH + ROOTING_PATH_10
                    , ROOT_PATH + ROOTING_PATH_11
            };

    /**
     * Stops at the first entry that is non-null and exists as a regular file; directories do not
     * count, and an empty array yields false.
     */
    private static boolean checkRootingFiles(File... files)
    {
        boolean result = false;
        for (File file : files)
        {
            if (file != null && file.exists() && file.isFile())
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Builds one File per path at the same index, without touching the file system.
     */
    private static File[] createFiles(String[] paths)
    {
        File[] files = new File[paths.length];
        for (int i=0; i<paths.length; i++)
        {
            files[i] = new File (paths[i]);
        }
        return files;
    }

    public static boolean isDeviceRooted() {
        boolean result = false;
        try{
            // If the process starts at all, su is taken to be runnable; it is destroyed at once
            // because only the launch matters.
            Process process = Runtime.getRuntime().exec("su");
            process.destroy();
            result = true;
        }catch (IOException e) {
            // Exception, device is not rooted
        }
        // The file scan runs only when launching su failed.
        if (!result)
            result = checkRootingFiles(createFiles(ROOT_FILES_PATH));
        return result;
    }

}
