package com.solrolio.lvorderreceiver.utils;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks the pages beside the current one: scale 1 at the centre, down to MIN_SCALE one page
 * away.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    /**
     * FinishedTaskTest expects this value on every page but the one in view.
     */
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // At |position| 0 this gives 1, at 0.5 it gives 0.925, and at 1 or more it stays clamped
        // at 0.85.
        float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.min(1f, Math.abs(position)));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
