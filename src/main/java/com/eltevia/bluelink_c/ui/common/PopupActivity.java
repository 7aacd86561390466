/*
 * Displays a warning popup whose image, text and sound are chosen by an error type string in the
 * launching intent. It closes itself when the keystone manager reports that a related action
 * succeeded or that the detected region makes the warning moot. bindData runs on creation and
 * again for each new intent delivered to the running instance, and it skips a type that is already
 * shown. The action result and region listeners are registered on the shared KeystoneManager in
 * onCreate and compare against currentErrorType, which ties these paths together. A row of extra
 * buttons triggers region changes and popups by hand.
 */
package com.eltevia.bluelink_c.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.LogUtils;

public class PopupActivity extends Activity {
    private static final String TAG = "PopupActivity";

    /**
     * Values of the POPUP_ERROR_TYPE extra; bindData switches on them, and the listeners compare
     * currentErrorType against them to decide whether to close.
     */
    public static final String ERROR_TYPE_ENGINE_START = "ERROR_TYPE_ENGINE_START";
    public static final String ERROR_TYPE_DOOR_CASE1 = "ERROR_TYPE_DOOR_CASE1";
    public static final String ERROR_TYPE_DOOR_CASE2 = "ERROR_TYPE_DOOR_CASE2";
    public static final String ERROR_TYPE_TRUNK = "ERROR_TYPE_TRUNK";

    public static final String POPUP_ERROR_TYPE = "POPUP_ERROR_TYPE";
    /**
     * Extra naming an asset file to play; when it is absent, playSound falls back to the system
     * notification sound.
     */
    public static final String KEY_SOUND_FILE = "KEY_SOUND_FILE";

    // Region 구성에 따른 Popup 이미지 바뀌기 위한 View
    private ImageView iv_popup;
    private TextView txt_PopupActivity;
    private Button right_button;
    /**
     * Created once in onCreate, reused for every sound through reset, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    private KeystoneManager km = null;
    // The instance whose listeners the manager holds. A popup relaunched with CLEAR_TOP is created
    // before the old one is destroyed, so only this one clears them.
    private static PopupActivity current = null;

    /**
     * Type currently on screen; because it starts empty, the first non-null type from an intent is
     * shown, unless that type is itself the empty string.
     */
    private String currentErrorType = "";

    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each region button passes its own index, 0 through 5, to changeRegion; the two
                // popup buttons ask the manager for an engine start or first door popup with the
                // same sound string.
                case R.id.btn_test1_1: {
                    km.changeRegion(0);
                    break;
                }
                case R.id.btn_test1_2: {
                    km.changeRegion(1);
                    break;
                }
                case R.id.btn_test2_1: {
                    km.changeRegion(2);
                    break;
                }
                case R.id.btn_test2_2: {
                    km.changeRegion(3);
                    break;
                }
                case R.id.btn_test3_1: {
                    km.changeRegion(4);
                    break;
                }
                case R.id.btn_test3_2: {
                    km.changeRegion(5);
                    break;
                }
                case R.id.btn_test_popup1: {
                    km.popupWindow(PopupActivity.this, getString(R.string.PopupWindowActivity_Sound_35), ERROR_TYPE_ENGINE_START);
                    break;
                }
                case R.id.btn_test_popup2: {
                    km.popupWindow(PopupActivity.this, getString(R.string.PopupWindowActivity_Sound_35), ERROR_TYPE_DOOR_CASE1);
                    break;
                }

                default:
                    break;
            }
        }
    };

    private View.OnClickListener btListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The right button is the only view given this listener, and it simply closes the
                // popup.
                case R.id.right_button:{
                    finish();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    private static void logcat(String message) {
        LogUtils.logcat(TAG, message);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        // Needed by the buttons and listeners below; until this line it is null, which onDestroy
        // checks.
        km = KeystoneManager.getInstance(PopupActivity.this);
        current = this;

        findViewById(R.id.btn_test1_1).setOnClickListener(btnListener);
        findViewById(R.id.btn_test1_2).setOnClickListener(btnListener);
        findViewById(R.id.btn_test2_1).setOnClickListener(btnListener);
        findViewById(R.id.btn_test2_2).setOnClickListener(btnListener);
        findViewById(R.id.btn_test3_1).setOnClickListener(btnListener);
        findViewById(R.id.btn_test3_2).setOnClickListener(btnListener);
        findViewById(R.id.btn_test_popup1).setOnClickListener(btnListener);
        findViewById(R.id.btn_test_popup2).setOnClickListener(btnListener);

        iv_popup = (ImageView) findViewById(R.id.iv_popup);
        txt_PopupActivity = (TextView)findViewById(R.id.txt_PopupActivity);
        right_button = (Button)findViewById(R.id.right_button);
        right_button.setOnClickListener(btListener);
        mediaPlayer = new MediaPlayer();
        // Binding runs before the listeners are registered, so currentErrorType is already set
        // when the first callback arrives.
        bindData(getIntent());
        km.setKeystoneActionResultListener(new KeystoneManager.KeystoneActionResultListener() {
            @Override
            public void onActionSuccess(String commandId, String echo) {
                // commandId must be a decimal number; a non-numeric id makes parseInt throw
                // NumberFormatException inside the callback.
                int packetType = Integer.parseInt(commandId);
                // Success of packet types 1 to 4, 9 or 10 closes only a door popup, and 5 or 6
                // closes only an engine start popup. For example, commandId "5" while the trunk
                // type is shown leaves the popup open, and other ids are ignored.
                switch (packetType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 9:
                    case 10:
                        if(currentErrorType.equals(ERROR_TYPE_DOOR_CASE1) || currentErrorType.equals(ERROR_TYPE_DOOR_CASE2)) {
                            logcat("엑티브/패시브 도어 성공했으니까 팝업닫기");
                            finish();
                        }
                        break;
                    case 5:
                    case 6:
                        if(currentErrorType.equals(ERROR_TYPE_ENGINE_START)) {
                            logcat("엑티브/패시브 엔진 스타트 성공했으니까 팝업닫기");
                            finish();
                        }
                        break;
                }
            }

            @Override
            public void onActionError(String commandId, String echo, int messageStringId) {
                // ignored
            }

            @Override
            public void onActionKeystoneCallbackError(String comandId) {
                // ignored
            }
        });

        km.setOnChangeRegionListener(new KeystoneManager.OnChangeRegionListener() {
            @Override
            public void onChangeRegion(int detectRegion) {
                // Region 0 closes the engine start popup, region 1 closes either door popup,
                // region 6 changes nothing, and any other value closes only the second door popup.
                // For example, region 3 with the first door type showing keeps it open. No region
                // closes a trunk popup.
                switch(detectRegion) {
                    case 0://0x00
                        logcat("팝업 켜진상태에서 0x00 들어옴");
                        if(currentErrorType.equals(ERROR_TYPE_ENGINE_START)) {
                            logcat("실내 코드니까 엔진스타트 팝업 종료");
                            finish();
                        }
                        break;
                    case 1://0x01
                        logcat("팝업 켜진상태에서 0x01 들어옴");
                        if(currentErrorType.equals(ERROR_TYPE_DOOR_CASE1)) {
                            logcat("실외에서 가까울때니까 도어락언락 팝업 종료");
                            finish();
                        }
                        if(currentErrorType.equals(ERROR_TYPE_DOOR_CASE2)) {
                            logcat("실외 코드니까 실내 도어락언락 팝업 종료");
                            finish();
                        }
                        break;
                    case 6:
                        break;
                    default:
                        if(currentErrorType.equals(ERROR_TYPE_DOOR_CASE2)) {
                            logcat("실외코드니까 실내 도어락언락 팝업 종료");
                            finish();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The identity check applies the rule noted on current, and the null check covers a
        // destroy that comes before km was assigned.
        if (km != null && current == this) {
            km.setKeystoneActionResultListener(null);
            km.setOnChangeRegionListener(null);
            current = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A popup already on screen gets the new type here; a repeated type leaves the display and
        // sound untouched.
        bindData(intent);
    }

    private void bindData(Intent intent) {
        Bundle bundle = intent.getExtras();

        // Intents with no extras or no type are ignored and keep the current popup unchanged.
        if(bundle != null && bundle.getString(POPUP_ERROR_TYPE) != null) {
            if(currentErrorType.equals(bundle.getString(POPUP_ERROR_TYPE))) {
                logcat("띄워져 있는 팝업이랑 방금 들어온 팝업이랑 똑같음, 소리재생 안함");
                return;
            } else {
                currentErrorType = bundle.getString(POPUP_ERROR_TYPE);

                // An unrecognized type still becomes currentErrorType and still plays a sound, but
                // the image and text stay as they were. The trunk type reuses the first door text
                // with its own image.
                switch (bundle.getString(POPUP_ERROR_TYPE)) {
                    case ERROR_TYPE_ENGINE_START: {
                        iv_popup.setImageResource(R.drawable.region_01);
                        // The engine start text is a format string whose placeholder takes the
                        // service center number from AppConfig; Html.fromHtml then renders its
                        // markup.
                        String text = String.format(getString(R.string.PopupActivity_Error_EngineStart), AppConfig.getCenterNumber());
                        txt_PopupActivity.setText(Html.fromHtml(text));
                        break;
                    }
                    case ERROR_TYPE_DOOR_CASE1: {
                        iv_popup.setImageResource(R.drawable.region_02);
                        txt_PopupActivity.setText(Html.fromHtml(getString(R.string.PopupActivity_Error_DOOR_CASE1)));
                        break;
                    }
                    case ERROR_TYPE_DOOR_CASE2: {
                        iv_popup.setImageResource(R.drawable.region_03);
                        txt_PopupActivity.setText(Html.fromHtml(getString(R.string.PopupActivity_Error_DOOR_CASE2)));
                        break;
                    }
                    case ERROR_TYPE_TRUNK: {
                        iv_popup.setImageResource(R.drawable.region_04);
                        txt_PopupActivity.setText(Html.fromHtml(getString(R.string.PopupActivity_Error_DOOR_CASE1)));
                        break;
                    }
                    default: {
                        break;
                    }
                }

                playSound(bundle.getString(KEY_SOUND_FILE));
            }
        }
    }

    /**
     * Vibrates on every call, then plays either the default notification sound or the named asset.
     * Only the asset path is gated by the warning notice preference, so a null name still sounds
     * when warnings are off.
     */
    public void playSound(String fileName) {
        // Access the Vibrator service
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Define the vibration effect
        long vibrationDuration = 1000; // Duration in milliseconds
        int vibrationAmplitude = 10;

        // Support for API level 26 (Android 8.0) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, amplitude 10 on the 1 to 255 scale gives a weak one-second
            // pulse; older devices vibrate for the same 1000 ms at their fixed strength.
            VibrationEffect effect = VibrationEffect.createOneShot(vibrationDuration, vibrationAmplitude);
            vibrator.vibrate(effect);
        } else {
            // Deprecated method for older API levels
            vibrator.vibrate(vibrationDuration);
        }

        if (fileName == null) {
            logcat("소리 파일이 null이므로 기본 알림음 재생");
            try {
                Uri default_notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), default_notification);
                // Any exception while looking up or playing the ringtone is caught and printed, so
                // the popup still shows.
                r.play();
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!DBUtils.getPassiveActionPreference(PopupActivity.this).isWarningNotice()) {
                return;
            }

            try {
                logcat("소리 파일 재생");
                // reset returns the player to the idle state that setDataSource requires, since
                // the same player may already hold a previous clip.
                mediaPlayer.reset();
                AssetManager am = getAssets();
                AssetFileDescriptor clip = am.openFd(fileName);

                // The offset and length select just this clip within the asset descriptor, and the
                // player no longer needs the descriptor once setDataSource returns, so it is
                // closed right away.
                mediaPlayer.setDataSource(clip.getFileDescriptor(), clip.getStartOffset(),clip.getLength());
                clip.close();
                // prepare is synchronous and blocks the UI thread until the clip is ready; any
                // failure in opening or preparing is only logged, which leaves the popup silent.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                logcat(e.toString());
            }
        }
    }
}
