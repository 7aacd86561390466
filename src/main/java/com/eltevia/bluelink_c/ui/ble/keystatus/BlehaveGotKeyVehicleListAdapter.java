/*
 * RecyclerView adapter that shows a list of SharedKey entries, one row each. A row shows a
 * circle-cropped car image, the model and plate, the alias, the owner's name and ID, and the key's
 * validity period. The row layout comes from the constructor or defaults to
 * item_select_vehicle_list, and each ViewHolder looks up its views once. A tap on a row reports
 * its bound position to an optional OnItemClickEventListener.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.SharedKey;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.Date;
import java.util.List;

public class BlehaveGotKeyVehicleListAdapter extends RecyclerView.Adapter<BlehaveGotKeyVehicleListAdapter.ViewHolder>
{
	private Context mContext;
	/**
	 * The layout inflated for each row; the two-argument constructor uses
	 * item_select_vehicle_list.
	 */
	private int mItemResourceID;
    private List<SharedKey> mDataList;
	private OnItemClickEventListener onItemClickEventListener;

	public BlehaveGotKeyVehicleListAdapter( Context context, int itemResourceID, List<SharedKey> dataList )
	{
		mContext = context;
		mItemResourceID = itemResourceID;
		mDataList = dataList;
	}

	public BlehaveGotKeyVehicleListAdapter( Context mContext, List<SharedKey> mDataList )
	{
		this.mContext = mContext;
		this.mItemResourceID = R.layout.item_select_vehicle_list;
		this.mDataList = mDataList;
	}

	/**
	 * Gives back the same list object the adapter reads from, not a copy, so any change to it
	 * shows on the next bind.
	 */
	public List<SharedKey> getDataList(){
		return mDataList;
	}

	@Override
	public int getItemCount()
	{
		// A null list counts as zero rows, so onBindViewHolder is never called for it.
		return mDataList == null ? 0 : mDataList.size();
	}

	public void setOnItemClickEventListener( OnItemClickEventListener l )
	{
		this.onItemClickEventListener = l;
	}

	@Override
	public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{

		if( mContext != null )
		{
			View view = LayoutInflater.from( parent.getContext() ).inflate( mItemResourceID, parent, false );
			return new ViewHolder( view );
		}
		return null;
	}

	/**
	 * Passes straight to super, which in RecyclerView calls the two-argument onBindViewHolder, so
	 * updates with payloads still rebind the whole row.
	 */
	@Override public void onBindViewHolder( ViewHolder holder, int position, List<Object> payloads )
	{
		super.onBindViewHolder( holder, position, payloads );
	}

	@Override
	public void onBindViewHolder( final ViewHolder holder, final int position )
	{
		final SharedKey sharedKey = mDataList.get( position );

		if( holder == null )
		{
			return;
		}
		else
		{
            // The in-memory cache is skipped and the disk cache keeps the transformed
            // (circle-cropped) result; a failed load shows no_image_car.
            Glide.with( mContext )
                    .load( sharedKey.getCarImageUrl() )
                    .transition( DrawableTransitionOptions.withCrossFade() )
                    .circleCrop()
                    .error( R.drawable.no_image_car )
                    .diskCacheStrategy( DiskCacheStrategy.RESOURCE )
                    .skipMemoryCache( true )
                    .into( holder.carIcon );

            // The plate is added in brackets after the model. A model "Sedan" with plate "AB12"
            // shows "Sedan [AB12]", and an empty model shows the val_empty string followed by "
            // [AB12]".
            String title = sharedKey.getVehicleModelNm();
			if( TextUtils.isEmpty( title ) )
			{
				title = mContext.getString( R.string.val_empty );
			}
			if( !TextUtils.isEmpty( ( sharedKey.plateNo ) ) )
			{
				title += String.format( " [%s]", sharedKey.plateNo );
			}

			holder.vehicleTitle.setText( title );

			String vehicleAlias = sharedKey.getVehicleAlias();
			if( TextUtils.isEmpty( vehicleAlias ) )
            {
                vehicleAlias = mContext.getString( R.string.val_empty );
            }
			holder.vehicleAlias.setText( vehicleAlias );

			String ownerName = sharedKey.getOwnerUserInfo().getUserName();
			if( TextUtils.isEmpty( ownerName ) )
			{
				ownerName = mContext.getString( R.string.val_empty );
			}

			holder.ownerName.setText( ownerName );
			// The owner's user ID is shown in parentheses below the name.
			holder.ownerEmail.setText( "(" + sharedKey.getOwnerUserInfo().getUserId() + ")" );

			// Text is "start ~ end", each part formatted as "yyyy.MM.dd HH:mm". With only an end
			// date it starts with " ~ ", and with neither date it is empty. It shows val_empty
			// only when there is no key or no validation period.
			if( sharedKey.getVirtualKey1() != null && sharedKey.getVirtualKey1().validationPeriod != null )
			{
				String dateText = "";
				Date startDate = sharedKey.getVirtualKey1().validationPeriod.startTimestamp;
				if( startDate != null )
				{
					Logger.v( BlehaveGotKeyVehicleListAdapter.class.getSimpleName(), "startTime=" + startDate.toString() );
					dateText = "" + Util.convertDateString(startDate, "yyyy.MM.dd HH:mm");
				} 
				Date endDate = sharedKey.getVirtualKey1().validationPeriod.endTimestamp;
				if( endDate != null )
				{
					Logger.v( BlehaveGotKeyVehicleListAdapter.class.getSimpleName(), "endTime" + endDate.toString() );
					dateText += " ~ " + Util.convertDateString(endDate, "yyyy.MM.dd HH:mm");
				}
				holder.dateText.setText( dateText );
			}
			else{
				holder.dateText.setText( mContext.getString( R.string.val_empty ) );
			}

			// The listener field is read at click time, so setting it after binding still works;
			// the position passed is the one captured when this row was bound.
			holder.selectVehicleItem.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					if( onItemClickEventListener!=null )
					{
						onItemClickEventListener.onItemClick( position );
					}
				}
			} );
		}
	}

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout selectVehicleItem;
        ImageView carIcon;
        TextView vehicleTitle;
        LinearLayout sharedView;
		TextView vehicleAlias;
        TextView ownerName;
        TextView ownerEmail;
        TextView dateText;

        public ViewHolder( View itemView ){
            super( itemView );
            selectVehicleItem = itemView.findViewById( R.id.item_SelectVehicle );
            carIcon = itemView.findViewById( R.id.iv_car_icon );
            vehicleTitle = itemView.findViewById( R.id.tv_vehicle_title );
            sharedView = itemView.findViewById( R.id.lin_SelectVehicleItem_SharedView );
			vehicleAlias = itemView.findViewById( R.id.tv_vehicle_alias );
            ownerName = itemView.findViewById( R.id.tv_owner_name );
            ownerEmail = itemView.findViewById( R.id.tv_owner_email );
            dateText = itemView.findViewById( R.id.txt_Date );
        }
    }
    /**
     * Callback for row taps; it receives the adapter position the row had when it was bound.
     */
    public interface OnItemClickEventListener
    {
        void onItemClick( int position );
    }

}
