/*
 * Keeps a row of title TextViews for a ViewPager and keeps the row in step with the pager in both
 * directions. setViewPager rebuilds the row from the adapter's titles and registers a page
 * listener. Tapping a title calls setCurrentItem, the pager reports onPageSelected, and selectTab
 * bolds that title and scrolls to it. setDistributeEvenly has to be called before setViewPager,
 * because each tab's layout params are chosen only while the row is built.
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable strip of tab titles for a ViewPager, one per page title. Tapping a title shows its
 * page; the title of the shown page is bold and kept in view. With distributeEvenly the titles
 * share the width equally.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the row to at least the scroll view's width, so weighted tabs in
        // even mode fill the whole strip even when their titles are short.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first lets a second call rebuild the row without keeping the old tabs.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) return;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp is converted to pixels; at a density of 2 this gives 32 px on the sides and 16 px
        // at the top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives each tab an equal share of the row, for example 4
            // tabs in 1080 px get 270 px each; otherwise each tab is as wide as its title.
            LinearLayout.LayoutParams params = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabStrip.addView(tab, params);
        }
        // The listener fires only on later page changes, so the starting page is marked here.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        // getChildAt returns null for a position with no tab, so such a position only resets the
        // typefaces and does not scroll.
        View selected = mTabStrip.getChildAt(position);
        if (selected != null)
            smoothScrollTo(selected.getLeft(), 0);
    }
}
