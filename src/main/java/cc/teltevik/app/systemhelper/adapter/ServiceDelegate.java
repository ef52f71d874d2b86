/*
 * Row renderer for items of type SERVICE, which is 0, so it also draws any item whose type was
 * never set. It shows the name with an optional marker and description, dims disabled items and
 * colors flagged ones.
 */
package cc.teltevik.app.systemhelper.adapter;

import android.widget.TextView;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.app.systemhelper.shell.PushComponents;
import cc.teltevik.lib.recyclerview.multitype.ItemViewDelegate;
import cc.teltevik.lib.recyclerview.multitype.MultiTypeViewHolder;
import cc.teltevik.lib.base.util.ResourceUtil;

public class ServiceDelegate implements ItemViewDelegate<ComponentInfo> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_app_component_service;
    }

    @Override
    public boolean isForViewType(ComponentInfo item, int position) {
        return item.getType() == ComponentInfo.SERVICE;
    }

    @Override
    public void convert(MultiTypeViewHolder holder, ComponentInfo item, int position) {
        String extra = item.isFlagged() ? "/******/" : "";
        String describe = PushComponents.describeComponent(holder.getConvertView().getContext(), item.getClassName(), false);
        String describeExtra = !describe.isEmpty() ? " (" + describe + ")" : "";
        holder.setText(R.id.tv_item_app_component_service_name, extra + item.getSimpleName() + describeExtra);

        // Set on every bind, so a reused row shows 20% opacity only when the current item is
        // disabled.
        holder.getConvertView().setAlpha(item.isDisabled() ? 0.2f : 1.0f);

        final TextView nameView = (TextView) holder.getConvertView().findViewById(R.id.tv_item_app_component_service_name);
        nameView.setTextColor(ResourceUtil.getColor(holder.getConvertView().getContext(), item.isFlagged() ? R.color.color_warning : R.color.color_normal));
    }
}
