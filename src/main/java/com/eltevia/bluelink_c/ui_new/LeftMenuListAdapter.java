/*
 * Builds the left-menu rows from a caller-supplied list of MainMenuActionEnum entries, each row
 * showing the entry's left-menu icon and label. Count and items are read from the held list rather
 * than from ArrayAdapter's own storage.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;

import java.util.List;

public class LeftMenuListAdapter extends ArrayAdapter<MainMenuActionEnum>
{
	private List<MainMenuActionEnum>	mList;
	private Context 				mContext;

	public LeftMenuListAdapter(Context context, List<MainMenuActionEnum> list)
	{
		// The superclass gets the row layout but no data. getCount and getItem are overridden so
		// the held list is the only source of rows.
		super(context, R.layout.item_leftmenu);

		// The list is kept by reference, so later changes to it change what the adapter reports.
		mList = list;
		mContext = context;
	}

	
	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	@Nullable
	public MainMenuActionEnum getItem(int position)
	{
		return mList.get(position);
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
	{
		final MainMenuActionEnum action = this.getItem(position);
		
		// A recycled row is reused as is, and both child views are reset below so no stale icon or
		// text carries over.
		if(convertView == null)
		{
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_leftmenu, null);
		}

		ImageView ivImage = (ImageView)convertView.findViewById(R.id.img_Item_LeftMenu);
		TextView tvDesc = (TextView)convertView.findViewById(R.id.txt_Item_LeftMenu);
		
		// -1 marks an entry with no left-menu icon. The background is then cleared.
		if(action.getLeftMenuImage() > -1)
			ivImage.setBackgroundResource(action.getLeftMenuImage());
		else
			ivImage.setBackgroundResource(0);
		
		// getButtonText returns a string resource id, so this setText overload loads the text from
		// resources.
		tvDesc.setText(action.getButtonText());
		
		
		return convertView;
	}
}
