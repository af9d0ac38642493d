/*
 * Lists tasks under review, one row per InReviewModel, showing its serial number, platform and
 * state text. The list is kept by reference and read on each count and bind. An optional click
 * listener returns the bound row's position to whoever set it.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Model.InReviewModel;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

public class InReviewAdapter extends RecyclerView.Adapter<InReviewAdapter.InReviewViewHolder> {
    private List<InReviewModel> dataList;
    private OnItemClickListener mOnItemClickListener;

    public InReviewAdapter(List<InReviewModel> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public InReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mytask_inreview, parent, false);
        return new InReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InReviewViewHolder holder, final int position) {
        // Fetched once and reused for all three texts instead of indexing the list three times.
        InReviewModel inReviewModel = dataList.get(position);
        holder.tv_serial.setText(inReviewModel.getIn_serial());
        holder.tv_platform.setText(inReviewModel.getIn_platform());
        holder.tv_state.setText(inReviewModel.getIn_state());
        // Wired only if the listener was set before this bind; setting it later reaches a row only
        // after that row is bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time.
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
     * Finds the three text views once per inflated row, so binding only writes text into them.
     */
    static class InReviewViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_serial;
        private TextView tv_platform;
        private TextView tv_state;

        public InReviewViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_serial = itemView.findViewById(R.id.in_serial_number);
            tv_platform = itemView.findViewById(R.id.in_platform);
            tv_state = itemView.findViewById(R.id.in_state);
        }
    }
}
