/*
 * Lists TaskAccountModel.TaskList entries as item_add_task rows, each with a name and a logo that
 * Glide fetches. Only entries whose show status is "1" are filled and made clickable; all others
 * are bound as blank rows. Clicks go to the listener set through setOnItemClickListener and are
 * throttled by one timestamp that all rows share.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solrolio.lvorderreceiver.Model.TaskAccountModel;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

public class TaskAccountAdapter extends RecyclerView.Adapter<TaskAccountAdapter.TaskViewHolder> {
    private List<TaskAccountModel.TaskList> data;
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    public TaskAccountAdapter(List<TaskAccountModel.TaskList> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_task, viewGroup, false);
        return new TaskViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder taskViewHolder, final int i) {
        // Rows with any other status are shown blank, with no logo and no click handler, so a
        // recycled holder does not keep the previous row's. A null status throws.
        if (data.get(i).getShowStatus().equals("1")) {
            taskViewHolder.tv_task.setText(data.get(i).getPname());
            // The logo address is the apiUrl resource, then the lvorder resource, then the entry's
            // logo path, joined with no separator, so any slashes must already be part of those
            // pieces.
            String url = context.getResources().getString(R.string.apiUrl) + context.getResources().getString(R.string.lvorder) + data.get(i).getPlogo();
            // RESOURCE keeps the decoded, transformed image in the disk cache, so a row scrolled
            // back into view does not decode it again.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(context).load(url).apply(requestOptions).into(taskViewHolder.image_plogo);
            if (mOnItemClickListener != null) {//为ItemView设置监听器

                taskViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ignore repeated clicks within one second
                        if (System.currentTimeMillis() - lastClick <= 1000) {
                            return;
                        }
                        lastClick = System.currentTimeMillis();
                        mOnItemClickListener.onClick(i);
                    }
                });
            }
        } else {
            taskViewHolder.tv_task.setText("");
            // Clearing cancels any pending load for this holder, so a logo requested for an
            // earlier row cannot land on the blank one.
            Glide.with(context).clear(taskViewHolder.image_plogo);
            taskViewHolder.itemView.setOnClickListener(null);
        }

    }

    /**
     * Time in milliseconds of the last accepted click; because it starts at zero, the first click
     * always passes the check.
     */
    private long lastClick;

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_task;
        private ImageView image_plogo;

        public TaskViewHolder(@NonNull View v) {
            super(v);
            tv_task = v.findViewById(R.id.task_textView);
            image_plogo = v.findViewById(R.id.task_imageView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int i);
    }
}
