/*
 * Form for asking a key owner for a digital key. The user gives an owner ID, filled from the
 * KEY_BARCODE extra or a QR scan, and/or a phone number, plus a required message; the send button
 * checks these and posts them through DkcProtocolManager. initProcess fills the ID field found in
 * initLayout with the barcode read in getInitializeParameter, so those three must run in that
 * order. On the reply, 200 or 204 confirms and finishes with RESULT_OK, 404 shows a fixed error,
 * and other codes are turned into a message from the JSON error body.
 */
package com.eltevia.bluelink_c.ui.ble;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.DkcCommonResponse;
import com.eltevia.bluelink_c.network.model.DkcRequestToOwnerResponse;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class RequestKeyActivity extends BaseActivity_CommonGNB {

    public static final int REQUESTCODE_QRSCAN = 36654;

    /**
     * Initial owner ID taken from the launching intent; it can be null if the extra is absent.
     */
    private String barcode;
    private DkcProtocolManager dkcProtocolManager;
    private CommonEditText edt_RequestKeyActivity_UserID;
    private CommonEditText edt_RequestKeyActivity_PhoneNum;
    private EditText edt_RequestKeyActivity_RequestMessage;

    @Override
    public void getInitializeParameter() {
        barcode = getIntent().getStringExtra("KEY_BARCODE");
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.BleMyRequestActivity_RequestKey));
        setCommonGNB_RightButton(getString(R.string.RegisterOwnerActivity_QRScan), R.drawable.selector_b_gr_05, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //QR Scan 액티비티 호출
                Util.startQRCodeScanActivity(mContext, REQUESTCODE_QRSCAN);
            }
        });

        edt_RequestKeyActivity_UserID = (CommonEditText)findViewById(R.id.edt_RequestKeyActivity_UserID);

        edt_RequestKeyActivity_PhoneNum = (CommonEditText)findViewById(R.id.edt_RequestKeyActivity_PhoneNum);
        // Only the inner edit text gets the numeric input type, which limits the keyboard to
        // digits.
        edt_RequestKeyActivity_PhoneNum.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        edt_RequestKeyActivity_RequestMessage = (EditText)findViewById(R.id.edt_RequestKeyActivity_RequestMessage);

        //BottomButton 보여줌.
        showBottomButton(getString(R.string.RequestKeyActivity_SendRequest), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ID and phone are trimmed but the message is not, so a whitespace-only message
                // passes the empty check below.
                String userID = edt_RequestKeyActivity_UserID.getText().trim();
                String phoneNum = edt_RequestKeyActivity_PhoneNum.getText().trim();
                String requestMessage = edt_RequestKeyActivity_RequestMessage.getText().toString();

                // At least one of ID and phone is required; both may be sent together.
                if(TextUtils.isEmpty(userID) && TextUtils.isEmpty(phoneNum)) {
                    confirmDialog(getString(R.string.MSG_INPUT_ID_OR_MOBILE_NUMBER));
                    return;
                }

                // The country prefix is added only to a non-empty number, so "13800000000" becomes
                // "+8613800000000" and an empty phone stays empty.
                if(!TextUtils.isEmpty(phoneNum))
                    phoneNum = "+86" + phoneNum;

                //요청 메세지가 없으면 전달 불가
                if(TextUtils.isEmpty(requestMessage)) {
                    confirmDialog(getString(R.string.msg_input_message));
                    return;
                }

                requestBleKey(userID, phoneNum, requestMessage);
            }
        });
    }

    @Override
    public void initProcess() {
        dkcProtocolManager = DkcProtocolManager.getInstance();

        edt_RequestKeyActivity_UserID.setContentText(barcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled, and the scan screen is expected to return data with
        // KEY_BARCODE.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_QRSCAN:
                    // This local variable shadows the barcode field, which keeps the value from
                    // the launching intent.
                    String barcode = data.getStringExtra("KEY_BARCODE");
                    edt_RequestKeyActivity_UserID.setContentText(barcode);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_key_request);
    }

    /**
     * 유저 아이디 혹은 전화번호로 키 요청
     */
    private void requestBleKey(String userId, String phoneNum, String message) {
        // Both callback paths call endProgress before delegating to the base callback, so the
        // spinner closes on success and on failure.
        startProgress(R.string.connect);
        dkcProtocolManager.requestBleKey(userId, phoneNum, message, new RetrofitCallbackDkc<DkcRequestToOwnerResponse>(this) {

            @Override
            public void onFailure(Call<DkcRequestToOwnerResponse> call, Throwable t) {
                endProgress();
                super.onFailure(call, t);
                Logger.d("RequestKeyActivity", "request fail");
            }

            @Override
            public void onResponse(Call<DkcRequestToOwnerResponse> call, Response<DkcRequestToOwnerResponse> response) {
                endProgress();
                super.onResponse(call, response);

                // Both 200 and 204 count as success, so an empty 204 reply also finishes with
                // RESULT_OK once the user confirms.
                if (response.code() == 200 || response.code() == 204) {
                    confirmDialog(getString(R.string.RequestKeyActivity_RequestSuccess), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else if(response.code() == 404) {
                    Util.confirmDialog(RequestKeyActivity.this, getString(R.string.network_err_send_f));
                } else {
                    // errorJson stays empty when the error body is null or cannot be read, which
                    // leads to the HTTP-status fallback below.
                    String errorJson = "";
                    try {
                        if (response.errorBody() != null)
                            errorJson = response.errorBody().string();
                        else {
                            Logger.e("RequestKEyActivity", "errorBody is null");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    DkcCommonResponse common = null;
                    try {
                        // Gson returns null for empty input and throws on malformed JSON, and both
                        // leave common null.
                        common = new Gson().fromJson(errorJson, DkcCommonResponse.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    String messageText;
                    // A parsed body without an error code also takes the fallback branch.
                    if (common != null && common.getErrorCode() != null) {
                        switch (common.getErrorCode()) {
                            case "E0001":
                            case "E0002":
                                messageText = getString(R.string.msg_confirm_user_info);
                                break;
                            case "E0011":
                                messageText = getString(R.string.MSG_REQUEST_NO_HAVE_VEHICLE);
                                break;
                            case "E0013":
                                messageText = getString(R.string.MSG_INPUTID_USERID_SAME);
                                break;
                            default:
                                // Unmapped codes show the server text with its code, so message
                                // "Bad request" with code "E0099" shows "Bad request (E0099)".
                                messageText = String.format("%s (%s)", common.getErrorMsg(), common.getErrorCode());
                                break;
                        }
                    } else {
                        // This is the fallback when the body could not be parsed or has no error code, for example
                        // "Internal Server Error (500)".
                        messageText = String.format("%s (%s)", response.message(), response.code());
                    }

                    // The dialog only informs; the screen stays open so the user can edit and
                    // resend.
                    confirmDialog(messageText);
                }
            }
        });
    }
}
