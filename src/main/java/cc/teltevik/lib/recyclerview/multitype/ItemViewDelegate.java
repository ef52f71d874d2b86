/*
 * One kind of row: its layout id, which items it takes, and how it fills them.
 */
package cc.teltevik.lib.recyclerview.multitype;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(MultiTypeViewHolder holder, T item, int position);
}
