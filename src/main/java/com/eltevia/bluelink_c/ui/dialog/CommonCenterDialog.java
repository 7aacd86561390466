/*
 * Turns integer server result codes into confirmation dialogs shown through Util.confirmDialog.
 * Success holds the main code-to-message switch. EnhancedSuccess routes through it but replaces
 * the button action for codes 450 and 455. ResultInfoSuccess opens a password or PIN change screen
 * for 350 and 360 instead of showing a dialog. Each two-argument overload forwards to its
 * three-argument form with a null listener, and the three-argument Success, ResultInfoSuccess and
 * EnhancedSuccess return at once when the context is null.
 */
package com.eltevia.bluelink_c.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.custom.dialog.CustomDialogListener;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.user.CCSPChangePinActivity;
import com.eltevia.bluelink_c.ui.user.ChangePasswordActivity;
import com.eltevia.bluelink_c.ui.user.ChangePinActivity;
import com.eltevia.bluelink_c.util.Util;

/**
 * Holds only static methods and no fields, so calls share no state.
 */
public class CommonCenterDialog {
    public static void Error(Context context, int vResult) {
        Error(context, vResult, null);
    }

    public static void Error(Context context, int vResult, CustomDialogListener vButtonClickListener) {
    }

    public static void Success(Context context, int vResult) {
        Success(context, vResult, null);
    }

    // Shows the message matching the server result code
    public static void Success(final Context context, int vResult, View.OnClickListener vButtonClickListener) {
        // A null context shows nothing, and the caller's listener is then never invoked.
        if (context == null)
            return;
        switch (vResult) {
            // Code 1 is the only value below 400 with its own message; any other unlisted value,
            // such as 0 or 200, falls to the default branch.
            case 1:
                Util.confirmDialog(context, R.string.req_fail, vButtonClickListener);
                break;
            // These three codes share the wrong sign-in information message.
            case 401:
            case 456:
            case 457:
                Util.confirmDialog(context, R.string.dialog_signin_wrong_info, vButtonClickListener);
                break;
            case 403:
                Util.confirmDialog(context, R.string.network_error_Forbidden, vButtonClickListener);
                break;
            // This group and 500 to 502 below show the same server-response message, so moving 504
            // between them changes nothing on screen.
            case 459:
            case 460:
            case 463:
            case 504:
                Util.confirmDialog(context, R.string.network_error_on_server_response, vButtonClickListener);
                break;
            case 500:
            case 501:
            case 502:
                Util.confirmDialog(context, R.string.network_error_on_server_response, vButtonClickListener);
                break;
            // Codes 508 to 515 plus 554 all report that the vehicle cannot use the service.
            case 508:
            case 509:
            case 510:
            case 511:
            case 512:
            case 513:
            case 514:
            case 515:
            case 554:
                Util.confirmDialog(context, R.string.network_error_vehicle_unable_use_service, vButtonClickListener);
                break;
            case 462:
                Util.confirmDialog(context, R.string.network_error_unauthoried_service, vButtonClickListener);
                break;
            case 458:
            case 461:
                Util.confirmDialog(context, R.string.network_error_unopend_vin, vButtonClickListener);
                break;
            case 455:
                Util.confirmDialog(context, R.string.session_expired, vButtonClickListener);
                break;
            // For 464 the caller's listener is dropped: the button always leads to the login
            // screen, whatever listener was passed in.
            case 464:
                Util.confirmDialog(context, R.string.exceed_auth_count, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.goToLoginActivity(context);
                    }
                });
                break;
            case 465:
                Util.confirmDialog(context, R.string.network_error_invalid_pin, vButtonClickListener);
                break;
            // 530, 533 and 597 below all show the same req_internal_response message.
            case 530:
            case 533:
                Util.confirmDialog(context, R.string.req_internal_response, vButtonClickListener);
                break;
            case 531:
                Util.confirmDialog(context, R.string.req_svr_in_progress, vButtonClickListener);
                break;
            case 408:
                Util.confirmDialog(context, R.string.network_error_server_time_out, vButtonClickListener);
                break;
            // 450 lands here when Success is called directly; EnhancedSuccess reaches this same
            // message for 450 but swaps the button action for the SMS certification screen.
            case 400:
            case 404:
            case 405:
            case 411:
            case 412:
            case 413:
            case 414:
            case 415:
            case 422:
            case 450:
            case 451:
            case 452:
            case 453:
            case 454:
                Util.confirmDialog(context, R.string.network_err_send_f, vButtonClickListener);
                break;
            case 556:
                Util.confirmDialog(context, R.string.tcp_wakeup_failure, vButtonClickListener);
                break;
            case 597:
                Util.confirmDialog(context, R.string.req_internal_response, vButtonClickListener);
                break;
            // Any code not listed, for example 402 or 503, shows the unknown server error message
            // with the caller's listener.
            default:
                Util.confirmDialog(context, R.string.network_unknown_server_error, vButtonClickListener);
                break;
        }
    }

    public static void ResultInfoSuccess(Context context, int vResult) {
        ResultInfoSuccess(context, vResult, null);
    }

    /**
     * Codes 350 and 360 start an activity and show no dialog, so the listener is used only by the
     * default branch.
     */
    public static void ResultInfoSuccess(final Context context, int vResult, View.OnClickListener vButtonClickListener) {
        if (context == null)
            return;
        Intent intentChangePassword;
        switch (vResult)
        {
            case 350:
                intentChangePassword = new Intent(context, ChangePasswordActivity.class);
                context.startActivity(intentChangePassword);
                break;
            case 360:
                // For 360 the PIN screen depends on BluelinkApp.isCCSP(): true opens
                // CCSPChangePinActivity, false opens ChangePinActivity.
                intentChangePassword = BluelinkApp.isCCSP() ? new Intent(context, CCSPChangePinActivity.class) : new Intent(context, ChangePinActivity.class);
                context.startActivity(intentChangePassword);
                break;
            default:
                Util.confirmDialog(context, R.string.network_unknown_server_error, vButtonClickListener);
        }
    }

    public static void EnhancedSuccess(Context context, int vResult) {
        EnhancedSuccess(context, vResult, null);
    }

    /**
     * Adds navigation to Success for two codes. 450 keeps the network_err_send_f message but its
     * button opens SMS certification, and 455 keeps session_expired but its button opens login.
     * Both ignore the caller's listener, while every other code passes it through unchanged.
     */
    public static void EnhancedSuccess(final Context context, int vResult, View.OnClickListener vButtonClickListener) {
        if (context == null)
            return;
        switch (vResult) {
            case 450:
                Success(context, vResult, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.goToSmsCertificationActivity(context);
                    }
                });
                break;
            case 455:
                Success(context, vResult, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.goToLoginActivity(context);
                    }
                });
                break;
            default:
                Success(context, vResult, vButtonClickListener);
                break;
        }
    }
}
