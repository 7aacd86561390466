/*
 * Loads the owner's shared digital keys for each car, shows them as expandable sections, and sends
 * taps to the detail, share and cancel screens. Loading is a chain of calls: the owner share list
 * from the DKC service, then the virtual keys from the Keystone SDK, then the key counts, and
 * finally bindDataOnView, which attaches the matching SDK keys to each sharing entry and builds
 * the sections. The fields mOwnerKeyList and mVirtualKeys carry results between these steps, so
 * binding must come after both are set. Results from the screens opened here come back through
 * onActivityResult, which either reloads the chain or retries the pending cancel held in
 * keyFoCancel.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.BleKeyCountResponse;
import com.eltevia.bluelink_c.network.model.DkcCancelResponse;
import com.eltevia.bluelink_c.network.model.OwnerKeyInfo;
import com.eltevia.bluelink_c.network.model.OwnerKeyListResponse;
import com.eltevia.bluelink_c.network.model.OwnersKeySharing;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.ble.ShareKeyActivity;
import com.eltevia.bluelink_c.ui.dialog.LoadingDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout.Item;
import com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout.ItemClickListener;
import com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout.Section;
import com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout.SectionedExpandableLayoutHelper;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;
import com.eltevia.bluelink_c.util.VirtualKeysUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BleMyKeysFragment extends Fragment {

    /**
     * Request codes for the PIN screen, chosen by CCSP mode in requestPincode; in onActivityResult
     * only the CCSP code leads to a retry of the cancel, and the CCS code is ignored.
     */
    private static final int REQUEST_CODE_CCS_CREDENTIAL = 1900;
    private static final int REQUEST_CODE_CCSP_CREDENTIAL = 1901;
    private View view;
    /**
     * The host activity, cast in onCreateView, so this fragment must be hosted by
     * BleAllKeysStatusActivity; disableBLE, toastDebug, finishAffinity and the cancel progress all
     * go through it.
     */
    private BleAllKeysStatusActivity mContext;

    private RecyclerView rcl_my_keys;
    private TextView tv_owner_key_count;
    private TextView tv_owner_requests_key_count;

    /**
     * Set from the owner-list response body; a 204 reply can leave it null, and bindDataOnView
     * then treats the list as empty and shows a count of "0".
     */
    private OwnerKeyListResponse mOwnerKeyList;

    private PreferenceUtil preferenceUtil;
    private DkcProtocolManager dkcProtocolManager;

    private static final int REQUEST_CODE_REQUESTS = 1000;
    private static final int REQUEST_CODE_MYKEYS_DETAL = 1001;
    private static final int REQUEST_CODE_SHARE_KEY = 1002;

    private LoadingDialog mProgressDialog;
    /**
     * Keys read from the SDK in getVirtualKey; bindDataOnView filters them per sharing entry
     * through VirtualKeysUtil.
     */
    private VirtualKey[] mVirtualKeys;
    /**
     * The entry whose cancel button was tapped; it is kept while the PIN screen is open so the
     * CCSP result can cancel the same entry afterwards.
     */
    private OwnersKeySharing keyFoCancel;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("BleMyKeysFragment","onActivityResult() requestCode=" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_REQUESTS:
                initProcess();
                break;
            case REQUEST_CODE_MYKEYS_DETAL:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Id of the key the detail screen revoked, if it sent one back.
                        String revokeVirtualKeyId = data.getStringExtra("RevokeVirtualKeyId");
                        // If the revoked id matches the selected car's own virtual key id
                        // (ignoring case), BLE is turned off and the app restarts at vehicle
                        // selection with a cleared task, instead of reloading this list.
                        if (BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null &&
                                revokeVirtualKeyId.equalsIgnoreCase(BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().id)) {
                            Logger.e(BleMyKeysFragment.class.getSimpleName(), "RevokeVirtualKeyId=" + revokeVirtualKeyId);

                            mContext.disableBLE();
                            Intent intent1 = new Intent(mContext, SelectVehicleActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                            // finishAffinity closes this task's activities, and the return skips
                            // the reload below.
                            mContext.finishAffinity();
                            return;
                        }
                    }
                    // Any other successful detail result, including one with no data, reloads the
                    // whole chain.
                    initProcess();
                }
                break;
            case REQUEST_CODE_SHARE_KEY:
                if (resultCode == Activity.RESULT_OK) {
                    initProcess();
                }
                break;
            case REQUEST_CODE_CCS_CREDENTIAL:
                break;
            // Retries the stored cancel once the PIN screen returns OK; as the last case it needs
            // no break.
            case REQUEST_CODE_CCSP_CREDENTIAL: {
                if (resultCode == Activity.RESULT_OK) {
                    dkcCancelRequestedKey(keyFoCancel);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ble_mykeys, container, false);

        mContext = (BleAllKeysStatusActivity) getActivity();
        getArguments();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i("BleMyKeysFragment", "onResume");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLayout must run first, because the load callbacks write to the TextViews and the
        // RecyclerView it looks up.
        initLayout();
        initProcess();
    }

    private void initLayout() {
        // Uses the view field set in onCreateView, not the parameter of onViewCreated.
        rcl_my_keys = view.findViewById(R.id.rcl_my_keys);

        TextView txt_noData;
        txt_noData = view.findViewById(R.id.txt_BleSharingList_NoData);

        tv_owner_key_count = view.findViewById(R.id.tv_owner_key_count);
        tv_owner_requests_key_count = view.findViewById(R.id.tv_owner_requests_key_count);

        LinearLayout lin_request = view.findViewById(R.id.lin_request);
        // Opens the requests screen; REQUEST_CODE_REQUESTS reloads the list on return whatever the
        // result code.
        lin_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BleRequestsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REQUESTS);
            }
        });
    }

    /**
     * Four steps run in order, each started from the previous one's callback: owner share list,
     * SDK virtual keys, key counts, then the bind. The progress shown here is closed by a failed
     * owner-list call, the SDK error or the key-count callbacks.
     */
    private void initProcess() {
        // Both helpers are fetched again on every load; the cancel path reads preferenceUtil and
        // dkcProtocolManager, so it relies on a load having run first.
        preferenceUtil = PreferenceUtil.getInstance(mContext);
        dkcProtocolManager = DkcProtocolManager.getInstance();

        Logger.e(BleMyKeysFragment.class.getSimpleName(), "DKC getOwnerShareKeyList()");
        Logger.v("BleMyKeysFragment","17.Owner의 공유키 정보 리스트 조회  API");
        startProgress(getString(R.string.connect));
        dkcProtocolManager.getOwnerShareKeyList(new RetrofitCallbackDkc<OwnerKeyListResponse>(mContext, true) {
            @Override
            public void onFailure(Call<OwnerKeyListResponse> call, Throwable t) {
                endProgress();
                super.onFailure(call,t);
            }

            @Override
            public void onResponse(Call<OwnerKeyListResponse> call, Response<OwnerKeyListResponse> response) {
                // The base callback runs before the status code is checked.
                super.onResponse(call, response);
                switch (response.code()) {
                    case 200:
                    // A 204 is treated like a 200 and the chain continues, even though the body
                    // may be null.
                    case 204:
                        mOwnerKeyList = response.body();
                        Logger.v(BleMyKeysFragment.this.getClass().getSimpleName(), String.valueOf(mOwnerKeyList));
                        getVirtualKey();
                        break;
                    // Any other status ends the chain here: the progress closes and nothing is
                    // bound, so the screen keeps what it showed before.
                    default:
                        endProgress();
                        break;
                }
            }
        });


    }

    private void getVirtualKey() {
        Logger.i(BleMyKeysFragment.class.getSimpleName(), "getVirtualKey()");
        // Error closes the progress and stops the chain without binding; Success stores the keys
        // and moves on to the counts.
        KeystoneManager.getInstance(mContext).getVirtualKey(null, new KeystoneCallback<VirtualKey[]>() {
            @Override
            public void Error(KeystoneException e) {
                mContext.toastDebug("KeystoneManager getVirtualKey Error");
                endProgress();
            }

            @Override
            public void Success(VirtualKey[] virtualKeys) {
                mVirtualKeys = virtualKeys;
                getBleKeyCount();
            }
        });
    }

    private void getBleKeyCount() {
        Logger.i("MainActivity", "getBleKeyCount()");
        // Both callbacks close the progress. On a response the counts come from the server, but
        // bindDataOnView then overwrites tv_owner_key_count with the number of cars in the list:
        // if the server reports 3 and the list holds 2 cars, the screen shows 2. When the body is
        // null, nothing is bound.
        DkcProtocolManager.getInstance().getBleKeyCount(new RetrofitCallbackDkc<BleKeyCountResponse>(mContext,true) {
            @Override
            public void onFailure(Call<BleKeyCountResponse> call, Throwable t) {
                endProgress();
                super.onFailure(call,t);
                // The list loaded before the count is still bound; only the counts keep their
                // old text.
                bindDataOnView();
            }

            @Override
            public void onResponse(Call<BleKeyCountResponse> call, Response<BleKeyCountResponse> response) {
                endProgress();
                super.onResponse(call, response);
                BleKeyCountResponse data = response.body();
                if (data != null) {
                    tv_owner_key_count.setText(String.valueOf(data.getOwnerShareKeyCnt()));
                    tv_owner_requests_key_count.setText(String.valueOf(data.getOwnerRequestKeyAcceptCnt()));
                    bindDataOnView();
                }
            }
        });
    }


    private void bindDataOnView() {
        Logger.i(BleMyKeysFragment.class.getSimpleName(), "bindDataOnView()");
        // The view work is posted to the UI thread, whatever thread the callback arrives on.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen may have been left while the keys were loading.
                if (!isAdded()) {
                    return;
                }
                List<OwnerKeyInfo> carList = new ArrayList<>();
                // A null response or a null carList leaves an empty list, so the count reads "0"
                // and no sections are added.
                if(mOwnerKeyList != null && mOwnerKeyList.carList != null) {
                    carList = mOwnerKeyList.carList;
                    tv_owner_key_count.setText(String.valueOf(carList.size()));
                } else {
                    tv_owner_key_count.setText("0");
                }
                for (OwnerKeyInfo info : carList) {
                    // Each car's sharingList is iterated without a null check, so it is assumed to
                    // be non-null.
                    for (final OwnersKeySharing obj : info.sharingList) {
                        // The SDK keys are filtered by the requesting user's id and the car's
                        // asset id; the matches are logged and stored on the entry together with
                        // that asset id.
                        List<VirtualKey> virtualKeys = VirtualKeysUtil.getVirtualKeys(mVirtualKeys, obj.getRequestUserInfo().getUserId(), info.virtualKeyAssetId);
                        for (VirtualKey key : virtualKeys) {
                            Logger.d(BleMyKeysFragment.class.getSimpleName(), "findSdkKey deviceId=" + key.device.id + " providerAssetId=" + key.asset.providerAssetId);
                        }
                        obj.setVirtualKey(info.virtualKeyAssetId, virtualKeys);
                    }
                }

                // A new helper is built on every bind and wired to mSectionSelected, so clicks on
                // sections and items reach the listener below.
                SectionedExpandableLayoutHelper sectionHelper = new SectionedExpandableLayoutHelper(getActivity(), rcl_my_keys, mSectionSelected, 2);
                for(OwnerKeyInfo info : carList) {
                    String modelName = info.getModelName();
                    // The plate is appended only when present: a model name M with plate 12AB3456
                    // gives the title "M [12AB3456]".
                    if (!TextUtils.isEmpty(info.plateNo)) {
                        modelName += String.format(" [%s]", info.plateNo);
                    }

                    // The sharing entries are copied into a list of Item, so each OwnersKeySharing
                    // is also what the click callbacks receive.
                    sectionHelper.addSection(modelName, info.carImageUrl, info.virtualKeyAssetId, new ArrayList<Item>(info.sharingList));
                }

                sectionHelper.notifyDataSetChanged();
            }
        });
    }

    /**
     * Click handler shared by every section. sectionTitle holds the name of the last section
     * header clicked and is passed on as the model name; if no header has been clicked yet it is
     * null, and the detail intent then carries no KEY_MODEL_NAME.
     */
    private ItemClickListener mSectionSelected = new ItemClickListener() {
        private String sectionTitle;
        private String selectedVin;

        @Override
        public void sectionClicked(Section section) {
            sectionTitle = section.getName();
        }

        @Override
        public void itemClicked(Item item, int position) {
            OwnersKeySharing eachItem = (OwnersKeySharing) item;

            // An entry whose account type is "Me" opens the detail screen as the owner's own key.
            if("Me".equalsIgnoreCase(item.getAccountType())) {
                gotoMyKeyDetailActivity(sectionTitle, eachItem, true,0);
            } else {
                // Entries of other users open the detail screen only when their status type is 2;
                // for any other status the tap is just logged.
                if(eachItem.getStatusType() == 2) {
                    gotoMyKeyDetailActivity(sectionTitle, eachItem, false, position % 5);
                } else {
                    Logger.i(BleMyKeysFragment.this.getClass().getSimpleName(), "keyFoCancel.getStatusType= " + eachItem.getStatusType());
                }
            }
        }

        @Override
        public void itemCancelBtnClicked(Item item) {
            keyFoCancel = (OwnersKeySharing) item;
            // An empty stored control token sends the user to the PIN screen first; the cancel
            // then continues from onActivityResult using keyFoCancel.
            if(preferenceUtil.getPreference("controlToken").equals("")) {
                requestPincode();
            } else {
                dkcCancelRequestedKey(keyFoCancel);
            }
        }

        @Override
        public void itemShareBtnClicked(Item item) {
            String selectedVin;
            // An item without a section shares with the item's VIN and email (an empty string when
            // the email is null); an item inside a section passes only the section's VIN.
            if(item.getSection() == null) {
                selectedVin = item.getVin();
                gotoShareActivity(selectedVin, item.getUserIdEmail() == null ? "" : item.getUserIdEmail());
            } else {
                selectedVin = item.getSection().getVin();
                gotoShareActivity(selectedVin);
            }
            Logger.v("BleMeyKeysFragment", "itemShareBtnClicked() selectedVin=" + selectedVin);
        }

        @Override
        public void sectionShareBtnClicked(Section section) {
            // The share button on a section header always shares by that section's VIN alone.
            String selectedVin = section.getVin();
            Logger.v("BleMeyKeysFragment", "itemShareBtnClicked() selectedVin=" + selectedVin);
            gotoShareActivity(selectedVin);
        }
    };

    /**
     * Cancels a pending key request using the stored control token and the entry's request id,
     * phone number and VIN. This call uses the activity's progress dialog, not the one this
     * fragment keeps.
     */
    private void dkcCancelRequestedKey(OwnersKeySharing ownersKeySharing) {
        Logger.e(BleMyKeysFragment.class.getSimpleName(), "DKC cancelRequestedKey()");
        mContext.startProgress(R.string.connect);
        String controlToken = preferenceUtil.getPreference("controlToken");
        String keyId = ownersKeySharing.getRequestId();
        String userPhone = ownersKeySharing.getUserPhone();
        String vin = ownersKeySharing.getVin();
        dkcProtocolManager.cancelRequestedKey(controlToken, keyId, userPhone, vin, true, new RetrofitCallbackDkc<DkcCancelResponse>(mContext, true) {
            @Override
            public void onFailure(Call<DkcCancelResponse> call, Throwable t) {
                mContext.endProgress();
                super.onFailure(call,t);
            }

            @Override
            public void onResponse(Call<DkcCancelResponse> call, Response<DkcCancelResponse> response) {
                mContext.endProgress();
                super.onResponse(call, response);
                switch (response.code()) {
                    case 200:
                    case 204:
                        // On success a confirm dialog appears, and only its button reloads the
                        // list.
                        Util.confirmDialog(mContext, getString(R.string.sharing_msg_cancel_request), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initProcess();
                            }
                        });
                        break;
                    default: {
                        // An expired-token status opens the PIN screen again; under CCSP, an OK
                        // result retries this same cancel through keyFoCancel.
                        if(CCSPProtocolManager.isExpiredControlToken(response.code())) {
                            requestPincode();
                        }
                        break;
                    }
                }
            }
        });
    }

    private void requestPincode() {
        Intent i = new Intent(mContext, PinInputActivity.class);
        // The request code records the mode, so that onActivityResult knows whether to retry.
        if(BluelinkApp.isCCSP()) {
            startActivityForResult(i, REQUEST_CODE_CCSP_CREDENTIAL);
        } else {
            startActivityForResult(i, REQUEST_CODE_CCS_CREDENTIAL);
        }
    }


    /**
     * The clicked entry is passed as JSON via Gson; the selectedPosition argument is not written
     * into the intent.
     */
    private void gotoMyKeyDetailActivity(String modelName, OwnersKeySharing clickedItem,  boolean isMine, int selectedPosition) {
        Intent intent = new Intent(mContext, BleMyKeysDetailActivity.class);
        String json = new Gson().toJson(clickedItem);
        intent.putExtra("KEY_OWNER_SHARING_DATA_JSON", json);
        intent.putExtra("KEY_IS_ME", isMine);
        if (modelName != null) {
            intent.putExtra("KEY_MODEL_NAME", modelName);
        }
        startActivityForResult(intent, REQUEST_CODE_MYKEYS_DETAL);
    }

    private void gotoShareActivity(String selectedVin) {
        Intent i = new Intent(mContext, ShareKeyActivity.class);
        i.putExtra("EXTRA_SHARE_VIN", selectedVin);
        startActivityForResult(i, REQUEST_CODE_SHARE_KEY);
    }

    private void gotoShareActivity(String selectedVin, String itemEmail) {
        Intent i = new Intent(mContext, ShareKeyActivity.class);
        i.putExtra("EXTRA_SHARE_VIN", selectedVin);
        i.putExtra("EXTRA_SHARE_ID", itemEmail);
        startActivityForResult(i, REQUEST_CODE_SHARE_KEY);
    }

    /**
     * Reuses a dialog that is already showing by replacing its text; otherwise it creates a new
     * one. Both paths then call show.
     */
    public void startProgress(String msg) {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setProgressText(msg);
        } else {
            mProgressDialog = new LoadingDialog(mContext, msg, true);
        }
        mProgressDialog.show();
    }
    /**
     * The field is cleared even when the dialog was not showing, so the next startProgress always
     * builds a new dialog.
     */
    public void endProgress() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
