/*
 * Fills rows of a bonus list from attendance ranking entries. Each entry's user name, quantity and
 * total amount go into three text views of the shared bonus row layout. Rows are bound by position
 * straight from the list given to the constructor, and the item count is that list's size, so the
 * list must not change without notifying the adapter. A click listener, if it is set before a row
 * is bound, is handed that row's position when the row is tapped.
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
 * 最后一个月排名全勤奖
 */
public class RankAttendanceBonusAdapter extends RecyclerView.Adapter<RankAttendanceBonusAdapter.RankListViewHolder> {

    /**
     * Holds the caller's list by reference, so changes the caller makes to it show up on the next
     * bind.
     */
    private List<LastMonthRankModel.AttendanceRanking> dataList;

    private String userId;

    /**
     * The user id is stored here but is not read by any code in this class.
     */
    public RankAttendanceBonusAdapter(List<LastMonthRankModel.AttendanceRanking> dataList, String userId) {
        this.dataList = dataList;
        this.userId = userId;
    }

    /**
     * Looks its views up once, so rebinding a recycled row only sets text.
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
    public RankAttendanceBonusAdapter.RankListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_bonus_list, viewGroup, false);

        return new RankAttendanceBonusAdapter.RankListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RankAttendanceBonusAdapter.RankListViewHolder viewHolder, final int i) {
        // 将数据在此绑定到View上
        viewHolder.rank_name.setText(dataList.get(i).getUserName());

        // Quantity and total amount go to setText as the model returns them, with no unit added.
        viewHolder.rank_task_number.setText(dataList.get(i).getQuantity());
        viewHolder.rank_money_number.setText(dataList.get(i).getTotalAmount());

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The position is captured at bind time, so a row that moves without being rebound
            // reports its old position.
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
     * Rows bound before this call keep no click handler until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
