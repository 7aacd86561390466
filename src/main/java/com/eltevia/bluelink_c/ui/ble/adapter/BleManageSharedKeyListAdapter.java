/*
 * Binds SharedKey entries into swipeable rows that show the vehicle alias, the model name, the
 * owner's name with ID and the start of the key's validation period, with a delete button revealed
 * by swiping. Only one row is tracked as open at a time through openedPosition and openedLayout.
 * Binding, each row's swipe listener, closeOpenedLayout and deleteItem update that pair together.
 * Delete taps and row taps reach an OnBleManageSharedKeyListClickListener set after construction.
 * A row tap while another row is open closes that row first and delivers the callback 600 ms
 * later.
 */
package com.eltevia.bluelink_c.ui.ble.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.SharedKey;
import com.eltevia.bluelink_c.ui.widget.SwipeRevealLayout;
import com.eltevia.bluelink_c.util.Util;

import java.util.List;

public class BleManageSharedKeyListAdapter extends RecyclerView.Adapter<BleManageSharedKeyListAdapter.ViewHolder> {

    private Context mContext;
    private final int mItemResourceID;
    private List<SharedKey> mDataList;
    private OnBleManageSharedKeyListClickListener onBleManageSharedKeyListClickListener;
    /**
     * Index of the open row, or -1 when none; binding compares each position against it to restore
     * swipe state.
     */
    int openedPosition = -1;
    /**
     * View of the open row, closed with animation when another row opens or a row is tapped; null
     * when none is open.
     */
    SwipeRevealLayout openedLayout;

    @Override
    public int getItemCount() {
        // Reads the caller's list directly, so outside changes must be followed by a notify call.
        return mDataList.size();
    }

    public List<SharedKey> getDataList() {
        // The live list the adapter shows, not a copy.
        return mDataList;
    }

    /**
     * Animated close plus reset of both tracking fields; a no-op when nothing is open.
     */
    public void closeOpenedLayout() {
        if (openedLayout != null) {
            openedLayout.close(true);
            openedPosition = -1;
            openedLayout = null;
        }
    }


    public BleManageSharedKeyListAdapter(Context context, List<SharedKey> keyList) {
        // Each new holder inflates this fixed row layout.
        mItemResourceID = R.layout.item_ble_manage_shared_key_list;
        mContext = context;
        mDataList = keyList;
    }

    public void setOnBleManageSharedKeyListClickListener(OnBleManageSharedKeyListClickListener listener) {
        onBleManageSharedKeyListClickListener = listener;
    }

    /**
     * Caches the row's views at creation so each bind only fills values and sets listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        SwipeRevealLayout swipeLayout;
        RelativeLayout keyLayout;
        LinearLayout deleteButton;

        TextView inUseText;
        ImageView keyIcon;
        TextView keyNameText;
        TextView carNameText;
        TextView userText;
        TextView dateText;

        public ViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipeLayout_BleManageSharedKey);
            keyLayout = itemView.findViewById(R.id.rel_BleManageSharedKey);
            deleteButton = itemView.findViewById(R.id.btn_Item_BleManageSharedKey_delete);

            inUseText = itemView.findViewById(R.id.txt_BleManageSharedKey_InUse);
            keyIcon = itemView.findViewById(R.id.img_item_BleManageSharedKey);
            keyNameText = itemView.findViewById(R.id.txt_item_BleManageSharedKey_keyName);
            carNameText = itemView.findViewById(R.id.txt_item_BleManageSharedKey_carName);
            userText = itemView.findViewById(R.id.txt_item_BleManageSharedKey_User);
            dateText = itemView.findViewById(R.id.txt_item_BleManageSharedKey_Date);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context drives inflation; a null mContext means no holder is created.
        if (mContext != null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mItemResourceID, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Payload binds fall through to the two-argument bind, which refreshes the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SharedKey item = mDataList.get(position);
        if (holder == null) {
            return;
        }

        SwipeRevealLayout swipeLayout = holder.swipeLayout;
        // Reused views keep their old swipe state, so each bind forces open or closed without
        // animation to match openedPosition. A rebind of the open row points openedLayout at its
        // current view.
        if (position == openedPosition) {
            swipeLayout.open(false);
            openedLayout = swipeLayout;
        } else {
            swipeLayout.close(false);
        }

        // The listener keeps this bind's position. Opening row 5 while row 2 is tracked closes row
        // 2 with animation and records 5. A close only clears tracking when this row is the
        // tracked one, so a stale close from another row cannot erase a newer open row.
        swipeLayout.setOnSwipeStatusChangeListener(new SwipeRevealLayout.OnSwipeStatusChangeListener() {
            @Override
            public void onSwipeStatus(boolean isOpened) {
                if (isOpened) {
                    if (openedLayout != null && openedPosition != position) {
                        openedLayout.close(true);
                    }
                    openedPosition = position;
                    openedLayout = swipeLayout;
                } else {
                    if (position == openedPosition) {
                        openedPosition = -1;
                        openedLayout = null;
                    }
                }
            }
        });

        // Every row gets the sharing icon and a hidden in-use label, set on each bind because
        // views are reused.
        holder.keyIcon.setBackgroundResource(R.drawable.key_list_sharing);
        holder.inUseText.setVisibility(View.GONE);

        // A null or empty alias or model name falls back to the val_empty string.
        String keyName = item.getVehicleAlias();
        if (TextUtils.isEmpty(keyName)) {
            keyName = mContext.getString(R.string.val_empty);
        }
        holder.keyNameText.setText(keyName);

        String carModel = item.getVehicleModelNm();
        if (TextUtils.isEmpty(carModel)) {
            carModel = mContext.getString(R.string.val_empty);
        }
        holder.carNameText.setText(carModel);

        // When owner info is present the text reads name(id), e.g. an empty name with ID abc shows
        // the val_empty string followed by (abc).
        if (item.getOwnerUserInfo() != null) {
            String userName = item.getOwnerUserInfo().getUserName();
            if (TextUtils.isEmpty(userName)) {
                userName = mContext.getString(R.string.val_empty);
            }
            holder.userText.setText(userName + "(" + item.getOwnerUserInfo().getUserId() + ")");
        }

        // Formats the start timestamp of getVirtualKey1()'s validation period as yyyy.MM.dd HH:mm
        // through Util.getDateString.
        String date = Util.getDateString(item.getVirtualKey1().validationPeriod.startTimestamp, "yyyy.MM.dd HH:mm");
        holder.dateText.setText(date);

        // Hands over the bound item, not its index; the caller locates the index for deleteItem.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBleManageSharedKeyListClickListener != null) {
                    onBleManageSharedKeyListClickListener.onDelete(item);
                }
            }
        });

        // If a row is open, it is closed and onItemClick is posted 600 ms later on a Handler tied
        // to the current thread's looper; otherwise the callback fires immediately.
        holder.keyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBleManageSharedKeyListClickListener != null) {
                    if (openedLayout != null) {
                        closeOpenedLayout();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBleManageSharedKeyListClickListener.onItemClick(item);
                            }
                        }, 600);
                    } else {
                        onBleManageSharedKeyListClickListener.onItemClick(item);
                    }
                }
            }
        });

    }

    /**
     * Removes the item by equality and notifies the given position. The caller must pass the index
     * the item held before removal. The open row's tracking follows the shift, and the rows below
     * are bound again so their listeners capture their new positions.
     */
    public void deleteItem(SharedKey item, int position) {
        // List.remove(Object) drops the first equal element, so position should point at that
        // element.
        mDataList.remove(item);
        if (openedPosition == position) {
            openedPosition = -1;
            openedLayout = null;
        } else if (openedPosition > position) {
            openedPosition--;
        }
        notifyItemRemoved(position);
        // The count uses the size after removal: six items with index 2 deleted leave five, so
        // rows 2 to 4 are rebound.
        notifyItemRangeChanged(position, mDataList.size() - position);
    }

    /**
     * onDelete is raised by the swipe-revealed button and onItemClick by a tap on the key row,
     * each with its model object.
     */
    public interface OnBleManageSharedKeyListClickListener {
        void onDelete(SharedKey key);

        void onItemClick(SharedKey key);
    }
}
