/*
 * Only a constructor is declared, so all paging behaviour is MapViewAdapter's under its own name.
 */
package com.privator.baileys.adapter;

import android.view.View;

import java.util.List;

/**
 * 驾驶分析的每周页面，每周一页；与 MapViewAdapter 一样按给定的页面列表分页。
 */
public class DriveAnalysePagerAdapter extends MapViewAdapter {

    public DriveAnalysePagerAdapter(List<View> viewList) {
        super(viewList);
    }
}
