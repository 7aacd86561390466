/*
 * Binds each favorite place to a grid cell showing its photo, its name and its phone number.
 * Clicks on the cell and on its delete button are forwarded to an optional listener with that
 * row's FavoriteData. The photo is the first of three numbered files in private storage whose name
 * is built from the selected user ID, the place id and the suffix. The user ID is read from
 * preferences once in the constructor, so a different user needs a new adapter.
 */
package com.eltevia.bluelink_c.ui.favorites.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.LocationInfoDTO;
import com.eltevia.bluelink_c.ui.favorites.FavoriteData;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * 즐겨찾기 장소 리스트 그리드뷰 어댑터
 */
public class FavoriteListGridAdapter extends ArrayAdapter<FavoriteData> {
	private OnFavoriteListItemClickListener onFavoriteListItemClickListener;
    private static final int resourceId = R.layout.item_favorite_list;
    private ArrayList<FavoriteData> mList;
    
    private boolean[] longShortTouchFlag;
    private Context mContext;
    private String prefix;

    public FavoriteListGridAdapter(Context context, ArrayList<FavoriteData> objects) {
        super(context, resourceId, objects);

        mContext = context;

        // The prefix is fixed for the adapter's lifetime and starts every candidate photo file
        // name.
        prefix = PreferenceUtil.getInstance(context).getPreference("selectedUserID");


        // mList is the caller's own list, so getCount and getView follow any changes the caller
        // makes to it.
        mList = objects;
        // The array is sized once from the list length at construction.
        longShortTouchFlag = new boolean[objects.size()];
        for(int i = 0; i < longShortTouchFlag.length; i++) {
            longShortTouchFlag[i] = false;
        }
    }
    
    public ArrayList<FavoriteData> getDataList() {
    	return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	    final FavoriteData favoriteData = mList.get(position);
	    final LocationInfoDTO locationInfoDTO = favoriteData.getLocationInfo();
	    
        // A recycled view is reused as is; the listeners and contents below are set again on every
        // call, so a reused cell shows the current item and not the one it held before.
        if(convertView==null){
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, null);
        }

	    /**
	     * 아이템 클릭
	     */
	    convertView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			    // Clicks do nothing until a listener is registered.
			    if(onFavoriteListItemClickListener != null) {
				    onFavoriteListItemClickListener.OnItemClick(favoriteData);
			    }
		    }
	    });

	    /**
	     * 삭제 버튼 클릭
	     */
	    Button deleteBtn = (Button) convertView.findViewById(R.id.btn_Item_FavoriteList_Delete);
	    deleteBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			    if(onFavoriteListItemClickListener != null) {
				    onFavoriteListItemClickListener.OnDeleteClick(favoriteData);
			    }
		    }
	    });

	    // 이미지
		ImageView placeImg = (ImageView)convertView.findViewById(R.id.img_Item_FavoriteList);

	    // An empty string means none of the candidate files exists.
	    String absoluteFilePath = getExistFilePath(locationInfoDTO.getId());

		// If the load fails, for example with no file found, the error drawable img_default is
		// shown instead.
		Glide.with(mContext)
				.load(absoluteFilePath)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.error(R.drawable.img_default)
				.into(placeImg);

		// 장소명
	    TextView placeName = (TextView)convertView.findViewById(R.id.txt_Item_FavoriteList_PlaceName);
	    placeName.setText(locationInfoDTO.getLocationName());

	    // 전화번호
	    TextView phoneNumber = (TextView)convertView.findViewById(R.id.txt_Item_FavoriteList_PhoneNumber);
	    phoneNumber.setText(locationInfoDTO.getTell());
		return convertView;
    }


	/**
	 * The suffixes 1 to 3 are tried in order, and the first name present wins. For example, prefix
	 * "u1" and place 42 give "u1421.jpg", then "u1422.jpg", then "u1423.jpg".
	 */
	private String getExistFilePath(long placeNo) {

		for(int i = 1; i <= 3; i++) {
			String fName = prefix + placeNo + i + ".jpg";

			if(existFile(fName)) {
				return mContext.getFileStreamPath(fName).getAbsolutePath();
			}
		}
		return "";
	}

	private boolean existFile(String fName) {

		// The whole private file list is fetched for each candidate, so one cell bind can list the
		// directory up to three times.
		String[] fList = mContext.fileList();
		for (String file : fList) {
			if (file.equals(fName)) {
				return true;
			}
		}
		return false;
	}
	
	public void setOnFavoriteListItemClickListener(OnFavoriteListItemClickListener onFavoriteListItemClickListener) {
		this.onFavoriteListItemClickListener = onFavoriteListItemClickListener;
	}

	/**
	 * OnDeleteClick fires from the delete button and OnItemClick from the rest of the cell. Both
	 * receive the row's FavoriteData, not its position.
	 */
	public interface OnFavoriteListItemClickListener {
		void OnDeleteClick(FavoriteData favoriteData);
		void OnItemClick(FavoriteData favoriteData);
	}
}
