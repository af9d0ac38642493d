/*
 * Shows a list of account rows, one per entry of the list passed in, with only the account text
 * bound to each row. The list is held by reference, so getItemCount and binding read whatever the
 * caller's list holds at that moment, and the caller must notify the adapter after changing it. A
 * listener set through setOnItemClickListener is attached during binding, so it only reaches rows
 * bound after it was set.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Model.AccountListModel;
import com.solrolio.lvorderreceiver.R;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {
    /**
     * Held as given, not copied, so the adapter and its caller share the same list.
     */
    private List<AccountListModel.tList> data;
    private OnItemClickListener mOnItemClickListener;

    public AccountAdapter(List<AccountListModel.tList> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_list, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AccountViewHolder holder, final int position) {
        holder.tv_account.setText(data.get(position).getTaccount());
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the index captured when this row was bound, not a live lookup of the
                    // holder's current adapter position.
                    mOnItemClickListener.onClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    static class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_account;
        private ImageView imageView_vip;
        private ImageView imageView_withphoto;

        public AccountViewHolder(@NonNull View view) {
            super(view);
            tv_account = view.findViewById(R.id.account_item);
            imageView_vip = view.findViewById(R.id.account_list_vip);
            imageView_withphoto = view.findViewById(R.id.account_list_withphoto);
        }
    }
}
