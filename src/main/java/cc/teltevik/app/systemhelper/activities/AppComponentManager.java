/*
 * Activity that lists installed non-system apps, newest update first, and opens
 * AppComponentsDetail for the app that is tapped. loadInstalledApps fills the list on the shared
 * cached pool: it collects the items off the UI thread and hands them to the adapter on the UI
 * thread. The reload button repeats the load, and a long press toasts the package name. Rows carry
 * no check state.
 */
package cc.teltevik.app.systemhelper.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.app.systemhelper.SystemHelperApp;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;
import cc.teltevik.lib.recyclerview.simple.RecyclerAdapter;
import cc.teltevik.lib.recyclerview.simple.ViewHolder;
import cc.teltevik.lib.base.util.Logger;
import cc.teltevik.lib.base.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppComponentManager extends Activity {

    private RecyclerAdapter<ComponentItem> adapter;
    private Activity activity;
    private Context context;
    /**
     * Sorts by lastUpdateTime with the newest first; times 300, 100 and 200 become 300, 200, 100.
     * Equal times compare as 0.
     */
    private static final Comparator<ComponentItem> updateTimeComparator = new Comparator<ComponentItem>() {
        @Override
        public int compare(ComponentItem lhs, ComponentItem rhs) {
            return lhs.getLastUpdateTime() > rhs.getLastUpdateTime() ? -1 : (lhs.getLastUpdateTime() < rhs.getLastUpdateTime()) ? 1 : 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_component_manager);
        context = this;
        activity = this;
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_app_component);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Returning true keeps the same holder when a row changes, so updates rebind in place
        // instead of cross-fading.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
        // Rows show only the label and the icon; this list keeps no per-row state.
        adapter = new RecyclerAdapter<ComponentItem>(context, R.layout.item_app_component) {
            @Override
            public void convert(ViewHolder holder, final ComponentItem item) {
                holder.setText(R.id.tv_item_app_component, item.getName());
                holder.setImageDrawable(R.id.iv_item_app_component, item.getIcon());
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the item's package name under the extra key pkg. Unlike the backup list,
                // this value is pi.packageName, not a file path.
                ComponentItem item = adapter.getItem(position);
                Intent intent = new Intent(activity, AppComponentsDetail.class);
                intent.putExtra("pkg", item.getPackageName());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                ComponentItem item = adapter.getItem(position);
                MagicBoxFiles.showToast(activity, item.getPackageName());
            }
        });
        adapter.setOnEmptyChangeListener(new RecyclerAdapter.OnEmptyChangeListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                findViewById(R.id.rv_app_component).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                findViewById(R.id.tv_empty_hint).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        // An empty list is set before the adapter is attached, so the adapter has data before the
        // load publishes its list.
        adapter.setData(new ArrayList<ComponentItem>());
        recyclerView.setAdapter(adapter);
        loadInstalledApps();
    }

    private void loadInstalledApps() {
        // The list is cleared at once on the UI thread, so old rows disappear while the new list
        // is being built.
        adapter.clear();
        SystemHelperApp.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Items are collected locally and reach the adapter only in the UI-thread
                // runnable, so the adapter is never touched from the pool thread.
                final List<ComponentItem> data = new ArrayList<>();
                try {
                    List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
                    for (PackageInfo pi : packageInfos) {
                        // A null entry is skipped instead of ending the whole load in the catch.
                        if (pi == null) {
                            continue;
                        }
                        // Unlike the backup list, this one always leaves system apps out; no
                        // setting includes them.
                        boolean isSystemApplication = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                        if (!isSystemApplication) {
                            ComponentItem item = new ComponentItem();
                            item.setName(pi.applicationInfo.loadLabel(getPackageManager()).toString());
                            // Stores the real package name, which the tap handler sends to the
                            // detail screen.
                            item.setPackageName(pi.packageName);
                            item.setIcon(pi.applicationInfo.loadIcon(getPackageManager()));
                            item.setLastUpdateTime(pi.lastUpdateTime);
                            data.add(item);
                        }
                    }
                    Collections.sort(data, updateTimeComparator);
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(data);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards any permission result to PermissionUtil.
        PermissionUtil.onRequestPermissionsResult(context, requestCode, grantResults);
    }

    /**
     * Row model holding the label, the package name, the icon and the update time, which is used
     * only for sorting.
     */
    private class ComponentItem {
        private String name;
        private String packageName;
        private Drawable icon;
        private long lastUpdateTime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }
    }

    /**
     * Back closes the screen, and reload runs a fresh load that clears the list first. Any other
     * id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_settings_back:
                finish();
                break;
            case R.id.iv_settings_reload:
                loadInstalledApps();
                break;
        }
    }
}
