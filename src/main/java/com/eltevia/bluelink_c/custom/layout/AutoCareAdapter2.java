/*
 * Supplies a ViewPager with one page per item in the given list, inflating a layout for each page
 * that shows the item's resource as an image background and its error text. instantiateItem adds
 * the inflated view to the container and returns that same view as the page key. That is why
 * isViewFromObject can match pages by identity and why destroyItem can cast the key back to a View
 * to remove it.
 */
package com.eltevia.bluelink_c.custom.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.AutoCareItem;

import java.util.List;

public class AutoCareAdapter2 extends PagerAdapter {
    private Context mContext;
    private List<AutoCareItem> mData;

    public AutoCareAdapter2(Context mContext, List<AutoCareItem> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because instantiateItem hands back the inflated View itself as the key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count follows the caller's list, which is held by reference, not copied.
        return mData.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //ViewPager에서 보여질 View를 LayoutInflater를 통해 inflate한다.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_autocare_list, null);
        ImageView ivAutocare = view.findViewById(R.id.iv_autocare);
        TextView tvErrorMsg = view.findViewById(R.id.tv_error_msg);
        //현재 position에 해당하는 데이터를 가져와서
        AutoCareItem item = mData.get(position);
        //화면 UI 요소들을 채운다.
        ivAutocare.setBackgroundResource(item.getResource());
        tvErrorMsg.setText(item.getErrorContent());
        //ViewPager에 생성한 View를 추가한다.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison is enough since each key is the page's own view.
        return view == object;
    }
}
