/*
 * Fills rows of a bonus list from positive-ranking entries. Each row shows the entry's user name,
 * quantity and total amount in the shared bonus row layout. Either constructor stores the list,
 * and binding reads it by position while its size gives the item count. A click listener, if it
 * was set before a row was bound, receives that row's position when the row is tapped. Rows bound
 * earlier have no handler until they are rebound.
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

public class RankPositiveBonusAdapter extends RecyclerView.Adapter<RankPositiveBonusAdapter.RankListViewHolder> {

    /**
     * Holds the caller's list by reference, so later edits by the caller appear on rebinding, as
     * long as the adapter is notified.
     */
    private List<LastMonthRankModel.PositiveRankingBean> dataList;

    private String userId;

    /**
     * This constructor leaves the user id null. It is not read in this class either way.
     */
    public RankPositiveBonusAdapter(List<LastMonthRankModel.PositiveRankingBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * The user id is stored but never read here.
     */
    public RankPositiveBonusAdapter(List<LastMonthRankModel.PositiveRankingBean> dataList, String userId) {
        this.dataList = dataList;
        this.userId = userId;
    }

    /**
     * Finds its views once in the constructor, so binding a recycled holder only sets new text.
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
    public RankPositiveBonusAdapter.RankListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating without attaching lets RecyclerView attach the row itself while the row keeps
        // the parent's layout params.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_bonus_list, viewGroup, false);

        return new RankPositiveBonusAdapter.RankListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RankPositiveBonusAdapter.RankListViewHolder viewHolder, final int i) {
        // 将数据在此绑定到View上
        viewHolder.rank_name.setText(dataList.get(i).getUserName());

        // Quantity and total amount are passed through unchanged, with no unit text added.
        viewHolder.rank_task_number.setText(dataList.get(i).getQuantity());
        viewHolder.rank_money_number.setText(dataList.get(i).getTotalAmount());

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // Captures the position at bind time. A row that moves without being rebound keeps
            // reporting the old position.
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
     * Takes effect only for rows bound after this call.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


}
