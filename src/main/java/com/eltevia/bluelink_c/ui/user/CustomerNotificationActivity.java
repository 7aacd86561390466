/*
 * Shows customer notifications in a ListView. initProcess builds the list in memory and attaches a
 * CustomerNotificationAdapter. Tapping a row toggles its expanded flag, marks it read, refreshes
 * the list and scrolls an expanded row to the top.
 */
package com.eltevia.bluelink_c.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;

import java.util.ArrayList;

public class CustomerNotificationActivity extends BaseActivity_CommonGNB
{
    private ListView lst_customerNotification;

    private CustomerNotificationAdapter mAdapter;
    private ArrayList<CustomerNotification> notificationList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_notification);
    }

    @Override
    public void getInitializeParameter()
    {

    }

    @Override
    public void initLayout()
    {
        setTitleText("Customer Notification");
        lst_customerNotification = findViewById(R.id.lst_customerNotification);
    }

    @Override
    public void initProcess()
    {
        makeDummyData();
        setListView();
    }


    /**
     * Builds 20 entries, each message starting with its index 0 to 19, all with the same dateTime
     * string; title is left null.
     */
    private void makeDummyData()
    {
        notificationList = new ArrayList<>();
        for(int i = 0; i < 20; ++i)
        {
            CustomerNotification tmp = new CustomerNotification();
            tmp.message = i + " tms 에서 넘어오는 datetime 포맷은 20100720103015 이다 yyyyMMddHHmmss";
            tmp.dateTime = "20180831121200";
            notificationList.add(tmp);
        }
    }

    private void setListView()
    {
        mAdapter = new CustomerNotificationAdapter(this.mContext, notificationList);
        lst_customerNotification.setAdapter(mAdapter);
        lst_customerNotification.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                CustomerNotification notification = mAdapter.getItem(arg2);
                // Tapping a row without an item does nothing.
                if(notification == null) return;

                notification.expanded = !notification.expanded;
                notification.read = true;
                // Redraws the list so the row shows its new expanded and read state.
                mAdapter.notifyDataSetChanged();

                if(notification.expanded == true)
                {
                    // Only expanding scrolls: the row moves to the top over 300 ms; collapsing
                    // leaves the scroll position as it is.
                    lst_customerNotification.smoothScrollToPositionFromTop(arg2, 0, 300);
                }
            }
        });
    }

    /**
     * Item model shared with the adapter; expanded and read start false and change only in the
     * click handler above.
     */
    class CustomerNotification
    {
        String message;
        String dateTime;
        String title;
        boolean expanded;
        boolean read;
        boolean isChanged;
    }
}
