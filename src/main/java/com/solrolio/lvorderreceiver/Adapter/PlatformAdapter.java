/*
 * Shows a list of text labels in which at most one row at a time is marked selected by white text,
 * while the other rows use a grey text color. A parallel list of flags records the selection, and
 * the constructor builds it with only the first entry set to true. Binding reads a row's flag to
 * pick its color. Once a listener is registered, clicking a row moves the single true flag to that
 * row, asks the list to redraw every row, and then passes the row's views and position to the
 * listener.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Model.StringModel;
import com.solrolio.lvorderreceiver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台适配器
 */
public class PlatformAdapter extends RecyclerView.Adapter<PlatformAdapter.PlatformViewHolder> {

    /**
     * Holds one selection flag per list entry, in the same order. It is sized once in the
     * constructor, so the item list must keep the length it had then.
     */
    private List<Boolean> isClicks;

    private Context context;

    private ArrayList<StringModel> list;

    public PlatformAdapter(ArrayList<StringModel> list, Context context) {
        this.list = list;
        this.context = context;

        // For three entries this builds true, false, false, so the first row starts out selected.
        // An empty list gives no flags and no selection.
        isClicks = new ArrayList<>();
        for (int i = 0; i < this.list.size(); i++) {
            if (i == 0) {
                isClicks.add(true);
            } else {
                isClicks.add(false);
            }
        }
    }

    public class PlatformViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public PlatformViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.item_platform_text);

        }
    }

    @Override
    @NonNull
    public PlatformViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false lets the row take the parent's layout params while
        // leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_platform, viewGroup, false);

        return new PlatformViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PlatformViewHolder viewHolder, final int i) {
        // 将数据在此绑定到View上
        viewHolder.textView.setText(list.get(i).getMessage());

        if (isClicks.get(i)) {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.color4d4d4d));
        }

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting the clicked one keeps at most one row
                    // selected.
                    for (int j = 0; j < isClicks.size(); j++) {
                        isClicks.set(j, false);
                    }

                    isClicks.set(i, true);

                    // Redraws every row, not just the clicked one, so the previously selected row
                    // loses its white text.
                    notifyDataSetChanged();

                    mOnItemClickListener.onClick(viewHolder.itemView, viewHolder.textView, i);

                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnItemClickListener mOnItemClickListener;

    //创建回调接口
    public interface OnItemClickListener {
        void onClick(View v, TextView textView, int i);
    }

    /**
     * Only rows bound after this call get a click handler, so set the listener before the list is
     * shown or rebind afterwards.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
