/*
 * Shows a three-page swipeable intro and then hands over to the login screen. Each page is a plain
 * ImageView built in code, not inflated. Its background comes from COLORS at the page index and it
 * carries one shared picture. The length of COLORS sets the page count, and a page listener shows
 * the start button only on the last page. The start button opens LoginActivity and finishes this
 * screen.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.solrolio.lvorderreceiver.R;

/**
 * Guide pages shown on the first start; the button on the last page opens the login screen.
 */
public class GuidePageActivity extends BaseActivity {
    /**
     * Background colour of each page; the picture is the same placeholder on all of them.
     */
    private static final int[] COLORS = {0xFFFDECEA, 0xFFE8F4FD, 0xFFEAF7EC};

    private ViewPager viewPager;
    private Button btn_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        viewPager = findViewById(R.id.guide_viewpager);
        btn_start = findViewById(R.id.guide_start);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows the array, so adding a colour adds a page and moves the
                // last-page test in onPageSelected with it.
                return COLORS.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so identity comparison
                // is enough to match a page to its key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(GuidePageActivity.this);
                // CENTER draws the picture at its own size in the middle of the page, without
                // scaling it.
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                // The position indexes COLORS directly, so it stays valid only because getCount
                // returns COLORS.length.
                imageView.setBackgroundColor(COLORS[position]);
                imageView.setImageResource(R.mipmap.pic);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Takes out the view that instantiateItem added, since the object the pager passes
                // back is that same view.
                container.removeView((View) object);
            }
        });
        // The button only shows on the last page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three colours only position 2 shows the button, and swiping back to 0 or 1
                // hides it again with GONE.
                btn_start.setVisibility(position == COLORS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuidePageActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishes after starting login, so the back key on the login screen does not come
                // back to the guide.
                finish();
            }
        });
    }
}
