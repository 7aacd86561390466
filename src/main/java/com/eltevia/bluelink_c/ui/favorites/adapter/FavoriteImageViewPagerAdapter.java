/*
 * Shows a list of image file names as pager pages, resolving each name to a file in the app's
 * private file storage. Each page inflates item_favorite_detail_image and loads its file with
 * Glide, skipping both caches. A tap on a page's image calls the registered listener with that
 * page's position. setOnFavoriteImageClickListener must be called before any image is tapped,
 * because the click handler calls the listener without checking for null.
 */
package com.eltevia.bluelink_c.ui.favorites.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltevia.bluelink_c.R;

import java.util.ArrayList;

public class FavoriteImageViewPagerAdapter extends PagerAdapter {
	private OnFavoriteImageClickListener onFavoriteImageClickListener;
    private ArrayList<String> mDataset;
    Context context;

    public FavoriteImageViewPagerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.mDataset = items;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }
    
    public ArrayList<String> getItemList() {
    	return mDataset;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view itself, since instantiateItem returns the view it adds
        // to the container.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_favorite_detail_image, container, false);

        // Because getCount equals the list size, position is always below it and the modulo leaves
        // it unchanged; for example, position 2 with 3 names gives 2.
        int realPosition = position % mDataset.size();
        String savedImgName = mDataset.get(realPosition);

        ImageView itemImage = (ImageView) view.findViewById(R.id.img_ItemFavoriteDetail_ViewPager);

        // getFileStreamPath resolves the bare name inside the app's private files directory.
        final String absoluteFilePath = context.getFileStreamPath(savedImgName).getAbsolutePath();

	    // With no disk cache and no memory cache, each bind reads the file currently on disk, so a
	    // rewritten file under the same name is shown fresh.
	    Glide.with(context).load(absoluteFilePath)
			    .diskCacheStrategy(DiskCacheStrategy.NONE)
			    .skipMemoryCache(true)
			    .into(itemImage);

        container.addView(view);
        
        itemImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// This passes the pager position rather than realPosition; the two are equal while
				// the count equals the list size.
				onFavoriteImageClickListener.onItemClick(position);
			}
		});

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of item_favorite_detail_image to be a LinearLayout, otherwise
        // removal throws ClassCastException.
        container.removeView((LinearLayout) object);
    }
    
    public void setOnFavoriteImageClickListener(OnFavoriteImageClickListener onFavoriteImageClickListener) {
    	this.onFavoriteImageClickListener = onFavoriteImageClickListener;
    }

	public interface OnFavoriteImageClickListener {
		void onItemClick(int position);
	}
}
