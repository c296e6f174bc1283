/*
 * Pages through a list of ready-made views: page i is element i of the list. It is added to the
 * pager's container when created and removed when destroyed. The list is held by reference, not
 * copied.
 */
package com.privator.baileys.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * HotSpotSearchActivity 地图下方的网点卡片，每个网点一页。
 */
public class MapViewAdapter extends PagerAdapter {

    private List<View> viewList;

    public MapViewAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view itself, so an identity test is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
