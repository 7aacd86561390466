/*
 * Shows and changes the target charge levels for fast and slow (or normal) charging, reading and
 * writing them through one of two backends picked by BluelinkApp.isCCSP(). On start it queries the
 * current reservation info, keeps it in reservChargeInfos, and maps each level onto a seek bar in
 * 10% steps from 50 to 100. Moving a bar writes the new level straight into that shared list, and
 * the bottom button sends the list back. When a PIN is needed, PinInputActivity is opened and
 * onActivityResult resumes the work, using isQueryMode to choose between querying and sending.
 */
package com.eltevia.bluelink_c.ui.ev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.TargetSOC;
import com.eltevia.bluelink_c.network.model.TargetSOCSetting;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.DBUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OSc_TargetChargeActivity extends BaseActivity_CommonGNB {
    private TextView tv_targetCharge_slow_label;
    private TextView tv_OScTargetCharge_FastCharging, tv_OScTargetCharge_SlowCharging;
    private SeekBar seek_TargetCharge_FastCharging, seek_TargetCharge_SlowCharging;

    /**
     * Together these give five bar steps, since (100 - 50) / 10 = 5, so progress runs 0..5 and
     * stands for 50, 60, 70, 80, 90, 100 percent.
     */
    private final int seek_max = 100;
    private final int seek_min = 50;
    private final int seek_step = 10;

    private ReservChargeInfos reservChargeInfos;

    /**
     * Tells onActivityResult which backend the PIN screen was opened for, so it knows how to
     * continue.
     */
    public final static int REQUEST_CODE_CCS_CREDENTIAL = 1900;
    public final static int REQUEST_CODE_CCSP_CREDENTIAL = 1901;
    /**
     * True during the initial load and false once the send button is pressed; read again after a
     * PIN detour to decide whether to query or send.
     */
    public boolean isQueryMode;

    @Override
    public void getInitializeParameter() {

    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.OSc_TargetChargeActivity_Title));
        showBottomButton(getString(R.string.EngineStartActivity_SendToCar), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be cleared before runQuery so that a PIN prompt triggered by this click
                // resumes with a send, not a query.
                isQueryMode = false;
                runQuery();
            }
        });


        tv_targetCharge_slow_label = (TextView) findViewById(R.id.tv_targetCharge_slow_label);
        int vehicleType = DBUtils.getTmuInfo(mContext).getVehicleType();

        // Type 30 shows the slow-charging label and 32 the normal-charging label; any other type
        // keeps the layout's text.
        switch (vehicleType) {
            case 30:
                tv_targetCharge_slow_label.setText(getString(R.string.OSc_TargetChargeActivity_SlowCharging));
                break;
            case 32:
                tv_targetCharge_slow_label.setText(getString(R.string.OSc_TargetChargeActivity_NormalCharging));
                break;
        }


        tv_OScTargetCharge_FastCharging = (TextView) findViewById(R.id.tv_OScTargetCharge_FastCharging);
        seek_TargetCharge_FastCharging = (SeekBar) findViewById(R.id.seek_TargetCharge_FastCharging);
        // Progress is a step index, not a percent; bindTargetSOC and seekListener convert between
        // the two.
        seek_TargetCharge_FastCharging.setMax((seek_max - seek_min) / seek_step);
        // Both bars share one listener, which tells them apart by view id.
        seek_TargetCharge_FastCharging.setOnSeekBarChangeListener(seekListener);

        tv_OScTargetCharge_SlowCharging = (TextView) findViewById(R.id.tv_OScTargetCharge_SlowCharging);
        seek_TargetCharge_SlowCharging = (SeekBar) findViewById(R.id.seek_TargetCharge_SlowCharging);
        seek_TargetCharge_SlowCharging.setMax((seek_max - seek_min) / seek_step);
        seek_TargetCharge_SlowCharging.setOnSeekBarChangeListener(seekListener);
    }

    @Override
    public void initProcess() {
        // 조회 api 수행
        isQueryMode = true;
        // The first runQuery runs in query mode, so the screen loads the stored levels before
        // anything can be sent.
        runQuery();

    }

    /**
     * Sends the list seekListener has edited in place, so reservChargeInfos must already hold a
     * successful query result.
     */
    private void sendTargetCharge_CCSP() {
        TargetSOCSetting setting = new TargetSOCSetting();
        setting.targetSOClist = reservChargeInfos.getTargetSOClist();

        startProgress(R.string.TargetChargeActivity_ReceiveMessage);
        // The control token is read at call time, so a token saved after a PIN prompt is picked up
        // on retry.
        final String authorization = preferenceUtil.getPreference("controlToken");

        ccspManager.remoteTargetSocSetting(this, authorization, setting, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                endProgress();
                // Both 200 and 204 count as success; confirming the dialog closes the screen.
                if (response.code() == 200 || response.code() == 204) {
                    confirmDialog(getString(R.string.sendtocar_targetsoc_success), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });

                } else if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
                    // With CCSP this opens the PIN screen with the CCSP code; on return runQuery
                    // runs again with isQueryMode still false, so the send is retried.
                    requestPincode();
                } else {
                    // Other codes only show a dialog and leave the screen open, so the edited
                    // levels remain for another try.
                    CommonCenterDialog.EnhancedSuccess(mContext, response.code());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                endProgress();
                confirmDialog(getString(R.string.network_unknown_server_error));
            }
        });
    }

    /**
     * Only the request code differs between backends; onActivityResult uses it to route the
     * result.
     */
    private void requestPincode() {

        if (BluelinkApp.isCCSP()) {
            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
        } else {
            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCS_CREDENTIAL);
        }

    }

    /**
     * Dispatches every query and send. With CCSP and a stored token it calls the server directly;
     * with CCSP and no token, or with CCS in every case, it first asks for a PIN and the real call
     * happens in onActivityResult.
     */
    private void runQuery() {
        if (BluelinkApp.isCCSP()) {
            if (preferenceUtil.getPreference("controlToken").equals("")) {
                requestPincode();
            } else {
                if (isQueryMode) {
                    inquiryCharge_CCSP();
                } else {
                    sendTargetCharge_CCSP();
                }

            }

        } else {
            requestPincode();
        }
    }

    /**
     * Reached only from onActivityResult after a PIN was entered for CCS; it sends the same list
     * the CCSP path sends.
     */
    private void sendTargetCharge_CCS() {
        final TargetSOCSetting setting = new TargetSOCSetting();
        setting.targetSOClist = reservChargeInfos.getTargetSOClist();

        startProgress(R.string.connect);

        protocolManager = null;
        // A fresh ProtocolManager is created for each request and replaces any earlier one.
        protocolManager = new ProtocolManager();
        protocolManager.evSetSoc(mContext, new IProtocolRequestListener() {
            @Override
            public void onComplete(int statusCode, Object resultList, String errorMsg) {
                endProgress();
                // In this protocol both 0 and 204 count as success.
                if (statusCode == 0 || statusCode == 204) {
                    confirmDialog(getString(R.string.sendtocar_targetsoc_success), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                } else {
                    // Unlike the CCSP send, a CCS failure closes the screen once the dialog is
                    // confirmed.
                    CommonCenterDialog.EnhancedSuccess(mContext, statusCode, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        }, setting);

    }

    // 충전 예약 조회 API
	private void inquiryCharge_CCSP() {
		// The token read below comes from the same preference that runQuery checked for emptiness.
		startProgress(R.string.connect);

		final String authorization = preferenceUtil.getPreference("controlToken");
		ccspManager.evInquiryReservStatus(authorization, new Callback<ReservChargeInfos>() {
			@Override
			public void onResponse(Call<ReservChargeInfos> call, Response<ReservChargeInfos> response) {
				endProgress();
				// A success code with no body is handled as an error and closes the screen,
				// because the bars and the send depend on reservChargeInfos being set.
				if (response.code() == 200 || response.code() == 204) {
					if (response.body() != null) {
						reservChargeInfos = response.body();
						bindTargetSOC(reservChargeInfos);

					} else {
						confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
				} else if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
					// After the PIN comes back, onActivityResult calls runQuery, which queries
					// again because isQueryMode is still true.
					startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
				} else {
					// API return Fail
					CommonCenterDialog.EnhancedSuccess(mContext, response.code(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			}

			@Override
			public void onFailure(Call<ReservChargeInfos> call, Throwable t) {
				// A transport failure during the load closes the screen, since there is nothing to
				// edit.
				endProgress();
				confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
    }

    /**
     * Reached only from onActivityResult after a PIN was entered for CCS while in query mode.
     */
    private void inquiryCharge_CCS() {
        startProgress(R.string.connect);

        protocolManager = null;
        protocolManager = new ProtocolManager();
        protocolManager.evInquiry(mContext, new IProtocolRequestListener() {
            @Override
            public void onComplete(int statusCode, Object resultList, String errorMsg) {
                //진행중 다이얼로그 종료
                endProgress();


                if (statusCode == 0 || statusCode == 204) {
                    if (resultList != null) {
                        // 조회결과 수신
                        reservChargeInfos = (ReservChargeInfos) resultList;
                        // The result is cast without a type check, so the listener must deliver a
                        // ReservChargeInfos on success.
                        bindTargetSOC(reservChargeInfos);
                    } else {
                        confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                } else {
                    //Network Error 처리
                    CommonCenterDialog.EnhancedSuccess(mContext, statusCode, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Plug type 0 fills the fast bar and any other type fills the slow bar; if several entries
     * share a bar, the last one wins. For example, a level of 80 gives progress (80 - 50) / 10 =
     * 3. If that changes the bar's progress, seekListener fires and rewrites the label and
     * matching list entries from the bar position.
     */
    private void bindTargetSOC(ReservChargeInfos reservChargeInfos) {
        int targetSOC = 0;
        for (TargetSOC item : reservChargeInfos.getTargetSOClist()) {
            targetSOC = item.getTargetSOClevel();
            if (item.getPlugType() == 0) {
                //급속 타겟 SoC
                tv_OScTargetCharge_FastCharging.setText(targetSOC + "%");
                seek_TargetCharge_FastCharging.setProgress((targetSOC - seek_min) / seek_step);
            } else {
                //완속 타겟 SoC
                tv_OScTargetCharge_SlowCharging.setText(targetSOC + "%");
                seek_TargetCharge_SlowCharging.setProgress((targetSOC - seek_min) / seek_step);
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Converts the step index back to a percent, e.g. index 3 gives 50 + 3 * 10 = 80.
            int current = seek_min + (i * seek_step);
            switch (seekBar.getId()) {
                case R.id.seek_TargetCharge_FastCharging:
                    // Edits the shared list in place, which is what the send methods later
                    // transmit; it relies on reservChargeInfos already being set.
                    for (TargetSOC item : reservChargeInfos.getTargetSOClist()) {
                        if (item.getPlugType() == 0)
                            item.setTargetSOClevel(current);
                    }
                    tv_OScTargetCharge_FastCharging.setText(current + "%");
                    break;
                case R.id.seek_TargetCharge_SlowCharging:
                    for (TargetSOC item : reservChargeInfos.getTargetSOClist()) {
                        // Only entries with plug type exactly 1 are updated by the slow bar.
                        if (item.getPlugType() == 1)
                            item.setTargetSOClevel(current);
                    }
                    tv_OScTargetCharge_SlowCharging.setText(current + "%");
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful PIN entry resumes work; any other result falls to the branch below.
        if (resultCode == RESULT_OK) {
            // With CCS the PIN itself authorizes the call, so the pending query or send runs right
            // away.
            if (requestCode == REQUEST_CODE_CCS_CREDENTIAL) {
                if (isQueryMode) {
                    inquiryCharge_CCS();
                } else {
                    sendTargetCharge_CCS();
                }
            } else if (requestCode == REQUEST_CODE_CCSP_CREDENTIAL) {
                // With CCSP, runQuery is re-entered so it checks the token again and dispatches on
                // isQueryMode.
                runQuery();
            }
        } else {
            // A cancelled PIN during loading closes the screen, since no levels were fetched;
            // during a send the screen stays open with the edits kept.
            if (isQueryMode) {
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout whose views initLayout looks up by id.
        setContentView(R.layout.activity_osc_target_charge);
    }
}
