/*
 * Binds a list of in-progress task records into RecyclerView rows. Each row shows a platform icon,
 * two colored accent bars, the task id, platform text, type name and a remaining-time countdown in
 * hours and minutes. The RecyclerView calls onCreateViewHolder to inflate a row and cache its
 * child views in UnderViewHolder, then calls onBindViewHolder to fill that holder from the record
 * at a position. The data list is shared with the caller by reference. An optional click callback,
 * set through setOnItemClickListener, reports the bound position of a tapped row.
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

import com.solrolio.lvorderreceiver.Model.UnderWayModel;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

public class UnderWayAdapter extends RecyclerView.Adapter<UnderWayAdapter.UnderViewHolder> {

    /**
     * Stored by reference, not copied, so changes the caller makes to this list are what
     * getItemCount and binding read; the RecyclerView still has to be notified of such changes.
     */
    private List<UnderWayModel.UnderList> dataList;
    /**
     * Used only to load platform drawables during binding; inflation takes its context from the
     * parent ViewGroup instead.
     */
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called; binding checks it and attaches no click
     * handler while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public UnderWayAdapter(List<UnderWayModel.UnderList> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public UnderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets the RecyclerView add the row itself, while the
        // parent still supplies layout params for the inflated root.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_underway, viewGroup, false);

        UnderViewHolder viewHolder = new UnderViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final UnderViewHolder underViewHolder,final int position) {
        // The platform type is a string code matched by string equality; a code with no case
        // leaves whatever icon and bar colors the holder already had.
        switch (dataList.get(position).getPlatformType()){
            //微博
            case "1":
                // Each case sets three things together: the icon, a saturated color for the
                // vertical bar and a lighter tint for the horizontal bar, here 0xff,0x00,0x00
                // paired with 255,178,178.
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_weibo2));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xff,0x00,0x00));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,178,178));
                break;
            //问答
            case "27":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_wenan));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0x00,0x00,0xcc));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(161,161,230));
                break;
            //抖音
            case "4":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_douyin2));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xff,0x33,0x64));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,178,196));
                break;
            //微信
            case "3":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_we2));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0x07,0xab,0x1a));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(161,230,172));
                break;
            //豆瓣
            case "2":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_douban2));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0x20,0x81,0x3a));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(161,230,179));
                break;
            //知乎
            case "10":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_zhihu));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0x13,0x89,0xe9));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(153,209,255));
                break;
            //头条
            case "9":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_toutiao));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xff,0x0d,0x00));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,182,178));
                break;
            //腾讯
            case "18":
                // Uses the same two bar colors as cases "9" and "26"; only the icon differs.
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_tcent));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xff,0x0d,0x00));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,182,178));
                break;
            //淘宝
            case "28":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_taobao));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xff,0x75,0x19));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,194,153));
                break;
            //爱奇艺（视频）
            case "19":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_iqiyi));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0x66,0xcc,0x00));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(163,204,122));
                break;
            //优酷
            case "20":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_youku));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0x19,0xc6,0xff));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(153,229,255));
                break;
            //B站(视频)
            case "21":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_bilibili));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0x00,0xaa,0xff));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(178,230,255));
                break;
            //芒果(视频)
            case "22":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_mangguo));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xff,0x66,0x00));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,194,153));
                break;
            //天天快报
            case "25":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_tcentnews));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0x00,0x88,0xcc));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(161,207,230));
                break;
            //红书
            case "29":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_redbook));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xff,0x26,0x4a));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,166,181));
                break;
            //网易（微头条）
            case "26":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_wangyi));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xff,0x0d,0x00));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,182,178));
                break;
            //猫眼（影评）
            case "23":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_maoyan));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xcc,0x29,0x29));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,178,178));
                break;
            //淘票票（影评）
            case "24":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_taopiaopiao));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0xff,0x44,0x33));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(255,185,178));
                break;
            //支付宝（财经）
            case "30":
                underViewHolder.tv_platform_imageview.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_account_zhifubao));
                underViewHolder.vertical_view.setBackgroundColor(Color.rgb(0x00,0x99,0xe6));
                underViewHolder.horizontal_view.setBackgroundColor(Color.rgb(161,207,230));
                break;
        }

        // The three text fields take the record's getter values as they are, with no formatting.
        underViewHolder.task_TextView.setText(dataList.get(position).getReleaseTaskId());
        underViewHolder.serial_TextView.setText(dataList.get(position).getPlatform());
        underViewHolder.gross_TextView.setText(dataList.get(position).getTypeName());
        // leftTime is treated as a decimal string of seconds, and integer division splits it into
        // whole hours and leftover minutes, dropping seconds. For example, "7385" gives 7385/3600
        // = 2 hours and 7385%3600 = 185, so 185/60 = 3 minutes. A null or non-numeric string makes
        // Integer.parseInt throw NumberFormatException.
        if (Integer.parseInt(dataList.get(position).getLeftTime())/3600>0){
            underViewHolder.time_hour_TextView.setVisibility(View.VISIBLE);
            // Appending "" turns the int into its decimal text, because TextView.setText with a
            // bare int would treat the number as a string resource id.
            underViewHolder.time_hour_TextView.setText(Integer.parseInt(dataList.get(position).getLeftTime())/3600+"");
            underViewHolder.text_hour_TextView.setVisibility(View.VISIBLE);
            underViewHolder.text_hour_TextView.setText("小时");
            // On an exact hour such as "7200", 7200%3600/60 = 0, so the minute number and its
            // companion view are hidden and the row shows only "2" with the hour label.
            if (Integer.parseInt(dataList.get(position).getLeftTime())%3600/60==0){
                underViewHolder.time_TextView.setVisibility(View.GONE);
                underViewHolder.tv_count.setVisibility(View.GONE);
            }else {
                // recycled holders may have hidden the minute views
                underViewHolder.time_TextView.setVisibility(View.VISIBLE);
                underViewHolder.tv_count.setVisibility(View.VISIBLE);
                // Continuing the "7385" example, this shows 3 next to the 2 hours.
                underViewHolder.time_TextView.setText(Integer.parseInt(dataList.get(position).getLeftTime())%3600/60+"");
            }
        }else {
            // recycled holders may still show another item's hours or have hidden the minute views
            underViewHolder.time_hour_TextView.setVisibility(View.GONE);
            underViewHolder.text_hour_TextView.setVisibility(View.GONE);
            underViewHolder.time_TextView.setVisibility(View.VISIBLE);
            underViewHolder.tv_count.setVisibility(View.VISIBLE);
            // Below one hour the minute views are always shown, even at zero: "59" gives 59/60 = 0
            // and shows "0". A negative value such as "-100" also lands here, because -100/3600 =
            // 0, and it shows -100%3600/60 = -1.
            underViewHolder.time_TextView.setText(Integer.parseInt(dataList.get(position).getLeftTime())%3600/60+"");
        }
        if (mOnItemClickListener!=null){
            // A new listener is created on every bind so the captured position matches the item
            // now in this holder. Rows bound before a listener was set get no handler until they
            // are bound again.
            underViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, so the index it gives is only as
                    // current as the last bind of this row.
                    mOnItemClickListener.onClick(position);
                }
            });
        }
    }

    /**
     * Set this before rows are bound, because the listener is read only inside onBindViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }
    /**
     * Receives the adapter position of the tapped row as it was when the row was last bound.
     */
    public interface OnItemClickListener{
        void onClick(int position);
    }
    @Override
    public int getItemCount() {
        // The row count equals the list size, so an empty list shows no rows and onBindViewHolder
        // is never called.
        return dataList.size();
    }

    /**
     * Looks up a row's child views once per inflated row, so each later bind reuses them instead
     * of searching the view tree again. Being a static nested class, it holds no reference to the
     * adapter.
     */
    static class UnderViewHolder extends RecyclerView.ViewHolder {

        /**
         * time_hour_TextView and text_hour_TextView carry the hour number and its label.
         * time_TextView carries the minute number, and tv_count is shown and hidden together with
         * it.
         */
        private TextView task_TextView,serial_TextView,gross_TextView,time_TextView,time_hour_TextView,text_hour_TextView,tv_count;
        private ImageView tv_platform_imageview;
        /**
         * Accent bars whose background colors are chosen per platform code during binding.
         */
        private View horizontal_view,vertical_view;
        public UnderViewHolder(@NonNull View itemView) {
            super(itemView);
            // Every id must exist in item_task_underway; an id missing from that layout leaves its
            // field null.
            task_TextView=itemView.findViewById(R.id.item_serial_task);
            serial_TextView=itemView.findViewById(R.id.item_serial_number);
            gross_TextView=itemView.findViewById(R.id.item_gross);
            time_TextView=itemView.findViewById(R.id.item_time_remaining);
            tv_platform_imageview = itemView.findViewById(R.id.tv_platform_imageview_under);
            horizontal_view = itemView.findViewById(R.id.horizontal_view_under);
            vertical_view = itemView.findViewById(R.id.vertical_view_under);
            time_hour_TextView=itemView.findViewById(R.id.item_time_remaining_hour);
            text_hour_TextView=itemView.findViewById(R.id.tv_count_hour);
            tv_count=itemView.findViewById(R.id.tv_count);

        }
    }
}
