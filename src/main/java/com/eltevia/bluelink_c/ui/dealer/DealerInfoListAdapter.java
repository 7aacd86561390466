/*
 * Binds dealer records into swipe-to-reveal rows and reports delete, call and row taps to the
 * owner through OnDealerListClickListener. The fields openedPosition and openedLayout record the
 * row that is swiped open. The swipe callback set in onBindViewHolder updates them, and opening a
 * row closes the recorded one. closeOpenedLayout lets the activity close that row from outside.
 * The data list is the caller's own ArrayList, so deleteItem changes the caller's list as well.
 */
package com.eltevia.bluelink_c.ui.dealer;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.DealerInfo;
import com.eltevia.bluelink_c.ui.widget.SwipeRevealLayout;

import java.util.ArrayList;
import java.util.List;

public class DealerInfoListAdapter extends RecyclerView.Adapter<DealerInfoListAdapter.ViewHolder> {
	private final int mItemResourceID = R.layout.item_dealer_info_list;
	private Context mContext;
	private ArrayList<DealerInfo> mDataList;
	
	/**
	 * Removes by object, then notifies at index. The index must therefore be the item's position
	 * before removal, or the wrong row is animated away.
	 */
	public void deleteItem(DealerInfo dealerInfo, int index) {
		mDataList.remove(dealerInfo);
		notifyItemRemoved(index);
	}
	
	/**
	 * Returns the live list, not a copy. The activity calls indexOf on it to find a row's
	 * position.
	 */
	public List<DealerInfo> getDataList() {
		return mDataList;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		SwipeRevealLayout swipeLayout;
		RelativeLayout itemLayout;
		LinearLayout deleteButtonLayout;
		TextView dealerNameText;
		TextView phoneNumberText;
		Button callButton;
		
		public ViewHolder(View itemView) {
			super(itemView);
			swipeLayout = itemView.findViewById(R.id.swipeLayout_dealerInfo);
			itemLayout = itemView.findViewById(R.id.item_DealerInfoList);
			deleteButtonLayout = itemView.findViewById(R.id.btn_Item_DealerInfoList_delete);
			dealerNameText = itemView.findViewById(R.id.txt_item_DealerInfoList_DealerName);
			phoneNumberText = itemView.findViewById(R.id.txt_item_DealerInfoList_PhoneNumber);
			callButton = itemView.findViewById(R.id.btn_item_DealerInfoList_Call);
		}
	}
	
	@Override
	public int getItemCount() {
		return mDataList.size();
	}
	
	public interface OnDealerListClickListener {
		public void onDelete(DealerInfo dealerInfo);
		
		public void onItemClick(DealerInfo dealerInfo);
		
		public void onPhoneCall(String phoneNumber);
	}
	
	private OnDealerListClickListener onDealerListClickListener;
	
	public void setOnDealerListClickListener(OnDealerListClickListener onDealerListClickListener) {
		this.onDealerListClickListener = onDealerListClickListener;
	}
	
	public DealerInfoListAdapter(Context ctx, ArrayList<DealerInfo> dataList) {
		this.mContext = ctx;
		this.mDataList = dataList;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (mContext != null) {
			View view = LayoutInflater.from(parent.getContext()).inflate(mItemResourceID, parent, false);
			return new ViewHolder(view);
		}
		return null;
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
		super.onBindViewHolder(holder, position, payloads);
	}
	
	SwipeRevealLayout openedLayout;
	/**
	 * -1 means no row is recorded as open. Otherwise this is the adapter position whose swipe
	 * layout is held in openedLayout.
	 */
	int openedPosition = -1;
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		
		DealerInfo dealerInfo = mDataList.get(position);
		
		if (holder == null) {
			return;
		}
		
		SwipeRevealLayout layout = holder.swipeLayout;
		// Holders are recycled, so each bind sets the swipe state without animation: open only for
		// the recorded position and closed otherwise. openedLayout is re-pointed at the view now
		// showing that row.
		if (position == openedPosition) {
			layout.open(false);
			openedLayout = layout;
		} else {
			layout.close(false);
		}
		
		layout.setOnSwipeStatusChangeListener(new SwipeRevealLayout.OnSwipeStatusChangeListener() {
			@Override
			public void onSwipeStatus(boolean isOpen) {
				if (isOpen) {
					// Opening a different row closes the previously recorded one with animation
					// before recording the new one.
					if (openedLayout != null && openedPosition != position) {
						openedLayout.close(true);
					}
					openedPosition = position;
					openedLayout = layout;
				} else {
					// A close clears the record only for the recorded row. A late close event from
					// the row just replaced therefore does not erase the new record.
					if (position == openedPosition) {
						openedPosition = -1;
						openedLayout = null;
					}
				}
			}
		});
		
		holder.dealerNameText.setText(dealerInfo.getDealerName());
		holder.phoneNumberText.setText(dealerInfo.getPhoneNum());
		
		holder.deleteButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDealerListClickListener != null) {
					onDealerListClickListener.onDelete(dealerInfo);
				}
			}
		});
		
		holder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDealerListClickListener != null) {
					onDealerListClickListener.onPhoneCall(dealerInfo.getPhoneNum());
				}
			}
		});
		
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDealerListClickListener != null) {
					// If a row is swiped open, it is closed first and the detail callback waits
					// 600 ms, so the close can play before the next screen starts.
					if (openedLayout != null) {
						closeOpenedLayout();
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								onDealerListClickListener.onItemClick(dealerInfo);
							}
						}, 600);
					} else {
						onDealerListClickListener.onItemClick(dealerInfo);
					}
				}
			}
		});
	}
	
	public void closeOpenedLayout() {
		if (openedLayout != null) {
			// The close is animated, but the record is cleared at once, so a later bind draws
			// every row closed.
			openedLayout.close(true);
			openedPosition = -1;
			openedLayout = null;
		}
	}
}
