/*
 * Multi-type adapter for ComponentInfo rows that registers one renderer for each type, SERVICE,
 * BROADCAST and CATALOG. Each item is drawn by the renderer whose isForViewType matches its type.
 */
package cc.teltevik.app.systemhelper.adapter;

import android.content.Context;

import cc.teltevik.lib.recyclerview.MultiTypeAdapter;

public class ComponentAdapter extends MultiTypeAdapter<ComponentInfo> {
    public ComponentAdapter(Context context) {
        super(context);
        addItemViewDelegate(new ServiceDelegate());
        addItemViewDelegate(new BroadcastDelegate());
        addItemViewDelegate(new CatalogDelegate());
    }
}
