/*
 * Lists the dealers saved for the selected vehicle, with a search box that filters them by name.
 * List actions are routed to the add, detail, call and delete paths. Every refresh goes through
 * setDealerInfolist, which reloads dealerInfoList from the model via getDealerInfoList and builds
 * a fresh DealerInfoListAdapter over that same list object. It runs on onResume, on each edit of
 * the search text, on a tap of the search area and after a delete. That is why returning from the
 * add or detail screens shows the stored data.
 */
package com.eltevia.bluelink_c.ui.dealer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.BluelinkModel;
import com.eltevia.bluelink_c.datadto.DealerInfo;
import com.eltevia.bluelink_c.ui.widget.listanimator.SlideInLeftAnimator;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;

public class DealerInfoListActivity extends BaseActivity_CommonGNB {
	/**
	 * Extra key shared with DealerInfoDetailActivity, which reads the serialized DealerInfo stored
	 * under it.
	 */
	public static final String KEY_DEALER_INFO = "KEY_DEALER_INFO";
	RecyclerView dealerInfoRecyclerView;
	DealerInfoListAdapter dealerInfoAdapter;
	EditText searchEdit;
	LinearLayout searchLayout;
	LinearLayout noDataLayout;
	/**
	 * Replaced by each getDealerInfoList call. The adapter holds this same instance, so removals
	 * made through the adapter also change this list.
	 */
	ArrayList<DealerInfo> dealerInfoList;
	
	@Override
	public void getInitializeParameter() {
	}
	
	@Override
	public void initLayout() {
		setTitleText(getString(R.string.BaseActivity_Menu_DealerInfo));
		setCommonGNB_RightButton(getString(R.string.DealerInfoListActivity_AddDealer),
				R.drawable.selector_b_gr_02,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(DealerInfoAddActivity.class);
					}
				});
		
		dealerInfoRecyclerView = findViewById(R.id.rcl_DealerInfoList);
		searchEdit = findViewById(R.id.edt_CollapseInnerView_Search);
		searchLayout = findViewById(R.id.lin_CollapseInnerView_Search);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDealerInfolist();
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Every text change triggers a full reload, so the list follows the query as it is
				// typed.
				setDealerInfolist();
				
			}
		});
		
		findViewById(R.id.collapsing_toolbar_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header closes any row that is swiped open.
				if (dealerInfoAdapter != null) {
					dealerInfoAdapter.closeOpenedLayout();
				}
			}
		});
		
		findViewById(R.id.rel_DealerInfoList).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//닫히지 않은 아코디언 레이아웃 있을 경우 닫기
				if (dealerInfoAdapter != null) {
					dealerInfoAdapter.closeOpenedLayout();
				}
				// Returning false leaves the touch unconsumed, so views below still receive the
				// event after the open row is closed.
				return false;
			}
		});
		
		noDataLayout = findViewById(R.id.lin_DealerInfoList_NoData);
	}
	
	@Override
	public void initProcess() {
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealerinfo_list);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setDealerInfolist();
	}
	
	private void setDealerInfolist() {
		getDealerInfoList();
		
		// A new layout manager and a new adapter replace the old ones on each call, which also
		// drops the old adapter's record of an opened row.
		dealerInfoRecyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
		dealerInfoAdapter = new DealerInfoListAdapter(this.mContext, dealerInfoList);
		dealerInfoAdapter.setOnDealerListClickListener(new DealerInfoListAdapter.OnDealerListClickListener() {
			@Override
			public void onDelete(DealerInfo dealerInfo) {
				Util.selectDialog(mContext,
						getString(R.string.DealerInfoListActivity_ConfirmDelete),
						getString(R.string.Common_Cancel),
						getString(R.string.Common_Confirm),
						null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The position comes from the adapter's list, which is
								// dealerInfoList itself. deleteDealerInfo must run before
								// deleteItem, because deleteItem removes the entry from that
								// shared list and get(index) would then return the next dealer.
								// Example: deleting the second of three rows gives index 1. That
								// dealer's model row is deleted, the adapter removes position 1,
								// and the list is reloaded.
								int index = dealerInfoAdapter.getDataList().indexOf(dealerInfo);
								deleteDealerInfo(index);
								dealerInfoAdapter.deleteItem(dealerInfo, index);
								setDealerInfolist();
							}
						});
				
			}
			
			@Override
			public void onItemClick(DealerInfo dealerInfo) {
				Bundle extras = new Bundle();
				extras.putSerializable(KEY_DEALER_INFO, dealerInfo);
				startActivity(DealerInfoDetailActivity.class, extras);
			}
			
			@Override
			public void onPhoneCall(String phoneNumber) {
				Util.phoneCall(mContext, phoneNumber);
			}
		});
		
		dealerInfoRecyclerView.setItemAnimator(new SlideInLeftAnimator());
		// Durations are in milliseconds, so adds and removals slide for half a second.
		dealerInfoRecyclerView.getItemAnimator().setAddDuration(500);
		dealerInfoRecyclerView.getItemAnimator().setRemoveDuration(500);
		dealerInfoRecyclerView.setAdapter(dealerInfoAdapter);
		
		// With results, the search bar stays and the gap under the title is hidden. With none and
		// an empty query, no dealers are stored for this VIN, so the search bar is hidden and the
		// gap shown. With none and a non-empty query, the bar stays so the user can change the
		// text.
		if (dealerInfoList.size() > 0) {
			//lin_DealerInfoList_NoData
			noDataLayout.setVisibility(View.GONE);
			dealerInfoRecyclerView.setVisibility(View.VISIBLE);
			findViewById(R.id.rel_CollapseInnerView_SearchBar).setVisibility(View.VISIBLE);
			findViewById(R.id.view_UnderTitle_13dp_Gap).setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			dealerInfoRecyclerView.setVisibility(View.INVISIBLE);
			//검색어 없는 경우
			if (TextUtils.isEmpty(searchEdit.getText().toString())) {
				findViewById(R.id.rel_CollapseInnerView_SearchBar).setVisibility(View.GONE);
				findViewById(R.id.view_UnderTitle_13dp_Gap).setVisibility(View.VISIBLE);
			} else{
				findViewById(R.id.rel_CollapseInnerView_SearchBar).setVisibility(View.VISIBLE);
				findViewById(R.id.view_UnderTitle_13dp_Gap).setVisibility(View.GONE);
				
				
			}
		}
	}
	
	private void deleteDealerInfo(int index) {
		// The model is addressed by the dealer's stored index, not by its list position, which
		// depends on the current filter.
		int delIndex = dealerInfoList.get(index).getIndex();
		BluelinkModel.getInst(mContext).deleteDealerInfo(delIndex);
	}
	
	private void getDealerInfoList() {
		String keyword = searchEdit.getText().toString();
		dealerInfoList = new ArrayList<>();
		
		ArrayList<Bundle> dealerInfoBundleList = null;
		String vin = preferenceUtil.getPreference("selectedVin");
		
		// An empty keyword loads every dealer for the VIN; otherwise
		// selectDealerInfoListDealerName matches on the dealer name.
		if (TextUtils.isEmpty(keyword)) {
			dealerInfoBundleList = BluelinkModel.getInst(mContext).selectDealerInfoList(vin);
		} else {
			dealerInfoBundleList = BluelinkModel.getInst(mContext).selectDealerInfoListDealerName(vin, keyword);
		}
		
		// A null result leaves dealerInfoList empty rather than null. setDealerInfolist's size
		// check and the adapter's getItemCount therefore still work.
		if (dealerInfoBundleList != null) {
			for (Bundle bundle : dealerInfoBundleList) {
				DealerInfo dealerInfo = new DealerInfo(bundle.getInt("_index"),
						bundle.getString("dealer_name"),
						bundle.getString("phone_num"));
				dealerInfoList.add(dealerInfo);
			}
		}
	}
}
