/*
 * Shows and edits one user's vehicle personalization profile, whose settings are integer codes in
 * a shared UserProfile that bindUserProfile maps onto toggles and radio groups, plus a circular
 * photo. initProcess picks the source. With ServiceUtil.isTMSControlAvailable, getCarProfile
 * fetches the profile index and profileCheckPresentCheck_CCSP downloads setup entries: category
 * "00" is Gson JSON for the profile and "50" is photo bytes. Otherwise, or when that index is 0
 * and the car has virtual key info, checkVirtualKey_Get checks the virtual keys and
 * checkLocalProfile reads the profile from DBUtils. Click and radio listeners write edits straight
 * into personalization. The bottom button stamps the time, stores the profile in DBUtils, then
 * sends it through keystoneManager when isBindedBLE is set or through ccspManager otherwise;
 * camera and gallery results arrive in onActivityResult and replace userProfileBitmap.
 */
package com.eltevia.bluelink_c.ui.personalization;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.network.model.CarProfile;
import com.eltevia.bluelink_c.network.model.ProfileChangeUpdate;
import com.eltevia.bluelink_c.network.model.ProfileInfo;
import com.eltevia.bluelink_c.network.model.ProfilePresentRequest;
import com.eltevia.bluelink_c.network.model.ProfilePresentResponse;
import com.eltevia.bluelink_c.network.model.ProfileSetup;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.network.model.UserProfile;
import com.eltevia.bluelink_c.network.model.UtcOffsetTimeG2;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui.widget.CommonToggleButton;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.PictureUtils;
import com.eltevia.bluelink_c.util.Util;
import com.eltevia.bluelink_c.util.VirtualKeysUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * initLayout looks up the view fields below, and bindUserProfile, setUpdateDate,
 * setUserProfileImage and the listeners dereference them, so those methods assume initLayout has
 * already run on the layout set in onCreate.
 */
public class UserProfileActivity extends BaseActivity_CommonGNB {
    //사진찍기 실행시 사용한다.
    public static final int REQUEST_CODE_CAMERA = 23221;
    /**
     * onActivityResult switches on these request codes to tell a camera capture from a gallery
     * pick; the two must stay distinct, and any other code falls to the default branch and is
     * ignored.
     */
    public static final int REQUEST_CODE_GALLERY = 23222;
    /**
     * Photo currently shown and later uploaded as category "50". It is set by a camera or gallery
     * result, by decoded server bytes, or by getImageFromLocal from the stored Base64 copy.
     * makeUpdateSetupFile adds a photo entry only when it is non-null, and onActivityResult
     * recycles the old bitmap before replacing it.
     */
    Bitmap userProfileBitmap = null;
    /**
     * Directory returned by createPicturePath; onActivityResult appends pictureFileName to it to
     * find the camera output, so getTakePictureIntent must have set it before the camera result
     * arrives.
     */
    String cameraDirPath;
    /**
     * External temp directory ending in "/", set by showSelectPopup; createPicturePath returns it,
     * so showSelectPopup must run before the camera intent is built.
     */
    String tempDirPath;
    /**
     * Built as UserID + "_profile.jpg" in createPicturePath; it names both the empty private file
     * and the camera target inside tempDirPath.
     */
    String pictureFileName;
    String galleryPath;
    /**
     * Saved time of the last category "00" entry parsed by makeUserProfileData; when non-null,
     * setUpdateDate shows it instead of the profile's own timestamp.
     */
    private UtcOffsetTimeG2 utcOffsetTimeG2;
    /**
     * Loaded from the "selectedUserID" preference; used as the profile ID sent to the server, as
     * the photo file name prefix and to filter virtual keys.
     */
    private String UserID;
    private String vinNumber;
    private LinearLayout lin_UserProfileActivity_UserImage;
    private RelativeLayout rel_UserProfileActivity_UserImage;
    private TextView txt_CollapseInnerView_LastUpdateTime;

    private ImageView img_UserProfileActivity_UserImage;
    private TextView txt_UserProfileActivity_UserID;
    private CommonToggleButton toggle_UserProfileActivity_LaneFallowingAssist;
    private CommonToggleButton toggle_UserProfileActivity_BlindSpotSafety;
    private CommonToggleButton toggle_UserProfileActivity_AutoLock;
    private CommonToggleButton toggle_UserProfileActivity_AutoUnLock;
    private CommonToggleButton toggle_UserProfileActivity_WalkAwayLock;
    private CommonToggleButton toggle_UserProfileActivity_HornFeedback;
    private CommonToggleButton toggle_UserProfileActivity_Trunk;
    private CommonToggleButton toggle_UserProfileActivity_SeatEasyAccess;
    private CommonToggleButton toggle_UserProfileActivity_AutoAirCleaning;
    private CommonToggleButton toggle_UserProfileActivity_WelcomeMirror_DoorUnlock;
    private CommonToggleButton toggle_UserProfileActivity_WelcomeMirror_DriverApproach;
    private Button btnUserProfileSynchronization;
    private RadioGroup rgpRearCrossTrafficSafety;
    private RadioGroup rgpAutoLock;
    private RadioGroup rgpAutoUnlock;
    private RadioGroup rgpSeatEasyAccess;
    private RadioButton rbtAutoLock_enableOnSpeed;
    private RadioButton rbtAutoLock_enableOnShift;
    private RadioButton rbtAutoUnlock_vehicleOff;
    private RadioButton rbtAutoUnlock_shiftToP;
    private RadioButton rbtSeatEasyAccess_normal;
    private RadioButton rbtSeatEasyAccess_extended;
    private LinearLayout lin_driver_assistant;
    private LinearLayout lin_door_trunk;
    private LinearLayout lin_convenience;
    private LinearLayout lin_welcome;
    private RadioButton rbtRearCrossTrafficSafety_warn;
    private RadioButton rbtRearCrossTrafficSafety_activeAssist;
    /**
     * The single profile edited on this screen: bindUserProfile reads it, the listeners write into
     * it directly, and saveUserProfile sends it. It stays null until a server or local load fills
     * it, and bindUserProfile replaces a null with an empty UserProfile.
     */
    private UserProfile personalization;
    /**
     * This user's profile index in the car; 0 means the account is not bound. It is set from the
     * server CarProfile or the KEY_PROFILE_INDEX preference and copied into each ProfileInfo that
     * makeProfileInfo builds.
     */
    private int mProfileIndex = 0;
    /**
     * Set true only by checkLocalProfile after it finds a local profile and a nonzero index;
     * profileChangeUpdate then sends over keystoneManager instead of uploading to the server.
     */
    private boolean isBindedBLE = false;

    /**
     * Maps the profile's integer codes onto the widgets. Code 3 hides a control, and a whole
     * section is hidden when all its codes are 3. A code that a switch has no case for leaves that
     * widget as it already was. With a null profile it only creates an empty one and returns,
     * leaving the layout untouched.
     */
    private void bindUserProfile() {
        String tag = "bindUserProfile()";
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), tag);

        if (personalization == null) {
            LogUtils.logcat(tag, "personalization is null");
            personalization = new UserProfile();
            return;
        }
        int drivingAssist_LaneFollowingAssist = personalization.getDrivingAssist_LaneFollowingAssist();
        int blindSpotSafety = personalization.getBlindSpotSafety();
        int door_Trunk_AutoLock = personalization.getDoor_Trunk_AutoLock();
        int door_Trunk_AutoUnLock = personalization.getDoor_Trunk_AutoUnLock();
        int door_Trunk_WalkAwayLock = personalization.getDoor_Trunk_WalkAwayLock();
        int door_Trunk_HornFeedBack = personalization.getDoor_Trunk_HornFeedBack();
        int door_Trunk_SmartTrunk = personalization.getDoor_Trunk_SmartTrunk();
        int seat_Steering = personalization.getSeat_Steering();
        int welcomeMirror_Light_Enable_on_Door_Unlock = personalization.getWelcomeMirror_Light_Enable_on_Door_Unlock();
        int welcomeMirror_Light_Enable_on_Driver_Approach = personalization.getWelcomeMirror_Light_Enable_on_Driver_Approach();
        int reset_Vehicle_Setting = personalization.getReset_Vehicle_Setting();


        //Driver Assistance
        if (drivingAssist_LaneFollowingAssist == 3 && blindSpotSafety == 3) {
            lin_driver_assistant.setVisibility(View.GONE);
        } else {
            lin_driver_assistant.setVisibility(View.VISIBLE);
            //LaneFallowingAssist
            switch (drivingAssist_LaneFollowingAssist) {
                case 0:
                    toggle_UserProfileActivity_LaneFallowingAssist.setChecked(false);
                    break;
                case 1:
                    toggle_UserProfileActivity_LaneFallowingAssist.setChecked(true);
                    break;
                case 3:
                    toggle_UserProfileActivity_LaneFallowingAssist.setVisibility(View.GONE);
                    break;
            }


            //BlindSpotSafety
            /**
             * Value : 0x00 = active assist, 0x01 = warn, 0x02 = Off, 0x03 = hidden
             * If a value among 0x00/0x01 is set, BlindSpot safety toggle will be on
             * and the radiobuttons will be shown.
             * Otherwise BlindSpot safety toggle will be off.
             */
            switch (blindSpotSafety) {
                case 0:
                    toggle_UserProfileActivity_BlindSpotSafety.setChecked(true);
                    rgpRearCrossTrafficSafety.setVisibility(View.VISIBLE);
                    rbtRearCrossTrafficSafety_activeAssist.setChecked(true);
                    break;
                case 1:
                    toggle_UserProfileActivity_BlindSpotSafety.setChecked(true);
                    rgpRearCrossTrafficSafety.setVisibility(View.VISIBLE);
                    rbtRearCrossTrafficSafety_warn.setChecked(true);
                    break;
                case 2:
                    toggle_UserProfileActivity_BlindSpotSafety.setChecked(false);
                    rgpRearCrossTrafficSafety.setVisibility(View.GONE);
                    break;
                case 3:
                    toggle_UserProfileActivity_BlindSpotSafety.setVisibility(View.GONE);
                    break;
                // Any code outside 0 to 3 is shown as Off, with the radio group hidden.
                default:
                    toggle_UserProfileActivity_BlindSpotSafety.setChecked(false);
                    rgpRearCrossTrafficSafety.setVisibility(View.GONE);
                    break;
            }
        }

        //Door/Trunk 섹션 안보여줄경우
        if (door_Trunk_AutoLock == 3 && door_Trunk_AutoUnLock == 3 && door_Trunk_WalkAwayLock == 3 && door_Trunk_HornFeedBack == 3 && door_Trunk_SmartTrunk == 3) {
            lin_door_trunk.setVisibility(View.GONE);
        } else {
            lin_door_trunk.setVisibility(View.VISIBLE);

            //AutoLock
            switch (door_Trunk_AutoLock) {
                case 0:
                    toggle_UserProfileActivity_AutoLock.setChecked(false);
                    rgpAutoLock.setVisibility(View.GONE);
                    break;
                case 1:
                    toggle_UserProfileActivity_AutoLock.setChecked(true);
                    rgpAutoLock.setVisibility(View.VISIBLE);
                    rbtAutoLock_enableOnSpeed.setChecked(true);
                    break;
                case 2:
                    toggle_UserProfileActivity_AutoLock.setChecked(true);
                    rgpAutoLock.setVisibility(View.VISIBLE);
                    rbtAutoLock_enableOnShift.setChecked(true);
                    break;
                case 3:
                    toggle_UserProfileActivity_AutoLock.setVisibility(View.GONE);
                    break;
            }

            //AutoUnlock
            switch (door_Trunk_AutoUnLock) {
                case 0:
                    toggle_UserProfileActivity_AutoUnLock.setChecked(false);
                    rgpAutoUnlock.setVisibility(View.GONE);
                    break;
                case 1:
                    toggle_UserProfileActivity_AutoUnLock.setChecked(true);
                    rgpAutoUnlock.setVisibility(View.VISIBLE);
                    rbtAutoUnlock_vehicleOff.setChecked(true);
                    break;
                case 2:
                    toggle_UserProfileActivity_AutoUnLock.setChecked(true);
                    rgpAutoUnlock.setVisibility(View.VISIBLE);
                    rbtAutoUnlock_shiftToP.setChecked(true);
                    break;
                case 3:
                    toggle_UserProfileActivity_AutoUnLock.setVisibility(View.GONE);
                    break;
            }

            //Walk Away Lock
            switch (door_Trunk_WalkAwayLock) {
                case 0:
                    toggle_UserProfileActivity_WalkAwayLock.setChecked(false);
                    break;
                case 1:
                    toggle_UserProfileActivity_WalkAwayLock.setChecked(true);
                    break;
                case 3:
                    toggle_UserProfileActivity_WalkAwayLock.setVisibility(View.GONE);
                    break;
            }

            //Horn Feedback
            switch (door_Trunk_HornFeedBack) {
                case 0:
                    toggle_UserProfileActivity_HornFeedback.setChecked(false);
                    break;
                case 1:
                    toggle_UserProfileActivity_HornFeedback.setChecked(true);
                    break;
                case 3:
                    toggle_UserProfileActivity_HornFeedback.setVisibility(View.GONE);
                    break;
            }

            //Smart Trunk
            switch (door_Trunk_SmartTrunk) {
                case 0:
                    toggle_UserProfileActivity_Trunk.setChecked(false);
                    break;
                case 1:
                    toggle_UserProfileActivity_Trunk.setChecked(true);
                    break;
                case 3:
                    toggle_UserProfileActivity_Trunk.setVisibility(View.GONE);
                    break;
            }
        }

        //Convenience
        lin_convenience.setVisibility(View.VISIBLE);

        //Seat easy access
        switch (seat_Steering) {
            case 0:
                toggle_UserProfileActivity_SeatEasyAccess.setChecked(false);
                rgpSeatEasyAccess.setVisibility(View.GONE);
                break;
            case 1:
                toggle_UserProfileActivity_SeatEasyAccess.setChecked(true);
                rgpSeatEasyAccess.setVisibility(View.VISIBLE);
                rbtSeatEasyAccess_normal.setChecked(true);
                break;
            case 2:
                toggle_UserProfileActivity_SeatEasyAccess.setChecked(true);
                rgpSeatEasyAccess.setVisibility(View.VISIBLE);
                rbtSeatEasyAccess_extended.setChecked(true);
                break;
            case 3:
                lin_convenience.setVisibility(View.GONE);
                break;
        }

        /**
         * Welcome mirror light enable on door unlock / on driver approach
         * Value : 0x00 = Off, 0x01 = On, 0x03 = hidden
         * If values 0x00/0x01 are set, Welcome mirror toggle will be visible
         * If a value of 0x03 is set, Welcome mirror toggle will be hidden.
         */

        if (welcomeMirror_Light_Enable_on_Door_Unlock == 3
                && welcomeMirror_Light_Enable_on_Driver_Approach == 3) {
            lin_welcome.setVisibility(View.GONE);
        } else {
            lin_welcome.setVisibility(View.VISIBLE);

            // Driver approach depends on door unlock. Code 0 unchecks and disables the approach
            // toggle, code 1 enables it again, and 3 hides both toggles.
            switch (welcomeMirror_Light_Enable_on_Door_Unlock) {
                case 0:
                    toggle_UserProfileActivity_WelcomeMirror_DoorUnlock.setChecked(false);
                    toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setEnabled(false);
                    toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setChecked(false);
                    break;
                case 1:
                    toggle_UserProfileActivity_WelcomeMirror_DoorUnlock.setChecked(true);
                    toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setEnabled(true);
                    break;
                case 3:
                    toggle_UserProfileActivity_WelcomeMirror_DoorUnlock.setVisibility(View.GONE);
                    toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setVisibility(View.GONE);
                    break;
            }

            // Runs after the door-unlock switch, so its checked state wins. For example, unlock 0
            // with approach 1 leaves the approach toggle disabled but checked.
            switch (welcomeMirror_Light_Enable_on_Driver_Approach) {
                case 0:
                    toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setChecked(false);
                    break;
                case 1:
                    toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setChecked(true);
                    break;
                case 3:
                    toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Reset Vehicle settings
         * Value : 0x00 = Reset No, 0x01 = Reset to Default
         * The auto air cleaning toggle will be ON if the value is 0x01
         * and OFF if the value is 0x00.
         */

        switch (reset_Vehicle_Setting) {
            case 0:
                toggle_UserProfileActivity_AutoAirCleaning.setChecked(false);
                break;
            case 1:
                toggle_UserProfileActivity_AutoAirCleaning.setChecked(true);
                break;
        }
    }


    /**
     * Loads the profile saved by DBUtils for the key-holder path. A missing profile or an index of
     * 0 shows a dialog whose button closes the screen. Otherwise it stores the index and sets
     * isBindedBLE so that saves go over keystoneManager, then binds the widgets and shows the
     * update time.
     */
    private void checkLocalProfile() {
        String tag = "checkLocalProfile ()";
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), tag);
        personalization = DBUtils.getUserProfile(mContext);

        if (personalization == null) {
            LogUtils.logcat(UserProfileActivity.class.getSimpleName(), tag + " No TMS and personalization == null");
            confirmDialog(getString(R.string.MSG_NO_RECEIVE_DATA_FROM_CAR), clickFinish);
            return;
        }
        // A missing preference defaults to "0" and is treated as not bound; a non-numeric stored
        // value makes Integer.parseInt throw NumberFormatException.
        mProfileIndex = Integer.parseInt(preferenceUtil.getPreference("KEY_PROFILE_INDEX", "0"));
        if (mProfileIndex == 0) {
            confirmDialog(getString(R.string.MSG_NOT_BINDING_ACCOUNT_CAR), clickFinish);
            return;
        }
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), tag + " : mProfileIndex = " + mProfileIndex);
        personalization.setProfileIndex(mProfileIndex);
        isBindedBLE = true;
        bindUserProfile();
        setUpdateDate();
    }


    // BLE 사용자 인경우
    private void checkVirtualKey_Get() {
        // Decides whether this device holds the earliest matching key before loading the local
        // profile. VirtualKeysUtil narrows the keys to this UserID and the selected car's asset
        // id. One key on this device, or two keys with the older one on this device, proceeds to
        // checkLocalProfile; other outcomes show a dialog that closes the screen. An Error only
        // ends the progress indicator.
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "checkVirtualKey_Get()");
        keystoneManager.getVirtualKey(null, new KeystoneCallback<VirtualKey[]>() {

            @Override
            public void Error(KeystoneException e) {
                LogUtils.logcat(getClass().getSimpleName(), "getVirtualKey() Error");
                endProgress();
            }
            @Override
            public void Success(final VirtualKey[] keys) {
                endProgress();
                // runOnUiThread keeps the view work below on the main thread, whichever thread the
                // callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no selected car it returns without a dialog and leaves the screen
                        // as it is.
                        if (BluelinkApp.getSelectedCarInfo() == null) return;

                        String currentA5DeviceId = keystoneManager.getDeviceID();
                        String selectedCarVirtualKeyAssetId = BluelinkApp.getSelectedCarInfo().getVirtualKeyAssetId();

                        List<VirtualKey> virtualKeys = VirtualKeysUtil.getVirtualKeys(
                                keys,
                                UserID,
                                selectedCarVirtualKeyAssetId);

                        if (virtualKeys.size() > 0) {
                            // A single matching key counts only if its device id equals
                            // keystoneManager.getDeviceID(), compared ignoring case.
                            if (virtualKeys.size() == 1
                                    && virtualKeys.get(0).device.id.equalsIgnoreCase(currentA5DeviceId)) {
                                checkLocalProfile();
                            } else if (virtualKeys.size() == 2) {
                                VirtualKey key = null;
                                if (virtualKeys.get(0).createdDate.compareTo(virtualKeys.get(1).createdDate) < 0) {
                                    key = virtualKeys.get(0);
                                } else if (virtualKeys.get(0).createdDate.compareTo(virtualKeys.get(1).createdDate) > 0) {
                                    key = virtualKeys.get(1);
                                }
                                if (key != null) {
                                    if (key.device.id.equalsIgnoreCase(currentA5DeviceId))
                                        checkLocalProfile();
                                    else
                                        confirmDialog(getString(R.string.MSG_FIRST_ACCOUNT_ONLY), clickFinish);
                                }
                            } else {
                                confirmDialog(getString(R.string.MSG_FIRST_ACCOUNT_ONLY), clickFinish);
                            }
                        } else {
                            confirmDialog(getString(R.string.MSG_FIRST_ACCOUNT_ONLY), clickFinish);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the same key check as checkVirtualKey_Get just before sending, and sends
     * personalization to the car when this device passes. Its rejection dialogs get no finish
     * listener, so the screen stays open with the edits, which profileChangeUpdate has already
     * stored locally.
     */
    private void checkVirtualKey_Send() {
        String tag = "checkVirtualKey_Send()";
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), tag);
        startProgress(R.string.connect);
        keystoneManager.getVirtualKey(null, new KeystoneCallback<VirtualKey[]>() {

            @Override
            public void Error(KeystoneException e) {
                LogUtils.logcat(getClass().getSimpleName(), "getVirtualKey() Error");
                endProgress();
            }
            @Override
            public void Success(final VirtualKey[] keys) {
                // The progress indicator ends before the key decision, so sendBleUserProfile
                // starts its own.
                endProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BluelinkApp.getSelectedCarInfo() == null) return;

                        String currentA5DeviceId = keystoneManager.getDeviceID();
                        String selectedCarVirtualKeyAssetId = BluelinkApp.getSelectedCarInfo().getVirtualKeyAssetId();

                        List<VirtualKey> virtualKeys = VirtualKeysUtil.getVirtualKeys(
                                keys,
                                UserID,
                                selectedCarVirtualKeyAssetId);

                        if (virtualKeys.size() > 0) {
                            if (virtualKeys.size() == 1
                                    && virtualKeys.get(0).device.id.equalsIgnoreCase(currentA5DeviceId)) {
                                sendBleUserProfile(personalization);
                            } else if (virtualKeys.size() == 2) {
                                VirtualKey key = null;
                                if (virtualKeys.get(0).createdDate.compareTo(virtualKeys.get(1).createdDate) < 0) {
                                    key = virtualKeys.get(0);
                                } else if (virtualKeys.get(0).createdDate.compareTo(virtualKeys.get(1).createdDate) > 0) {
                                    key = virtualKeys.get(1);
                                }
                                if (key != null) {
                                    if (key.device.id.equalsIgnoreCase(currentA5DeviceId))
                                        sendBleUserProfile(personalization);
                                    else
                                        confirmDialog(getString(R.string.MSG_FIRST_ACCOUNT_ONLY));
                                }
                            } else {
                                confirmDialog(getString(R.string.MSG_FIRST_ACCOUNT_ONLY));
                            }
                        } else {
                            confirmDialog(getString(R.string.MSG_FIRST_ACCOUNT_ONLY));
                        }
                    }
                });
            }
        });
    }

    //파일의 풀경로를 생성한다.
    private String createPicturePath(Context context) {

        // Creates or truncates an empty file named pictureFileName in app-private storage, then
        // creates tempDirPath and returns it; the camera writes into tempDirPath, not into the
        // private file. On IOException it returns null. tempDirPath must already have been set by
        // showSelectPopup.
        String filePath = null;
        pictureFileName = UserID + "_" + "profile.jpg";
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(pictureFileName, Context.MODE_PRIVATE);
            fileOutputStream.close();
            filePath = tempDirPath;
            //파일의 경로를 변경한다. ( 내부 -> 앱 외부 )
            Common.FileUtil.createDirectory(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }


    /**
     * Deletes a directory tree depth first, because File.delete fails on a non-empty directory. A
     * path that is not a directory, including one that does not exist, returns false. The results
     * of deleting children are ignored, and only the final delete of the top directory is
     * returned.
     */
    private boolean deleteTempFile(File file) {

        if (!file.isDirectory()) {
            return false;
        }

        File[] fileList = file.listFiles();

        for (File temp : fileList) {
            if (temp.isDirectory()) {
                deleteTempFile(temp);
            } else {
                temp.delete();
            }
        }

        return file.delete();
    }

    private void getCarProfile() {
        // Asks ccspAccountManager for this car's profile index, using tokens kept in preferences
        // with the access token under the Bearer scheme. Index 0 means the account is not bound to
        // the car, so the virtual-key path is tried if the car has key info; a nonzero index
        // continues to the profile download. Failures end the progress indicator and hand
        // clickFinish to a dialog.
        String ccspAccessToken = "Bearer " + preferenceUtil.getPreference("ccspAccessToken");
        String ccspUid = preferenceUtil.getPreference("ccspUID");
        String ccspCarId = preferenceUtil.getPreference("ccspCarId");

        ccspAccountManager.getCarProfile(ccspAccessToken, ccspUid, ccspCarId, new retrofit2.Callback<CarProfile>() {
            @Override
            public void onResponse(Call<CarProfile> call, Response<CarProfile> response) {
                if (response.code() == 200) {
                    CarProfile carProfile = response.body();
                    if (carProfile != null) {
                        // Stored before profileCheckPresentCheck because makeProfileInfo reads it
                        // to build that request.
                        mProfileIndex = carProfile.getIndex();
                        if (mProfileIndex == 0) {
                            // Virtual Key 요청
                            if (BluelinkApp.getSelectedCarInfo() != null && BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null) {
                                checkVirtualKey_Get();
                            } else {
                                endProgress();
                                confirmDialog(getString(R.string.MSG_NOT_BINDING_ACCOUNT_CAR), clickFinish);
                            }
                        } else {
                            profileCheckPresentCheck();
                        }
                    } else {
                        endProgress();
                        confirmDialog(getString(R.string.network_unknown_server_error), clickFinish);
                    }
                } else {
                    endProgress();
                    // CommonCenterDialog.Success receives the HTTP code and clickFinish, so
                    // closing it ends the screen.
                    CommonCenterDialog.Success(mContext, response.code(), clickFinish);
                }
            }

            @Override
            public void onFailure(Call<CarProfile> call, Throwable t) {
                endProgress();
                confirmDialog(getString(R.string.network_unknown_server_error), clickFinish);
            }
        });
    }

    /**
     * Shows the Base64 photo stored by DBUtils, or the default drawable when none is stored. Only
     * the stored case assigns userProfileBitmap, so with no stored photo the field keeps whatever
     * bitmap it held before.
     */
    private void getImageFromLocal() {
        //파일 읽기
        if (DBUtils.getProfileImage(mContext) == null) {
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.ble_user_default);
            setUserProfileImage(image);
        } else {
            userProfileBitmap = Util.getBitmapFromByteArray(Util.base64Decode(DBUtils.getProfileImage(mContext)));
            setUserProfileImage(userProfileBitmap);
        }
    }

    /**
     * Turns a picked image URI into a file path for decoding. A content URI is looked up in the
     * MediaStore DATA column, a file URI gives its path, and any other scheme gives null. Any
     * exception, including one from a null cursor, is swallowed and also yields null; the finally
     * block closes the cursor.
     */
    private String getPath(Uri uri) {
        String filePath = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * 카테고리로 프로파일세팅을 가져온다.
     */
    private ProfileSetup getProfileSetupByCategory(ProfileSetup[] profileSetups,
                                                   String category) {
        // Linear search that returns the first entry whose category matches; a null array or no
        // match gives null, and later duplicates of a category are ignored.
        if (profileSetups == null) {
            return null;
        }
        for (ProfileSetup item : profileSetups) {
            if (item.getCategory().equals(category)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Identifies the user for both server requests with UserID, the current mProfileIndex, an
     * empty name and the stored phone number, so mProfileIndex must be set before this is called.
     */
    private ProfileInfo makeProfileInfo() {
        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.setProfileID(UserID);
        profileInfo.setProfileIndex(mProfileIndex);
        profileInfo.setProfileName("");
        profileInfo.setPhoneNum(preferenceUtil.getPreference("phoneNumber"));
        return profileInfo;
    }

    /**
     * Builds the upload list. Entry "00" holds the profile as Gson JSON when personalization is
     * non-null, and entry "50" holds the photo bytes when userProfileBitmap is non-null. Both
     * carry metadata version 1.0.0 and a saved time stamped now. With neither present, the result
     * is an empty array.
     */
    private ProfileSetup[] makeUpdateSetupFile() {

        ArrayList<ProfileSetup> arraylist = new ArrayList<>();
        ProfileSetup profileSetup;
        /**
         * userProfileFile
         */

        profileSetup = new ProfileSetup();
        profileSetup.setCategory("00");
        profileSetup.setFileName("userProfile.json");

        UtcOffsetTimeG2 savedTime = new UtcOffsetTimeG2();
        //GMT+08:00
        savedTime.setOffset(8);
        // Only the UTC text carries the current time; the fixed offset is stored beside it, not
        // applied to it.
        savedTime.setUtc(Util.getCurrentUTCTimeString("yyyyMMddHHmmss"));
        profileSetup.setSavedTime(savedTime);
        profileSetup.setMetaDataVersion("1.0.0");

        if (personalization != null) {
            // Gson serializes UserProfile's fields under their field names unless annotated
            // otherwise, so renaming a field changes the JSON the receiver gets;
            // makeUserProfileData parses this same form back.
            String jsonString = new Gson().toJson(personalization);
            // Both getBytes here and new String in makeUserProfileData use the platform default
            // charset, which is UTF-8 on Android, so the round trip matches.
            profileSetup.setSetupFile(jsonString.getBytes());
            arraylist.add(profileSetup);
        }
        if (userProfileBitmap != null) {
            /**
             * userProfilePhoto
             */
            ProfileSetup profileSetup2 = new ProfileSetup();
            logcat("userProfilePhoto : " + userProfileBitmap);
            // The photo is re-encoded from the in-memory bitmap by Util.bitmapToByteArray rather
            // than read from the captured file.
            byte[] imageByte = Util.bitmapToByteArray(userProfileBitmap);
            profileSetup2.setSetupFile(imageByte);
            profileSetup2.setCategory("50");
            profileSetup2.setMetaDataVersion("1.0.0");


            profileSetup.setFileName("userProfile.json");

            UtcOffsetTimeG2 savedTime2 = new UtcOffsetTimeG2();
            savedTime2.setOffset(8);
            savedTime2.setUtc(Util.getCurrentUTCTimeString("yyyyMMddHHmmss"));
            profileSetup2.setSavedTime(savedTime2);
            profileSetup2.setFileName("profile.jpg");

            arraylist.add(profileSetup2);
        }
        // Copying into an array of the exact size keeps the list order, so "00" comes before "50".
        ProfileSetup[] profileSetups = new ProfileSetup[arraylist.size()];
        arraylist.toArray(profileSetups);
        return profileSetups;
    }


    /**
     * Replaces personalization with the JSON of a category "00" entry and records that entry's
     * saved time. A null payload returns before either happens. Malformed JSON is logged and
     * leaves the previous profile in place, but the saved time is still taken.
     */
    private void makeUserProfileData(ProfileSetup profileSetup) {
        byte[] setupFile = profileSetup.getSetupFile();
        if (setupFile == null) {
            return;
        }
        String setupFileString = new String(setupFile);

        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "profileJson=" + setupFileString);
        try {
            Gson gson = new Gson();
            personalization = gson.fromJson(setupFileString, UserProfile.class);
        } catch (JsonSyntaxException e) {
            LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "profileSetup to JsonSyntaxException");
            LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "의도됨");
        }
        utcOffsetTimeG2 = profileSetup.getSavedTime();

        String offsetLog = "utcOffsetTimeG2 getUtc=" + utcOffsetTimeG2.getUtc() + " offset=" + utcOffsetTimeG2.getOffset();
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), offsetLog);
    }

    /**
     * Depends on showSelectPopup having set tempDirPath, because getTakePictureIntent builds the
     * output path from it.
     */
    private void openCamera() {
        //사진을 찍기
        startActivityForResult(getTakePictureIntent(), REQUEST_CODE_CAMERA);
    }

    /**
     * Opens a picker over external MediaStore images; the chosen URI comes back under
     * REQUEST_CODE_GALLERY.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Stores the edited profile in DBUtils before sending, so the local copy keeps the edits even
     * if the send fails. isBindedBLE, which only the local-profile path sets, selects the
     * keystoneManager send; otherwise the server upload runs.
     */
    private void profileChangeUpdate() {
        String tag = "profileChangeUpdate";
        LogUtils.logcat(tag, "isBindedBLE " + isBindedBLE);
        if (personalization != null) {
            LogUtils.logcat(tag, "personalization " + personalization.getUnixTimeStamp());
        }

        saveDBUserProfile();

        if (isBindedBLE) {
            checkVirtualKey_Send();
        } else {
            profileChangeUpdate_CCSP();
        }
    }

    /**
     * Uploads the profile and photo entries through ccspManager. Status 200 or 204 counts as
     * success: only then is the photo saved to DBUtils and the screen closed. Any other status, or
     * a network failure, shows a dialog with AppConfig.getCenterNumber() and keeps the screen open
     * for another try.
     */
    private void profileChangeUpdate_CCSP() {
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "profileChangeUpdate_CCSP()");
        ProfileChangeUpdate changeUpdate = new ProfileChangeUpdate();
        changeUpdate.setProfileInfo(makeProfileInfo());
        changeUpdate.setChangedSetupList(makeUpdateSetupFile());

        startProgress(getString(R.string.connect));

        ccspManager.profileChangeUpdate(changeUpdate, new retrofit2.Callback<ProfilePresentResponse>() {
            @Override
            public void onResponse(Call<ProfilePresentResponse> call, Response<ProfilePresentResponse> response) {
                endProgress();
                // 204 is accepted as success because only the status code is read, not a body.
                if (response.code() == 200 || response.code() == 204) {

                    toast(getString(R.string.UserProfile_success_ccs_userprofile));
                    saveImageToLocal();
                    finish();

                } else {
                    String string = String.format(getString(R.string.BleMyRequestActivity_Wait2), AppConfig.getCenterNumber());
                    confirmDialog(string);
                }
            }

            @Override
            public void onFailure(Call<ProfilePresentResponse> call, Throwable t) {
                endProgress();
                String string = String.format(getString(R.string.BleMyRequestActivity_Wait2), AppConfig.getCenterNumber());
                confirmDialog(string);
            }
        });
    }

    private void profileCheckPresentCheck() {
        // Delegates straight to the server download.
        profileCheckPresentCheck_CCSP();
    }

    /**
     * CCSP 프로파일 정보를 조회
     */
    private void profileCheckPresentCheck_CCSP() {
        // Requests the setup entries for categories "00" (profile) and "50" (photo). A 200 or 204
        // with a body goes to successProfilePresentCheck. Retrofit gives a null body for 204, and
        // then the current profile, possibly null, is bound and the local photo is shown. Other
        // codes go to CommonCenterDialog.EnhancedSuccess, and a network failure goes to a dialog
        // that closes the screen.
        String tag = "profileCheckPresentCheck()";
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), tag);
        ProfilePresentRequest profilePresentRequest = new ProfilePresentRequest();
        profilePresentRequest.setProfileInfo(makeProfileInfo());
        //동기화를 해야하는 항목들에 대한 설정을 요청한다.
        profilePresentRequest.setProfileCategory(new String[]{"00", "50"});
        ccspManager.profilePresentCheck(profilePresentRequest, new retrofit2.Callback<ProfilePresentResponse>() {
            @Override
            public void onResponse(Call<ProfilePresentResponse> call,
                                   Response<ProfilePresentResponse> response) {
                endProgress();
                if (response.code() == 200 || response.code() == 204) {
                    ProfilePresentResponse profilePresentResponse = response.body();
                    if (profilePresentResponse != null) {
                        successProfilePresentCheck(profilePresentResponse);
                    } else {
                        bindUserProfile();
                        getImageFromLocal();
                    }
                } else {
                    CommonCenterDialog.EnhancedSuccess(mContext, response.code(), clickFinish);
                }
            }

            @Override
            public void onFailure(Call<ProfilePresentResponse> call, Throwable t) {
                endProgress();
                confirmDialog(getString(R.string.network_unknown_server_error), clickFinish);
            }
        });
    }

    private void saveDBUserProfile() {
        // Writes personalization, which may be null, to DBUtils; checkLocalProfile later reads
        // this copy back.
        DBUtils.saveUserProfile(mContext, personalization);
    }


    private void saveImageToLocal() {
        // Stores the current photo as Base64 text in DBUtils, the form getImageFromLocal decodes;
        // a null bitmap leaves the stored photo unchanged.
        if (userProfileBitmap != null) {
            byte[] imageByte = Util.bitmapToByteArray(userProfileBitmap);
            DBUtils.setProfileImage(mContext, Util.base64Encode(imageByte));
        }
    }

    private void saveUserProfile() {
        // Run by the bottom button. It stamps the profile with the current time in whole seconds
        // since the epoch, then hands off to profileChangeUpdate. The int cast holds the value
        // exactly only while it stays below 2^31 seconds.
        int unix_time_stamp = (int) (System.currentTimeMillis() / 1000L);
        String tag2 = "saveUserProfile";
        LogUtils.logcat(tag2, "CLICK : saveUserProfile time " + unix_time_stamp);

        if (personalization != null) {
            personalization.setUnixTimeStamp(unix_time_stamp);
        } else {
            LogUtils.logcat(tag2, "personalization is null ");
        }

        profileChangeUpdate();
    }

    private void sendBleUserProfile(UserProfile userProfile) {
        // Sends the profile to the car through keystoneManager when checkBleAvailable passes. The
        // bytes returned on success are not used: success shows a toast and closes the screen. An
        // error, or unavailable BLE, shows a dialog that closes it.
        LogUtils.logcat("sendBleUserProfile ", "userProfile: " + userProfile);
        if (userProfile != null) {
            LogUtils.logcat("sendBleUserProfile ", "getUnixTimeStamp: " + userProfile.getUnixTimeStamp());
        }
        if (checkBleAvailable()) {
            startProgress(getString(R.string.progress_ble_sending_userprofile));

            keystoneManager.performAction_USER_PROFILE(userProfile, new KeystoneCallback<byte[]>() {

                @Override
                public void Error(KeystoneException e) {
                    endProgress();
                    confirmDialog(getString(R.string.network_unknown_server_error), clickFinish);
                }

                @Override
                public void Success(byte[] signedChallenge) {
                    endProgress();

                    toast(getString(R.string.UserProfile_success_ccs_userprofile));
                    finish();
                }
            });
        } else {
            confirmDialog(getString(R.string.no_have_virtual_key_no_navigation), clickFinish);
        }
    }

    private void setUpdateDate() {

        // Fills the last-update label. A server saved time takes priority: its UTC text goes to
        // Util.addTimeDate with its offset as a Calendar.HOUR_OF_DAY amount and is formatted to
        // seconds. Otherwise the profile's own date is formatted to minutes. With neither, the
        // label is left unchanged and the remaining branches only log.
        if (utcOffsetTimeG2 != null) {
            String lastUpdateTime = Util.addTimeDate(utcOffsetTimeG2.getUtc(), null,
                    Calendar.HOUR_OF_DAY, utcOffsetTimeG2.getOffset(), "yyyy.MM.dd HH:mm:ss");
            LogUtils.logcat("setUpdateDate lastUpdateTime", lastUpdateTime);
            txt_CollapseInnerView_LastUpdateTime.setText(lastUpdateTime);
        } else {
            if (personalization != null && personalization.getUnixTimeDate() != null) {
                txt_CollapseInnerView_LastUpdateTime.setText(Util.getDateString(personalization.getUnixTimeDate(), "yyyy.MM.dd HH:mm"));
            }
            if (personalization == null) {
                LogUtils.logcat("setUpdateDate", "personalization is null");

            } else if (personalization.getUnixTimeStamp() == 0) {
                LogUtils.logcat("setUpdateDate", "personalization.getUnixTimeStamp() == 0");

            } else {
                LogUtils.logcat("setUpdateDate", "personalization is = " + personalization.getUnixTimeStamp());

            }
        }
    }

    private void setUserProfileImage(Bitmap bitmap) {
        // Wraps the bitmap in a circular RoundedBitmapDrawable; the bitmap must not be recycled
        // while this drawable displays it.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);
        img_UserProfileActivity_UserImage.setImageDrawable(drawable);
    }

    private void showHideLayout() {
        // TMU 정보의 옵션에 따라 레이아웃을 보여주거나 숨김 처리를 한다.
        TmuInfo tmuInfo = DBUtils.getTmuInfo(this);

        if (tmuInfo.userProfileOption == null) {
            toastDebug("tmuInfo.userProfileOption is null");
            finish();
            return;
        }

        //Driver Assistance
        if (tmuInfo.userProfileOption.laneFollowingAssist == 0 && tmuInfo.userProfileOption.blindSpotSafety == 0) {
            lin_driver_assistant.setVisibility(View.GONE);
        } else {
            lin_driver_assistant.setVisibility(View.VISIBLE);
            if (tmuInfo.userProfileOption.laneFollowingAssist == 1) {
                toggle_UserProfileActivity_LaneFallowingAssist.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_LaneFallowingAssist.setVisibility(View.GONE);
            }
            if (tmuInfo.userProfileOption.blindSpotSafety == 1) {
                toggle_UserProfileActivity_BlindSpotSafety.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_BlindSpotSafety.setVisibility(View.GONE);
            }
        }

        //Door/Trunk
        if (tmuInfo.userProfileOption.autoLock == 0
                && tmuInfo.userProfileOption.autoUnlock == 0
                && tmuInfo.userProfileOption.walkAwayLock == 0
                && tmuInfo.userProfileOption.hornFeedback == 0
                && tmuInfo.userProfileOption.smartTrunk == 0) {
            lin_door_trunk.setVisibility(View.GONE);
        } else {
            lin_door_trunk.setVisibility(View.VISIBLE);
            if (tmuInfo.userProfileOption.autoLock == 1) {
                toggle_UserProfileActivity_AutoLock.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_AutoLock.setVisibility(View.GONE);
            }
            if (tmuInfo.userProfileOption.autoUnlock == 1) {
                toggle_UserProfileActivity_AutoUnLock.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_AutoUnLock.setVisibility(View.GONE);
            }
            if (tmuInfo.userProfileOption.walkAwayLock == 1) {
                toggle_UserProfileActivity_WalkAwayLock.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_WalkAwayLock.setVisibility(View.GONE);
            }
            if (tmuInfo.userProfileOption.hornFeedback == 1) {
                toggle_UserProfileActivity_HornFeedback.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_HornFeedback.setVisibility(View.GONE);
            }
            if (tmuInfo.userProfileOption.smartTrunk == 1) {
                toggle_UserProfileActivity_Trunk.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_Trunk.setVisibility(View.GONE);
            }
        }
        //Convenience

        if (tmuInfo.userProfileOption.seatSteering == 0) {
            lin_convenience.setVisibility(View.GONE);
        } else {
            lin_convenience.setVisibility(View.VISIBLE);
            if (tmuInfo.userProfileOption.seatSteering == 1) {
                toggle_UserProfileActivity_SeatEasyAccess.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_SeatEasyAccess.setVisibility(View.GONE);
            }
        }

        //Welcome Effect
        if (tmuInfo.userProfileOption.welcomeEnableonDoorUnlock == 0 && tmuInfo.userProfileOption.welcomeEnableonDriverApproach == 0) {
            lin_welcome.setVisibility(View.GONE);
        } else {
            if (tmuInfo.userProfileOption.welcomeEnableonDoorUnlock == 1) {
                toggle_UserProfileActivity_WelcomeMirror_DoorUnlock.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_WelcomeMirror_DoorUnlock.setVisibility(View.GONE);
            }
            if (tmuInfo.userProfileOption.welcomeEnableonDriverApproach == 1) {
                toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setVisibility(View.VISIBLE);
            } else {
                toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setVisibility(View.GONE);
            }
        }
    }

    //카메라 또는 갤러리를 선택하는 팝업을 띄운다.
    private void showSelectPopup() {
        //임시Directory path를 정해준다.
        tempDirPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_Name) + "/" + "temp" + "/";
        //외부저장소에 temp된 파일이 있다면 전부 삭제해 준다.
        deleteTempFile(new File(tempDirPath));

        // Each dialog button launches its picker and then dismisses the dialog; the picture comes
        // back through onActivityResult.
        Util.customViewDialog(
                mContext,
                getString(R.string.FavoriteAddActivity_AddPhoto),
                getString(R.string.MainActivity_select_share_option_below),
                R.layout.customdialog_choose_image,
                new CustomDialog.OnCustomInitialize() {

                    private ContentButton btn_CustomDialog_Camera, btn_CustomDialog_Gallery;

                    @Override
                    public void onInitialize(View parent, final CustomDialog dialog) {

                        btn_CustomDialog_Camera = parent.findViewById(R.id.btn_CustomDialog_Camera);
                        btn_CustomDialog_Gallery = parent.findViewById(R.id.btn_CustomDialog_Gallery);
                        btn_CustomDialog_Camera.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openCamera();
                                dialog.dismiss();
                            }
                        });

                        btn_CustomDialog_Gallery.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openGallery();
                                dialog.dismiss();
                            }
                        });
                    }
                },
                getString(R.string.Common_Close),
                null,
                false);
    }

    /**
     * Applies the server download, with changed entries taking priority. Changed "00" is parsed
     * first, and present "00" only if personalization is still null. For the photo, changed "50"
     * bytes are decoded and saved to DBUtils; if they fail to decode, present "50" is decoded into
     * memory without being saved. Finally getImageFromLocal shows whatever DBUtils holds.
     */
    private void successProfilePresentCheck(ProfilePresentResponse presentResponse) {
        String tag = "successProfilePresentCheck()";
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), tag);


        /**변경된 파일 처리*/
        ProfileSetup[] changedProfileSetups =
                presentResponse.getChangedSetupList();
        ProfileSetup fileProfile_00 = getProfileSetupByCategory(changedProfileSetups, "00");
        if (fileProfile_00 == null) {
            LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "changedSetupList category 00 is Empty");
        } else {
            LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "changedSetupList category 00 is Exist");
            makeUserProfileData(fileProfile_00);
        }
        // Runs before the present-list fallback below, so only a saved time from the changed list
        // reaches the label here.
        setUpdateDate();

        /**기존 파일 처리*/
        ProfileSetup[] presentProfileSetups =
                presentResponse.getPresentSetupList();

        // Still null when the changed list had no usable "00" entry, because nothing earlier on
        // this path sets it.
        if (personalization == null) {
            ProfileSetup presentFileProfile_00 = getProfileSetupByCategory
                    (presentProfileSetups, "00");
            if (presentFileProfile_00 == null) {
                LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "presentProfileSetups category 00 is Empty");
            } else {
                LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "presentProfileSetups category 00 is Exist");
                makeUserProfileData(presentFileProfile_00);
            }
        }
        // Binds after both lists are tried; with no profile from either, bindUserProfile creates
        // an empty one and leaves the widgets as laid out.
        bindUserProfile();

        //퍼스널라이즈 이미지를 가져온다.
        ProfileSetup fileProfile_50 = getProfileSetupByCategory(changedProfileSetups, "50");

        if (fileProfile_50 != null) {
            //변경된 이미지에 SetupFile이 있다면 변경된 이미지로 만든다.
            //없다면 존재하는 이미지로 뿌려준다.
            byte[] image = fileProfile_50.getSetupFile();
            if (image != null) {
                String imageByBase64 = Util.base64Encode(image);
                logcat("받은 이미지 : " + imageByBase64);

                // A successful decode is saved to DBUtils, so the getImageFromLocal call at the
                // end decodes these same bytes back and shows them.
                userProfileBitmap = Util.getBitmapFromByteArray(image);
                if (userProfileBitmap != null) {
                    LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "PresentCheck category:50 imageData");
                    saveImageToLocal();
                } else {
                    // The present-list fallback sets userProfileBitmap in memory only, and
                    // getImageFromLocal then replaces it if DBUtils holds a stored photo.
                    ProfileSetup presentFileProfile_50 = getProfileSetupByCategory(presentProfileSetups, "50");
                    if (presentFileProfile_50 != null) {
                        byte[] image2 = presentFileProfile_50.getSetupFile();
                        userProfileBitmap = Util.getBitmapFromByteArray(image2);
                    }
                }

            }
        }
        // Runs on every path through this method, so when there is no changed "50" entry the
        // stored or default photo is shown.
        getImageFromLocal();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both branches decode with PictureUtils.getSampleSizeBitmap at sample size 4, rotate by
        // the file's EXIF orientation, and recycle the old bitmap only after a new one has
        // decoded, so a failed decode changes nothing.
        super.onActivityResult(requestCode, resultCode, intent);

        Bitmap bitmap;

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    // tempDirPath ends with "/", so plain concatenation gives the file that the
                    // camera was told to write.
                    String filePath = cameraDirPath + pictureFileName;
                    // On a cancel, devices whose Build.MANUFACTURER does not match the string in
                    // this check delete the file and stop; matching devices still try to decode
                    // it.
                    if (!Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
                        if (resultCode == RESULT_CANCELED) {
                            PictureUtils.deleteBitmapFile(mContext, filePath);
                            return;
                        }
                    }
                    bitmap = PictureUtils.getSampleSizeBitmap(filePath, 4);
                    if (bitmap != null) {
                        if (userProfileBitmap != null) {
                            userProfileBitmap.recycle();
                            userProfileBitmap = null;
                        }
                        userProfileBitmap = bitmap;
                        // Rotation replaces the decoded bitmap, and the rotated result is what
                        // gets shown, stored and uploaded.
                        userProfileBitmap = PictureUtils.rotate(userProfileBitmap, PictureUtils.exifOrientationToDegrees(filePath));
                        setUserProfileImage(userProfileBitmap);
                    }
                }
                break;
            case REQUEST_CODE_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The returned intent carries the picked URI; getPath turns it into a file
                    // path because the decode and EXIF helpers take paths.
                    Uri uri = intent.getData();
                    galleryPath = getPath(uri);
                    // The old bitmap is released only after the new one decoded. A failed
                    // decode therefore leaves the previous image in place.
                    bitmap = PictureUtils.getSampleSizeBitmap(galleryPath, 4);
                    if (bitmap != null) {
                        if (userProfileBitmap != null) {
                            userProfileBitmap.recycle();
                            userProfileBitmap = null;
                        }
                        userProfileBitmap = PictureUtils.rotate(bitmap, PictureUtils.exifOrientationToDegrees(galleryPath));
                        setUserProfileImage(userProfileBitmap);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only sets the layout; the views that initLayout looks up come from this layout, so it
        // must be set first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
    }

    /**
     * Given to dialogs on paths where the screen cannot continue, so dismissing them closes the
     * activity.
     */
    private View.OnClickListener clickFinish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void getInitializeParameter() {
        // Reads the selected user and VIN from preferences; initLayout shows UserID and the
        // network and key checks use it, so this must run before them.
        UserID = preferenceUtil.getPreference("selectedUserID");
        vinNumber = preferenceUtil.getPreference("selectedVin");
    }

    public Intent getTakePictureIntent() {

        // Builds the capture intent, which tells the camera through EXTRA_OUTPUT to write the
        // full-size photo to tempDirPath plus pictureFileName. createPicturePath runs first to set
        // both. Below API 24 a file URI is used; from API 24 the platform rejects file URIs
        // exposed to other apps, so a FileProvider content URI is used instead.
        cameraDirPath = createPicturePath(mContext);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra("return-data", true);

        Uri photoURI;
        if (Build.VERSION.SDK_INT < 24) {
            photoURI = Uri.fromFile(new File(cameraDirPath, pictureFileName));
        } else {
            File f = new File(cameraDirPath, pictureFileName);
            // The authority, package name plus ".fileprovider", must match a FileProvider declared
            // in the manifest whose paths cover tempDirPath, or getUriForFile throws
            // IllegalArgumentException.
            photoURI = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", f);
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // The camera opens as its own document task and is kept out of the recents list.
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return takePictureIntent;
    }

    @Override
    public void initLayout() {
        // Looks up the views, sets the user ID text and wires the listeners: every toggle shares
        // toggleButtonClickListener, and each of the four radio groups has its own listener. The
        // bottom button sends the profile through saveUserProfile.
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "initLayout()");
        setTitleText(getString(R.string.BaseActivity_Menu_UserProfile));
        // The last-update row is made visible here, and setUpdateDate fills its text later.
        findViewById(R.id.lin_CollapseInnerView_LastUpdateTime).setVisibility(View.VISIBLE);
        txt_UserProfileActivity_UserID = (TextView) findViewById(R.id.txt_UserProfileActivity_UserID);
        txt_UserProfileActivity_UserID.setText(UserID);
        txt_CollapseInnerView_LastUpdateTime = (TextView) findViewById(R.id.txt_CollapseInnerView_LastUpdateTime);
        lin_UserProfileActivity_UserImage = (LinearLayout) findViewById(R.id.lin_UserProfileActivity_UserImage);
        rel_UserProfileActivity_UserImage = (RelativeLayout) findViewById(R.id.rel_UserProfileActivity_UserImage);
        // Tapping the photo area opens the camera or gallery chooser.
        rel_UserProfileActivity_UserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPopup();
            }
        });
        img_UserProfileActivity_UserImage = (ImageView) findViewById(R.id.img_UserProfileActivity_UserImage);

        lin_driver_assistant = (LinearLayout) findViewById(R.id.lin_driver_assistant);
        toggle_UserProfileActivity_LaneFallowingAssist =
                (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_LaneFallowingAssist);
        toggle_UserProfileActivity_LaneFallowingAssist.setOnClickListener(toggleButtonClickListener);
        toggle_UserProfileActivity_BlindSpotSafety =
                (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_BlindSpotSafety);
        toggle_UserProfileActivity_BlindSpotSafety.setOnClickListener(toggleButtonClickListener);
        rgpRearCrossTrafficSafety = (RadioGroup) findViewById(R.id.rgpRearCrossTrafficSafety);
        rgpRearCrossTrafficSafety.setOnCheckedChangeListener(rearCrossTrafficSafetyListener);
        rbtRearCrossTrafficSafety_warn = (RadioButton) findViewById(R.id.rbtRearCrossTrafficSafety_warn);
        rbtRearCrossTrafficSafety_activeAssist = (RadioButton) findViewById(R.id.rbtRearCrossTrafficSafety_activeAssist);
        lin_door_trunk = (LinearLayout) findViewById(R.id.lin_door_trunk);
        toggle_UserProfileActivity_AutoLock = (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_AutoLock);
        toggle_UserProfileActivity_AutoLock.setOnClickListener(toggleButtonClickListener);
        rgpAutoLock = (RadioGroup) findViewById(R.id.rgpAutoLock);
        rgpAutoLock.setOnCheckedChangeListener(autoLockListener);
        rbtAutoLock_enableOnSpeed = (RadioButton) findViewById(R.id.rbtAutoLock_enableOnSpeed);
        rbtAutoLock_enableOnShift = (RadioButton) findViewById(R.id.rbtAutoLock_enableOnShift);
        toggle_UserProfileActivity_AutoUnLock = (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_AutoUnLock);
        toggle_UserProfileActivity_AutoUnLock.setOnClickListener(toggleButtonClickListener);
        rgpAutoUnlock = (RadioGroup) findViewById(R.id.rgpAutoUnlock);
        rgpAutoUnlock.setOnCheckedChangeListener(autoUnlockListener);
        rbtAutoUnlock_vehicleOff = (RadioButton) findViewById(R.id.rbtAutoUnlock_vehicleOff);
        rbtAutoUnlock_shiftToP = (RadioButton) findViewById(R.id.rbtAutoUnlock_shiftToP);
        toggle_UserProfileActivity_WalkAwayLock = (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_WalkAwayLock);
        toggle_UserProfileActivity_WalkAwayLock.setOnClickListener(toggleButtonClickListener);
        toggle_UserProfileActivity_HornFeedback = (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_HornFeedback);
        toggle_UserProfileActivity_HornFeedback.setOnClickListener(toggleButtonClickListener);
        toggle_UserProfileActivity_Trunk = (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_Trunk);
        toggle_UserProfileActivity_Trunk.setOnClickListener(toggleButtonClickListener);
        lin_convenience = (LinearLayout) findViewById(R.id.lin_convenience);
        toggle_UserProfileActivity_SeatEasyAccess = (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_SeatEasyAccess);
        toggle_UserProfileActivity_SeatEasyAccess.setOnClickListener(toggleButtonClickListener);
        rgpSeatEasyAccess = (RadioGroup) findViewById(R.id.rgpSeatEasyAccess);
        rgpSeatEasyAccess.setOnCheckedChangeListener(seatEasyAccessListener);
        rbtSeatEasyAccess_normal = (RadioButton) findViewById(R.id.rbtSeatEasyAccess_normal);
        rbtSeatEasyAccess_extended = (RadioButton) findViewById(R.id.rbtSeatEasyAccess_extended);
        toggle_UserProfileActivity_AutoAirCleaning = (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_AutoAirCleaning);
        toggle_UserProfileActivity_AutoAirCleaning.setOnClickListener(toggleButtonClickListener);
        lin_welcome = (LinearLayout) findViewById(R.id.lin_welcome);
        toggle_UserProfileActivity_WelcomeMirror_DoorUnlock = (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_WelcomeMirror_DoorUnlock);
        toggle_UserProfileActivity_WelcomeMirror_DoorUnlock.setOnClickListener(toggleButtonClickListener);
        toggle_UserProfileActivity_WelcomeMirror_DriverApproach = (CommonToggleButton) findViewById(R.id.toggle_UserProfileActivity_WelcomeMirror_DriverApproach);
        toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setOnClickListener(toggleButtonClickListener);


        showBottomButton(getString(R.string.EngineStartActivity_SendToCar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserProfile();
            }
        });
    }

    @Override
    public void initProcess() {
        // Chooses where the profile comes from. A BLE vehicle without TMS control hides the photo
        // area, since the keystoneManager send carries only the profile. With TMS control the
        // server path runs. Otherwise the virtual-key path runs if the selected car has key info;
        // if it has none, nothing loads and the widgets stay as laid out.
        LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "initProcess() begin");

        if (ServiceUtil.isBleVehicleType(this) && !ServiceUtil.isTMSControlAvailable(this)) {
            lin_UserProfileActivity_UserImage.setVisibility(View.GONE);
            LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "initProcess() 1");
        }

        if (ServiceUtil.isTMSControlAvailable(this)) {
            LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "initProcess() 2");
            // The progress indicator started here is ended in getCarProfile's callbacks or in the
            // calls they lead to.
            startProgress(getString(R.string.connect));
            //ccsp정보로 사용자 검색
            getCarProfile();
        } else {
            LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "initProcess() 3");
            if (BluelinkApp.getSelectedCarInfo() != null && BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null) {
                LogUtils.logcat(UserProfileActivity.class.getSimpleName(), "initProcess() 4");
                // The progress indicator started here is ended in checkVirtualKey_Get's callbacks.
                startProgress(R.string.connect);
                checkVirtualKey_Get();
            }
        }
    }

    /**
     * Radio selections write the codes bindUserProfile reads: warn is 1 and active assist is 0.
     * toggleButtonClickListener also calls this directly with getCheckedRadioButtonId; when no
     * radio is checked that is -1, which matches no case and leaves the code unchanged.
     */
    private RadioGroup.OnCheckedChangeListener rearCrossTrafficSafetyListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.rbtRearCrossTrafficSafety_warn:
                            personalization.setBlindSpotSafety(1);
                            break;
                        case R.id.rbtRearCrossTrafficSafety_activeAssist:
                            personalization.setBlindSpotSafety(0);
                            break;
                    }
                }
            };

    /**
     * Enable on speed writes 1 and enable on shift writes 2. For example, turning AutoLock on with
     * no radio checked passes -1, so the code stays 0.
     */
    private RadioGroup.OnCheckedChangeListener autoLockListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.rbtAutoLock_enableOnSpeed:
                            personalization.setDoor_Trunk_AutoLock(1);
                            break;
                        case R.id.rbtAutoLock_enableOnShift:
                            personalization.setDoor_Trunk_AutoLock(2);
                            break;
                    }
                }
            };

    /**
     * Vehicle off writes 1 and shift to P writes 2; -1 leaves the code as it was, as in the other
     * groups.
     */
    private RadioGroup.OnCheckedChangeListener autoUnlockListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.rbtAutoUnlock_vehicleOff:
                            personalization.setDoor_Trunk_AutoUnLock(1);
                            break;
                        case R.id.rbtAutoUnlock_shiftToP:
                            personalization.setDoor_Trunk_AutoUnLock(2);
                            break;
                    }
                }
            };

    /**
     * Normal writes 1 and extended writes 2; 0 is written only when the seat toggle is switched
     * off.
     */
    private RadioGroup.OnCheckedChangeListener seatEasyAccessListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.rbtSeatEasyAccess_normal:
                            personalization.setSeat_Steering(1);
                            break;
                        case R.id.rbtSeatEasyAccess_extended:
                            personalization.setSeat_Steering(2);
                            break;
                    }
                }
            };

    /**
     * Copies a toggle's new state into the profile after a click. Plain toggles write 1 or 0. A
     * toggle with a radio group, when switched on, shows the group and re-applies its current
     * selection through that group's listener; when switched off, it hides the group and writes
     * the off code.
     */
    private View.OnClickListener toggleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toggle_UserProfileActivity_LaneFallowingAssist:
                    if (toggle_UserProfileActivity_LaneFallowingAssist.isChecked()) {
                        personalization.setDrivingAssist_LaneFollowingAssist(1);
                    } else {
                        personalization.setDrivingAssist_LaneFollowingAssist(0);
                    }
                    break;
                // Off is 2 for blind spot because 0 already means active assist; the other grouped
                // settings use 0 for off.
                case R.id.toggle_UserProfileActivity_BlindSpotSafety:
                    if (toggle_UserProfileActivity_BlindSpotSafety.isChecked()) {
                        rgpRearCrossTrafficSafety.setVisibility(View.VISIBLE);
                        rearCrossTrafficSafetyListener.onCheckedChanged(rgpRearCrossTrafficSafety, rgpRearCrossTrafficSafety.getCheckedRadioButtonId());
                    } else {
                        rgpRearCrossTrafficSafety.setVisibility(View.GONE);
                        personalization.setBlindSpotSafety(2);
                    }
                    break;
                case R.id.toggle_UserProfileActivity_AutoLock:
                    if (toggle_UserProfileActivity_AutoLock.isChecked()) {
                        rgpAutoLock.setVisibility(View.VISIBLE);
                        autoLockListener.onCheckedChanged(rgpAutoLock, rgpAutoLock.getCheckedRadioButtonId());
                    } else {
                        rgpAutoLock.setVisibility(View.GONE);
                        personalization.setDoor_Trunk_AutoLock(0);
                    }
                    break;
                case R.id.toggle_UserProfileActivity_AutoUnLock:
                    if (toggle_UserProfileActivity_AutoUnLock.isChecked()) {
                        rgpAutoUnlock.setVisibility(View.VISIBLE);
                        autoUnlockListener.onCheckedChanged(rgpAutoUnlock, rgpAutoUnlock.getCheckedRadioButtonId());
                    } else {
                        rgpAutoUnlock.setVisibility(View.GONE);
                        personalization.setDoor_Trunk_AutoUnLock(0);
                    }
                    break;
                case R.id.toggle_UserProfileActivity_WalkAwayLock:
                    if (toggle_UserProfileActivity_WalkAwayLock.isChecked()) {
                        personalization.setDoor_Trunk_WalkAwayLock(1);
                    } else {
                        personalization.setDoor_Trunk_WalkAwayLock(0);
                    }
                    break;
                case R.id.toggle_UserProfileActivity_HornFeedback:
                    if (toggle_UserProfileActivity_HornFeedback.isChecked()) {
                        personalization.setDoor_Trunk_HornFeedBack(1);
                    } else {
                        personalization.setDoor_Trunk_HornFeedBack(0);
                    }
                    break;
                case R.id.toggle_UserProfileActivity_Trunk:
                    if (toggle_UserProfileActivity_Trunk.isChecked()) {
                        personalization.setDoor_Trunk_SmartTrunk(1);
                    } else {
                        personalization.setDoor_Trunk_SmartTrunk(0);
                    }
                    break;
                case R.id.toggle_UserProfileActivity_SeatEasyAccess:
                    if (toggle_UserProfileActivity_SeatEasyAccess.isChecked()) {
                        rgpSeatEasyAccess.setVisibility(View.VISIBLE);
                        seatEasyAccessListener.onCheckedChanged(rgpSeatEasyAccess, rgpSeatEasyAccess.getCheckedRadioButtonId());
                    } else {
                        rgpSeatEasyAccess.setVisibility(View.GONE);
                        personalization.setSeat_Steering(0);
                    }
                    break;
                // Switching door unlock on enables the approach toggle again but leaves its
                // checked state and profile code as they were.
                case R.id.toggle_UserProfileActivity_WelcomeMirror_DoorUnlock:
                    if (toggle_UserProfileActivity_WelcomeMirror_DoorUnlock.isChecked()) {
                        personalization.setWelcomeMirror_Light_Enable_on_Door_Unlock(1);
                        toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setEnabled(true);
                    } else {
                        personalization.setWelcomeMirror_Light_Enable_on_Door_Unlock(0);
                        // Turning door-unlock off forces the dependent toggle off and disables it.
                        // Its profile field is set to off as well.
                        personalization.setWelcomeMirror_Light_Enable_on_Driver_Approach(0);
                        toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setChecked(false);
                        toggle_UserProfileActivity_WelcomeMirror_DriverApproach.setEnabled(false);
                    }
                    break;
                case R.id.toggle_UserProfileActivity_WelcomeMirror_DriverApproach:
                    if (toggle_UserProfileActivity_WelcomeMirror_DriverApproach.isChecked()) {
                        personalization.setWelcomeMirror_Light_Enable_on_Driver_Approach(1);
                    } else {
                        personalization.setWelcomeMirror_Light_Enable_on_Driver_Approach(0);
                    }
                    break;
            } // end of switch
        } // end of onClick()
    };
}
