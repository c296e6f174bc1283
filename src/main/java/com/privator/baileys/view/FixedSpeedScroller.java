/*
 * Overrides only the five-argument startScroll and drops the requested duration, so each such
 * scroll lasts DURATION whatever its distance.
 */
package com.privator.baileys.view;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller：放进 ViewPager 的 mScroller 后，每次翻页都用同样的时间，与滑动距离无关。
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * 每次滚动的时长（毫秒）
     */
    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context) {
        // DecelerateInterpolator makes each scroll start fast and slow down toward its end.
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
