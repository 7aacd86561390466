/*
 * Binds BleKeyRequest entries into rows showing the requester's name, ID, request date, an
 * optional phone number and the request message, each with Allow and Deny buttons. Button taps
 * pass the bound item to an OnBleKeySharingRequestListClickListener set after construction. The
 * adapter does not remove the item itself. Each bind resets the message to its full form, and a
 * tap on the more-message view toggles between full text and a two-line ellipsized form. The
 * toggle state lives in the moreImage view's selected flag, not in the adapter. No swipe or
 * open-row state is kept.
 */
package com.eltevia.bluelink_c.ui.ble.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.BleKeyRequest;
import com.eltevia.bluelink_c.util.Util;

import java.util.List;

public class BleKeySharingRequestListAdapter extends RecyclerView.Adapter<BleKeySharingRequestListAdapter.ViewHolder> {

    private Context mContext;
    private final int mItemResourceID;
    /**
     * The caller's list, stored by reference, so deleteItem changes that same list.
     */
    private List<BleKeyRequest> mDataList;
    private OnBleKeySharingRequestListClickListener onBleKeySharingRequestListClickListener;

    @Override
    public int getItemCount() {
        // Counts the caller's list directly; changes made to it elsewhere need a notify call to
        // show.
        return mDataList.size();
    }

    public List<BleKeyRequest> getDataList() {
        // Returns the displayed list itself, not a copy.
        return mDataList;
    }


    public BleKeySharingRequestListAdapter(Context context, List<BleKeyRequest> keyList) {
        // The row layout is fixed at construction and inflated for each new holder.
        mItemResourceID = R.layout.item_ble_key_sharing_request_list;
        mContext = context;
        mDataList = keyList;
    }

    public void setOnBleKeySharingRequestListClickListener(OnBleKeySharingRequestListClickListener listener) {
        onBleKeySharingRequestListClickListener = listener;
    }

    /**
     * Looks up each row's views once at creation; moreImage's selected flag doubles as that row
     * view's message toggle state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView idText;
        TextView requestDateText;
        TextView phoneText;
        TextView messageText;
        LinearLayout moreMessageLayout;
        Button allowButton;
        Button denyButton;
        View moreMessageView;
        ImageView moreImage;

        public ViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.txt_Item_BleKeySharingRequest_Name);
            idText = itemView.findViewById(R.id.txt_Item_BleKeySharingRequest_Id);
            requestDateText = itemView.findViewById(R.id.txt_Item_BleKeySharingRequest_RequestDate);
            phoneText = itemView.findViewById(R.id.txt_Item_BleKeySharingRequest_Phone);
            messageText = itemView.findViewById(R.id.txt_Item_BleKeySharingRequest_Message);
            moreMessageLayout = itemView.findViewById(R.id.lin_item_BleKeyRequestList_MoreMessage);
            allowButton = itemView.findViewById(R.id.btn_item_BleKeyRequestList_Allow);
            denyButton = itemView.findViewById(R.id.btn_item_BleKeyRequestList_Deny);
            moreMessageView = itemView.findViewById(R.id.view_item_BleKeyRequestList_MoreMessage);
            moreImage = (ImageView) itemView.findViewById(R.id.iv_more);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context; when mContext is null no holder is created.
        if (mContext != null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mItemResourceID, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
        return null;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The superclass version forwards to the two-argument bind, so payload updates rebind the
        // whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BleKeyRequest item = mDataList.get(position);
        if (holder == null) {
            return;
        }

        // A null or empty name shows the val_empty string.
        String name = item.getRequestUserInfo().getUserName();
        if (TextUtils.isEmpty(name)) {
            holder.nameText.setText(mContext.getString(R.string.val_empty));
        } else {
            holder.nameText.setText(name);
        }

        holder.idText.setText(item.getRequestUserInfo().getUserId());

        // The label, " : " and the request date form one string. The date arrives as
        // yyyyMMddHHmmss and is shown as yyyy.MM.dd HH:mm, without seconds.
        holder.requestDateText.setText(mContext.getString(R.string.BleMyRequestActivity_RequestDate)
                + " : " + Util.convertDateString("yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"
                , item.getRequestDate()));

        // The phone line is hidden for a null or empty number and set back to visible otherwise,
        // since a reused view may carry the previous row's visibility.
        if (!TextUtils.isEmpty(item.getRequestUserInfo().getUserPhoneNum())) {
            holder.phoneText.setVisibility(View.VISIBLE);
            holder.phoneText.setText(mContext.getString(R.string.poi_phone_number)
                    + " : " + item.getRequestUserInfo().getUserPhoneNum());
        } else {
            holder.phoneText.setVisibility(View.GONE);
        }

        // These locals belong to this holder and are captured by the toggle listener below.
        TextView messageText = holder.messageText;
        LinearLayout moreMessageLayout = holder.moreMessageLayout;
        View moreMessageView = holder.moreMessageView;
        String message = item.getRequestMsg();
        messageText.setText(message);
        // Rows are recycled, so the toggle state is reset to the unselected, expanded form.
        holder.moreImage.setSelected(false);
        messageText.setMaxLines(Integer.MAX_VALUE);
        messageText.setEllipsize(null);
        moreMessageLayout.setVisibility(View.GONE);

        // Each tap reads the current selected flag, so the toggle needs no adapter field. The
        // first tap after a bind selects the image, caps the message at two lines with an ellipsis
        // at the end and shows moreMessageLayout; the next tap restores full text and hides it. A
        // rebind forgets the choice.
        holder.moreMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.moreImage.isSelected()) {
                    holder.moreImage.setSelected(false);
                    messageText.setMaxLines(Integer.MAX_VALUE);
                    messageText.setEllipsize(null);
                    moreMessageLayout.setVisibility(View.GONE);
                } else {
                    holder.moreImage.setSelected(true);
                    messageText.setMaxLines(2);
                    messageText.setEllipsize(TextUtils.TruncateAt.END);
                    moreMessageLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Allow and Deny hand over the bound item; removing the row afterwards is up to the caller
        // through deleteItem.
        holder.allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBleKeySharingRequestListClickListener != null) {
                    onBleKeySharingRequestListClickListener.onAllow(item);
                }
            }
        });

        holder.denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBleKeySharingRequestListClickListener != null) {
                    onBleKeySharingRequestListClickListener.onDeny(item);
                }
            }
        });

    }

    /**
     * Removes the first element equal to item; position must be its index before removal. No
     * listener here captures a position, only the item, so announcing the single removal is enough
     * for rows below to keep acting on their own items.
     */
    public void deleteItem(BleKeyRequest item, int position) {
        mDataList.remove(item);
        notifyItemRemoved(position);
    }

    /**
     * Both callbacks receive the model object of the tapped row.
     */
    public interface OnBleKeySharingRequestListClickListener {
        void onAllow(BleKeyRequest key);

        void onDeny(BleKeyRequest key);
    }
}
