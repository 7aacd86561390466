/*
 * Shows the key requests the user has sent as RecyclerView rows, each with the owner's name, ID
 * and request time, plus call and SMS buttons when the owner has a phone number. The adapter keeps
 * the caller's list itself, so getDataList and deleteItem work on that same list, and deleteItem
 * tells the view which row left. Taps on call, SMS and cancel go to the one registered
 * OnBleMyRequestListListener with that row's request; with no listener set they are ignored.
 */
package com.eltevia.bluelink_c.ui.ble.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.BleKeyMyRequest;
import com.eltevia.bluelink_c.network.model.BleKeyMyResponse;
import com.eltevia.bluelink_c.util.Util;

import java.util.List;

public class BleMyRequestListAdapter extends RecyclerView.Adapter<BleMyRequestListAdapter.ViewHolder>
{
    private Context						mContext;
    private List<BleKeyMyResponse>	 	mDataList;
    /**
     * Every row uses this one layout; onCreateViewHolder never looks at viewType.
     */
    private final int 			mItemResourceID 			= R.layout.item_ble_my_request_list;


    private OnBleMyRequestListListener onBleMyRequestListListener;

    public BleMyRequestListAdapter(Context context, List<BleKeyMyResponse> data)
    {
        mContext = context;
        mDataList = data;
    }

    /**
     * The index is taken before removal because the item can't be found once it is removed;
     * indexOf and remove both match by equals, so with duplicates only the first equal entry goes.
     */
    public void deleteItem(BleKeyMyRequest myRequest){
        int dataIndex = mDataList.indexOf(myRequest);
        mDataList.remove(myRequest);
        notifyItemRemoved(dataIndex);
    }

    public List<BleKeyMyResponse> getDataList(){
        return this.mDataList;
    }

    @Override
    public int getItemCount()
    {
        return mDataList.size();
    }

    public void setOnBleMyRequestListListener(OnBleMyRequestListListener onBleMyRequestListListener){
        this.onBleMyRequestListListener = onBleMyRequestListListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // With no context given to the constructor, no holder is made and null is returned; the
        // inflation itself uses the parent's context.
        if(mContext != null){
            View view = LayoutInflater.from(parent.getContext()).inflate(mItemResourceID, parent, false);
            return new ViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads)
    {
        // Payloads are not used: the base class passes this call on to the two-argument
        // onBindViewHolder, which rebinds the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        BleKeyMyRequest myRequest 	= mDataList.get(position);
        if (holder == null)
        {
            return;
        }

        // The expiration text is always formatted with the number 1, not with anything taken from
        // the request.
        holder.expirationText.setText(String.format(mContext.getString(R.string.BleMyRequestActivity_Expired), 1));

        String name = myRequest.getOwnerUserInfo().getUserName();
        // A null or empty owner name is shown as the val_empty string instead.
        if(TextUtils.isEmpty(name)){
            name = mContext.getString(R.string.val_empty);
        }
        holder.nameText.setText(name);
        holder.idText.setText(myRequest.getOwnerUserInfo().getUserId());

        // The stored request date is parsed with the pattern yyyyMMddHHmmss and shown as
        // yyyy.MM.dd HH:mm, so the seconds are dropped, after the localized label.
        holder.requestDateText.setText(mContext.getString(R.string.BleMyRequestActivity_RequestDate) + " : " + Util.convertDateString("yyyyMMddHHmmss","yyyy.MM.dd HH:mm", myRequest.getRequestDate()));

        // Rows are recycled, so the buttons' visibility is set in both branches; otherwise a row
        // that once showed call and SMS would keep them for an owner with no phone number.
        if(!TextUtils.isEmpty(myRequest.getOwnerUserInfo().getUserPhoneNum())){
            holder.phoneNumberText.setVisibility(View.VISIBLE);
            holder.callButton.setVisibility(View.VISIBLE);
            holder.smsButton.setVisibility(View.VISIBLE);
            holder.callLine.setVisibility(View.VISIBLE);
            holder.smsLine.setVisibility(View.VISIBLE);
            holder.phoneNumberText.setText(mContext.getString(R.string.poi_phone_number) + " : " + myRequest.getOwnerUserInfo().getUserPhoneNum());
        }else{
            holder.callButton.setVisibility(View.GONE);
            holder.smsButton.setVisibility(View.GONE);
            holder.callLine.setVisibility(View.GONE);
            holder.smsLine.setVisibility(View.GONE);
        }


        // Listeners are replaced on each bind, so a recycled row's buttons report this row's
        // request and not the one the row showed before.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onBleMyRequestListListener != null){
                    onBleMyRequestListListener.onCall(myRequest);
                }
            }
        });
        holder.smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onBleMyRequestListListener != null){
                    onBleMyRequestListListener.onSMS(myRequest);
                }
            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onBleMyRequestListListener != null){
                    onBleMyRequestListListener.onCancel(myRequest);
                }
            }
        });
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView expirationText;
        TextView nameText;
        TextView idText;
        TextView requestDateText;
        TextView phoneNumberText;
        Button callButton;
        Button smsButton;
        Button cancelButton;
        View callLine;
        View smsLine;

        public ViewHolder(View view)
        {
            super(view);

            this.expirationText = view.findViewById(R.id.txt_Item_BleMyRequest_Expiration);
            this.nameText = view.findViewById(R.id.txt_Item_BleMyRequest_Name);
            this.idText = view.findViewById(R.id.txt_Item_BleMyRequest_ID);
            this.requestDateText = view.findViewById(R.id.txt_Item_BleMyRequest_RequestDate);
            this.phoneNumberText = view.findViewById(R.id.txt_Item_BleMyRequest_PhoneNumber);
            this.callButton = view.findViewById(R.id.btn_Item_BleMyRequest_Call);
            this.smsButton = view.findViewById(R.id.btn_Item_BleMyRequest_SMS);
            this.cancelButton = view.findViewById(R.id.btn_Item_BleMyRequest_Cancel);
            this.callLine = view.findViewById(R.id.line_Item_BleMyRequest_Call);
            this.smsLine = view.findViewById(R.id.line_Item_BleMyRequest_SMS);
        }
    }


    /**
     * Callbacks receive the tapped row's request object; the adapter does not remove the row
     * itself, so a cancel handler that wants the row gone must call deleteItem.
     */
    public interface OnBleMyRequestListListener {
        void onCall(BleKeyMyRequest myRequest);
        void onSMS(BleKeyMyRequest myRequest);
        void onCancel(BleKeyMyRequest myRequest);
    }
}
