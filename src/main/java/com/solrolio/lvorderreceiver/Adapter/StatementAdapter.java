/*
 * Lists balance statement entries. Each row shows an entry's current balance, date and amount,
 * plus a label chosen from its operation code. Codes 1 to 6 get labels ending in a plus sign and
 * code 7 gets one ending in a minus sign, so the label and the amount read together as a signed
 * change. The list given to the constructor is read by position on every bind. A click listener,
 * if set before a row is bound, receives that row's position.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Model.StatementModel;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

public class StatementAdapter extends RecyclerView.Adapter<StatementAdapter.StatementViewHolder> {

    /**
     * Holds the caller's list by reference. Its size is the item count, and its entries are read
     * again on each bind.
     */
    private List<StatementModel.aList> statementList;

    public StatementAdapter(List<StatementModel.aList> statementList) {
        this.statementList = statementList;
    }

    /**
     * Finds its four text views once, so rebinding a recycled holder only replaces their text.
     */
    static class StatementViewHolder extends RecyclerView.ViewHolder {
        private TextView state_serial_TextView, state_date_TextView,
                state_amount_TextView, state_operation_TextView;

        public StatementViewHolder(@NonNull View itemView) {
            super(itemView);

            state_serial_TextView = itemView.findViewById(R.id.state_serial_number);

            state_date_TextView = itemView.findViewById(R.id.state_date);

            state_amount_TextView = itemView.findViewById(R.id.state_amount);

            state_operation_TextView = itemView.findViewById(R.id.state_operation);

        }
    }

    @Override
    @NonNull
    public StatementAdapter.StatementViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_balance_statement, viewGroup, false);

        return new StatementAdapter.StatementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StatementAdapter.StatementViewHolder viewHolder,final int i) {

        // The view named for a serial number receives the entry's current balance.
        viewHolder.state_serial_TextView.setText(statementList.get(i).getCurBalance());

        viewHolder.state_date_TextView.setText(statementList.get(i).getDate());

        viewHolder.state_amount_TextView.setText(statementList.get(i).getAmount());

        // The operation string is parsed again in each branch as a decimal int. Text that is not a
        // whole number, including a null code, makes parseInt throw and the bind fail. For
        // example, "3" picks the third label and "7" the last one. Any other code sets no label
        // text.
        if (Integer.parseInt(statementList.get(i).getOperation()) == 1) {
            viewHolder.state_operation_TextView.setText("收益：+");
        } else if (Integer.parseInt(statementList.get(i).getOperation()) == 2) {
            viewHolder.state_operation_TextView.setText("绩效工资：+");
        } else if (Integer.parseInt(statementList.get(i).getOperation()) == 3) {
            viewHolder.state_operation_TextView.setText("全勤奖：+");
        } else if (Integer.parseInt(statementList.get(i).getOperation()) == 4) {
            viewHolder.state_operation_TextView.setText("积极奖：+");
        } else if (Integer.parseInt(statementList.get(i).getOperation()) == 5) {
            viewHolder.state_operation_TextView.setText("优秀奖：+");
        } else if (Integer.parseInt(statementList.get(i).getOperation()) == 6) {
            viewHolder.state_operation_TextView.setText("会员奖：+");
        } else if (Integer.parseInt(statementList.get(i).getOperation()) == 7) {
            // Code 7 is the only one whose label ends in a minus sign.
            viewHolder.state_operation_TextView.setText("总工资：-");
        }

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The position is captured when the row is bound, so the listener gets the position
            // from the last bind.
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
        return statementList.size();
    }
}
