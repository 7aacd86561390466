/*
 * A view-finder overlay for QR scanning that inflates its own layout, flashes a center line and
 * fills a nine-image loading row on a timer. calibrationTimerStart hides the line and starts a
 * Timer whose ticks move to the UI thread through the Activity context, selecting one image per
 * tick until all nine are lit, then stopping itself and changing the status text.
 * calibrationTimerReset undoes this: it cancels any running timer, restarts the flashing line and
 * deselects all nine images. The other public methods toggle the calibration panel, the center
 * frame and the send-loading panel.
 */
package com.eltevia.bluelink_c.qrcode;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BlueLinkViewFinder extends RelativeLayout {

    Context context;
    View centerLine;
    TextView statusText;
    AlphaAnimation blinkAnimation;
    LinearLayout timerPanel;
    /**
     * Number of loading images selected so far. It is set to 0 on each start, and ticks 1 to 9
     * select the image with that suffix.
     */
    int loadingTick = 0;
    LinearLayout calibrationPanel;
    ImageView calibrationImage;
    TextView calibrationStepText;
    TextView calibrationDescText;
    /**
     * Non-null only while loading ticks are running. It is nulled on cancel so that reset and the
     * final tick do not cancel it twice.
     */
    private Timer calibrationTimer;
    private RelativeLayout rel_BlueLinkViewFinder_Center;
    private View view_BlueLinkViewFinder;
    LinearLayout sendLoadingPanel;

    public BlueLinkViewFinder(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public BlueLinkViewFinder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        LayoutInflater.from(context).inflate(R.layout.layout_qrscan_viewfinder, this);

        this.statusText = (TextView) findViewById(R.id.txt_BlueLinkViewFinder_Center);
        centerLine = findViewById(R.id.centerLine_BlueLinkViewFinder);

        // Alpha goes from 1 to 0 over 50 ms and then reverses, forever, so one fade-out and
        // fade-in cycle takes about 100 ms.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(50);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        centerLine.startAnimation(blinkAnimation);

        this.sendLoadingPanel = (LinearLayout) findViewById(R.id.lin_send_loading);

        this.timerPanel = (LinearLayout) findViewById(R.id.lin_BlueLinkViewFinder_TimerPanel);
        // Hidden until calibrationTimerStart shows it.
        this.timerPanel.setVisibility(View.GONE);

        this.calibrationPanel = (LinearLayout) findViewById(R.id.lin_BlueLinkViewFinder_Calibration);
        this.calibrationImage = (ImageView) findViewById(R.id.img_BlueLinkViewFinder_Calibration);
        this.calibrationStepText = (TextView) findViewById(R.id.txt_BlueLinkViewFinder_Calibration_step);
        this.calibrationDescText = (TextView) findViewById(R.id.txt_BlueLinkViewFinder_Calibration_desc);
        this.calibrationPanel.setVisibility(View.GONE);

        this.rel_BlueLinkViewFinder_Center = (RelativeLayout) findViewById(R.id.rel_BlueLinkViewFinder_Center);
        this.view_BlueLinkViewFinder = findViewById(R.id.view_BlueLinkViewFinder);
    }

    private void logcat(String msgStr) {
        LogUtils.logcat("BlueLinkViewFinder", msgStr);
    }

    public void calibrationTimerReset() {
        if (calibrationTimer != null) {
            calibrationTimer.cancel();
            calibrationTimer = null;
        }
        this.centerLine.setVisibility(View.VISIBLE);
        this.centerLine.startAnimation(this.blinkAnimation);
        this.statusText.setText(R.string.QRCodeScanActivity_Text1);

        // The nine image views are found by resource name at runtime, so the layout must declare
        // ids ending in 1 through 9. getIdentifier returns 0 for a name it cannot find.
        for (int i = 1; i <= 9; i++) {
            String imageId = "img_BlueLinkViewFinder_QrLoading_" + i;
            logcat("아이디 : " + imageId);
            int resourceID = context.getResources().getIdentifier(imageId, "id", context.getPackageName());
            findViewById(resourceID).setSelected(false);
        }
    }

    public void calibrationTimerStart() {
        this.timerPanel.setVisibility(View.VISIBLE);

        loadingTick = 0;
        this.centerLine.clearAnimation();
        this.centerLine.setVisibility(View.GONE);

        this.statusText.setText(R.string.QRCodeScanActivity_Text2);

        // TimerTask.run executes on the timer's own thread. Views are therefore touched only
        // inside runOnUiThread, which requires the context to be an Activity. The first tick comes
        // after 200 ms, then one every 500 ms.
        calibrationTimer = new Timer();
        calibrationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ( (Activity)context ).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: tick 1 at 200 ms selects image 1, tick 9 at 4200 ms selects
                        // image 9, and tick 10 at 4700 ms exceeds 9 and stops the timer.
                        loadingTick++;
                        if (loadingTick > 9) {
                            // A posted runnable can still run after calibrationTimerReset has
                            // already cancelled and nulled the timer, hence the null check.
                            if (calibrationTimer != null) {
                                calibrationTimer.cancel();
                                calibrationTimer = null;
                                logcat("viewFinder Timer 정지");
                            }
                            // Returning here keeps tick 10 from looking up an image id that has no
                            // view.
                            statusText.setText(R.string.QRCodeScanActivity_Text3);
                            return;
                        }
                        String imageId = "img_BlueLinkViewFinder_QrLoading_" + loadingTick;
                        int resourceID = context.getResources().getIdentifier(imageId, "id", context.getPackageName());
                        findViewById(resourceID).setSelected(true);
                    }
                });
            }
        }, 200, 500);
    }

    public void hideStatusText() {
        this.statusText.setVisibility(View.GONE);
    }

    /**
     * Hides the calibration image and shows the flashing center line again.
     */
    public void setCalibrationOnly() {
        this.calibrationImage.setVisibility(View.GONE);
        this.centerLine.setVisibility(View.VISIBLE);
        this.centerLine.startAnimation(this.blinkAnimation);
    }

    public void setCalibrationStep(int step) {
        // A step of 0 or less hides the panel, yet the step text is still formatted.
        this.calibrationPanel.setVisibility(step > 0 ? View.VISIBLE : View.GONE);

        String stepText = String.format(context.getString(R.string.QRCodeScanActivity_Text4), step);
        this.calibrationStepText.setText(stepText);

        // A step outside 1 to 3 leaves the image, description and status text as they were.
        switch (step) {
            case 1:
                this.calibrationImage.setBackgroundResource(R.drawable.qr_step_01);
                this.calibrationDescText.setText(R.string.QRCodeScanActivity_Text5);
                this.statusText.setText(R.string.QRCodeScanActivity_Text1);
                break;
            case 2:
                this.calibrationImage.setBackgroundResource(R.drawable.qr_step_02);
                this.calibrationDescText.setText(R.string.QRCodeScanActivity_Text6);
                this.statusText.setText(R.string.QRCodeScanActivity_Text2);
                break;
            case 3:
                this.calibrationImage.setBackgroundResource(R.drawable.qr_step_03);
                this.calibrationDescText.setText(R.string.QRCodeScanActivity_Text7);
                this.statusText.setText(R.string.QRCodeScanActivity_Text3);
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the center frame's space in the layout while the other view
     * takes its place.
     */
    public void setHideViewFinder(boolean hide) {
        if (hide) {
            this.rel_BlueLinkViewFinder_Center.setVisibility(View.INVISIBLE);
            this.view_BlueLinkViewFinder.setVisibility(View.VISIBLE);
        } else {
            this.rel_BlueLinkViewFinder_Center.setVisibility(View.VISIBLE);
            this.view_BlueLinkViewFinder.setVisibility(View.INVISIBLE);
        }
    }

    public void setInputUserId() {
        // Only hides the send-loading panel and changes nothing else.
        this.sendLoadingPanel.setVisibility(View.GONE) ;
    }
}
