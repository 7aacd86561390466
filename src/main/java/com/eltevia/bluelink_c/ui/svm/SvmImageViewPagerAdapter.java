/*
 * Supplies the pages of a ViewPager, one for each bitmap in the list it is given. Each page is
 * inflated from item_svm_image and shows its bitmap in a ZoomImageView. The ZoomImageView of each
 * instantiated page is recorded by position, so callers can reach it later, for example to reset
 * its zoom. The scale listener is attached only when a page is instantiated, so it must be set
 * before the pager creates pages if it is to reach all of them.
 */
package com.eltevia.bluelink_c.ui.svm;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.widget.zoomimageview.ZoomImageView;

import java.util.ArrayList;

/**
 * 화면중앙에서 이미지를 보여주는 슬라이드 형태의 화면 Adpater
 * scale 이벤트 Listener를 받아 조정한다.
 */
public class SvmImageViewPagerAdapter extends PagerAdapter {

    /**
     * Shared with the caller: getItemList returns this same reference, and getCount follows its
     * size.
     */
    private ArrayList<Bitmap> mDataset;
    /**
     * Indexed by page position; each entry is a placeholder until instantiateItem stores the
     * page's real view there.
     */
    private ArrayList<ZoomImageView> zoomImageViewArrayList;
    private ZoomImageView.OnScaleChangeEventListener onScaleChangeEventListener;

    Context context;

    public SvmImageViewPagerAdapter(Context context, ArrayList<Bitmap> mDataset) {
        this.context = context;
        this.mDataset = mDataset;
        zoomImageViewArrayList = new ArrayList<ZoomImageView>();
        // Five placeholders let getCurrentZoomImageView answer indexes 0 to 4 before those pages
        // exist, such as the reset of index 0 done when the activity first binds data.
        for(int i = 0; i < 5; i++) {
            zoomImageViewArrayList.add(new ZoomImageView(context));
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_svm_image, container, false);
        ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.img_Svm_ViewPager);
        // This replaces the entry at position, padding with placeholders while the list is shorter.
        while (zoomImageViewArrayList.size() <= position) {
            zoomImageViewArrayList.add(new ZoomImageView(context));
        }
        zoomImageViewArrayList.set(position, zoomImageView);

        if (onScaleChangeEventListener != null) {
            zoomImageView.setOnScaleChangeEventListener(onScaleChangeEventListener);
        }

        zoomImageView.setImageBitmap(mDataset.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root of item_svm_image to be a LinearLayout; the ZoomImageView
        // recorded for this position stays in the list.
        container.removeView((LinearLayout) object);
    }

    public ZoomImageView getCurrentZoomImageView(int index) {
        // Throws IndexOutOfBoundsException for an index at or past the list size, which is never
        // below 5.
        return zoomImageViewArrayList.get(index);
    }

    public void setOnScaleChangeEventListener(ZoomImageView.OnScaleChangeEventListener onScaleChangeEventListener) {
        this.onScaleChangeEventListener = onScaleChangeEventListener;
    }

    public ArrayList<Bitmap> getItemList() {
        return this.mDataset;
    }

}
