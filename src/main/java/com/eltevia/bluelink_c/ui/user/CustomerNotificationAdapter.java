/*
 * Binds each CustomerNotification to a list row. getView reuses a recycled row or inflates the
 * item layout, then fills in the title, formatted date and message. It shows the detail area only
 * while the item's expanded flag is true. getCount, getItem and getView all read the list passed
 * to the constructor, and getItemList hands out that same list. Changes a caller makes to its
 * entries therefore show up the next time rows are bound.
 */
package com.eltevia.bluelink_c.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.util.Util;

import java.util.List;

public class CustomerNotificationAdapter extends ArrayAdapter<CustomerNotificationActivity.CustomerNotification> {
    /**
     * The layout is given to the superclass and is also inflated for new rows in getView, so both
     * agree on the row structure.
     */
    private static  final int resourceId = R.layout.item_customer_notification;
    private Context mContext;
    /**
     * This holds the constructor's list object itself, and its size bounds every valid position.
     */
    private List<CustomerNotificationActivity.CustomerNotification> mList;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;



    public CustomerNotificationAdapter(Context context, List<CustomerNotificationActivity.CustomerNotification> list){
        super(context, resourceId, list);
        this.mContext = context;
        this.mList = list;

        slideDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_show);
        slideUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_hide);

    }

    @Override
    public int getCount() {
        // The count comes from mList, so it grows and shrinks with the list held here rather than
        // any copy in the superclass.
        return mList.size();
    }

    @Nullable
    @Override
    public CustomerNotificationActivity.CustomerNotification getItem(int position) {
        // Position must be from 0 to size-1, otherwise List.get throws IndexOutOfBoundsException.
        return mList.get(position);
    }


    /**
     * Returns the backing list itself, so edits through this reference change what the adapter
     * displays.
     */
    public List<CustomerNotificationActivity.CustomerNotification> getItemList() {
        return mList;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final CustomerNotificationActivity.CustomerNotification item = mList.get(position);
        final View view;

        // Only a missing row is inflated. Because rows are reused across positions, every field
        // below must be set again for each item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resourceId, null);
        } else {
            view = convertView;
        }

        LinearLayout lin_Item_CustomerNotification= (LinearLayout)view.findViewById(R.id.lin_Item_CustomerNotification);
        LinearLayout lin_Item_CustomerNotification_detail= (LinearLayout)view.findViewById(R.id.lin_Item_CustomerNotification_detail);
        TextView txt_Item_CustomerNotification_title= (TextView) view.findViewById(R.id.txt_Item_CustomerNotification_title);
        TextView txt_Item_CustomerNotification_date= (TextView) view.findViewById(R.id.txt_Item_CustomerNotification_date);
        TextView txt_Item_CustomerNotification_open_contents= (TextView) view.findViewById(R.id.txt_Item_CustomerNotification_open_contents);


        txt_Item_CustomerNotification_title.setText(item.title);
        // The date text is Util.convertDateString applied to item.dateTime, with its two leading
        // arguments passed as null.
        txt_Item_CustomerNotification_date.setText(Util.convertDateString(null, null, item.dateTime));
        txt_Item_CustomerNotification_open_contents.setText(item.message);

        // Show or hide the detail area and clear the one-shot change flag
        if (item.expanded){
            // Visibility is set explicitly in both branches because a recycled row may still carry
            // the previous item's state.
            lin_Item_CustomerNotification_detail.setVisibility(View.VISIBLE);
            if (item.isChanged){
                item.isChanged= false;
            }
        }else{
            // Both collapsed paths hide the detail area; they differ only in clearing isChanged.
            if (item.isChanged){
                lin_Item_CustomerNotification_detail.setVisibility(View.GONE);
                item.isChanged= false;
            }else{
                lin_Item_CustomerNotification_detail.setVisibility(View.GONE);
            }
        }
        return view;
    }




}
