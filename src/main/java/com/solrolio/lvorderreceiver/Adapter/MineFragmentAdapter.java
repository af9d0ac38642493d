/*
 * Shows menu rows from a list of MineModel entries, each with an icon, a label and a trailing
 * image. The row at index 2 can also show a badge with the text given at construction, and the row
 * at index 3 gets no click handler. Other rows report their position to the listener if one was
 * set before binding.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Model.MineModel;
import com.solrolio.lvorderreceiver.R;

import java.util.ArrayList;

public class MineFragmentAdapter extends RecyclerView.Adapter<MineFragmentAdapter.MineViewHolder> {
    private ArrayList<MineModel> itemList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Shown on the index 2 row unless it equals "0"; a null value also passes that check and is
     * set as the badge text.
     */
    private String badgeText;

    public MineFragmentAdapter(ArrayList<MineModel> list, String badgeText) {
        this.itemList = list;
        this.badgeText = badgeText;
    }

    @NonNull
    @Override
    public MineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine, parent, false);
        return new MineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MineViewHolder holder, final int position) {
        MineModel mineModel = itemList.get(position);
        holder.function.setText(mineModel.getDesc());
        holder.img_icon.setImageResource(mineModel.getImg());
        holder.img_next.setImageResource(mineModel.getImg_back());
        // The index is fixed here, so the badge follows whichever entry sits at position 2. For
        // example, badgeText "5" makes the badge visible showing 5, while "0" leaves its
        // visibility as the layout or an earlier bind set it.
        if (position == 2 && !"0".equals(badgeText)) {
            holder.radiu_text.setVisibility(View.VISIBLE);
            holder.radiu_text.setText(badgeText);
        }
        // Returns before a click listener is wired for the index 3 row.
        if (position == 3 ) return;
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to its adapter. It finds its
     * four views once per inflated row.
     */
    public class MineViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_icon;
        private TextView function;
        private ImageView img_next;
        private TextView radiu_text;
        public MineViewHolder(@NonNull View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.mine_icon);
            function = itemView.findViewById(R.id.mine_textView);
            img_next = itemView.findViewById(R.id.mine_next);
            radiu_text = itemView.findViewById(R.id.radiu_text);
        }
    }
}
