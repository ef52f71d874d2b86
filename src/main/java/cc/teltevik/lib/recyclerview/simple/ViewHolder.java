/*
 * Holder with id-based helpers that fill a row's text and image views.
 */
package cc.teltevik.lib.recyclerview.simple;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Searches the row's view tree on every call; the casts below throw ClassCastException when
     * the id names another kind of view.
     */
    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    /**
     * A missing id gives null, and setText then throws.
     */
    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
    }
}
