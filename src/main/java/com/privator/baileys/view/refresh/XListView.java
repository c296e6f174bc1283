/*
 * Pull-to-refresh is driven from onTouchEvent. It tracks finger travel in lastY and grows a
 * zero-height header TextView through setVisibleHeight, while setState relabels it. Releasing past
 * refreshHeight calls startRefresh, which holds the header open until stopRefresh collapses it.
 * Load-more depends on the footer text being VISIBLE. A click or an idle scroll that reaches the
 * last row calls startLoadMore. The pullLoading flag then blocks repeat calls until stopLoadMore
 * or setPullLoadEnable(true) clears it.
 */
package com.privator.baileys.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新和加载更多的 ListView。
 * 在列表顶部下拉，头部超过 60dp 后松手调用 onRefresh，直到 stopRefresh；
 * 打开 setPullLoadEnable 后底部显示“查看更多”，点击它或滚动到它调用 onLoadMore，直到 stopLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 手指移动距离与头部增高的比例
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * These values only pick the header label in setState; no field keeps the current state.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * Its height is wrap_content, so the header row is exactly as tall as headerText's height set
     * by setVisibleHeight.
     */
    private final LinearLayout headerContainer;
    private final TextView headerText;
    private final TextView footerText;
    /**
     * 松手即刷新的头部高度
     */
    private final int refreshHeight;
    /**
     * Height of the header text in pixels, kept at zero or above by setVisibleHeight.
     */
    private int visibleHeight = 0;

    private boolean enablePullRefresh = true;
    /**
     * True from startRefresh until stopRefresh; while true, move events no longer resize the
     * header and it stays at refreshHeight.
     */
    private boolean pullRefreshing = false;
    private boolean enablePullLoad = false;
    /**
     * Set by startLoadMore so a second click or scroll does nothing until stopLoadMore or
     * setPullLoadEnable(true) clears it.
     */
    private boolean pullLoading = false;
    /**
     * 本次触摸是否在拉头部（拉头部时列表本身不滚动）
     */
    private boolean pulling = false;
    /**
     * -1 means no gesture is being tracked; onTouchEvent resets it on up or cancel.
     */
    private float lastY = -1;

    private IXListViewListener mListViewListener;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 60dp in pixels, truncated; at density 3 it is 180.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        // 头部：高度为 0 的文字，下拉时增高
        headerContainer = new LinearLayout(context);
        // Bottom gravity keeps the text at the bottom edge while it grows, so it reads as pulled
        // down from the list.
        headerContainer.setGravity(Gravity.BOTTOM);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(0xFF666666);
        headerText.setText("下拉刷新");
        // Zero height makes the header start collapsed; setVisibleHeight changes this same
        // LayoutParams object.
        headerContainer.addView(headerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Added before any adapter rows as a non-selectable row, so getFirstVisiblePosition() == 0
        // means the header row is on screen.
        addHeaderView(headerContainer, null, false);

        // 底部：“查看更多”，隐藏里面的文字使底部高度为 0
        LinearLayout footerContainer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(0xFF666666);
        footerText.setText("查看更多");
        footerText.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        // GONE gives the footer zero height and also makes onScrollStateChanged skip loading;
        // setPullLoadEnable(true) shows it.
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerContainer.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerContainer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The footer is the last row, so getCount() - 1 is its position.
        addFooterView(footerContainer, null, false);

        // The list is its own scroll listener; setting another one replaces onScrollStateChanged
        // and stops the scroll-triggered load.
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // While a refresh runs, the header is left open and is collapsed later by stopRefresh.
        if (!enable && !pullRefreshing) {
            setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // Re-enabling drops any pending load, so startLoadMore can run again even without
            // stopLoadMore.
            pullLoading = false;
            footerText.setText("查看更多");
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏底部“查看更多”
     */
    public void hideFooter() {
        // enablePullLoad is left as it was, but a hidden footer cannot be clicked and fails the
        // visibility check in onScrollStateChanged, so no load starts until
        // setPullLoadEnable(true).
        footerText.setVisibility(View.GONE);
    }

    /**
     * 结束刷新，收起头部
     */
    public void stopRefresh() {
        // Does nothing when no refresh is running, so extra calls are harmless.
        if (pullRefreshing) {
            pullRefreshing = false;
            setState(STATE_NORMAL);
            setVisibleHeight(0);
        }
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerText.setText("查看更多");
        }
    }

    /**
     * 车况页的头部：深色底、白字
     */
    public void changeCarinfoHeaderBg() {
        headerContainer.setBackgroundColor(0xFF2B3A4A);
        headerText.setTextColor(0xFFFFFFFF);
    }

    /**
     * 浅色页面的头部：浅灰底、深灰字
     */
    public void changeHeaderBg() {
        headerContainer.setBackgroundColor(0xFFF0F0F0);
        headerText.setTextColor(0xFF666666);
    }

    /**
     * @param colorRes 颜色资源
     */
    public void setHeaderBackground(int colorRes) {
        headerContainer.setBackgroundColor(getResources().getColor(colorRes));
    }

    private void setVisibleHeight(float height) {
        // The value is clamped at 0 so an upward drag cannot give a negative height, and the cast
        // drops the fraction; for example, 10.9 becomes 10.
        visibleHeight = (int) Math.max(0, height);
        // This cast holds because the constructor gave headerText LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        lp.height = visibleHeight;
        headerText.setLayoutParams(lp);
    }

    private void setState(int state) {
        if (state == STATE_READY) {
            headerText.setText("松开刷新");
        } else if (state == STATE_REFRESHING) {
            headerText.setText("正在刷新...");
        } else {
            headerText.setText("下拉刷新");
        }
    }

    private void startRefresh() {
        pullRefreshing = true;
        setState(STATE_REFRESHING);
        // The header is held at exactly the release threshold while the refresh runs.
        setVisibleHeight(refreshHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Skips the call when load-more is off or a load is already running, so onLoadMore is
        // called once per load.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerText.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This covers a move arriving with no down seen first, so its delta is 0 instead of
        // measured from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down since the last event.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header is only pulled when its row is on screen and no refresh runs. The
                // visibleHeight > 0 case lets an upward move shrink a header that is already open.
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (visibleHeight > 0 || deltaY > 0)) {
                    pulling = true;
                    // Finger travel is divided by 1.8. At density 3, passing the 180px threshold
                    // from closed takes more than 324px of downward travel.
                    setVisibleHeight(visibleHeight + deltaY / OFFSET_RADIO);
                    setState(visibleHeight > refreshHeight ? STATE_READY : STATE_NORMAL);
                    // Pins the list to its first row so it does not scroll while the header grows.
                    setSelection(0);
                    // Consuming the move keeps ListView from scrolling with the same finger.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pulling) {
                    pulling = false;
                    // A cancel never starts a refresh; it only collapses the header.
                    if (ev.getAction() == MotionEvent.ACTION_UP && visibleHeight > refreshHeight) {
                        startRefresh();
                    } else {
                        setState(STATE_NORMAL);
                        setVisibleHeight(0);
                    }
                    // 拉头部的这次触摸不算点击列表项
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停下时底部“查看更多”露出来了，就加载下一页
        if (scrollState == SCROLL_STATE_IDLE && footerText.getVisibility() == View.VISIBLE
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called once per startRefresh; the caller must call stopRefresh to collapse the header
         * and allow the next pull.
         */
        void onRefresh();

        /**
         * Called once per startLoadMore; the caller must call stopLoadMore before the footer can
         * trigger another load.
         */
        void onLoadMore();
    }
}
