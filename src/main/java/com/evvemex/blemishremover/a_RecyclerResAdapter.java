/*
 * Binds an array of drawable resource ids to RecyclerView image cells loaded through Glide, and
 * reports each tap to the listener set with setListner as the position and its resource id. Items
 * past position 100 get a lock overlay, which setUnlocked(true) hides. Each position has its own
 * view type, and its stable id equals its index.
 */
package com.evvemex.blemishremover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvemex.blemishremover.beautiface.R;

public class a_RecyclerResAdapter extends RecyclerView.Adapter<a_RecyclerResAdapter.ViewHolder> {
    private final int[] iconDataset;
    public Context ctx;
    /**
     * The flag is read only at bind time, so after setUnlocked the affected items must be bound
     * again for their overlays to change.
     */
    private boolean isUnlocked = false;
    private OnItemClickListener listener;


    public a_RecyclerResAdapter(Context c, int[] icImg, boolean isUnlocked) {
        ctx = c;
        iconDataset = icImg;
        this.isUnlocked = isUnlocked;

        // The stable ids are the positions themselves, which holds only while iconDataset keeps
        // its order.
        setHasStableIds(true);
    }

    public void setListner(OnItemClickListener l) {
        listener = l;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View messageItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_list_item, parent, false);
        return new ViewHolder(messageItem);
    }

    public void setUnlocked(boolean b) {
        isUnlocked = b;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only positions 101 and up touch the overlay; lower ones keep the visibility
        // recycler_list_item gives it. Because getItemViewType makes each position its own type, a
        // holder is only reused at the same position, so no overlay state carries over between
        // items.
        if (position > 100) {
            if (isUnlocked) {
                holder.lockOverlay.setVisibility(View.GONE);
            } else {
                holder.lockOverlay.setVisibility(View.VISIBLE);
            }
        }
        // Each icon is decoded at 150x150 with both disk and memory caching off, so every bind
        // reloads the resource.
        com.bumptech.glide.Glide.with(ctx)
                .load(iconDataset[position])
                .thumbnail(0.6f)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .override(150, 150)
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return iconDataset.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onImageClick(int position, int res_id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView lockOverlay;

        public ViewHolder(View v) {
            super(v);
            lockOverlay = v.findViewById(R.id.imageView2);
            imageView = v.findViewById(R.id.imageView1);

            // setListner must be called before any tap. The click uses the holder's current layout
            // position and passes the matching resource id from iconDataset.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(getLayoutPosition(), iconDataset[getLayoutPosition()]);
                }
            });

        }
    }
}
