/*
 * Holds one saved location record together with up to three photo bitmaps; each getter returns
 * whatever its setter last stored, or null if that setter has not been called.
 */
package com.eltevia.bluelink_c.ui.favorites;

import android.graphics.Bitmap;

import com.eltevia.bluelink_c.datadto.LocationInfoDTO;

public class FavoriteData {
    /**
     * The three bitmap slots are independent of one another and of locationInfo, and nothing here
     * checks that they belong to the same place.
     */
    private Bitmap imageBitmap1;
    private Bitmap imageBitmap2;
    private Bitmap imageBitmap3;
    private LocationInfoDTO locationInfo;

    public Bitmap getImageBitmap1() {
        return imageBitmap1;
    }

    public void setImageBitmap1(Bitmap imageBitmap1) {
        this.imageBitmap1 = imageBitmap1;
    }

    public Bitmap getImageBitmap2() {
        return imageBitmap2;
    }

    public void setImageBitmap2(Bitmap imageBitmap2) {
        this.imageBitmap2 = imageBitmap2;
    }

    public Bitmap getImageBitmap3() {
        return imageBitmap3;
    }

    public void setImageBitmap3(Bitmap imageBitmap3) {
        this.imageBitmap3 = imageBitmap3;
    }

    public LocationInfoDTO getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfoDTO locationInfo) {
        this.locationInfo = locationInfo;
    }
}
