/*
 * Shows media thumbnails in a RecyclerView, one PhotoView per relative path in the list. Each path
 * is joined to the Uri string resource. Addresses ending in mp4 show a fixed video icon, and all
 * others load the image itself at 100 by 100 pixels. A click gives the listener the row index, the
 * full address and the list size.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

public class TaskDetailAdapter extends RecyclerView.Adapter<TaskDetailAdapter.TaskDetailViewHolder> {
    private List<String> dataList;
    Context context;
    private OnItemClickListener mOnItemClickListener;

    public TaskDetailAdapter(List<String> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public TaskDetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_imageview, viewGroup, false);
        return new TaskDetailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskDetailViewHolder taskDetailViewHolder, final int i) {
        // Both parts are trimmed before they are joined, so stray spaces in the resource or in the
        // stored path do not end up inside the address.
        final String url = context.getResources().getString(R.string.Uri).trim() + dataList.get(i).trim();

        // videos get a fixed icon, everything else is loaded as an image
        final String[] urls = url.split("\\.");
        // The last dot-separated piece is taken as the extension; for example, "files/a.b.mp4"
        // gives "mp4". The check is case sensitive, so "MP4" is loaded as an image, and an address
        // with no dot is compared as a whole.
        if (urls[urls.length - 1].equals("mp4")) {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.ic_video).error(R.mipmap.ic_failed).override(100, 100);
            Glide.with(context).load(R.mipmap.ic_video).apply(requestOptions).into(taskDetailViewHolder.imageView);
        } else {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.pic).error(R.mipmap.ic_failed).override(100, 100);
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .thumbnail(0.1f)
                    .into(taskDetailViewHolder.imageView);
        }



        if (mOnItemClickListener != null) {//为ItemView设置监听器

            taskDetailViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // url is the final local built at bind time, so the listener receives the same
                    // joined address that was loaded for this row.
                    mOnItemClickListener.onClick(i,url,dataList.size());

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class TaskDetailViewHolder extends RecyclerView.ViewHolder {
        private PhotoView imageView;

        public TaskDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int i,String url,int size);
    }
}
