/*
 * Lists last month's ranking rows with a rank number, user name, order count and total amount, and
 * highlights the row whose receiver id equals the userId given at construction. The displayed rank
 * is the list index plus a fixed offset, so this list starts numbering at 4. The data list and
 * userId are held as given, and an optional click listener reports the bound position.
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

public class LastRankListAdapter extends RecyclerView.Adapter<LastRankListAdapter.RankListViewHolder> {
    private List<LastMonthRankModel.LastMonthRankingBean> dataList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Compared with each row's receiver id during binding to choose the highlight background.
     */
    private String userId;

    public LastRankListAdapter(List<LastMonthRankModel.LastMonthRankingBean> dataList, String userId) {
        this.dataList = dataList;
        this.userId = userId;
    }

    @NonNull
    @Override
    public RankListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, parent, false);
        return new RankListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankListViewHolder holder, final int position) {
        // Evaluated left to right, so position + 4 is added as integers before it becomes text:
        // index 0 shows 4 and index 6 shows 10.
        holder.rank_number.setText(position + 4 + "");
        holder.rank_name.setText(dataList.get(position).getUserName());
        // Count and amount become text through concatenation with a one-character unit suffix, so
        // a quantity of 3 shows as 3 followed by that suffix.
        holder.rank_task_number.setText(dataList.get(position).getQuantity() + "单");
        holder.rank_money_number.setText(dataList.get(position).getTotalAmount() + "元");
        // userId must not be null or this throws; a null receiver id in the row just never
        // matches.
        if (userId.equals(dataList.get(position).getReceiverId())) {
            // Other rows get the row layout's own background back, so a recycled holder that once
            // showed the user's row does not keep the highlight.
            holder.rank_linearLayout.setBackgroundResource(R.color.color_f0);
        } else {
            holder.rank_linearLayout.setBackgroundResource(R.color.colorWhite);
        }
        // The listener is attached only if it is present when this row is bound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(position);
                }
            });
        }
    }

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
     * Holds the five views found once per inflated row, including the LinearLayout whose
     * background marks the user's own row.
     */
    static class RankListViewHolder extends RecyclerView.ViewHolder {
        private TextView rank_number;
        private TextView rank_name;
        private TextView rank_task_number;
        private TextView rank_money_number;
        private LinearLayout rank_linearLayout;

        public RankListViewHolder(@NonNull View itemView) {
            super(itemView);
            rank_number = itemView.findViewById(R.id.rank_number);
            rank_name = itemView.findViewById(R.id.rank_name);
            rank_task_number = itemView.findViewById(R.id.rank_task_number);
            rank_money_number = itemView.findViewById(R.id.rank_task_money);
            rank_linearLayout = itemView.findViewById(R.id.rank_linearLayout);
        }
    }
}
