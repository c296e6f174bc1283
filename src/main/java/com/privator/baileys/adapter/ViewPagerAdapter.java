/*
 * Serves a grid of prebuilt RelativeLayout pages as one flat sequence, row by row. getPage turns a
 * flat position into a row and a column, and pages are attached to and detached from the container
 * as the pager asks.
 */
package com.privator.baileys.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 车况轮播图：CarInfoFragment 为每个页面布局各建两份（layouts 的两行），依次排成
 * layouts.length * layoutRes.length 页：第 position 页为 layouts[position / n][position % n]，
 * n 为 layoutRes.length。
 */
public class ViewPagerAdapter extends PagerAdapter {

    private RelativeLayout[][] layouts;
    private int[] layoutRes;

    public ViewPagerAdapter(RelativeLayout[][] layouts, int[] layoutRes) {
        this.layouts = layouts;
        this.layoutRes = layoutRes;
    }

    private RelativeLayout getPage(int position) {
        // With layoutRes.length 3, position 4 gives row 4 / 3 = 1 and column 4 % 3 = 1, so
        // layouts[1][1]; each row must hold at least layoutRes.length entries.
        return layouts[position / layoutRes.length][position % layoutRes.length];
    }

    @Override
    public int getCount() {
        // Assumes every row has layoutRes.length pages; this class uses layoutRes only for its
        // length.
        return layouts.length * layoutRes.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout page = getPage(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
