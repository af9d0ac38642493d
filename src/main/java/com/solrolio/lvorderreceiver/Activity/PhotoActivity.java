/*
 * Shows a full-screen, swipeable gallery of images and videos whose relative paths arrive in the
 * launching Intent. onCreate inflates one view per path up front: image paths are loaded with
 * Glide into zoomable PhotoViews, and paths ending in "mp4" get a video icon that opens NiceVideo
 * with the full URL. The prebuilt views go to an inner PagerAdapter that adds and removes them by
 * position, and the pager opens at the index passed as "position".
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.ScalePageTransformer;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {

    private Context context;
    private Bitmap bitmap;
    private ViewPager viewPager;
    private int position;
    private List<String> list = new ArrayList<>();
    List<View> listViews = new ArrayList<View>();
    View  currentView;
    int currentIndex;//当前位置
    PhotoView photoview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo);

        viewPager = findViewById(R.id.ViewPager_big);
        viewPager.setPageTransformer(true,new ScalePageTransformer());//设置页面切换的缩放动画
        Intent intent = getIntent();
        // The index arrives as a string extra; if it is missing or not numeric, parseInt throws.
        position = Integer.parseInt(intent.getStringExtra("position"));
        // The loop below needs this list to be present; a null extra fails at list.size().
        list = intent.getStringArrayListExtra("list");
        for (int i = 0;i<list.size();i++){
            currentIndex = i;
            currentView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.photoview, null);
            photoview = currentView.findViewById(R.id.photoView);
            // Full address is the Uri resource plus the item, each trimmed of surrounding spaces.
            String url = getResources().getString(R.string.Uri).trim()+list.get(i).trim();
            // Splits on literal dots and compares the last piece case-sensitively, so "clip.mp4"
            // gives ["clip","mp4"] and counts as a video, while "clip.MP4" is loaded as an image.
            String[] split = url.split("\\.");
            if (split[split.length-1].equals("mp4")){
                Glide.with(this).load(R.mipmap.ic_video).into(photoview);
                photoview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PhotoActivity.this,NiceVideo.class);
                        intent.putExtra("video_url",url);
                        startActivity(intent);
                    }
                });
                // Returning true consumes the long press so nothing else handles it.
                photoview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;                    }
                });
            }else {
                photoview.setAdjustViewBounds(true);
                // Only image entries call enable(), so the video icon gets no PhotoView gestures.
                photoview.enable();
                photoview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Shows a placeholder while loading and an error image on failure; thumbnail(0.3f)
                // first shows a version at 30% of full size.
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.pic).priority(Priority.HIGH).error(R.mipmap.ic_failed);
                Glide.with(this).load(url).thumbnail(0.3f).apply(options).into(photoview);
                // Tapping an image closes the viewer, while tapping a video icon opens the player.
                photoview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                photoview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
            // Each path adds exactly one view, so a pager index equals the index in the Intent
            // list.
            listViews.add(currentView);
        }

        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(listViews);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager clamps an out-of-range item to the valid range.
        viewPager.setCurrentItem(position);
        pagerAdapter.notifyDataSetChanged();
    }


    class PhotoPagerAdapter extends PagerAdapter {
        private List<View> list;

        public PhotoPagerAdapter(List<View> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            if (list != null && list.size() > 0){
                return list.size();
            }else {
                return 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes from the activity's listViews, the same list passed to this adapter at
            // creation, so the view is detached and can be added again later.
            container.removeView(listViews.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are prebuilt, so this only attaches the view; a view can have one parent,
            // which is why destroyItem must detach it first.
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page rather than keep
            // existing ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, so matching is by identity.
            return view == object;
        }
    }


}
