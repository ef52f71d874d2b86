/*
 * Single-layout adapter: onCreateViewHolder inflates layoutId and wires clicks, and
 * onBindViewHolder passes the item at each position to convert. It also wraps a simpler listener,
 * which gets only the view and the position, around the base listener.
 */
package cc.teltevik.lib.recyclerview.simple;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.teltevik.lib.recycler.RecyclerBaseAdapter;

/**
 * One row layout for every item; subclasses fill each row in convert.
 */
public abstract class RecyclerAdapter<T> extends RecyclerBaseAdapter<T, ViewHolder> {

    private final int layoutId;

    public RecyclerAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        bindItemClicks(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, getItem(position));
    }

    /**
     * Overloads the base setter with a different listener type; the wrapper calls the listener
     * without a null check, so a null listener fails on the first click.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                listener.onItemClick(view, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                listener.onItemLongClick(view, position);
                // Long presses are always consumed, so no plain click follows one.
                return true;
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
