/*
 * Base adapter that owns a single item list, counts rows from it and routes row clicks to one
 * listener. setData and clear go through notifyChanged, which refreshes every row and then reports
 * any change in emptiness; updateItem refreshes one row only. Subclasses must call bindItemClicks
 * on each holder they create, or clicks are not reported.
 */
package cc.teltevik.lib.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list that the rows show, reports item clicks with their adapter position, and tells
 * when the list turns empty or not.
 */
public abstract class RecyclerBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context context;
    private List<T> data = new ArrayList<T>();
    private OnItemClickListener onItemClickListener;
    private OnEmptyChangeListener onEmptyChangeListener;
    /**
     * Null until the first change, so the listener always hears the first state.
     */
    private Boolean empty;

    public RecyclerBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the very list given, so a caller that goes on filling it shows the new items at the
     * next refresh.
     */
    public void setData(List<T> data) {
        // Passing null fails, because notifyChanged calls isEmpty on the list.
        this.data = data;
        notifyChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void clear() {
        // Empties the held list in place; if that list came from setData, it is the caller's own
        // list.
        data.clear();
        notifyChanged();
    }

    public void updateItem(int position, T item) {
        // Only this row refreshes and the empty listener is not told, since the size is unchanged;
        // a position outside the list throws from List.set.
        data.set(position, item);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnEmptyChangeListener(OnEmptyChangeListener listener) {
        // A listener set after the first change hears nothing until emptiness next flips.
        onEmptyChangeListener = listener;
    }

    private void notifyChanged() {
        notifyDataSetChanged();
        boolean isEmpty = data.isEmpty();
        // Example: a fresh adapter given an empty list reports true, a later clear reports
        // nothing, and setData with one item then reports false.
        if (empty == null || empty != isEmpty) {
            empty = isEmpty;
            if (onEmptyChangeListener != null) onEmptyChangeListener.onEmptyChanged(isEmpty);
        }
    }

    /**
     * Called once for each new holder; the position is read at click time.
     */
    protected void bindItemClicks(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION comes while the holder has no current position, such as after
                // notifyDataSetChanged until the next layout, and then the click is dropped.
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
                    onItemClickListener.onItemClick(v, holder, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // Returns false when nothing handles the press, so the long press is not consumed.
                return onItemClickListener != null && position != RecyclerView.NO_POSITION
                        && onItemClickListener.onItemLongClick(v, holder, position);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public interface OnEmptyChangeListener {
        void onEmptyChanged(boolean isEmpty);
    }
}
