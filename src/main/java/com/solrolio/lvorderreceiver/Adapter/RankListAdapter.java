/*
 * Renders this month's ranking starting from rank 4. Each row shows a rank number, user name,
 * order count followed by 单, and amount followed by 元. The rank number is the row position plus
 * four, so the first row reads 4. The row whose receiver id equals the user id given to the
 * constructor gets a highlight background, and every other row is reset to white.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Model.RankListThisMonthModel;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.RankListViewHolder> {

    /**
     * Holds the caller's list by reference and is read by position on each bind.
     */
    private List<RankListThisMonthModel.ThisMonthRankingBean> dataList;

    /**
     * Compared with each entry's receiver id while binding. It must not be null, because equals is
     * called on it.
     */
    private String userId;

    public RankListAdapter(List<RankListThisMonthModel.ThisMonthRankingBean> dataList, String userId) {
        this.dataList = dataList;
        this.userId = userId;
    }

    /**
     * Looks up its five views once, so they can be reused when the holder is recycled.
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

    @Override
    @NonNull
    public RankListAdapter.RankListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_rank_list, viewGroup, false);

        return new RankListAdapter.RankListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RankListAdapter.RankListViewHolder holder, final int i) {
        // 将数据在此绑定到View上
        holder.rank_number.setText((i + 4) + "");
        holder.rank_name.setText(dataList.get(i).getUserName());
        // The units are added here, so a quantity of 12 and an amount of 30 read as 12单 and 30元.
        holder.rank_task_number.setText(dataList.get(i).getQuantity() + "单");
        holder.rank_money_number.setText(dataList.get(i).getTotalAmount() + "元");
        // A matching receiver id gets the highlight; other rows get the row layout's own
        // background back, in case the holder showed the highlighted row before.
        if (userId.equals(dataList.get(i).getReceiverId())) {
            holder.rank_linearLayout.setBackgroundResource(R.color.color_f0);
        } else {
            holder.rank_linearLayout.setBackgroundResource(R.color.colorWhite);
        }
    }

    private OnItemClickListener mOnItemClickListener;

    //创建回调接口
    public interface OnItemClickListener {
        void onClick(int i);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Matches the list's size, so every entry gets a row from rank 4 onward.
     */
    @Override
    public int getItemCount() {
        return dataList.size();
    }


}
