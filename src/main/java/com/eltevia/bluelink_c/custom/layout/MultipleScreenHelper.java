package com.eltevia.bluelink_c.custom.layout;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.eltevia.bluelink_c.custom.log.LOG;

/**
 * Computes one scale factor that compares this device's usable screen with a 480x800 hdpi base
 * layout. The result is cached in a static field after the first call.
 */
public class MultipleScreenHelper {

    // Calculate display gap(Ratio).
    // * 디바이스 Density와 Android Resource folder 기준해상도와 차이값을 구할 때 사용.

    private static MultipleScreenHelper mMultipleScreenHelper = new MultipleScreenHelper();
    /**
     * -1 means not yet computed. Any other value is returned unchanged, even if the display
     * metrics change later.
     */
    private static double mDisparity = -1d;

    private final int BASE_DEVICE_WIDTH = 480;  // m2 resource width
    private final int BASE_DEVICE_HEIGHT = 800; // m2 resource height
    /**
     * 240 dpi corresponds to density 1.5, the divisor used in getDisplayRatio.
     */
    private final int BASE_DEVICE_DENSITY = 240;  // m2 resource density
    private final int BASE_DEVICE_DENSITY_RATIO = 6;  // m2 resource density ratio
    /**
     * Subtracted from BASE_DEVICE_HEIGHT, giving a base content height of 800 - 38 = 762.
     */
    private final int BASE_DEVICE_STATUSBAR_HEIGHT = 38;  // m2 resource statusBarHeight

    /**
     * constructor
     */
    public MultipleScreenHelper() {
    }

    /**
     * Description : get MultipleScreenHelper instance
     * @return {@link MultipleScreenHelper}
     */
    public static synchronized MultipleScreenHelper getInstance() {
        if (mMultipleScreenHelper == null) {
            mMultipleScreenHelper = new MultipleScreenHelper();
        }
        return mMultipleScreenHelper;
    }

    /**
     * get current density gap
     * @param displayMetrics DisplayMetrics
     * @return resource density gap
     */
    private double getDensityGap(DisplayMetrics displayMetrics) {
        // Any densityDpi not listed below keeps 1.0, the same value as hdpi.
        double densityGap = 1.0d;

        // res-folder 대비 Density 차이값 구하기.
        // 240dpi(hdpi)와 비교해서 몇배 차이나는지 비율 설정.
        switch (displayMetrics.densityDpi) {
            case 120: // ldpi
                densityGap = 0.5d;
                break;
            case 160: // mdpi
                // Each value is densityDpi / 240, for example 160 / 240 = 0.667 and 640 / 240 =
                // 2.667.
                densityGap = 0.6666666666666666d;
                break;
            case 240: // hdpi
                densityGap = 1d;
                break;
            case 320: // xhdpi
                densityGap = 1.3333333333333333d;
                break;
            // 420 shares the 400 ratio of 1.667 rather than using 420 / 240.
            case 400: // between xhdpi ~ xxhdpi
            case 420: // between xhdpi ~ xxhdpi
                densityGap = 1.6666666666666667d;
                break;
            // 440 shares the 480 ratio of 2.
            case 440: // between xhdpi ~ xxhdpi
            case 480: // xxhdpi
                densityGap = 2d;
                break;
            case 560: // between xxhdpi ~ xxxhdpi
                densityGap = 2.3333333333333335d;
                break;
            case 640: // xxxhdpi
                densityGap = 2.6666666666666665d;
                break;
            default:
                break;
        }

        return densityGap;
    }

    /**
     * get status bar exception height value
     * @param displayMetrics DisplayMetrics
     * @param defaultVal default height value
     * @return exception height value
     */
    private int getExceptionResolution(DisplayMetrics displayMetrics, int defaultVal) {
        // 특정 해상도 예외처리
        // 768x1024
        if (displayMetrics.widthPixels == 768 &&
                displayMetrics.heightPixels == 1024) {
            // 768x1024 screens always get 44 px, whatever value was computed from density.
            defaultVal = 44;
        }

        //1080X1794
        if (displayMetrics.widthPixels == 1080 &&
                displayMetrics.heightPixels == 1794 &&
                defaultVal == 75) {
            // At 1080x1794, a computed 75 becomes 44 and any other value becomes 192, so every
            // input at that size is overridden.
            defaultVal = 44;
        }

        //1080X1794
        else if (displayMetrics.widthPixels == 1080 &&
                displayMetrics.heightPixels == 1794 &&
                defaultVal != 75) {
            defaultVal = 192;
        }

        return defaultVal;
    }

    /**
     * get status bar height
     * @param displayMetrics DisplayMetrics
     * @return status bar height (픽셀).
     */
    private int getStatusBarHeight(DisplayMetrics displayMetrics) {
        // Get the status bar height.
        int statusBarHeight = (int) Math.ceil(25 * displayMetrics.density);

        // The starting height is 25 dp rounded up to pixels, for example 75 px at density 3.0,
        // before the resolution overrides apply.
        statusBarHeight = getExceptionResolution(displayMetrics, statusBarHeight);

        LOG.debug("getStatusBarHeight() = device model >> " + Build.MODEL);
        LOG.debug("getStatusBarHeight() = statusBarHeight >> " + statusBarHeight);

        return statusBarHeight;
    }

    /**
     * get display ratio density
     *
     * @param context Context
     * @return the density ratio
     */
    public double getDisplayRatio(Context context) {
        // 현재 기기의 밀도비율이 캐시에 저장되어 있으면,
        // 값을 가져온다.
        if (mDisparity != -1d) {
            // A cached ratio from an earlier call is returned and the context is not read again.
            return mDisparity;
        }

        // 단말(디바이스)의 Resolution 구하기.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // 디바이스 statusBar height.
        int statusBarHeight = getStatusBarHeight(displayMetrics);

        // 디바이스 width, height.
        int deviceWidth = displayMetrics.widthPixels;
        // LayOut이 실제 차지할 높이 사이즈 계산 * StatusBarHeight 제외
        // ***** 중요 *****
        // StatusBar 사이즈는 height 계산에서 제외처리
        int deviceHeight = (displayMetrics.heightPixels - statusBarHeight);

        // 기준 density(1.5) 대비 비율
        double densityGap = displayMetrics.density / 1.5d;

        // 디바이스 기준 가로/세로 사이즈를 구하고 디바이스 Resolution을 추출하고
        // 기준이 될 사이즈로 나누어 해상도 비율을 구한다..
        // Resolution 비율 rate values 최소값으로 결정한다..
        // # baseDeviceWidth 는 기준이 될 사이즈 (m2 resource width)
        int baseDeviceWidth = (int) (BASE_DEVICE_WIDTH * densityGap);

        // # baseDeviceHeight 는 기준이 될 사이즈 (m2 resource height - statusBar height)
        int baseDeviceHeight = (int) (densityGap * (BASE_DEVICE_HEIGHT - BASE_DEVICE_STATUSBAR_HEIGHT));

        //  ***** 필요 에러로그 *****
        LOG.debug("getDisplayRatio() = device width >> " + displayMetrics.widthPixels);
        LOG.debug("getDisplayRatio() = device height >> " + displayMetrics.heightPixels);

        // density 비율(%) 값 넣기.
        // ***** true ratio. *****
        mDisparity = Math.min((double) deviceWidth / (double) baseDeviceWidth, (double) deviceHeight / (double) baseDeviceHeight);

        //  ***** 필요 에러로그 *****
        LOG.debug("getDisplayGap() = disparity >> " + mDisparity);

        // The status bar is removed from both the device height and the base height so only the
        // layout area is compared. The smaller axis ratio is kept so the layout fits in both
        // directions. Example at 1080x1920, density 3.0: status bar 75 gives height 1845,
        // densityGap 2 gives a base of 960x1524, the ratios are 1.125 and 1.211, and 1.125 is
        // cached.
        return mDisparity;
    }
}
