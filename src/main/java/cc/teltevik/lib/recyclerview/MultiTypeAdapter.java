/*
 * Adapter that picks each row's layout from an ordered list of delegates. getItemViewType finds
 * the delegate, onCreateViewHolder inflates that delegate's layout and wires clicks, and
 * onBindViewHolder hands the item back to the same delegate to fill the row.
 */
package cc.teltevik.lib.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cc.teltevik.lib.recycler.RecyclerBaseAdapter;
import cc.teltevik.lib.recyclerview.multitype.ItemViewDelegate;
import cc.teltevik.lib.recyclerview.multitype.MultiTypeViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each item's view type is the index of the first delegate that takes it.
 */
public class MultiTypeAdapter<T> extends RecyclerBaseAdapter<T, MultiTypeViewHolder> {

    private final List<ItemViewDelegate<T>> delegates = new ArrayList<ItemViewDelegate<T>>();

    public MultiTypeAdapter(Context context) {
        super(context);
    }

    public MultiTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        // Order matters: when two delegates take the same item, the earlier one wins. The method
        // returns this so that calls can be chained.
        delegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) return i;
        }
        throw new IllegalArgumentException("No ItemViewDelegate takes the item at position " + position);
    }

    @Override
    public MultiTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index into delegates; the indices stay valid because delegates are only
        // ever appended.
        MultiTypeViewHolder holder = new MultiTypeViewHolder(LayoutInflater.from(context).inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false));
        bindItemClicks(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(MultiTypeViewHolder holder, int position) {
        // Uses the view type stored in the holder instead of asking the delegates again.
        delegates.get(holder.getItemViewType()).convert(holder, getItem(position), position);
    }
}
