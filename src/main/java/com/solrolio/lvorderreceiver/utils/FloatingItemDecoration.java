package com.solrolio.lvorderreceiver.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Vertical list decoration with section titles: every adapter position that is a key of the map
 * gets a title bar above it, the title of the section at the top of the list floats there, and the
 * other rows are separated by a divider of the given colour.
 */
public class FloatingItemDecoration extends RecyclerView.ItemDecoration {

    private Map<Integer, String> keys = new HashMap<>();
    private int mTitleHeight;
    private float dividerHeight;
    /**
     * How far the divider line is inset from each side of the list.
     */
    private float dividerWidth;
    private Paint dividerPaint = new Paint();
    private Paint titleBgPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The divider height and width are in dp; the title height starts at 30dp.
     */
    public FloatingItemDecoration(Context context, int dividerColor, float dividerHeight, float dividerWidth) {
        float density = context.getResources().getDisplayMetrics().density;
        // In pixels from here on; e.g. 1dp at density 2.75 is 2.75px, which getItemOffsets
        // truncates to 2.
        this.dividerHeight = dividerHeight * density;
        this.dividerWidth = dividerWidth * density;
        // E.g. 90px at density 3.
        mTitleHeight = (int) (30 * density);
        dividerPaint.setColor(dividerColor);
        titleBgPaint.setColor(Color.rgb(242, 242, 242));
        textPaint.setColor(Color.rgb(102, 102, 102));
        // In sp, so the title text follows the system font size setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * In pixels, unlike the dp values the constructor takes.
     */
    public void setmTitleHeight(int titleHeight) {
        this.mTitleHeight = titleHeight;
    }

    /**
     * Keeps the caller's map; the list is not redrawn until its next layout or scroll.
     */
    public void setKeys(Map<Integer, String> keys) {
        // Keys are adapter positions, so rebuild the map after any insert or removal shifts them.
        this.keys = keys;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // NO_POSITION (-1) for a row being removed; unless the map has a -1 key, it gets divider
        // spacing.
        int position = parent.getChildAdapterPosition(view);
        if (keys.containsKey(position)) {
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            outRect.set(0, (int) dividerHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The gap from getItemOffsets ends here, above the row's top margin.
            int bottom = child.getTop() - params.topMargin;
            if (keys.containsKey(position)) {
                drawTitle(c, left, right, bottom - mTitleHeight, keys.get(position));
            } else {
                // Inset by dividerWidth on both sides; it fills the full divider height of the
                // gap.
                c.drawRect(left + dividerWidth, bottom - dividerHeight, right - dividerWidth, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        // A first child with no adapter position, e.g. during removal, gets no floating title.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The title of the section the first visible row belongs to: the nearest key at or above it.
        String title = null;
        // One lookup per row back to the key, so a long section costs that many checks each frame.
        for (int p = position; p >= 0; p--) {
            if (keys.containsKey(p)) {
                title = keys.get(p);
                break;
            }
        }
        if (title == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next section's title pushes the floating one up as it arrives.
        if (keys.containsKey(position + 1) && first.getBottom() - top < mTitleHeight) {
            // E.g. title 90px, no top padding, first row bottom at 40: the title is drawn from
            // -50, partly off screen.
            top = first.getBottom() - mTitleHeight;
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top, title);
    }

    private void drawTitle(Canvas c, int left, int right, int top, String title) {
        c.drawRect(left, top, right, top + mTitleHeight, titleBgPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the text: with height 90, metrics top -40 and bottom 10, the baseline is 60
        // below the bar's top.
        float baseline = top + (mTitleHeight - metrics.bottom - metrics.top) / 2;
        c.drawText(title, left, baseline, textPaint);
    }
}
