/*
 * Binds vehicle entries to rows showing a name, a formatted date and two action buttons. The
 * isSharedCars flag, fixed for the adapter's lifetime, picks the date label and hides the buttons
 * for shared vehicles. Button clicks are wired once per view holder and report the car id of the
 * row's current position to an OnCCSPShareListListener, which must be set before any click.
 * deleteItem removes an entry from the same list the adapter reads.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.CCSPShareCar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 차량 목록에 대한 어댑터
 */

public class CCSPShareListAdapter extends RecyclerView.Adapter<CCSPShareListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list as given; deleteItem removes from it directly.
     */
    private List<CCSPShareCar> mData;
    private OnCCSPShareListListener onCCSPShareListListener;
    private boolean isSharedCars;

    public interface OnCCSPShareListListener {
        void onConfirmShare(String carId);

        void onShare(String carId);
    }

    public CCSPShareListAdapter(Context context, List<CCSPShareCar> data, boolean isSharedCars) {
        mContext = context;
        mData = data;
        this.isSharedCars = isSharedCars;
    }

    /**
     * ItemView의 View를 가지는 ViewHolder 클래스 정의
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView carName;
        TextView createDate;
        Button confirmShareButton;
        Button shareButton;
        LinearLayout buttonsLayout;
        View dividerLine;
        ImageView carIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            carName = itemView.findViewById(R.id.tv_CCSPShare_CarName);
            createDate = itemView.findViewById(R.id.tv_CCSPShare_CreateDate);
            confirmShareButton = itemView.findViewById(R.id.btn_CCSPShare_ConfirmShare);
            shareButton = itemView.findViewById(R.id.btn_CCSPShare_Share);
            buttonsLayout = itemView.findViewById(R.id.lin_buttons);
            dividerLine = itemView.findViewById(R.id.divider_line);

            carIcon = itemView.findViewById(R.id.iv_carIcon);
        }
    }

    /**
     * 삭제 처리를 위한 Indexof를 수행하는 메소드
     */
    public void deleteItem(CCSPShareCar shareCar) {
        // The index is read before removal because it can no longer be found afterwards.
        int delIndex = mData.indexOf(shareCar);
        mData.remove(shareCar);
        notifyItemRemoved(delIndex);
    }

    /**
     * @return the item count
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnCCSPShareListListener(OnCCSPShareListListener l) {
        this.onCCSPShareListListener = l;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final CCSPShareCar bleKeyMy = mData.get(position);

        // Stores the car id on the name view so it can be read back from the view.
        holder.carName.setTag(bleKeyMy.getCarId());
        holder.carName.setText(bleKeyMy.getCarName());


        // Fallback: if parsing fails, the current time is shown instead.
        Date sharedDate = new Date();
        // Parses values of eight date digits, a literal T, six time digits, a dot and
        // milliseconds, and shows them as year.month.day hour:minute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        try {
            Date tmpDate = dateFormat.parse(bleKeyMy.getCreateDate());
            sharedDate = tmpDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (isSharedCars) {
            holder.createDate.setText(mContext.getString(R.string.shared_date) + " : " + dateFormat2.format(sharedDate));
        } else {
            holder.createDate.setText(mContext.getString(R.string.create_date) + " : " + dateFormat2.format(sharedDate));
        }

        // Every row in one adapter gets the same flag, so rows reused from a recycled view never
        // need their visibility restored.
        if (isSharedCars) {
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.dividerLine.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public CCSPShareListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ccsp_share_list, parent, false);

        final ViewHolder holder = new ViewHolder(view);

        // Set once per holder rather than on each bind; getAdapterPosition is read at click time
        // so the id follows the row's current position.
        holder.confirmShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCCSPShareListListener.onConfirmShare(mData.get(holder.getAdapterPosition()).getCarId());
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCCSPShareListListener.onShare(mData.get(holder.getAdapterPosition()).getCarId());
            }
        });

        return holder;
    }
}
