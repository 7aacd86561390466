/*
 * Binds OwnersKeySharing entries into swipeable RecyclerView rows that show the requesting user's
 * name and the share's end date, with a delete button revealed by swiping. At most one row is
 * tracked as open through openedPosition and openedLayout. Binding, each row's swipe listener,
 * closeOpenedLayout and deleteItem keep those two fields in step. Row taps and delete taps go to a
 * listener set after construction. A tap while a row is open first closes that row and delays the
 * item callback by 600 ms.
 */
package com.eltevia.bluelink_c.ui.ble.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.OwnersKeySharing;
import com.eltevia.bluelink_c.ui.widget.SwipeRevealLayout;
import com.eltevia.bluelink_c.util.Util;

import java.util.List;

public class BleKeySharingListAdapter extends RecyclerView.Adapter<BleKeySharingListAdapter.ViewHolder> {

    private Context mContext;
    private final int mItemResourceID;
    private List<OwnersKeySharing> mDataList;
    private OnBleKeySharingListClickListener onBleKeySharingListClickListener;
    /**
     * Position of the open row, or -1 when none; binding reads it to restore a recycled row's
     * swipe state.
     */
    int openedPosition = -1;
    /**
     * View of the open row, kept so it can be closed with animation when another row opens or a
     * row is tapped; null when no row is open.
     */
    SwipeRevealLayout openedLayout;

    @Override
    public int getItemCount() {
        // Counts the caller's list directly, so any change made to it outside this adapter needs a
        // matching notify call.
        return mDataList.size();
    }

    /**
     * Returns the same list instance the adapter displays, not a copy.
     */
    public List<OwnersKeySharing> getDataList() {
        return mDataList;
    }

    /**
     * Closes with animation, then clears both tracking fields; does nothing when no row is open.
     */
    public void closeOpenedLayout() {
        if (openedLayout != null) {
            openedLayout.close(true);
            openedPosition = -1;
            openedLayout = null;
        }
    }


    public BleKeySharingListAdapter(Context context, List<OwnersKeySharing> keyList) {
        mItemResourceID = R.layout.item_ble_key_sharing_list;
        mContext = context;
        mDataList = keyList;
    }

    public void setOnBleKeySharingListClickListener(OnBleKeySharingListClickListener listener) {
        onBleKeySharingListClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SwipeRevealLayout swipeLayout;
        RelativeLayout ownerLayout;
        RelativeLayout slaveLayout;
        LinearLayout deleteButton;

        TextView carNameText;
        TextView sharedUserNameText;
        TextView periodText;

        public ViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipeLayout_BleKeySharingList);

            ownerLayout = itemView.findViewById(R.id.rel_BleKeySharing_Owner);
            slaveLayout = itemView.findViewById(R.id.rel_BleKeySharing_Slave);

            deleteButton = itemView.findViewById(R.id.btn_Item_BleKeySharingList_delete);

            carNameText = itemView.findViewById(R.id.txt_item_BleKeySharingList_carName);
            sharedUserNameText = itemView.findViewById(R.id.txt_item_BleKeySharingList_SharedUserName);
            periodText = itemView.findViewById(R.id.txt_item_BleKeySharingList_Period);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context; mContext is only checked here, and when it is null
        // no holder is created.
        if (mContext != null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mItemResourceID, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The superclass version forwards to the two-argument bind, so payload updates redo the
        // whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OwnersKeySharing item = mDataList.get(position);
        if (holder == null) {
            return;
        }

        SwipeRevealLayout swipeLayout = holder.swipeLayout;
        // A recycled view keeps its previous row's swipe state, so binding sets it open or closed
        // without animation to match openedPosition. Rebinding the open row repoints openedLayout
        // at the view now showing it.
        if (position == openedPosition) {
            swipeLayout.open(false);
            openedLayout = swipeLayout;
        } else {
            swipeLayout.close(false);
        }

        // Captures this bind's position: with row 2 open, a swipe on row 5 closes row 2 and
        // records 5. A close clears tracking only for the tracked row, so a late close from
        // another row keeps a newer open row recorded.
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

        // Visibility is set both ways on every bind because holders are reused.
        holder.ownerLayout.setVisibility(View.GONE);
        holder.slaveLayout.setVisibility(View.VISIBLE);

        // A null or empty name shows the val_empty string instead.
        String sharedUserName = item.getRequestUserInfo().getUserName();
        if (TextUtils.isEmpty(sharedUserName)) {
            holder.sharedUserNameText.setText(mContext.getString(R.string.val_empty));
        } else {
            holder.sharedUserNameText.setText(sharedUserName);
        }

        // The end date arrives as yyyyMMddHHmmss and is shown as yyyy.MM.dd HH:mm, so seconds are
        // dropped.
        String period = Util.convertDateString("yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"
                , item.getPeriod().getEndDate());
        holder.periodText.setText(period);

        // Passes the bound item rather than its position, so the caller has to find the index to
        // hand to deleteItem.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBleKeySharingListClickListener != null) {
                    onBleKeySharingListClickListener.onDelete(item);
                }
            }
        });

        // With a row open, it is closed and onItemClick is posted 600 ms later on a Handler for
        // the current thread's looper; otherwise the callback runs at once.
        holder.slaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBleKeySharingListClickListener != null) {
                    if (openedLayout != null) {
                        closeOpenedLayout();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBleKeySharingListClickListener.onItemClick(item);
                            }
                        }, 600);
                    } else {
                        onBleKeySharingListClickListener.onItemClick(item);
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
    public void deleteItem(OwnersKeySharing item, int position) {
        // List.remove(Object) drops the first element equal to item, so position should be that
        // element's index.
        mDataList.remove(item);
        if (openedPosition == position) {
            openedPosition = -1;
            openedLayout = null;
        } else if (openedPosition > position) {
            openedPosition--;
        }
        notifyItemRemoved(position);
        // Counts from the size after removal: with six items and index 2 deleted, five remain and
        // rows 2 to 4 are rebound.
        notifyItemRangeChanged(position, mDataList.size() - position);
    }

    /**
     * onDelete comes from the swipe-revealed button and onItemClick from a tap on the row body,
     * each with the bound model object.
     */
    public interface OnBleKeySharingListClickListener {
        void onDelete(OwnersKeySharing key);

        void onItemClick(OwnersKeySharing key);
    }
}
