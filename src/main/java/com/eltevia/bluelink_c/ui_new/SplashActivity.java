/*
 * Plays a one-shot splash animation, or waits a fixed three seconds when AppConfig.isUvo is set,
 * and then checks whether the terms were accepted for the current app version. Three paths can
 * start that check: the animation's end, the Skip button while the animation runs, and the delayed
 * runnable. The isCompleted flag lets only the first of them through. If the stored agreement
 * string contains the app version, the activity moves to LoginActivity; otherwise it shows an
 * agreement dialog whose accept button saves the version and time and then proceeds. URL-scheme
 * extras from the starting intent are passed on to LoginActivity.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.util.CommonUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import java.util.regex.Pattern;

/**
 * 스플래시 애니메이션 후 약관 동의를 확인하고 로그인 화면으로 이동하는 액티비티
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    private ImageView img_SplashActivity;
    private Button btn_SplashActivity_Skip;
    /**
     * Set by whichever path reaches the agreement check first (animation end, skip or the Uvo
     * delay), so the check runs once from those paths.
     */
    private boolean isCompleted = false;
    /**
     * Posts the delayed check for the isUvo path; it is cancelled and reposted as window focus
     * changes.
     */
    private final Handler uvoHandler = new Handler();
    private final Runnable uvoCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isCompleted) {
                isCompleted = true;
                checkUserAgreement();
            }
        }
    };
    private CustomAnimationDrawable cad;
    private String shareId;
    private boolean FLAG_URL_SCHEME;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        Logger.i(SplashActivity.class.getSimpleName(), "onCreate()");

        // The onAnimationFinish override is the animation's route into the agreement check.
        cad = new CustomAnimationDrawable(((AnimationDrawable) getDrawable(R.drawable.ani_splash))) {
            @Override
            public void onAnimationFinish() {
                if (!isCompleted) {
                    isCompleted = true;
                    checkUserAgreement();
                }
            }
        };

        Intent intent = getIntent();
        if (intent != null) {
            // Read once here and used only when LoginActivity is started.
            FLAG_URL_SCHEME = intent.getBooleanExtra("KEY_URL_SCHEME", false);
            shareId = intent.getStringExtra("KEY_SHARE_ID");
        }

        // In isUvo builds the image and the Skip button are never looked up, so the focus handler
        // takes the timer branch instead of startAnimation.
        if (AppConfig.isUvo) {
            Logger.e(SplashActivity.class.getSimpleName(), "uvo");
        } else {
            img_SplashActivity = findViewById(R.id.img_SplashActivity);

            btn_SplashActivity_Skip = findViewById(R.id.btn_SplashActivity_Skip);
            btn_SplashActivity_Skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A press while the animation is not running does nothing.
                    if (cad.isRunning()) {
                        cad.stop();

                        if (!isCompleted) {
                            isCompleted = true;
                            checkUserAgreement();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The pending runnable is removed before reposting, so only one delayed check is ever
        // queued. Losing focus cancels it, which restarts the full 3000 ms wait when focus
        // returns. In other builds, every focus gain calls startAnimation.
        if (hasFocus) {
            if (AppConfig.isUvo) {
                uvoHandler.removeCallbacks(uvoCheckRunnable);
                uvoHandler.postDelayed(uvoCheckRunnable, 3000);
            } else {
                startAnimation();
            }
        } else if (AppConfig.isUvo) {
            uvoHandler.removeCallbacks(uvoCheckRunnable);
        }
    }

    /**
     * 스플레시 애니매이션 시작
     */
    private void startAnimation() {
        img_SplashActivity.setBackground(cad);

        // One-shot mode plays the frames once instead of looping, which lets the animation finish.
        cad.setOneShot(true);
        cad.start();
    }

    /**
     * Back is ignored so the splash cannot be left before the agreement check runs.
     */
    @Override
    public void onBackPressed() {
        // do nothing..
    }

    private void checkUserAgreement() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
        String userAgreementInfo = preferenceUtil.getPreference("UserAgreementInfo", "");
        String version = CommonUtil.AndroidUtil.getAppVersion(BluelinkApp.getApplication());

        Logger.i(SplashActivity.class.getSimpleName(), "checkUserAgreement : " + userAgreementInfo + ", " + version);

        // Any occurrence of the version string counts as a match; for example, a stored
        // "1.2.3:<seconds>" with version "1.2.3" goes straight to login.
        if (userAgreementInfo != null && version != null) {
            if (userAgreementInfo.contains(version)) {
                gotoLoginActivity();
            } else {
                showUserAgreementPopup(version);
            }
        } else {
            showUserAgreementPopup(version);
        }
    }

    private void gotoLoginActivity() {
        // Without a network connection, a dialog is shown whose button closes the activity instead
        // of opening login.
        if(!Util.isNetworkAvailable(this)) {
            Util.confirmDialog(this, getString(R.string.MSG_NO_INTERNET_CONNECTION), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }

        Intent intent = new Intent(this, LoginActivity.class);
        // The share extras are passed on only when the activity was launched with the URL scheme
        // flag.
        if (FLAG_URL_SCHEME) {
            intent.putExtra("KEY_URL_SCHEME", true);
            intent.putExtra("KEY_SHARE_ID", shareId);
        }
        startActivity(intent);
        finish();
    }

    private void showUserAgreementPopup(final String version) {
        // These patterns, built from string resources, mark the parts of the message that become
        // links; they pair in order with the two URLs passed last.
        Pattern userAgreement = Pattern.compile(getString(R.string.user_agreement));
        Pattern privacyPolicy = Pattern.compile(getString(R.string.privacy_policy));

        String urlScheme = "ccspshareh";
        if (AppConfig.isUvo) {
            urlScheme = "ccspsharek";
        }

        // Each link URL combines the build's scheme, the openwebview host and the page title as
        // the title query parameter.
        String userAgreementUrl = urlScheme + "://openwebview?title=" + getString(R.string.user_agreement_without_bracket);
        String privacyPolicyUrl = urlScheme + "://openwebview?title=" + getString(R.string.privacy_policy_without_bracket);

        Util.linkedTextDialog(this,
                getString(R.string.user_agreement_and_privacy_policy),
                getString(R.string.MSG_NEED_USER_AGREEMENT),
                getString(R.string.not_agree),
                getString(R.string.agree),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining closes the activity without saving anything, so the dialog
                        // appears again on the next launch.
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The saved value is the version, a colon and the current Unix time in
                        // seconds, such as "1.2.3:<seconds>", which checkUserAgreement matches on
                        // later launches.
                        String value = version + ":" + (int) (System.currentTimeMillis() / 1000L);
                        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
                        preferenceUtil.setPreference("UserAgreementInfo", value);
                        Logger.i(getClass().getSimpleName(), "Save agreement version and time : " + value);
                        gotoLoginActivity();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog closes the activity, just as declining does.
                        finish();
                    }
                },
                userAgreement, privacyPolicy, userAgreementUrl, privacyPolicyUrl);
    }
}
