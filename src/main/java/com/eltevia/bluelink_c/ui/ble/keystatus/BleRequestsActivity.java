/*
 * Lists the key requests that other users have sent to the owner and lets the owner allow or deny
 * each one. getInitializeParameter must set dkcProtocolManager before initProcess fetches the
 * list, and bindData shows either the rows or the no-request view. Allow opens ShareKeyActivity
 * with the requester's ID and phone number; RESULT_OK from it makes initProcess fetch the list
 * again. Deny asks for confirmation, calls the deny endpoint and removes the row only when the
 * call succeeds.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.BleKeyRequest;
import com.eltevia.bluelink_c.network.model.DkcDenyResponse;
import com.eltevia.bluelink_c.network.model.OwnerReceivedRequestKeyResponse;
import com.eltevia.bluelink_c.ui.ble.ShareKeyActivity;
import com.eltevia.bluelink_c.ui.ble.adapter.BleKeySharingRequestListAdapter;
import com.eltevia.bluelink_c.ui.widget.listanimator.SlideInLeftAnimator;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BleRequestsActivity extends BaseActivity_CommonGNB
{

	/**
	 * The code onActivityResult checks to reload the list after a key has been shared from a
	 * request.
	 */
	private final int REQUEST_SHAREKEY = 1000;

	private RecyclerView                       rcl_BleSharingList;
	private BleKeySharingRequestListAdapter mAdapter;
	private DkcProtocolManager         dkcProtocolManager;
	private LinearLayout               lin_bleSharingList_NoRequest;

	@Override
	public void getInitializeParameter()
	{
		// Set here because initProcess and the deny handler both call the manager, so this must
		// run before them.
		dkcProtocolManager = DkcProtocolManager.getInstance();
	}

	@Override
	public void initLayout()
	{
		this.setTitleText( getString( R.string.section_title_key_requests ) );
		rcl_BleSharingList = findViewById( R.id.rcl_BleSharingList );
		lin_bleSharingList_NoRequest = findViewById( R.id.lin_bleSharingList_NoRequest );

	}

	@Override
	public void initProcess()
	{
		Logger.i( BleRequestsActivity.class.getSimpleName(), "DKC getOwnerReceivedRequestKeyList()" );
		startProgress(R.string.connect);
		dkcProtocolManager.getOwnerReceivedRequestKeyList( new RetrofitCallbackDkc<OwnerReceivedRequestKeyResponse>( this,true )
		{
			@Override public void onResponse( Call<OwnerReceivedRequestKeyResponse> call, Response<OwnerReceivedRequestKeyResponse> response )
			{
				endProgress();
				super.onResponse( call, response );

				// Only 200 and 204 rebuild the list; for other codes nothing happens beyond
				// super.onResponse, and the views stay as they were.
				if( response.code() == 200 || response.code() == 204 )
				{
					OwnerReceivedRequestKeyResponse requests = response.body();
					bindData( requests );
				}
			}

			@Override public void onFailure( Call<OwnerReceivedRequestKeyResponse> call, Throwable e )
			{
				endProgress();
				super.onFailure( call, e );
			}
		} );
	}



	@Override protected void onCreate( @Nullable Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.fragment_ble_key_sharing_request_list );

	}

	/**
	 * Each non-empty call builds a new adapter and new listeners, so a reload after sharing
	 * replaces every row and not only the changed one.
	 */
	public void bindData( OwnerReceivedRequestKeyResponse requests )
	{
		// requests may be null (e.g. a 204 with no body). A null response, or a null or empty
		// list inside, shows the no-request view.
		List<BleKeyRequest> requestList = requests == null ? null : requests.getRequestSharingList();
		if( requestList == null || requestList.size() == 0 )
		{
			lin_bleSharingList_NoRequest.setVisibility( View.VISIBLE );
			rcl_BleSharingList.setVisibility( View.GONE );
		}
		else
		{
			lin_bleSharingList_NoRequest.setVisibility( View.GONE );
			rcl_BleSharingList.setVisibility( View.VISIBLE );

			rcl_BleSharingList.setLayoutManager( new LinearLayoutManager( mContext ) );
			rcl_BleSharingList.setItemAnimator( new SlideInLeftAnimator() );

			// Both durations are 500 ms and apply to the SlideInLeftAnimator set above, which also
			// animates the row removed after a deny.
			rcl_BleSharingList.getItemAnimator().setAddDuration( 500 );
			rcl_BleSharingList.getItemAnimator().setRemoveDuration( 500 );

			mAdapter = new BleKeySharingRequestListAdapter( mContext, requestList );
			mAdapter.setOnBleKeySharingRequestListClickListener( new BleKeySharingRequestListAdapter.OnBleKeySharingRequestListClickListener()
			{
				@Override public void onAllow( BleKeyRequest request )
				{
					// The requester's user ID goes under "KEY_BARCODE", the phone number under
					// "KEY_PHONENUM", and the boolean flag is always true on this path. The
					// activity starts with REQUEST_SHAREKEY, which onActivityResult checks.
					Intent intent = new Intent( mContext, ShareKeyActivity.class );

					Bundle bundle = new Bundle();
					bundle.putString( "KEY_BARCODE", request.getRequestUserInfo().getUserId() );
					bundle.putString( "KEY_PHONENUM", request.getRequestUserInfo().getUserPhoneNum() );
					bundle.putBoolean( "KEY_IS_ALLOW_TO_SLAVE", true );
					intent.putExtras( bundle );

					mContext.startActivityForResult( intent, REQUEST_SHAREKEY );
				}

				@Override public void onDeny( final BleKeyRequest request )
				{
					Util.selectDialog( mContext, getString( R.string.confirm_deny_request ),
							getString( R.string.Common_Cancel ), getString( R.string.Common_Confirm ),
							null,
							new View.OnClickListener()
							{
								@Override public void onClick( View v )
								{
									// The position is taken when the user confirms, before the
									// network call. List.indexOf gives -1 if the request is no
									// longer in the adapter's list, and for the third row it gives
									// 2.
									final int index = mAdapter.getDataList().indexOf( request );

									startProgress(R.string.connect);

									dkcProtocolManager.denyRequestedKey( request.getRequestId(), new RetrofitCallbackDkc<DkcDenyResponse>( mContext, true )
									{
										@Override public void onResponse( Call<DkcDenyResponse> call, Response<DkcDenyResponse> response )
										{
											endProgress();
											super.onResponse( call, response );
											// Only a 200 or 204 removes the row; any other code or
											// a failure keeps it visible.
											if( response.code() == 200 || response.code() == 204 )
											{
												mAdapter.deleteItem(request,index);
											}
										}

										@Override public void onFailure( Call<DkcDenyResponse> call, Throwable e )
										{
											endProgress();
											super.onFailure( call, e );
										}
									} );
								}
							} );
				}
			} );
			rcl_BleSharingList.setAdapter( mAdapter );
		}
	}

	@Override protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		Logger.v( "BleRequestsActivity", "onActivityResult() requestCode=" + requestCode );

		// Only REQUEST_SHAREKEY with RESULT_OK causes a reload; other codes and results are
		// ignored.
		switch( requestCode )
		{
			case REQUEST_SHAREKEY:
				if( resultCode == RESULT_OK )
				{
					initProcess();
				}
				break;
			default:
				break;

		}

	}
}
