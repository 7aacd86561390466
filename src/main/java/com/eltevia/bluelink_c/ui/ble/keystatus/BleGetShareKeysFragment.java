/*
 * Loads and lists the shared keys the user has received, with a tappable summary row that opens
 * the user's sent requests. Loading runs as a chain. onViewCreated calls initProcess, which
 * fetches the received list, and a 200 or 204 reply goes on to fetch the Keystone virtual keys.
 * Their success fetches the key counts, and a non-null count body leads to bindDataOnView, which
 * attaches a virtual key to each shared key and builds the list adapter. A loading dialog covers
 * the first two steps, and coming back from the requests screen runs the whole chain again.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.BleKeyCountResponse;
import com.eltevia.bluelink_c.network.model.BleKeyMyResponse;
import com.eltevia.bluelink_c.network.model.MyRequestKeyListResponse;
import com.eltevia.bluelink_c.network.model.ReceivedKeyListResponse;
import com.eltevia.bluelink_c.network.model.SharedKey;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.dialog.LoadingDialog;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.VirtualKeysUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BleGetShareKeysFragment extends Fragment
{
	/**
	 * Reused by startProgress while it is showing and set back to null by endProgress.
	 */
	private LoadingDialog mProgressDialog;
	private TextView txt_BleSharingList_NoData;
	private RecyclerView rcl_ive_got_key;
	private LinearLayout lin_request;
	private TextView tv_key_count;
	private TextView tv_my_requests_count;
	private PreferenceUtil preferenceUtil;

	private Activity mContext;
	private View view;
	private BlehaveGotKeyVehicleListAdapter mAdapter;

	/**
	 * Filled by getVirtualKey and read in bindDataOnView to match each received key to its virtual
	 * key.
	 */
	private VirtualKey[] mVirtualKeys;
	private ReceivedKeyListResponse mReceivedKeys;
	private List<BleKeyMyResponse> mMyRequests;
	private DkcProtocolManager dkcProtocolManager;

	private int REQUEST_CODE_MY_REQUEST = 1000;


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The result code and data are ignored: coming back from the requests screen always reruns
		// the whole load chain.
		if(requestCode == REQUEST_CODE_MY_REQUEST){
			initProcess();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_ble_get_sharedkeys, container, false);

		getArguments();
		// Kept as the Activity used for dialogs, Keystone calls and runOnUiThread in the later
		// callbacks.
		mContext = getActivity();
		return view;
	}



	@Override
	public void onResume()
	{
		super.onResume();

		Logger.i("BleGetShareKeysFragment", "onResume");
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Views must be looked up before loading starts, because the load callbacks write to them.
		initLayout();
		initProcess();

	}


	private void initProcess(){
		preferenceUtil = PreferenceUtil.getInstance(mContext);
		dkcProtocolManager = DkcProtocolManager.getInstance();

		Logger.e(BleGetShareKeysFragment.class.getSimpleName(), "DKC getReceivedKeyList()");
		// The dialog stays up through this call and the Keystone call; it is closed on either
		// call's failure or when the virtual keys arrive.
		this.startProgress(this.getString(R.string.connect));
		dkcProtocolManager.getReceivedKeyList(new RetrofitCallbackDkc<ReceivedKeyListResponse>(mContext, true) {
			@Override
			public void onFailure(Call<ReceivedKeyListResponse> call, Throwable t) {
				// The dialog is closed before super runs, so it is already gone when the base
				// callback handles the failure.
				endProgress();
				super.onFailure(call, t);
			}

			@Override
			public void onResponse(Call<ReceivedKeyListResponse> call, Response<ReceivedKeyListResponse> response) {
				super.onResponse(call, response);

				// A 204 reply also counts as success; Retrofit then gives a null body, which
				// bindDataOnView allows for.
				if(response.code() == 200 || response.code() == 204){
					mReceivedKeys = response.body();
					getVirtualKey();
				}
			}
		});

	}


	private void getVirtualKey(){
		// Null is passed as the first argument; on success the keys are stored before the count
		// request, so bindDataOnView can use them.
		KeystoneManager.getInstance(mContext).getVirtualKey(null, new KeystoneCallback<VirtualKey[]>() {
			@Override
			public void Error(KeystoneException e) {
				Logger.d("BleGetShareKeysFragment", "KeystoneManager getVirtualKey Error");
				endProgress();
			}

			@Override
			public void Success(VirtualKey[] virtualKeys) {
				endProgress();
				mVirtualKeys = virtualKeys;
				getBleKeyCount();
			}
		});
	}


	private void initLayout(){
		tv_key_count = view.findViewById(R.id.tv_key_count);
		rcl_ive_got_key = view.findViewById(R.id.rcl_ive_got_key);

		lin_request = view.findViewById(R.id.lin_request);
		lin_request.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoMyRequests();
			}
		});

		tv_my_requests_count = view.findViewById(R.id.tv_my_requests_count);
		txt_BleSharingList_NoData = view.findViewById(R.id.txt_BleSharingList_NoData);
	}

	private void getBleKeyCount(){
		Logger.i("MainActivity", "getBleKeyCount()");
		DkcProtocolManager.getInstance().getBleKeyCount(new Callback<BleKeyCountResponse>() {
			@Override
			public void onResponse(Call<BleKeyCountResponse> call, Response<BleKeyCountResponse> response) {
				// A null body shows an error dialog for the status code, and the list is then not
				// rebuilt.
				BleKeyCountResponse bleKeyCountResponse = response.body();
				if(bleKeyCountResponse != null){
					// tv_key_count gets the server's accepted count here, but bindDataOnView then
					// replaces it with the size of the received list.
					tv_key_count.setText(String.valueOf(bleKeyCountResponse.getUserShareKeyAcceptCnt()));
					tv_my_requests_count.setText(String.valueOf(bleKeyCountResponse.getUserRequestKeyCnt()));
					bindDataOnView();
				}else{
					CommonCenterDialog.EnhancedSuccess(mContext, response.code());
				}

			}

			// A failed count request does nothing, so the list is not bound either.
			@Override
			public void onFailure(Call<BleKeyCountResponse> call, Throwable t) {

			}
		});
	}

	private void getMyRequestKeyList(){
		Logger.e(BleGetShareKeysFragment.class.getSimpleName(), "DKC getMyRequestKeyList()");
		// Requests are looked up by the Keystone device ID; on 200 or 204 the count label is set
		// from the list size on the UI thread.
		String deviceID = KeystoneManager.getInstance(mContext).getDeviceID();

		dkcProtocolManager.getMyRequestKeyList(deviceID, new RetrofitCallbackDkc<MyRequestKeyListResponse>(mContext) {
			@Override
			public void onFailure(Call<MyRequestKeyListResponse> call, Throwable t) {
				super.onFailure(call, t);
			}

			@Override
			public void onResponse(Call<MyRequestKeyListResponse> call, Response<MyRequestKeyListResponse> response) {
				if(response.code() == 200 || response.code() == 204){
					MyRequestKeyListResponse myRequestKeyListResponse = response.body();

					mMyRequests = myRequestKeyListResponse.getRequestSharingList();
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_my_requests_count.setText(String.valueOf(mMyRequests.size()));
						}
					});
				}else{
					CommonCenterDialog.EnhancedSuccess(mContext, response.code());
				}
			}
		});

	}


	private void gotoSharedKeyDetail(int index){
		// The index is applied to mReceivedKeys' sharing list, the same list handed to the
		// adapter, so a row position maps to the same key; that key goes to the detail screen as
		// Gson JSON.
		SharedKey selectedItem = mReceivedKeys.getSharingList().get(index);
		Intent intent = new Intent(mContext, BleGetSharedKeysDetailActivity.class);
		intent.putExtra("KEY_OWNER_GET_SHARED_KEY_JSON", new Gson().toJson(selectedItem));
		startActivity(intent);
	}

	private void gotoMyRequests(){
		Intent intent = new Intent(mContext, BleMyRequestActivity.class);
		// Started for a result so that onActivityResult can reload when that screen closes.
		startActivityForResult(intent, REQUEST_CODE_MY_REQUEST);
	}

	private void bindDataOnView(){

		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				// The label shows the list size, or 0 when the reply had no list or an empty one.
				if(mReceivedKeys != null && mReceivedKeys.getSharingList() != null && !mReceivedKeys.getSharingList().isEmpty()){
					tv_key_count.setText(String.valueOf(mReceivedKeys.getSharingList().size()));
				}else{
					tv_key_count.setText("0");
				}

				// a 204 response leaves no list to bind
				if(mReceivedKeys == null || mReceivedKeys.getSharingList() == null){
					return;
				}

				// Each shared key is given its virtual key, looked up from mVirtualKeys with this
				// stored selected user ID and the key's asset ID.
				String selectedUserId = preferenceUtil.getPreference("selectedUserID");

				for(SharedKey sharedKey : mReceivedKeys.getSharingList()){
					sharedKey.setVirtualKey(VirtualKeysUtil.getVirtualKeys(mVirtualKeys, selectedUserId, sharedKey.virtualKeyAssetId));
				}

				// A new adapter is made on every load instead of updating the old one, so each
				// reload redraws the whole list.
				mAdapter = new BlehaveGotKeyVehicleListAdapter(mContext, R.layout.item_ble_keys_i_ve_got_vehicle_list, mReceivedKeys.getSharingList());
				mAdapter.setOnItemClickEventListener(new BlehaveGotKeyVehicleListAdapter.OnItemClickEventListener()
				{
					@Override
					public void onItemClick(int position)
					{
						gotoSharedKeyDetail(position);
					}
				});

				rcl_ive_got_key.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		});
	}



	public void endProgress()
	{
		// The dialog is dismissed only if it is showing, but the field is cleared either way, so
		// the next startProgress makes a fresh dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public void startProgress(String message)
	{
		// A dialog that is already showing just gets the new text; otherwise a new one is made,
		// and show is called in both cases.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.setProgressText(message);
		}
		else
		{
			mProgressDialog = new LoadingDialog(mContext, message, true);
		}
		mProgressDialog.show();
	}
}
