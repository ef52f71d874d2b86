/*
 * Row renderer for ComponentInfo items of type BROADCAST. It shows the name with an optional
 * marker and description, shows the actions text, dims disabled items and colors flagged ones.
 */
package cc.teltevik.app.systemhelper.adapter;

import android.widget.TextView;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.app.systemhelper.shell.PushComponents;
import cc.teltevik.lib.recyclerview.multitype.ItemViewDelegate;
import cc.teltevik.lib.recyclerview.multitype.MultiTypeViewHolder;
import cc.teltevik.lib.base.util.ResourceUtil;

public class BroadcastDelegate implements ItemViewDelegate<ComponentInfo> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_app_component_broadcast;
    }

    @Override
    public boolean isForViewType(ComponentInfo item, int position) {
        return item.getType() == ComponentInfo.BROADCAST;
    }

    @Override
    public void convert(MultiTypeViewHolder holder, ComponentInfo item, int position) {
        String extra = item.isFlagged() ? "/******/" : "";
        String describe = PushComponents.describeComponent(holder.getConvertView().getContext(), item.getClassName(), false);
        // A non-empty description is appended in parentheses; an empty one adds nothing.
        String describeExtra = !describe.isEmpty() ? " (" + describe + ")" : "";
        holder.setText(R.id.tv_item_app_component_broadcast_name, extra + item.getSimpleName() + describeExtra);
        holder.setText(R.id.tv_item_app_component_broadcast_actions, item.getActions());
        // Disabled rows are drawn at 20% opacity. The alpha is set on every bind, so a reused row
        // does not keep the previous item's value.
        holder.getConvertView().setAlpha(item.isDisabled() ? 0.2f : 1.0f);

        final TextView nameView = (TextView) holder.getConvertView().findViewById(R.id.tv_item_app_component_broadcast_name);
        nameView.setTextColor(ResourceUtil.getColor(holder.getConvertView().getContext(), item.isFlagged() ? R.color.color_warning : R.color.color_normal));
    }
}
