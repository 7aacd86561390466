/*
 * Pages through a caller-supplied list of fragments, held by reference. getItemPosition returns a
 * fragment's current index, or POSITION_NONE once it is no longer in the list, so after
 * notifyDataSetChanged the pager drops removed pages and places the others at their new index.
 */
package com.eltevia.bluelink_c.ui_new;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ShareListPager extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> mData;

    public ShareListPager(@NonNull FragmentManager fm, ArrayList<Fragment> data) {
        super(fm);
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if(mData.contains(object)){
            return mData.indexOf(object);
        }else{
            return POSITION_NONE;
        }
    }
}
