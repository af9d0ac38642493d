/*
 * Fills rows of a bonus list from excellent-ranking entries. Each row shows the entry's user name,
 * quantity and total amount in the shared bonus row layout. Every bind reads the constructor's
 * list by position, and its size is the item count, so the list and the adapter must stay in step.
 * When a click listener was set before a row was bound, tapping that row passes its position to
 * the listener.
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
 * 最后一个月排名优秀奖
 */
public class RankExcellentBonusAdapter extends RecyclerView.Adapter<RankExcellentBonusAdapter.RankListViewHolder> {

    /**
     * Holds the caller's list by reference, so edits made by the caller appear when rows are bound
     * again.
     */
    private List<LastMonthRankModel.ExcellentRankingBean> dataList;

    private String userId;

    /**
     * The user id is stored here, but nothing in this class reads it.
     */
    public RankExcellentBonusAdapter(List<LastMonthRankModel.ExcellentRankingBean> dataList, String userId) {
        this.dataList = dataList;
        this.userId = userId;
    }

    /**
     * Resolves the row's views once, so a recycled holder only has its text replaced on rebinding.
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
    public RankExcellentBonusAdapter.RankListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With attachToRoot false the row uses the parent's layout params, and RecyclerView adds
        // it itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_bonus_list, viewGroup, false);

        return new RankExcellentBonusAdapter.RankListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RankExcellentBonusAdapter.RankListViewHolder viewHolder, final int i) {
        // 将数据在此绑定到View上
        viewHolder.rank_name.setText(dataList.get(i).getUserName());

        // Quantity and amount are shown exactly as the model returns them, with no unit appended.
        viewHolder.rank_task_number.setText(dataList.get(i).getQuantity());
        viewHolder.rank_money_number.setText(dataList.get(i).getTotalAmount());

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The handler keeps the position from this bind, so the listener sees the position the
            // row had when it was last bound.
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
     * Only rows bound after this call get a click handler.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


}
