/*
 * Row holder for multi-type lists; getConvertView returns the same root view as getItemView.
 */
package cc.teltevik.lib.recyclerview.multitype;

import android.view.View;

import cc.teltevik.lib.recyclerview.simple.ViewHolder;

public class MultiTypeViewHolder extends ViewHolder {

    public MultiTypeViewHolder(View itemView) {
        super(itemView);
    }

    public View getConvertView() {
        return itemView;
    }
}
