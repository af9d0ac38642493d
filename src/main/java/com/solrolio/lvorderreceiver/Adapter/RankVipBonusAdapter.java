/*
 * Fills rows of a bonus list from member-ranking entries. Each row shows the entry's user name,
 * quantity and total amount in the shared bonus row layout. The list given to the constructor is
 * read by position on every bind, and its size is the row count, so it must stay in step with the
 * adapter. If a click listener was set before a row was bound, tapping that row passes its
 * position to the listener.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Model.LastMonthRankModel;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

/**
 * 最后一个月排名会员奖
 */
public class RankVipBonusAdapter extends RecyclerView.Adapter<RankVipBonusAdapter.RankListViewHolder> {

    /**
     * Holds the caller's list by reference, so the caller's edits show once the rows are rebound.
     */
    private List<LastMonthRankModel.MemberRankingBean> dataList;

    private String userId;

    /**
     * The user id is kept but not read anywhere in this class.
     */
    public RankVipBonusAdapter(List<LastMonthRankModel.MemberRankingBean> dataList, String userId) {
        this.dataList = dataList;
        this.userId = userId;
    }

    /**
     * Looks up the row's text views once, so recycled holders skip the lookup.
     */
    static class RankListViewHolder extends RecyclerView.ViewHolder {
        private TextView rank_name;
        private TextView rank_task_number;
        private TextView rank_money_number;
        private LinearLayout rank_linearLayout;

        public RankListViewHolder(@NonNull View itemView) {
            super(itemView);

            rank_name = itemView.findViewById(R.id.rank_name_bonus);
            rank_task_number = itemView.findViewById(R.id.rank_task_number_bonus);
            rank_money_number = itemView.findViewById(R.id.rank_task_money_bonus);

            rank_linearLayout = itemView.findViewById(R.id.rank_name_bonus_layout);
        }
    }

    @Override
    @NonNull
    public RankVipBonusAdapter.RankListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_bonus_list, viewGroup, false);

        return new RankVipBonusAdapter.RankListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RankVipBonusAdapter.RankListViewHolder viewHolder, final int i) {
        // 将数据在此绑定到View上
        viewHolder.rank_name.setText(dataList.get(i).getUserName());

        // Quantity and amount are shown as the model returns them, with no unit.
        viewHolder.rank_task_number.setText(dataList.get(i).getQuantity());
        viewHolder.rank_money_number.setText(dataList.get(i).getTotalAmount());

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The position is fixed when the row is bound, so the listener gets the position from
            // the latest bind.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(i);
                }
            });

        }
    }

    private OnItemClickListener mOnItemClickListener;

    //创建回调接口
    public interface OnItemClickListener {
        void onClick(int i);
    }

    /**
     * Rows already bound before this call gain a click handler only after they are rebound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


}
