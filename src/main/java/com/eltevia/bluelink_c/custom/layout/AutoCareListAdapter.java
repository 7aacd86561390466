/*
 * Binds a list of AutoCareItem objects to a RecyclerView, with each row showing only the item's
 * resource as an image background, while getContent reads the error text separately. The list
 * passed in is kept by reference, so deleteItem's removal also changes the caller's list.
 */
package com.eltevia.bluelink_c.custom.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.AutoCareItem;

import java.util.List;

public class AutoCareListAdapter extends RecyclerView.Adapter<AutoCareListAdapter.ViewHolder> {
    private List<AutoCareItem> mData;

    public AutoCareListAdapter(List<AutoCareItem> mData) {
        this.mData = mData;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_autocare;

        public ViewHolder(View view) {
            super(view);
            iv_autocare = view.findViewById(R.id.iv_autocare);
        }
    }

    /**
     * indexOf finds the first equal item; an item not in the list is ignored, otherwise it is
     * removed and the RecyclerView is told which single position to animate away.
     */
    public void deleteItem(AutoCareItem item) {
        int pos = mData.indexOf(item);
        if (pos < 0) {
            return;
        }
        mData.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus one.
     */
    public String getContent(int position) {
        return mData.get(position).getErrorContent();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AutoCareListAdapter.ViewHolder holder, int position) {
        AutoCareItem item = mData.get(position);
        holder.iv_autocare.setBackgroundResource(item.getResource());
    }

    @NonNull
    @Override
    public AutoCareListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row proper layout params while
        // leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_autocare_list, parent, false);

        return new AutoCareListAdapter.ViewHolder(view);
    }
}
