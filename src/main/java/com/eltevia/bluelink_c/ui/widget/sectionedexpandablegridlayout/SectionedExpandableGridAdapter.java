/*
 * Binds a flat list of vehicle headers and key-slot rows into a grid RecyclerView. Each Section
 * entry becomes a full-width header, and every other entry is cast to Item and bound as a key slot
 * one span wide. The view type is the layout resource id, so onCreateViewHolder inflates it
 * directly and ViewHolder knows which child views to look up. The list is held by reference: its
 * owner rebuilds it in place and then calls notifyDataSetChanged. A header tap is reported to both
 * listeners, and the state listener decides expansion.
 */
package com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;

public class SectionedExpandableGridAdapter extends RecyclerView.Adapter<SectionedExpandableGridAdapter.ViewHolder> {

    /**
     * The view type constants are layout ids, so the same value selects the layout to inflate and
     * the set of views the holder looks up.
     */
    private static final int VIEW_TYPE_SECTION = R.layout.expandable_layout_section;
    private static final int VIEW_TYPE_ITEM = R.layout.expandable_layout_item;

    private final Context mContext;
    private final ItemClickListener mItemClickListener;
    private final SectionStateChangeListener mSectionStateChangeListener;
    /**
     * Shared with the caller and never copied here, so changes the caller makes to this list show
     * after its next notify call.
     */
    private ArrayList<Object> mDataArrayList;

    public SectionedExpandableGridAdapter(Context context, ArrayList<Object> arrayList, final GridLayoutManager gridLayoutManager, ItemClickListener itemClickListener, SectionStateChangeListener sectionStateChangeListener) {
        mContext = context;
        mItemClickListener = itemClickListener;
        mSectionStateChangeListener = sectionStateChangeListener;
        mDataArrayList = arrayList;
        // Headers take the whole row and items one span each; with a span count of 2, a header
        // fills its row and items sit two per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int i) {
                return isSection(i) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }


    public int getItemCount() {
        return mDataArrayList.size();
    }


    /**
     * Returns a layout id rather than a small index, because onCreateViewHolder passes the value
     * straight to inflate.
     */
    public int getItemViewType(int i) {
        if (isSection(i)) {
            return VIEW_TYPE_SECTION;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Returns false for item positions, so callers such as the spacing decoration may ask about
     * any valid position.
     */
    public boolean getSectionExpandState(int position) {
        if (!isSection(position)) {
            return false;
        }
        return (((Section) mDataArrayList.get(position)).isExpanded);
    }

    public boolean isSection(int i) {
        return mDataArrayList.get(i) instanceof Section;
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        // Switches on the type stored in the holder when it was created, which matches the layout
        // its fields were looked up from.
        switch (holder.viewType) {
            case VIEW_TYPE_SECTION:
                Section section = (Section) mDataArrayList.get(position);
                // The listener is replaced on every bind because holders are reused, so a recycled
                // header never reports the section it showed before.
                holder.containerView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (mItemClickListener != null) {
                            mItemClickListener.sectionClicked(section);
                        }
                        // Passes the opposite of the current flag, so a collapsed header asks to
                        // open and an open one asks to close; the flag itself is changed by the
                        // state listener.
                        mSectionStateChangeListener.onSectionStateChanged(section, !section.isExpanded);
                    }
                });

                // On failure Glide shows the no-image drawable. Memory caching is skipped and only
                // the transformed resource is kept on disk, so each bind reloads from disk or the
                // network.
                Glide.with(mContext)
                        .load(section.getVehicleImageUrl())
                        .error(R.drawable.no_image_car)
                        .circleCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)
                        .into(holder.vehicleIconImage);


                holder.vehicleTitleText.setText(section.getName());
                // Shows the count fixed when the Section was built, not the number of rows
                // currently under it.
                holder.sharingCountText.setText(String.valueOf(section.getItemCount()));
                // The share button appears only below 4 items, the same maximum the helper fills
                // with empty slots; 3 items shows it, 4 hides it.
                if (section.getItemCount() < 4) {
                    holder.sectionShareButton.setVisibility(View.VISIBLE);
                    holder.sectionShareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mItemClickListener != null) {
                                mItemClickListener.sectionShareBtnClicked(section);
                            }
                        }
                    });
                } else {
                    holder.sectionShareButton.setVisibility(View.GONE);
                }
                // The arrow drawable mirrors isExpanded, which the helper changes before
                // rebinding.
                if (section.isExpanded) {
                    holder.arrowImage.setBackgroundResource(R.drawable.key_more_close);
                } else {
                    holder.arrowImage.setBackgroundResource(R.drawable.key_more);
                }
                break;
            case VIEW_TYPE_ITEM:
                final Item item = (Item) mDataArrayList.get(position);

                // A null or empty first key name shows the no-device text in grey with the second
                // dot drawable; any other value is shown in blue with the first dot.
                String keyName1 = item.getKeyName1();
                if (TextUtils.isEmpty(keyName1)) {
                    holder.keyName1Text.setText(R.string.SectionedExpandableGridAdpater_NoDevice);
                    holder.keyName1Text.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                    holder.dot1Image.setBackground(mContext.getResources().getDrawable(R.drawable.slot_dot_2));
                } else {
                    // The single dash is replaced by the val_empty string but still counts as a
                    // present key, so it keeps the blue colour and first dot.
                    if ("-".equals(keyName1)) {
                        keyName1 = mContext.getString(R.string.val_empty);
                    }
                    holder.keyName1Text.setText(keyName1);
                    holder.keyName1Text.setTextColor(mContext.getResources().getColor(R.color.color_08aee8));
                    holder.dot1Image.setBackground(mContext.getResources().getDrawable(R.drawable.slot_dot_1));
                }

                // Same rules as the first key slot, applied to the second one.
                String keyName2 = item.getKeyName2();
                if (TextUtils.isEmpty(keyName2)) {
                    holder.keyName2Text.setText(R.string.SectionedExpandableGridAdpater_NoDevice);
                    holder.keyName2Text.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                    holder.dot2Image.setBackground(mContext.getResources().getDrawable(R.drawable.slot_dot_2));
                } else {
                    if ("-".equals(keyName2)) {
                        keyName2 = mContext.getString(R.string.val_empty);
                    }
                    holder.keyName2Text.setText(keyName2);
                    holder.keyName2Text.setTextColor(mContext.getResources().getColor(R.color.color_08aee8));
                    holder.dot2Image.setBackground(mContext.getResources().getDrawable(R.drawable.slot_dot_1));
                }

                // Only status type 3 sets these two, so a reused holder must not keep them.
                holder.roundStrokeImage.setBackgroundResource(0);
                holder.stateIconImage.setBackgroundResource(0);

                // A key row is enabled with the normal selector background. Every branch below
                // sets its own visibility, because holders keep the state of the row they last
                // showed.
                if (item.isKey()) {
                    holder.containerView.setEnabled(true);
                    holder.noKeyLayout.setVisibility(View.GONE);
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_selector_item);

                    // Passes the position captured at this bind, so it refers to the list as it
                    // was when the row was bound.
                    holder.containerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mItemClickListener != null) {
                                mItemClickListener.itemClicked(item, position);
                            }
                        }
                    });

                    // The account type is compared ignoring case, so "me" or "ME" also shows the
                    // row as the user's own active key with name and email.
                    if ("Me".equalsIgnoreCase(item.getAccountType())) {
                        holder.itemLayout.setSelected(true);
                        holder.meLabel.setText(mContext.getString(R.string.BleKeySharingStatusActivity_Me));
                        holder.nameText.setText(item.getName());
                        holder.meEmailText.setText(item.getUserIdEmail());
                        holder.activeLayout.setVisibility(View.VISIBLE);
                        holder.waitLayout.setVisibility(View.GONE);
                    } else {
                        holder.userLabel.setText(mContext.getString(R.string.user));
                        // A status of 1 shows the phone number in place of the email.
                        if (item.getStatus() == 1) {
                            holder.userEmailText.setText(item.getUserPhone());
                        } else {
                            holder.userEmailText.setText(item.getUserIdEmail());
                        }
                        holder.activeLayout.setVisibility(View.GONE);
                        holder.waitLayout.setVisibility(View.VISIBLE);
                        holder.itemLayout.setSelected(false);
                        holder.cancelKeyButton.setVisibility(View.GONE);
                        holder.shareKeyButton.setVisibility(View.GONE);

                        // Status type 1 shows only the cancel button; only the dialog's second
                        // (yes) action reports the cancel, and the first action's listener does
                        // nothing.
                        if (item.getStatusType() == 1) {
                            holder.itemLayout.setSelected(false);
                            holder.cancelKeyButton.setVisibility(View.VISIBLE);
                            holder.cancelKeyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Util.selectDialog(mContext, mContext.getString(R.string.confirm_cancel_request), mContext.getString(R.string.no), mContext.getString(R.string.yes), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mItemClickListener.itemCancelBtnClicked(item);
                                        }
                                    });
                                }
                            });
                            holder.userLabel.setText(mContext.getString(R.string.user));
                        } else if (item.getStatusType() == 2) {
                            holder.itemLayout.setSelected(true);
                            holder.activeLayout.setVisibility(View.VISIBLE);
                            holder.waitLayout.setVisibility(View.GONE);
                            holder.meLabel.setText(mContext.getString(R.string.user));
                            holder.nameText.setText(item.getName());
                            holder.meEmailText.setText(item.getUserIdEmail());
                        } else if (item.getStatusType() == 3) {
                            holder.userLabel.setText(mContext.getString(R.string.user));
                            holder.itemLayout.setBackgroundResource(R.drawable.bg_slotbox_again);
                            holder.roundStrokeImage.setBackgroundResource(R.drawable.bg_slot_user_again);
                            holder.stateIconImage.setBackgroundResource(R.drawable.slot_oncemore);
                            holder.shareKeyButton.setVisibility(View.VISIBLE);
                            holder.shareKeyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mItemClickListener != null) {
                                        mItemClickListener.itemShareBtnClicked(item);
                                    }
                                }
                            });
                            holder.cancelKeyButton.setVisibility(View.VISIBLE);
                            holder.cancelKeyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Util.selectDialog(mContext, mContext.getString(R.string.confirm_cancel_request), mContext.getString(R.string.Common_Cancel), mContext.getString(R.string.Common_Confirm), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mItemClickListener.itemCancelBtnClicked(item);
                                        }
                                    });
                                }
                            });
                        }
                    }
                } else {
                    // A row without a key is disabled, so taps on the row do not reach any click
                    // listener left from an earlier bind; only the not-yet-shared button reacts.
                    holder.containerView.setEnabled(false);
                    holder.noKeyLayout.setVisibility(View.VISIBLE);
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_selector_item_dim);
                    holder.activeLayout.setVisibility(View.GONE);
                    holder.waitLayout.setVisibility(View.GONE);
                    holder.notYetShareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mItemClickListener != null) {
                                mItemClickListener.itemShareBtnClicked(item);
                            }
                        }
                    });
                    // Overwrites both key name texts set earlier in this bind, but the colours and
                    // dot drawables chosen above stay as they are.
                    holder.keyName1Text.setText(R.string.SectionedExpandableGridAdapter_NotShared);
                    holder.keyName2Text.setText(R.string.SectionedExpandableGridAdapter_NotShared);
                }
                break;
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is the layout id. Inflating with attachToRoot false leaves attaching the
        // view to RecyclerView.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(i, viewGroup, false), i);
    }


    /**
     * Looks up only the views of its own layout. Fields belonging to the other view type stay
     * null, so binding code must touch only the fields of the holder's type.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        View containerView;

        ImageView vehicleIconImage;
        TextView vehicleTitleText;
        TextView sharingCountText;
        TextView sectionShareButton;

        ImageView arrowImage;

        LinearLayout itemLayout;
        LinearLayout activeLayout;
        LinearLayout waitLayout;
        LinearLayout noKeyLayout;

        TextView meLabel;
        TextView nameText;
        TextView meEmailText;

        TextView userLabel;
        TextView userEmailText;

        TextView cancelKeyButton;
        TextView notYetShareButton;
        TextView shareKeyButton;

        TextView keyName1Text;
        TextView keyName2Text;

        ImageView dot1Image;
        ImageView dot2Image;
        ImageView roundStrokeImage;
        ImageView stateIconImage;


        public ViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            containerView = view;

            if (viewType == VIEW_TYPE_ITEM) {
                itemLayout = view.findViewById(R.id.lin_item);
                activeLayout = view.findViewById(R.id.lin_active);
                waitLayout = view.findViewById(R.id.lin_wait);
                noKeyLayout = view.findViewById(R.id.lin_none_key);

                meLabel = view.findViewById(R.id.tv_me);
                nameText = view.findViewById(R.id.tv_name);
                meEmailText = view.findViewById(R.id.tv_me_email);

                userLabel = view.findViewById(R.id.tv_user);
                userEmailText = view.findViewById(R.id.tv_user_email);

                cancelKeyButton = view.findViewById(R.id.btn_cancel_key);
                notYetShareButton = view.findViewById(R.id.btn_not_yet_share_key);
                shareKeyButton = view.findViewById(R.id.btn_share_key);

                keyName1Text = view.findViewById(R.id.tv_key_name_1);
                keyName2Text = view.findViewById(R.id.tv_key_name_2);

                dot1Image = view.findViewById(R.id.iv_dot1);
                dot2Image = view.findViewById(R.id.iv_dot2);

                roundStrokeImage = view.findViewById(R.id.iv_roundstoke);
                stateIconImage = view.findViewById(R.id.iv_stateicon);
            } else {
                vehicleIconImage = view.findViewById(R.id.iv_vehicle_icon);
                vehicleTitleText = view.findViewById(R.id.tv_vehicle_title);
                sharingCountText = view.findViewById(R.id.tv_sharing_count);
                // Both layouts use the btn_share_key id; in a header it is the section share
                // button, in an item row the per-user share button.
                sectionShareButton = view.findViewById(R.id.btn_share_key);
                arrowImage = view.findViewById(R.id.iv_arrow);
            }
        }
    }
}
