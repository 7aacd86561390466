/*
 * Lists vehicles by name and plate so one can be chosen for sharing, using a row layout supplied
 * by the caller. A row is clickable only when its vehicle has virtual key info; otherwise its name
 * text is disabled and its click listener is cleared. Taps report the row position to the listener
 * set with setOnItemClickEventListener. The list is held by reference, exactly as passed in.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.NewCarInfo;

import java.util.List;

public class SelectVehicleShareAdapter extends RecyclerView.Adapter<SelectVehicleShareAdapter.ViewHolder> {
    private Context mContext;
    private List<NewCarInfo> mDataList;
    private int mItemResourceID;

    /**
     * resourceID must name a layout that contains item_SelectVehicle and
     * txt_SelectVehicleItem_CarName, because the ViewHolder looks up both views.
     */
    public SelectVehicleShareAdapter(Context context, int resourceID, List<NewCarInfo> dataList) {
        this.mContext = context;
        this.mItemResourceID = resourceID;
        this.mDataList = dataList;
    }

    public List<NewCarInfo> getDataList() {
        return this.mDataList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if (this.mDataList == null) {
            return 0;
        }
        return this.mDataList.size();
    }

    private OnItemClickEventListener onItemClickEventListener;

    public interface OnItemClickEventListener {
        public void onItemClick(int position);
    }

    public void setOnItemClickEventListener(OnItemClickEventListener listener) {
        this.onItemClickEventListener = listener;
    }

    @Override
    public SelectVehicleShareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        if (this.mContext != null) {
            View v = LayoutInflater.from(parent.getContext()).inflate(mItemResourceID, parent, false);
            return new ViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(SelectVehicleShareAdapter.ViewHolder holder, int position, List<Object> payloads) {
        // Delegates to the base class, which falls through to the two-argument bind, so payload
        // updates rebind the full row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(SelectVehicleShareAdapter.ViewHolder holder, final int position) {
        NewCarInfo carInfo = mDataList.get(position);

        // 가상 키 정보가 없는 차량은 비활성화하고 클릭 리스너를 설정하지 않는다.
        if(carInfo.getVirtualKeyInfo() == null) {
            // Both branches set the enabled state and the listener explicitly, so a recycled
            // holder never keeps an earlier vehicle's state or click handler.
            holder.carNameText.setEnabled(false);
            holder.itemLayout.setOnClickListener(null);
        } else {
            holder.carNameText.setEnabled(true);
            // The click reports the position captured at bind time. This branch is the only place
            // that sets a non-null listener on the row.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickEventListener != null) {
                        onItemClickEventListener.onItemClick(position);
                    }
                }
            });
        }

        StringBuilder text = new StringBuilder();
        text.append(carInfo.getVehicleName());

        // Unlike the list adapter, a missing plate adds nothing: name "X" with plate "P" shows "X
        // [P]", and with no plate it shows just "X".
        if (!TextUtils.isEmpty(carInfo.plateNo)) {
            text.append(String.format(" [%s]", carInfo.plateNo));
        }
        holder.carNameText.setText(text.toString());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView carNameText;

        public ViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_SelectVehicle);
            carNameText = itemView.findViewById(R.id.txt_SelectVehicleItem_CarName);
        }

    }
}
