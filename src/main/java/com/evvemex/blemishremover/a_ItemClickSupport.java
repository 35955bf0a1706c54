/*
 * Attaches one shared click listener to every RecyclerView child as it is attached, and turns a
 * click into a call with the RecyclerView, the child's adapter position and the clicked view.
 * Callers go through addTo, which finds the instance already stored in the view's tag or creates
 * one, and then set the single callback with setOnItemClickListener.
 */
package com.evvemex.blemishremover;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvemex.blemishremover.beautiface.R;

/**
 * Gives a RecyclerView item clicks: every cell that gets attached gets the click listener, which
 * reports the cell's adapter position. One support is kept per RecyclerView, in its tag.
 */
public class a_ItemClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Until a listener is set, clicks on cells are swallowed: the cells already carry the
            // click listener, but nothing is reported.
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // The position is passed on as the adapter reports it, which can be
                // RecyclerView.NO_POSITION while the item is being removed or a layout is pending.
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Setting this on every attach also covers recycled cells, and it replaces any click
            // listener the adapter put on the cell.
            view.setOnClickListener(mOnClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private a_ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // addTo finds this instance again through this tag, so later calls do not register a
        // second attach listener.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static a_ItemClickSupport addTo(RecyclerView view) {
        a_ItemClickSupport support = (a_ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new a_ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Returns this, so the call can be chained after addTo.
     */
    public a_ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
