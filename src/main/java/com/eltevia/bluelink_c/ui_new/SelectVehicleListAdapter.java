/*
 * Shows the user's vehicles as RecyclerView rows. Each row has a circular car image, the name and
 * plate, the owner name, the formatted period range, and icons for remote and BLE support. Rows
 * are inflated from a fixed layout in onCreateViewHolder and filled in onBindViewHolder from the
 * list given to the constructor, which the adapter keeps by reference and returns from
 * getDataList. The row whose IDs match the app-wide selected car read from BluelinkApp is marked
 * selected. Taps are passed by position to the listener registered with
 * setOnItemClickEventListener.
 */
package com.eltevia.bluelink_c.ui_new;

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
import com.eltevia.bluelink_c.network.model.NewCarInfo;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.util.Util;

import java.util.List;

public class SelectVehicleListAdapter extends RecyclerView.Adapter<SelectVehicleListAdapter.ViewHolder> {
    private Context mContext;
    private List<NewCarInfo> mDataList;
    /**
     * The row layout is fixed in the constructor, whereas SelectVehicleShareAdapter takes its
     * layout as a constructor argument.
     */
    private int mItemResourceID;

    public SelectVehicleListAdapter(Context context, List<NewCarInfo> dataList) {
        this.mContext = context;
        this.mItemResourceID = R.layout.item_select_vehicle_list;
        this.mDataList = dataList;
    }

    public List<NewCarInfo> getDataList() {
        return this.mDataList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (this.mDataList == null) {
            return 0;
        }
        return this.mDataList.size();
    }

    private OnItemClickEventListener onItemClickEventListener;

    /**
     * The hosting screen implements this to learn which row was tapped; the position is the index
     * into the data list.
     */
    public interface OnItemClickEventListener {
        public void onItemClick(int position);
    }

    public void setOnItemClickEventListener(OnItemClickEventListener listener) {
        this.onItemClickEventListener = listener;
    }

    @Override
    public SelectVehicleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView attaches
        // the row itself.
        if (this.mContext != null) {
            View v = LayoutInflater.from(parent.getContext()).inflate(mItemResourceID, parent, false);
            return new ViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(SelectVehicleListAdapter.ViewHolder holder, int position, List<Object> payloads) {
        // Payload binding only delegates to the base class, which calls the two-argument
        // onBindViewHolder, so a partial update rebinds the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(SelectVehicleListAdapter.ViewHolder holder, final int position) {
        // The item is read before the holder null check, so an out-of-range position throws even
        // when there is no holder.
        NewCarInfo carInfo = mDataList.get(position);

        if(holder == null) {
            return;
        }

        // The background is set again on every bind because holders are recycled between rows.
        holder.itemLayout.setBackgroundResource(R.drawable.item_select_vehicle);

        // 차량 이미지를 로드한다.
        Glide.with(mContext).load(carInfo.carImageUrl).
                circleCrop().
                transition(DrawableTransitionOptions.withCrossFade()).
                error(R.drawable.no_image_car).
                diskCacheStrategy(DiskCacheStrategy.RESOURCE).
                skipMemoryCache(true).
                into(holder.carIcon);


        // 차량 이름과 번호판을 표시한다.
        StringBuilder text = new StringBuilder();
        // Builds the label as the name followed by the plate in brackets; for example, name "X"
        // with plate "P" gives "X [P]", and with no plate the brackets hold the val_empty string.
        text.append(carInfo.getVehicleName());

        String plateNo = carInfo.plateNo;
        if (plateNo != null && !plateNo.isEmpty()) {
            text.append(" [" + carInfo.plateNo + "]");
        } else {
            text.append(" [" + mContext.getString(R.string.val_empty) + "]");
        }

        holder.carNameText.setText(text.toString());


        // Both strings stay empty when there is no period; otherwise each end is formatted with
        // the pattern yyyy.MM.dd HH:mm and shown later as "start ~ end".
        String startDateString = "";
        String endDateString = "";

        if(carInfo.getPeriod() != null) {
            startDateString = Util.convertDateString(null, "yyyy.MM.dd HH:mm", carInfo.getPeriod().getStartDate());
            endDateString = Util.convertDateString(null, "yyyy.MM.dd HH:mm", carInfo.getPeriod().getEndDate());
        }

        // The owner section is always made visible; the shared-key views looked up in the holder
        // are not set anywhere in this bind.
        holder.ownerLayout.setVisibility(View.VISIBLE);
        holder.ownerKeyNameText.setText(carInfo.carOwnerName);

        // The text is cleared when there is no period, so a recycled row cannot keep the previous
        // vehicle's dates.
        if(carInfo.getPeriod() != null) {
            holder.untilDateText.setText(startDateString + " ~ " + endDateString);
        } else {
            holder.untilDateText.setText("");
        }

        // 원격 서비스가 아닐 경우 원격 서비스 아이콘을 숨긴다.
        if(TextUtils.isEmpty(carInfo.carId)) {
            // Each icon's visibility is set in both branches so a reused row never keeps another
            // vehicle's icons.
            holder.remoteSupportIcon.setVisibility(View.GONE);
        } else {
            holder.remoteSupportIcon.setVisibility(View.VISIBLE);
        }

        // BLE 서비스가 아닐 경우 BLE 서비스 아이콘을 숨긴다.
        if(TextUtils.isEmpty(carInfo.virtualKeyAssetId)) {
            holder.bleSupportIcon.setVisibility(View.GONE);
        } else {
            holder.bleSupportIcon.setVisibility(View.VISIBLE);
        }


        // The listener reports the position captured at bind time; it is not read again when the
        // click happens.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickEventListener != null) {
                    onItemClickEventListener.onItemClick(position);
                }
            }
        });

        // Selection is cleared first so a recycled row that was selected for another vehicle is
        // reset; only a matching row turns it back on below.
        holder.itemView.setSelected(false);
        holder.selectedIcon.setVisibility(View.GONE);

        // 설정된 차량이 선택된 차량이라면...
        if(BluelinkApp.getSelectedCarInfo() != null) {
            // The selected car is identified by its CCSP car ID, or by its virtual key asset ID
            // when that ID is empty. A row matches if either of its own IDs equals that value,
            // ignoring case. For example, a selected car with an empty CCSP ID and asset ID "A1"
            // matches a row whose asset ID is "a1".
            String selectedCarID = BluelinkApp.getSelectedCarInfo().getCcspCarID();
            if (TextUtils.isEmpty(selectedCarID)) {
                selectedCarID = BluelinkApp.getSelectedCarInfo().getVirtualKeyAssetId();
            }

            if (((selectedCarID.equalsIgnoreCase(carInfo.getCcspCarID())) ||
                    (selectedCarID.equalsIgnoreCase(carInfo.getVirtualKeyAssetId())))) {
                holder.itemView.setSelected(true);
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches the row's view lookups once per inflated row; sharedLayout, sharedDateText,
     * expiredDateText and the other shared-key views are found here but never set by this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView carIcon;
        ImageView selectedIcon;
        TextView carNameText;
        LinearLayout ownerLayout;
        TextView untilDateText;
        TextView ownerKeyNameText;

        LinearLayout sharedLayout;
        TextView sharedKeyNameText;
        LinearLayout sharedDurationLayout;
        TextView sharedDateText;
        TextView expiredDateText;
        ImageView remoteSupportIcon;
        ImageView bleSupportIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_SelectVehicle);
            carIcon = itemView.findViewById(R.id.iv_car_icon);
            selectedIcon = itemView.findViewById(R.id.iv_selected_icon);

            carNameText = itemView.findViewById(R.id.txt_SelectVehicleItem_CarName);
            ownerLayout = itemView.findViewById(R.id.lin_SelectVehicleItem_OwnerView);

            untilDateText = itemView.findViewById(R.id.txt_bluelink_until_date);

            ownerKeyNameText = itemView.findViewById(R.id.txt_SelectVehicleItem_OwnerKeyName);
            sharedLayout = itemView.findViewById(R.id.lin_SelectVehicleItem_SharedView);
            sharedKeyNameText = itemView.findViewById(R.id.txt_SelectVehicleItem_SharedKeyName);
            sharedDurationLayout = itemView.findViewById(R.id.lin_shared_duration);
            sharedDateText = itemView.findViewById(R.id.txt_SelectVehicleItem_SharedDate);
            expiredDateText = itemView.findViewById(R.id.txt_SelectVehicleItem_ExpiredDate);

            remoteSupportIcon = itemView.findViewById(R.id.iv_is_support_remote);
            bleSupportIcon = itemView.findViewById(R.id.iv_is_support_ble);
        }

    }
}
