/*
 * Owns the data behind the sectioned key grid and rebuilds the flat list shared with the adapter.
 * Callers add each vehicle with addSection and then call notifyDataSetChanged; adding alone
 * changes nothing on screen. As the adapter's section state listener, it sets isExpanded on a
 * tapped header and rebuilds. The constructor installs the grid layout manager, the adapter and a
 * spacing decoration on the given RecyclerView.
 */
package com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.OwnersKeySharing;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 차량 목록(Section) 확장/축소 기능 처리 행위
 */
public class SectionedExpandableLayoutHelper implements SectionStateChangeListener {

    private SectionedExpandableGridAdapter mSectionedExpandableGridAdapter;

    /**
     * ___Section 들을 담는 구조체
     * key : parent object
     * value : child object list ( parent와 child간의 계층 구조를 만들기 위해 사용 )
     */
    private LinkedHashMap<Section, List<Item>> mSectionDataMap = new LinkedHashMap<>();


    /**
     * ___Section, 일반 Item을 모두 포관하는 구조체
     */
    private ArrayList<Object> mDataArrayList = new ArrayList<>();

    /**
     * Kept so section toggles can check whether a layout pass is running.
     */
    private RecyclerView mRecyclerView;

    /**
     * parent와 키를 매핑할 해시 맵
     */
    private HashMap<String, Section> mSectionMap = new HashMap<>();

    /**
     * 생성자
     *
     * @param context
     * @param recyclerView
     * @param itemClickListener
     * @param spanSize
     */
    public SectionedExpandableLayoutHelper(Context context, RecyclerView recyclerView, ItemClickListener itemClickListener, int spanSize) {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanSize);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter gets this helper's own list instance, which generateDataList later clears
        // and refills in place.
        mSectionedExpandableGridAdapter = new SectionedExpandableGridAdapter(context, mDataArrayList, gridLayoutManager, itemClickListener, this);
        recyclerView.setAdapter(mSectionedExpandableGridAdapter);

        mRecyclerView = recyclerView;

        // Added only when the RecyclerView has no decoration yet, so a second helper on the same
        // view does not stack a second 14 dp spacing.
        if (mRecyclerView.getItemDecorationCount() < 1) {
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanSize, Util.dpToPx(14), true));
        }
    }

    /**
     * adapter에 전달할 목록(데이터) 생성
     */
    private void generateDataList() {
        // Rebuilds from scratch each time, in the map's insertion order; a collapsed section
        // contributes only its header.
        mDataArrayList.clear();
        for (Map.Entry<Section, List<Item>> entry : mSectionDataMap.entrySet()) {

            Section section = entry.getKey();

            mDataArrayList.add(section);

            if (section.isExpanded) {
                // 현재 parent에 포함된 목록
                List<Item> userList = entry.getValue();

                // parent에 포함될 수 있는 item 최대 개수
                int maxItemSize = 4;

                // 추가할 빈 슬롯 개수
                int itemSize = maxItemSize - userList.size();
                if (itemSize > maxItemSize) {
                    itemSize = maxItemSize;
                }

                // Section 하위 아이템 목록 추가
                mDataArrayList.addAll(entry.getValue());

                // "키공유 하기" 버튼을 표시할 목록 추가
                for (int i = 0; i < itemSize; i++) {
                    // Pads each expanded section with empty share slots up to 4 rows. One item
                    // adds 3 slots; four or more items give a count of 0 or less, so the loop adds
                    // none.
                    mDataArrayList.add(new OwnersKeySharing(section, false));
                }
            }
        }
    }

    /**
     * Section 별 아이템 목록 생성
     *
     * @param name
     * @param imageUrl
     * @param vinNumber
     * @param itemList
     */
    public void addSection(String name, String imageUrl, String vinNumber, List<Item> itemList) {
        // The count is taken from the list size now, so later changes to that list do not update
        // the header count. Section does not override equals, so a repeated name adds another
        // entry here while mSectionMap keeps only the last one.
        Section section = new Section(name, imageUrl, vinNumber, itemList.size());
        mSectionMap.put(name, section);
        mSectionDataMap.put(section, itemList);
    }

    /**
     * 키 목록 변경 통지
     */
    public void notifyDataSetChanged() {
        // Rebuilds the shared list before notifying, because the adapter reads that same list.
        generateDataList();
        mSectionedExpandableGridAdapter.notifyDataSetChanged();
    }

    public void onSectionStateChanged(Section section, boolean isOpen) {
        // RecyclerView throws IllegalStateException when the adapter is notified during layout, so
        // a toggle arriving then is dropped without changing the flag.
        if (!mRecyclerView.isComputingLayout()) {
            section.isExpanded = isOpen;
            notifyDataSetChanged();
        }
    }

    /**
     * Recycler View Item Decorator
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Only when includeEdge is set: a row of span size 2 gets bottom spacing when its section
         * is expanded and none when collapsed. Other rows get a negative inset of spacing /
         * spanCount toward the neighbouring column; spacing 42 px with 2 spans gives -21 px.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            SectionedExpandableGridAdapter adapter = (SectionedExpandableGridAdapter) parent.getAdapter();
            int position = parent.getChildViewHolder(view).getAdapterPosition();
            int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            int currentSpanSize = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();

            if (includeEdge) {
                if (currentSpanSize == 2) {
                    if (adapter.getSectionExpandState(position)) {
                        outRect.bottom = spacing;
                    } else {
                        outRect.bottom = 0;
                    }
                } else {
                    if (column == 0) {
                        // left edge
                        outRect.right = -(spacing / spanCount);
                    } else {
                        // right edge
                        outRect.left = -(spacing / spanCount);
                    }
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            Paint paint = new Paint();
            paint.setColor(parent.getContext().getResources().getColor(R.color.color_4876c7));

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
            }
        }
    }
}
