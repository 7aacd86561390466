/*
 * Binds a ViewPager of fragments to a TabLayout so that swiping pages and tapping tabs stay in
 * step. The constructor gives the fragment and title lists to an inner FragmentPagerAdapter and
 * attaches mOnPageChangeListener to the pager. It then builds one tab per title and adds a tab
 * listener. The page listener selects the matching tab, and the tab listener moves the pager. Each
 * listener checks the other's state, so one page change reaches mOnPageSelectedListener once. Each
 * of the two callback slots holds one listener, and setting it replaces the previous one.
 */
package com.eltevia.bluelink_c.ui.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class FragmentViewPagerCtrl
{
    private ViewPager mViewPager;
    /**
     * The adapter reads this list directly in getCount and getItem, so its size is the page count.
     */
    private ArrayList<Fragment> mDataList;
    /**
     * Titles in page order. It must have at least as many entries as there are pages, because each
     * selected page position is looked up as a tab.
     */
    private ArrayList<String> mPageTitleList;
    private FragementViewPagerAdapter mAdapter;
    private OnPageScrolledListener mOnPageScrolledListener;
    private OnPageSelectedListener mOnPageSelectedListener;
    private TabLayout mTabLayout;

    public ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(
                int position, float arg1, int arg2)
        {
            // Only forwards scroll progress; while no listener is set, scrolls are ignored.
            if (mOnPageScrolledListener != null)
            {
                mOnPageScrolledListener.onPageScrolled(position, arg1, arg2);
            }
        }

        @Override
        public void onPageSelected(int position)
        {
            // Selecting the tab here also runs onTabSelected below, which then notifies
            // mOnPageSelectedListener, so this path only notifies when the tab was already selected.
            TabLayout.Tab tab = mTabLayout.getTabAt(position);
            boolean tabWasSelected = tab.isSelected();
            tab.select();

            // Example: swiping to page 2 finds tab 2 unselected, so select() runs onTabSelected.
            // The pager is already at 2 there, so that path notifies, and nothing more is sent
            // here.
            if (tabWasSelected && mOnPageSelectedListener != null)
            {
                mOnPageSelectedListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
    };

    public FragmentViewPagerCtrl(ViewPager mViewPager,
                                 FragmentManager fm, ArrayList<Fragment> datas,
                                 ArrayList<String> tabTitle, TabLayout tabLayout)
    {
        mDataList = datas;
        mPageTitleList = tabTitle;
        mAdapter = new FragementViewPagerAdapter(fm);

        mTabLayout = tabLayout;
        this.mViewPager = mViewPager;
        // FragmentPagerAdapter tags the fragments it adds using the pager's id, so the pager is
        // given a fixed id.
        this.mViewPager.setId(100);
        // A limit equal to the page count keeps every fragment's view alive instead of rebuilding
        // pages as they leave the screen.
        this.mViewPager.setOffscreenPageLimit(mDataList.size());
        this.mViewPager.setAdapter(mAdapter);
        this.mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        setTabLayout();
    }

    private void setTabLayout()
    {
        for (int i = 0; i < mPageTitleList.size(); i++)
        {
            mTabLayout.addTab(mTabLayout.newTab().setText(mPageTitleList.get(i)));
        }

        // The listener is added after the tabs, so the automatic selection of the first added tab
        // neither moves the pager nor notifies.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Example: tapping tab 2 while the pager shows page 0 makes pagerMoves true.
                // setCurrentItem then runs onPageSelected, which finds tab 2 already selected and
                // notifies there, so this path stays silent.
                boolean pagerMoves = mViewPager.getCurrentItem() != tab.getPosition();
                mViewPager.setCurrentItem(tab.getPosition());

                if (!pagerMoves && mOnPageSelectedListener != null)
                {
                    mOnPageSelectedListener.onPageSelected(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    /**
     * Returns the list entry at the pager's current index through the adapter, not a fragment
     * looked up in the FragmentManager.
     */
    public Fragment getCurrentFragment()
    {
        return mAdapter.getItem(mViewPager.getCurrentItem());
    }

    public int getCurrentItem()
    {
        return mViewPager.getCurrentItem();
    }

    public ViewPager getViewPager()
    {
        return mViewPager;
    }

    /**
     * When the index changes, the page listener selects the matching tab, and that tab path sends
     * the selection callback.
     */
    public void setCurrentItem(int _index)
    {
        mViewPager.setCurrentItem(_index);
    }

    private class FragementViewPagerAdapter extends FragmentPagerAdapter
    {

        public FragementViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return mDataList.size();
        }

        @Override
        public Fragment getItem(int index)
        {
            return mDataList.get(index);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // A null list or a null entry falls back to the base class, which gives no title.
            if (mPageTitleList != null)
            {
                String title = mPageTitleList.get(position);
                if (title != null)
                {
                    return title;
                }
            }
            return super.getPageTitle(position);            // 페이지 타이틀 설정.
        }

    }

    /**
     * Replaces any previous listener; passing null stops the callbacks.
     */
    public void setOnPageScrolledListener(OnPageScrolledListener lis)
    {
        mOnPageScrolledListener = lis;
    }

    /**
     * Replaces any previous listener; passing null stops the callbacks.
     */
    public void setOnPageSelectedListener(OnPageSelectedListener lis)
    {
        mOnPageSelectedListener = lis;
    }

    public static interface OnPageScrolledListener
    {
        public void onPageScrolled(int position, float arg1, int arg2);
    }

    public static interface OnPageSelectedListener
    {
        public void onPageSelected(int position);
    }
}
