/*
 * Shows the key-sharing requests this user has sent and lets them call a vehicle owner or cancel a
 * request. initProcess loads the list for the device ID from KeystoneManager, and bindData turns
 * the result into either the list or the no-data view. Cancelling is split across calls: the
 * confirm dialog stores the chosen request in requestForCancel. If no control token is saved, a
 * PIN screen runs first, and onActivityResult resumes the cancel with that same stored request.
 * The bottom button opens RequestKeyActivity, and a RESULT_OK from it reloads the whole list.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.BleKeyMyRequest;
import com.eltevia.bluelink_c.network.model.BleKeyMyResponse;
import com.eltevia.bluelink_c.network.model.DkcCancelResponse;
import com.eltevia.bluelink_c.network.model.MyRequestKeyListResponse;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.ble.RequestKeyActivity;
import com.eltevia.bluelink_c.ui.ble.adapter.BleMyRequestListAdapter;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.listanimator.SlideInLeftAnimator;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BleMyRequestActivity extends BaseActivity_CommonGNB
{
	/**
	 * Both credential codes end in the same cancel retry in onActivityResult; requestPincode picks
	 * between them with BluelinkApp.isCCSP().
	 */
	private static final int REQUEST_CODE_CCS_CREDENTIAL    = 1900;
	private static final int REQUEST_CODE_CCSP_CREDENTIAL   = 1901;
	private static final int REQUEST_CODE_MY_REQUEST        = 1000;

	private RecyclerView               rcl_BleMyRequest;
	private BleMyRequestListAdapter    mAdapter;
	private DkcProtocolManager dkcProtocolManager;
	private LinearLayout               lin_NoData;
	/**
	 * Kept across the PIN round trip, because the result callback has no other way to know which
	 * request to cancel; the cancel response also uses it to delete the row.
	 */
	private BleKeyMyRequest            requestForCancel;

	@Override protected void onCreate( @Nullable Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_ble_my_request );
	}

	@Override
	public void getInitializeParameter()
	{

	}

	@Override
	public void initLayout()
	{
		this.setTitleText( getString( R.string.VirtualKeyManageActivity_MyRequests ) ); //내요청목록
		rcl_BleMyRequest = findViewById( R.id.rcl_BleMyRequest );
		lin_NoData = findViewById( R.id.lin_NoData );

		this.setAppbarScrollEnable( false );


		View upperLine = findViewById( R.id.view_BottomButton_upperLine );
		upperLine.setVisibility( View.VISIBLE );
		this.showBottomButton( getString( R.string.BleMyRequestActivity_RequestKey ),
				new View.OnClickListener()
				{
					@Override
					public void onClick( View view )
					{
						startActivityForResult( RequestKeyActivity.class, REQUEST_CODE_MY_REQUEST );
					}
				} );
	}

	@Override
	public void initProcess()
	{
		// The inherited field is filled only if still null, since dkcGetMyRequestKeyList needs
		// getDeviceID() and initProcess runs again after a new request is made.
		if( keystoneManager == null )
        {
            keystoneManager = KeystoneManager.getInstance( this );
        }
		dkcProtocolManager = DkcProtocolManager.getInstance();
		dkcGetMyRequestKeyList();
	}

	private void dkcGetMyRequestKeyList()
	{
		// endProgress is called first in both onResponse and onFailure, so the spinner closes on
		// every outcome.
		startProgress(R.string.connect);

		String deviceId = keystoneManager.getDeviceID();

		dkcProtocolManager.getMyRequestKeyList( deviceId, new RetrofitCallbackDkc<MyRequestKeyListResponse>( this )
		{
			@Override public void onResponse( Call<MyRequestKeyListResponse> call, Response<MyRequestKeyListResponse> response )
			{
				endProgress();

				// A 204 may carry no body, so a null body or list reaches bindData as null and
				// shows the no-data view.
				if( response.code() == 200 || response.code() == 204 )
				{
					MyRequestKeyListResponse requests = response.body();
					List<BleKeyMyResponse> sharings = requests == null ? null : requests.getRequestSharingList();

					bindData( sharings );
				}
				else
				{
					// Any other status leaves the current views as they are and only shows a
					// dialog built from the code.
					CommonCenterDialog.EnhancedSuccess(mContext,response.code());
				}
			}

			@Override public void onFailure( Call<MyRequestKeyListResponse> call, Throwable e )
			{
				endProgress();
				super.onFailure( call, e );
			}
		} );


	}

	/**
	 * Each non-empty call builds a new layout manager, animator and adapter, so a reload fully
	 * replaces the earlier list. App bar scrolling, turned off in initLayout, is turned on only
	 * when there are rows.
	 */
	private void bindData( List<BleKeyMyResponse> sharings )
	{
		if( sharings == null || sharings.size() == 0 )
		{
			rcl_BleMyRequest.setVisibility( View.GONE );
			lin_NoData.setVisibility( View.VISIBLE );
		}
		else
		{
			setAppbarScrollEnable( true );
			rcl_BleMyRequest.setVisibility( View.VISIBLE );
			lin_NoData.setVisibility( View.GONE );

			rcl_BleMyRequest.setLayoutManager( new LinearLayoutManager( mContext ) );
			rcl_BleMyRequest.setItemAnimator( new SlideInLeftAnimator() );

			// These 500 ms durations apply to the SlideInLeftAnimator set just above, and they
			// show when deleteItem removes a cancelled request.
			rcl_BleMyRequest.getItemAnimator().setAddDuration( 500 );
			rcl_BleMyRequest.getItemAnimator().setRemoveDuration( 500 );

			mAdapter = new BleMyRequestListAdapter( mContext, sharings );

			mAdapter.setOnBleMyRequestListListener( new BleMyRequestListAdapter.OnBleMyRequestListListener()
			{
				@Override public void onCall( BleKeyMyRequest request )
				{
					Util.phoneCall( mContext, request.getOwnerUserInfo().getUserPhoneNum() );
				}

				@Override public void onCancel( final BleKeyMyRequest request )
				{
					Util.selectDialog( mContext, getString( R.string.confirm_cancel_request ),
							getString( R.string.Common_Cancel ), getString( R.string.Common_Confirm ),
							null, new View.OnClickListener()
							{
								@Override public void onClick( View v )
								{
									// Stored before branching, so the direct cancel and the PIN
									// path both work on the same request.
									requestForCancel = request;
									// An empty stored control token means none is held yet, so a
									// PIN must be entered before the cancel call can be made.
									if( preferenceUtil.getPreference( "controlToken" ).equals( "" ) )
									{
										requestPincode();
									}
									else
									{
										dkcCancelRequestedKey( requestForCancel );
									}
								}
							} );
				}

				@Override public void onSMS( BleKeyMyRequest request )
				{
					if( request.getOwnerUserInfo() == null )
					{
						Logger.d( "BleMyRequestActivity", "No user info" );
						return;
					}
					String userId = request.getOwnerUserInfo().getUserId();

					if( TextUtils.isEmpty( userId ) && TextUtils.isEmpty( request.getOwnerUserInfo().getUserPhoneNum() ) )
					{
						Logger.d( "BleMyRequestActivity", "No user info" );
						return;
					}
				}
			} );
			rcl_BleMyRequest.setAdapter( mAdapter );
			ViewCompat.setNestedScrollingEnabled( rcl_BleMyRequest, false );
		}
	}

	/**
	 * Both PIN request codes lead only to the cancel retry. RESULT_OK from RequestKeyActivity
	 * reloads the list through initProcess.
	 */
	@Override protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		Logger.i( BleMyRequestActivity.class.getSimpleName(), "onActivityResult() requestCode=" + requestCode );

		switch( requestCode )
		{
			case REQUEST_CODE_CCS_CREDENTIAL:
				if( resultCode == RESULT_OK )
				{
					dkcCancelRequestedKey( requestForCancel );
				}
				break;

			case REQUEST_CODE_CCSP_CREDENTIAL:
				if( resultCode == RESULT_OK )
				{
					dkcCancelRequestedKey( requestForCancel );
				}
				break;

			case REQUEST_CODE_MY_REQUEST:
				if( resultCode == RESULT_OK )
				{
					initProcess();
				}
			default:
				break;
		}
	}

	/**
	 * The PIN screen starts under one of two codes, and both lead back to dkcCancelRequestedKey
	 * when it returns RESULT_OK.
	 */
	private void requestPincode()
	{
		Intent intentPin = new Intent( mContext, PinInputActivity.class );
		if( BluelinkApp.isCCSP() )
		{
			startActivityForResult( intentPin, REQUEST_CODE_CCSP_CREDENTIAL );
		}
		else
		{
			startActivityForResult( intentPin, REQUEST_CODE_CCS_CREDENTIAL );
		}
	}

	private void dkcCancelRequestedKey( BleKeyMyRequest bleKeyMyRequest )
	{
		startProgress(R.string.connect);

		// The token is read again here, so a token saved by the PIN screen just before is the one
		// that gets sent.
		String token = preferenceUtil.getPreference( "controlToken" );

		String requestId = bleKeyMyRequest.getRequestId();

		dkcProtocolManager.cancelRequestedKey( token, requestId, "", null, false, new RetrofitCallbackDkc<DkcCancelResponse>( this, true )
		{
			@Override public void onResponse( Call<DkcCancelResponse> call, Response<DkcCancelResponse> response )
			{
				endProgress();
				super.onResponse( call, response );

				switch( response.code() )
				{
					// On 200 or 204 a confirmation is shown and requestForCancel's row is removed
					// from the adapter with the slide animation.
					case 200:
					case 204:
						confirmDialog( getString( R.string.sharing_msg_cancel_request ) );
						mAdapter.deleteItem( requestForCancel );
						break;
					default:
						// An expired token goes back to the PIN screen. A successful PIN then
						// retries this cancel through onActivityResult, so the loop ends only on
						// success, on another error code, or when the PIN screen is left.
						if( CCSPProtocolManager.isExpiredControlToken( response.code() ) )
						{
							requestPincode();
						}
						break;
				}
			}

			@Override public void onFailure( Call<DkcCancelResponse> call, Throwable e )
			{
				endProgress();
				super.onFailure( call, e );
				Logger.d( "BleMyRequestActivity", "Request Failed" );
			}
		} );
	}
}
