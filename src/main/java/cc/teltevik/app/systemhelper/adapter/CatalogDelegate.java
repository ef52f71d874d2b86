/*
 * Row renderer for items of type CATALOG. It shows only the simple name, with no marker,
 * description, dimming or color.
 */
package cc.teltevik.app.systemhelper.adapter;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.lib.recyclerview.multitype.ItemViewDelegate;
import cc.teltevik.lib.recyclerview.multitype.MultiTypeViewHolder;

public class CatalogDelegate implements ItemViewDelegate<ComponentInfo> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_app_component_catalog;
    }

    @Override
    public boolean isForViewType(ComponentInfo item, int position) {
        // Matches type 2 only, so catalog items never reach the service or broadcast renderers.
        return item.getType() == ComponentInfo.CATALOG;
    }

    @Override
    public void convert(MultiTypeViewHolder holder, ComponentInfo item, int position) {
        holder.setText(R.id.tv_item_app_component_catalog, item.getSimpleName());
    }
}
