/*
 * Adapter for a RecyclerView grid of picked LocalMedia items that can end with an extra add cell.
 * Whether the add cell is present is decided from the list size and selectMax. Every cell uses one
 * layout with an image, an add label and a delete mark, and the view type only decides which of
 * them are visible. Add cells call the add listener. Picture cells report clicks and deletes
 * through OnItemClickListener, using the holder's current adapter position.
 */
package com.solrolio.lvorderreceiver.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.solrolio.lvorderreceiver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the picked screenshots, each with a delete mark, followed by an "add" cell while fewer
 * than selectMax are picked. The list is the caller's own, so the caller removes the item in
 * onDeleteClick and notifies the adapter.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * Two view types mark the trailing add cell apart from picture cells, even though both inflate
     * the same layout.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private Context context;
    /**
     * Starts empty so getItemCount works before setList. After setList, the adapter reads the
     * caller's list directly.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Default limit of 9. Once the list reaches this size, the add cell disappears.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);

        void onDeleteClick(int position);
    }

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.context = context;
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        // Keeps the reference rather than copying, so changes the caller makes appear after the
        // caller notifies the adapter.
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three pictures give 4 cells, the last being the add cell, while nine
        // pictures give 9 cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the cell one past the last picture is the add cell; it is counted only while the
        // list is below selectMax.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Holders are reused between both types, so every branch sets all three visibilities
        // again.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.add.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            // Returns early so the picture-only listeners and the Glide load are not applied to
            // the add cell.
            return;
        }
        holder.add.setVisibility(View.GONE);
        holder.delete.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.VISIBLE);
        // Loads the LocalMedia path into the image view; a recycled holder's old image is replaced
        // by this request.
        Glide.with(context).load(list.get(position).getPath()).into(holder.image);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so it stays correct
                // after earlier items are removed. NO_POSITION, during a pending layout change, is
                // ignored.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && mItemClickListener != null) {
                    mItemClickListener.onDeleteClick(index);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && mItemClickListener != null) {
                    mItemClickListener.onItemClick(index, v);
                }
            }
        });
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter instance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView add;
        private TextView delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.grid_image);
            add = itemView.findViewById(R.id.grid_add);
            delete = itemView.findViewById(R.id.grid_delete);
        }
    }
}
