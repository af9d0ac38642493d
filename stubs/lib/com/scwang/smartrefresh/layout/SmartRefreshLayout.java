// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): a vertical layout around one
// scrolling content view. A drag down while the content is at its top runs onRefresh, a drag up
// while it is at its bottom runs onLoadMore; the header/footer show the label texts meanwhile.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreWhenContentNotFull = true;
    private boolean refreshing;
    private boolean loading;
    private final int threshold;
    private final int touchSlop;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pull;
    private boolean inDispatch;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fillWithContent();
    }

    /**
     * Takes only a ClassicsHeader, while the library accepts any RefreshHeader.
     */
    @Override
    public void setRefreshHeader(ClassicsHeader h) {
        if (header != null) removeView(header);
        header = h;
        h.setVisibility(GONE);
        addView(h, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fillWithContent();
    }

    @Override
    public void setRefreshFooter(ClassicsFooter f) {
        if (footer != null) removeView(footer);
        footer = f;
        f.setVisibility(GONE);
        addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fillWithContent();
    }

    @Override
    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void finishRefresh(int delayed) {
        // The header just disappears after the delay; the library's ClassicsHeader first shows its
        // finish text and animates closed.
        later(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                if (header != null) header.setVisibility(GONE);
            }
        }, delayed);
    }

    @Override
    public void finishLoadMore(int delayed) {
        later(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (footer != null) footer.setVisibility(GONE);
            }
        }, delayed);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        track(ev);
        inDispatch = true;
        try {
            return super.dispatchTouchEvent(ev);
        } finally {
            inDispatch = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Take the gesture from the content while it is a pull.
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!inDispatch) track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    if (dy > touchSlop && canRefresh()) pull = 1;
                    else if (dy < -touchSlop && canLoadMore()) pull = -1;
                }
                if (pull == 1) {
                    show(header, dy >= threshold ? ClassicsHeader.REFRESH_HEADER_RELEASE : ClassicsHeader.REFRESH_HEADER_PULLING);
                } else if (pull == -1) {
                    show(footer, -dy >= threshold ? ClassicsFooter.REFRESH_FOOTER_RELEASE : ClassicsFooter.REFRESH_FOOTER_PULLING);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Refresh starts past a fixed 48dp pull, whereas the library measures the pull
                // against the header's height.
                if (pull != -1 && dy >= threshold && canRefresh()) {
                    refreshing = true;
                    show(header, ClassicsHeader.REFRESH_HEADER_REFRESHING);
                    pull = 0;
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else if (pull != 1 && -dy >= threshold && canLoadMore()) {
                    loading = true;
                    show(footer, ClassicsFooter.REFRESH_FOOTER_LOADING);
                    pull = 0;
                    if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
                } else {
                    hideIdle();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                hideIdle();
                break;
        }
    }

    private boolean canRefresh() {
        return !refreshing && !loading && !contentCanScroll(-1);
    }

    private boolean canLoadMore() {
        return !refreshing && !loading && !contentCanScroll(1)
                && (loadMoreWhenContentNotFull || contentCanScroll(-1));
    }

    private boolean contentCanScroll(int direction) {
        View content = content();
        return content != null && content.canScrollVertically(direction);
    }

    private void hideIdle() {
        pull = 0;
        if (!refreshing && header != null) header.setVisibility(GONE);
        if (!loading && footer != null) footer.setVisibility(GONE);
    }

    private static void show(TextView view, String text) {
        // With no header or footer set, nothing is shown here, while the library supplies default
        // ones.
        if (view == null) return;
        view.setText(text);
        view.setVisibility(VISIBLE);
    }

    private void later(Runnable r, int delayed) {
        if (delayed <= 0) r.run();
        else postDelayed(r, delayed);
    }

    /** The first child that is not the header or footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    /** The content takes all the height the header and footer leave. */
    private void fillWithContent() {
        View content = content();
        if (content == null) return;
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        if (lp.weight == 1 && lp.height == 0) return;
        lp.height = 0;
        lp.weight = 1;
        content.setLayoutParams(lp);
    }
}
