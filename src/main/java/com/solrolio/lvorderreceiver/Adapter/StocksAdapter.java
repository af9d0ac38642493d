/*
 * Shows a list of UnderWayModel.UnderList entries as item_task_stock rows in a RecyclerView.
 * onCreateViewHolder inflates a row, and StocksViewHolder finds its three text views and its icon
 * once. onBindViewHolder then fills them from the entry at the given position, choosing the icon
 * from the entry's platform type code. The list is held by reference, so each bind shows what it
 * holds at that moment and getItemCount reads its current size. If a click listener is set before
 * binding, it receives the bound position of a tapped row.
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

import com.solrolio.lvorderreceiver.Model.UnderWayModel;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

public class StocksAdapter extends RecyclerView.Adapter<StocksAdapter.StocksViewHolder> {
    /**
     * Backing list, kept as passed in; it must not be null, because getItemCount and every bind
     * read it directly.
     */
    private List<UnderWayModel.UnderList> dataList;
    /**
     * Used only to reach resources for the platform icons.
     */
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called; while it is null, bound rows get no click
     * handler.
     */
    private UnderWayAdapter.OnItemClickListener mOnItemClickListener;

    public StocksAdapter(List<UnderWayModel.UnderList> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public StocksViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView and leaves attaching the view to the RecyclerView.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_stock, viewGroup, false);

        return new StocksViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StocksViewHolder stocksViewHolder, final int position) {
        // Only the listed platform type codes set an icon; any other code shows none, so a recycled
        // holder does not keep the last one. A null platform type throws a NullPointerException in
        // the string switch.
        switch (dataList.get(position).getPlatformType()) {
            // Codes are compared as exact strings, so a value such as "01" or " 1" falls to the
            // default case and shows no icon.
            case "1":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_weibo));
                break;
            case "2":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_douban));
                break;
            case "3":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_wechat));
                break;
            case "4":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_douyin));
                break;
            case "9":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_toutiao));
                break;
            case "10":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_zhihu));
                break;
            case "18":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_tencent));
                break;
            case "19":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_iqiyi));
                break;
            case "20":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_youku));
                break;
            case "21":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_bilibili));
                break;
            case "22":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_mangguotv));
                break;
            case "23":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_maoyan));
                break;
            case "24":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_taopiaopiao));
                break;
            case "25":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_tengxunxinwen));
                break;
            case "26":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_wangyixinwen));
                break;
            case "27":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_wenan));
                break;
            case "28":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_taobao));
                break;
            case "29":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_redbook));
                break;
            case "30":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_zhifubao));
                break;
            case "32":
                stocksViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_duty_qqmusic));
                break;
            default:
                stocksViewHolder.tv_platform_imageview.setImageDrawable(null);
                break;

        }
        // The text fields come from the same entry as the icon: the release task id, then the
        // platform, then the type name.
        stocksViewHolder.task_TextView.setText(dataList.get(position).getReleaseTaskId());
        stocksViewHolder.serial_TextView.setText(dataList.get(position).getPlatform());
        stocksViewHolder.gross_TextView.setText(dataList.get(position).getTypeName());
        // The handler is attached only when a listener exists at bind time; a listener set later
        // reaches a row only when that row is bound again.
        if (mOnItemClickListener != null) {//为ItemView设置监听器
            stocksViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position the row had when it was bound, captured through the
                    // final parameter; for example, tapping the third row reports 2.
                    mOnItemClickListener.onClick(position);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the backing list, so an empty list shows no rows.
        return dataList.size();
    }

    /**
     * Holds the row's views so that each bind skips the findViewById lookups.
     */
    static class StocksViewHolder extends RecyclerView.ViewHolder {
        private TextView task_TextView;
        private TextView serial_TextView;
        private TextView gross_TextView;
        private ImageView tv_platform_imageview;

        public StocksViewHolder(@NonNull View itemView) {
            super(itemView);
            task_TextView = itemView.findViewById(R.id.item_serial_task_stock);
            serial_TextView = itemView.findViewById(R.id.item_serial_number_stock);
            gross_TextView = itemView.findViewById(R.id.item_gross_stock);
            tv_platform_imageview = itemView.findViewById(R.id.imageView_item_task);
        }
    }

    /**
     * Takes effect for rows bound after this call.
     */
    public void setOnItemClickListener(UnderWayAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Declares a callback that takes one row position.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
