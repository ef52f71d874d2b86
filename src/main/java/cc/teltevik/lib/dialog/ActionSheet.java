/*
 * Shows a list of tappable text rows in a PopupWindow, either at a screen point or next to a view.
 * build() inflates the layout and configures the popup, and addItem() appends entries and marks
 * the rows as stale. Either show method then rebuilds the rows through ensurePopulated(), summing
 * their measured heights into contentHeight. In the lower half of the screen showAtPosition() uses
 * that height to open the sheet upwards. build() must run before any show call, because the
 * container and popup only exist after it, and the context must be an Activity because it is cast
 * to one.
 */
package cc.teltevik.lib.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.teltevik.lib.base.ResourceIds.IdRes;
import cc.teltevik.lib.base.ResourceIds.LayoutRes;
import cc.teltevik.lib.base.ResourceIds.ThemeRes;
import cc.teltevik.lib.base.util.AnimUtils;
import cc.teltevik.lib.base.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet {

    private final Context context;
    private PopupWindow popup;
    /**
     * Sum of the measured row heights from the last populate, reset to 0 on each rebuild; used to
     * shift the sheet up by its own height.
     */
    private int contentHeight = 0;
    /**
     * Cleared by every addItem() so the next show rebuilds the rows from the full list.
     */
    private boolean populated = false;
    private View contentView;
    private LinearLayout container;
    private List<Item> items;

    public ActionSheet(Context context) {
        this.context = context;
    }

    /**
     * Inflates with the activity content view as layout parent but without attaching it. Focusable
     * plus outside-touchable lets a tap outside close the popup, and the transparent background
     * leaves only the layout's own look.
     */
    public ActionSheet build() {
        contentView = LayoutInflater.from(context).inflate(LayoutRes.widget_sheet_popup, (ViewGroup) (((Activity) context).findViewById(android.R.id.content)), false);
        container = (LinearLayout) contentView.findViewById(IdRes.lLayout_content);
        popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(ThemeRes.DialogAnimation);
        popup.setContentView(contentView);
        popup.setBackgroundDrawable(ResourceUtil.getDrawable(context, android.R.color.transparent));
        return this;
    }

    /**
     * The list is created on first use; the same text may be added more than once and each becomes
     * its own row.
     */
    public ActionSheet addItem(String str, ItemListener listener) {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        items.add(new Item(str, listener));
        populated = false;
        return this;
    }

    public ActionSheet addItem(int strId, ItemListener listener) {
        return addItem(ResourceUtil.getString(context, strId), listener);
    }

    private void populateItems() {
        if (items != null && items.size() > 0) {
            TextView button;
            int size = items.size();
            // Items get wider (in dp) once there are more than three of them
            int minWidth = Math.max(size - 3, 0) * 12 + 126;
            // Rebuilt from the whole list, so items added after an earlier show are not doubled.
            container.removeAllViews();
            contentHeight = 0;

            for (final Item item : items) {
                final String mString = item.getText();
                final ItemListener listener = item.getListener();
                button = (TextView) LayoutInflater.from(context).inflate(LayoutRes.widget_sheet_item, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
                button.setText(mString);
                button.setMinWidth(AnimUtils.dpToPx(context, minWidth));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's listener runs first, then the popup closes.
                        listener.onClick();
                        popup.dismiss();
                    }
                });
                // Width is capped at the screen width and height is unbounded, so
                // getMeasuredHeight() is the row's natural height before it is attached.
                button.measure(View.MeasureSpec.makeMeasureSpec(AnimUtils.getScreenWidth(context), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                contentHeight += button.getMeasuredHeight();
                container.addView(button);
                popup.update();
                populated = true;
            }
        }
    }

    private void ensurePopulated() {
        if (!populated) {
            populateItems();
            populated = true;
        }
    }

    /**
     * The result is a screen point corrected by AnimUtils.getScreenOffset(). For example, with no
     * offsets, a 100px view at y = 1500 on a 1920px screen gives y = 1600 (1500 > 960).
     */
    public void showNear(View parent, int offsetX, int offsetY) {
        ensurePopulated();

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x = location[0] + offsetX - AnimUtils.getScreenOffset();
        int y = location[1] + offsetY - AnimUtils.getScreenOffset();
        // In the lower half of the screen, anchor below the view
        if (y > AnimUtils.getScreenHeight(context) / 2) {
            y += parent.getHeight();
        }
        showAtPosition(x, y);
    }

    /**
     * Nothing is shown once the activity is finishing. A y of exactly half the screen height takes
     * the upward branch.
     */
    public void showAtPosition(int x, int y) {
        ensurePopulated();

        if (!((Activity) context).isFinishing()) {
            ViewGroup parent = ((ViewGroup) ((Activity) context).findViewById(android.R.id.content));
            if (y < AnimUtils.getScreenHeight(context) / 2) {
                popup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
            } else {
                // Open upwards so the sheet ends at the given position
                y -= contentHeight;
                popup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
            }
        }
    }

    public interface ItemListener {
        public void onClick();
    }

    /**
     * Immutable pair of row text and the listener called when that row is tapped.
     */
    private static class Item {
        final String text;
        final ItemListener listener;

        private Item(String text, ItemListener listener) {
            this.text = text;
            this.listener = listener;
        }

        public String getText() {
            return text;
        }

        private ItemListener getListener() {
            return listener;
        }
    }
}
