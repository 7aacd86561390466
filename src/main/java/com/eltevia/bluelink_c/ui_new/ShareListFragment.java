/*
 * Shows one page of shareable cars from a list passed in through the newInstance arguments, or an
 * empty-state view when that list is empty. The isShared flag goes to the row adapter and also
 * decides whether this fragment handles row actions: share and confirm actions come back here only
 * when it is false. Sharing first fetches the car's TMS info through DkcProtocolManager while a
 * loading dialog is shown. It then opens the share page in CCSPShareActivity, or explains in a
 * dialog why sharing is not available. Confirming a share opens its check page directly, with no
 * network call.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.CCSPShareCar;
import com.eltevia.bluelink_c.network.model.TMSInfo;
import com.eltevia.bluelink_c.ui.dialog.LoadingDialog;
import com.eltevia.bluelink_c.ui.web.CCSPShareActivity;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShareListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShareListFragment extends Fragment {
    /**
     * Bundle keys for the car list and the isShared flag; newInstance writes them and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set only from the arguments in onCreate, and onCreateView calls size() on it, so the
     * fragment has to be created through newInstance.
     */
    private ArrayList<CCSPShareCar> mCarList;
    private boolean isShared;

    private RecyclerView rcl_CCSPShareCar;
    private LinearLayout lin_empty_list;
    private CCSPShareListAdapter mShareListAdpater;
    private LoadingDialog mProgressDialog;
    private PreferenceUtil preferenceUtil;

    /**
     * Attached to the adapter only for the list that is not shared; see onCreateView.
     */
    private CCSPShareListAdapter.OnCCSPShareListListener CCSPShareListListener = new CCSPShareListAdapter.OnCCSPShareListListener() {
        @Override
        public void onShare(final String carId) {

            DkcProtocolManager dkcProtocolManager = DkcProtocolManager.getInstance();

            // The dialog is closed in both callbacks before the isAdded check, so it is dismissed
            // even when the fragment has already left its activity.
            startProgress(getString(R.string.connect));

            dkcProtocolManager.getTMSInfo(carId, "C", new RetrofitCallbackDkc<TMSInfo>(getActivity()) {
                @Override
                public void onFailure(Call<TMSInfo> call, Throwable t) {
                    super.onFailure(call, t);
                    endProgress();
                    // The screen may have been left while the request was pending.
                    if (!isAdded()) {
                        return;
                    }
                    Util.confirmDialog(getContext(),getString(R.string.network_unknown_server_error));
                }

                @Override
                public void onResponse(Call<TMSInfo> call, Response<TMSInfo> response) {
                    super.onResponse(call, response);
                    endProgress();
                    if (!isAdded()) {
                        return;
                    }
                    // Only HTTP 200 counts as success. The share page opens when getTmsUseYn is
                    // "Y", ignoring case. Otherwise the AVNT TMS type gets a message naming the
                    // app, and any other type gets a not-supported message.
                    if (response.code() == 200) {
                        TMSInfo tmsData = response.body();
                        if (tmsData.getTmsUseYn().equalsIgnoreCase("Y")) {
                            // The URL template is filled with the stored ccspUID preference and
                            // then the car ID, in that order.
                            String shareUrl = String.format(AppConfig.ServerUrl.URL_SHARE, preferenceUtil.getPreference("ccspUID"), carId);
                            startWebviewActivity(shareUrl, getString(R.string.FavoriteDetailActivity_Share));
                        } else {
                            if (tmsData.getTMS() == TMSInfo.TmsEnum.AVNT) {
                                Util.confirmDialog(getContext(), String.format(getString(R.string.no_subscribe_bluelink_service), AppConfig.getAppName()));
                            } else {
                                Util.confirmDialog(getContext(), getString(R.string.not_support_function));
                            }
                        }
                    } else {
                        Util.confirmDialog(getContext(), getString(R.string.network_unknown_server_error));
                    }
                }
            });
        }

        @Override
        public void onConfirmShare(String carID) {
            // Uses the same substitution as the share URL: the stored ccspUID first, then the car
            // ID.
            String url = String.format(AppConfig.ServerUrl.URL_CHECK_SHARE, preferenceUtil.getPreference("ccspUID"), carID);
            startWebviewActivity(url, getString(R.string.confirm_share));
        }
    };

    public ShareListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param CarList Parameter 1.
     * @param isShared Parameter 2.
     * @return A new instance of fragment ShareListFragment.
     */
    public static ShareListFragment newInstance(ArrayList<CCSPShareCar> CarList, boolean isShared) {
        // The list is stored as a parcelable array list, so CCSPShareCar items travel in the
        // arguments Bundle and are restored in onCreate.
        ShareListFragment fragment = new ShareListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, CarList);
        args.putBoolean(ARG_PARAM2, isShared);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * CCSPShareActivity reads the page title and URL from these two extras.
     */
    private void startWebviewActivity(String url, String title) {
        Intent intent = new Intent(getActivity(), CCSPShareActivity.class);
        intent.putExtra("KEY_WEBVIEW_TITLE", title);
        intent.putExtra("KEY_WEBVIEW_URL", url);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCarList = getArguments().getParcelableArrayList(ARG_PARAM1);
            isShared = getArguments().getBoolean(ARG_PARAM2);
        }

        // Created in onCreate so the URL builders in the listener can read the stored ccspUID.
        preferenceUtil = PreferenceUtil.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share_list, container, false);

        rcl_CCSPShareCar = view.findViewById(R.id.rcl_CCSPShareCar);
        rcl_CCSPShareCar.setLayoutManager(new LinearLayoutManager(getContext()));

        lin_empty_list = view.findViewById(R.id.lin_empty_list);

        // With items, the empty view is hidden and the adapter is attached; with none, the
        // RecyclerView is hidden and no adapter is set.
        if (mCarList.size() > 0) {
            lin_empty_list.setVisibility(View.GONE);

            mShareListAdpater = new CCSPShareListAdapter(getContext(), mCarList, isShared);
            rcl_CCSPShareCar.setAdapter(mShareListAdpater);
            if(!isShared) {
                mShareListAdpater.setOnCCSPShareListListener(CCSPShareListListener);
            }
        } else {
            rcl_CCSPShareCar.setVisibility(View.GONE);
            lin_empty_list.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * If a dialog is already showing, only its text is changed, so back-to-back calls keep a
     * single dialog; otherwise a new one is built.
     */
    public void startProgress(String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setProgressText(message);
        } else {
            mProgressDialog = new LoadingDialog(getContext(), message, true);
        }
        mProgressDialog.show();
    }

    /**
     * The reference is cleared even when the dialog was not showing, so the next startProgress
     * always builds a fresh dialog.
     */
    public void endProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
