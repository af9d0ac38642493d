/*
 * Shows the tasks a user can take, one row per entry, each with a platform icon, two coloured
 * bars, platform name, task type, remaining count and task id. onBindViewHolder first picks the
 * icon and bar colours from the entry's platform type code, then fills the texts from the same
 * entry. The list and the Context are held by reference, and the Context is only used to load
 * drawables. A click listener, if set before binding, reports the bound position back to the
 * caller.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Model.CanDoModel;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

public class CanDoAdapter extends RecyclerView.Adapter<CanDoAdapter.CanDoViewHolder> {
    /**
     * Read on every bind and count, so changes the caller makes to this list show once the adapter
     * is notified.
     */
    private List<CanDoModel.CanList> dataList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Used only for getResources() when picking the platform icon in onBindViewHolder.
     */
    private Context context;

    public CanDoAdapter(List<CanDoModel.CanList> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public CanDoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView adds the row itself, while passing
        // parent still lets the row layout's own size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_canorder, parent, false);
        return new CanDoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CanDoViewHolder holder, final int position) {
        // Matches the platform type as a string code, and a null code makes the switch throw
        // NullPointerException. Each case sets an icon plus a strong colour on the vertical bar
        // and a paler tint on the horizontal bar, e.g. code "1" gives rgb(255,0,0) and
        // rgb(255,178,178). A code with no case changes neither the icon nor the bars, so they
        // keep what the view already shows.
        switch (dataList.get(position).getPlatformType()) {
            case "1":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_weibo2));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 0, 0));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 178, 178));
                break;
            case "2":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_douban2));
                holder.vertical_view.setBackgroundColor(Color.rgb(32, 129, 58));
                holder.horizontal_view.setBackgroundColor(Color.rgb(161, 230, 179));
                break;
            case "3":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_we2));
                holder.vertical_view.setBackgroundColor(Color.rgb(7, 171, 26));
                holder.horizontal_view.setBackgroundColor(Color.rgb(161, 230, 172));
                break;
            case "4":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_douyin2));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 51, 100));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 178, 196));
                break;
            // Codes jump from "4" to "9" because only the listed strings match; "9", "18" and "26"
            // all use the same pair of colours.
            case "9":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_toutiao));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 13, 0));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 182, 178));
                break;
            case "10":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_zhihu));
                holder.vertical_view.setBackgroundColor(Color.rgb(19, 137, 233));
                holder.horizontal_view.setBackgroundColor(Color.rgb(153, 209, 255));
                break;
            case "18":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_tcent));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 13, 0));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 182, 178));
                break;
            case "19":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_iqiyi));
                holder.vertical_view.setBackgroundColor(Color.rgb(102, 204, 0));
                holder.horizontal_view.setBackgroundColor(Color.rgb(163, 204, 122));
                break;
            case "20":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_youku));
                holder.vertical_view.setBackgroundColor(Color.rgb(25, 198, 255));
                holder.horizontal_view.setBackgroundColor(Color.rgb(153, 229, 255));
                break;
            case "21":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_bilibili));
                holder.vertical_view.setBackgroundColor(Color.rgb(0, 170, 255));
                holder.horizontal_view.setBackgroundColor(Color.rgb(178, 230, 255));
                break;
            case "22":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_mangguo));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 102, 0));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 194, 153));
                break;
            case "25":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_tcentnews));
                holder.vertical_view.setBackgroundColor(Color.rgb(0, 136, 204));
                holder.horizontal_view.setBackgroundColor(Color.rgb(161, 207, 230));
                break;
            case "26":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_wangyi));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 13, 0));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 182, 178));
                break;
            case "27":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_wenan));
                holder.vertical_view.setBackgroundColor(Color.rgb(0, 0, 204));
                holder.horizontal_view.setBackgroundColor(Color.rgb(161, 161, 230));
                break;
            case "28":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_taobao));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 117, 25));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 194, 153));
                break;
            case "29":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_redbook));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 38, 74));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 166, 181));
                break;
            // Cases are compared by exact string, so placing "23" and "24" after "29" does not
            // change which branch runs.
            case "23":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_maoyan));
                holder.vertical_view.setBackgroundColor(Color.rgb(204, 41, 41));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 178, 178));
                break;
            case "24":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_taopiaopiao));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 68, 51));
                holder.horizontal_view.setBackgroundColor(Color.rgb(255, 185, 178));
                break;
            case "30":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_zhifubao));
                holder.vertical_view.setBackgroundColor(Color.rgb(0, 153, 230));
                holder.horizontal_view.setBackgroundColor(Color.rgb(161, 207, 230));
                break;
            case "32":
                holder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_qqmusic));
                holder.vertical_view.setBackgroundColor(Color.rgb(255, 212, 0));
                holder.horizontal_view.setBackgroundColor(Color.rgb(245, 233, 171));
                break;
        }
        // The texts are filled after the switch whether or not the code matched, so every row
        // shows its platform name, type and id.
        holder.platformTextView.setText(dataList.get(position).getPlatform());
        holder.taskTypeTextView.setText(dataList.get(position).getTypeName());
        // Puts the fixed label in front of whatever getRestNum returns; string concatenation turns
        // the value into text, so 12 shows as the label followed by 12.
        holder.restTextView.setText("余量：" + dataList.get(position).getRestNum());
        holder.taskidTextView.setText(dataList.get(position).getTaskId());
        // Attached only when a listener already exists at bind time; rows bound earlier get it
        // only once they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the position captured when this row was bound, not the holder's
                    // current position.
                    mOnItemClickListener.onClick(position);
                }
            });
        }
    }

    /**
     * Set this before the list is shown, or rebind the rows, because onBindViewHolder is where the
     * listener is wired to each row.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Looks up every child view once per inflated row, so binding only sets values. The ids must
     * exist in the row layout, or the fields stay null and binding throws.
     */
    static class CanDoViewHolder extends RecyclerView.ViewHolder {
        private TextView platformTextView;
        private TextView taskTypeTextView;
        private TextView restTextView;
        private TextView taskidTextView;
        private ImageView tv_platform_imageview;
        private View vertical_view;
        private View horizontal_view;

        public CanDoViewHolder(View itemView) {
            super(itemView);
            platformTextView = itemView.findViewById(R.id.tv_platform);
            taskTypeTextView = itemView.findViewById(R.id.tv_type);
            restTextView = itemView.findViewById(R.id.tv_rest);
            taskidTextView = itemView.findViewById(R.id.tv_taskid);
            tv_platform_imageview = itemView.findViewById(R.id.tv_platform_imageview);
            horizontal_view = itemView.findViewById(R.id.horizontal_view);
            vertical_view = itemView.findViewById(R.id.vertical_view);
        }
    }
}
