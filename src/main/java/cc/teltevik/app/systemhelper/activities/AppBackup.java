/*
 * Activity that lists installed apps with checkboxes and copies the APK of each checked app into a
 * backup directory. onCreate asks for storage write permission and then builds the list.
 * loadInstalledApps reads the packages on the shared single-thread executor, sorts them with the
 * newest update first and hands the list to the adapter on the UI thread. Each BackupItem holds
 * its own check state, which both the checkbox and a row tap change. The backup button runs
 * backupSelected on the cached pool; it copies each checked item's file through backupApk and
 * reports the result with a toast.
 */
package cc.teltevik.app.systemhelper.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.app.systemhelper.SystemHelperApp;
import cc.teltevik.app.systemhelper.preferences.AppSettings;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;
import cc.teltevik.lib.recyclerview.simple.RecyclerAdapter;
import cc.teltevik.lib.recyclerview.simple.ViewHolder;
import cc.teltevik.lib.base.util.Logger;
import cc.teltevik.lib.base.util.PermissionUtil;
import cc.teltevik.lib.base.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppBackup extends Activity {
    private Activity activity;
    private Context context;
    private AppSettings settings;
    private File backupDir;
    /**
     * Orders items by lastUpdateTime, newest first; times 200 and 100 put 200 first. Returning -1,
     * 1 or 0 avoids narrowing a long difference to int, which could flip the sign.
     */
    private static final Comparator<BackupItem> updateTimeComparator = new Comparator<BackupItem>() {
        @Override
        public int compare(BackupItem lhs, BackupItem rhs) {
            return lhs.getLastUpdateTime() > rhs.getLastUpdateTime() ? -1 : (lhs.getLastUpdateTime() < rhs.getLastUpdateTime()) ? 1 : 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_backup);
        context = this;
        activity = this;
        PermissionUtil.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        // backupDir is fixed here, and backupApk creates it when it is missing.
        backupDir = new File(MagicBoxFiles.getApkDir());
        settings = AppSettings.getInstance(context);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_app_backup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Returning true lets a changed row rebind in place on the same holder, so toggling a
        // check does not cross-fade the row.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
        // Binds the name, icon and check state. The checkbox listener writes straight back into
        // the item, so the state survives scrolling and rebinding.
        adapter = new RecyclerAdapter<BackupItem>(context, R.layout.item_app_backup) {
            @Override
            public void convert(ViewHolder holder, final BackupItem item) {
                holder.setText(R.id.tv_item_app_backup, item.getName());
                holder.setImageDrawable(R.id.iv_item_app_backup, item.getIcon());
                final CheckBox cb = (CheckBox) holder.getView(R.id.cb_item_app_backup);
                // A reused row still holds the listener of the item it showed before.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(item.isChecked());
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.setChecked(isChecked);
                    }
                });
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BackupItem item = adapter.getItem(position);
                item.setChecked(!item.isChecked());
                adapter.updateItem(position, item);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                BackupItem item = adapter.getItem(position);
                MagicBoxFiles.showToast(activity, item.getPackageName());
            }
        });
        adapter.setOnEmptyChangeListener(new RecyclerAdapter.OnEmptyChangeListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                findViewById(R.id.rv_app_backup).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                findViewById(R.id.tv_empty_hint).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        // Starts with an empty list so that the adapter holds data before the background load
        // publishes the real list.
        adapter.setData(new ArrayList<BackupItem>());
        recyclerView.setAdapter(adapter);
        loadInstalledApps();
    }

    /**
     * Built once in setupRecyclerView, then read and updated by the listeners, the loader and the
     * backup worker.
     */
    private RecyclerAdapter<BackupItem> adapter;

    private void loadInstalledApps() {
        // Cleared on the UI thread, filled on the single-thread executor, and published back on the
        // UI thread; loads run in order, so the last one published follows the current setting.
        adapter.clear();
        SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Items are collected in this local list and reach the adapter only at the end, so
                // the adapter is never touched from the worker thread.
                final List<BackupItem> data = new ArrayList<>();
                try {
                    List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
                    for (PackageInfo pi : packageInfos) {
                        boolean isUserApp = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
                        // Non-system apps are always included; system apps are included only while
                        // the show-all setting is on.
                        if (isUserApp || settings.getShowAllAppsInBackup()) {

                            BackupItem item = new BackupItem();
                            // Backup file name: label Notes, versionName 2.1 and versionCode 21
                            // give Notes_v2.1(21), which is saved as Notes_v2.1(21).apk.
                            String version = pi.applicationInfo.loadLabel(getPackageManager()).toString() + "_v" + pi.versionName + "(" + String.valueOf(pi.versionCode) + ")";
                            item.setName(pi.applicationInfo.loadLabel(getPackageManager()).toString());
                            // The package name field holds sourceDir, the installed APK path that
                            // backupApk copies from.
                            item.setPackageName(pi.applicationInfo.sourceDir);
                            item.setChecked(false);
                            item.setVersion(version);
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
        // Forwards the result so that PermissionUtil can act on the write-permission requests made
        // in onCreate and backupSelected.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(context, requestCode, grantResults);
    }

    /**
     * Row model: the display name, the APK path kept in packageName, the icon, the check state,
     * the version string used as the backup file name, and the update time used for sorting.
     */
    class BackupItem {
        private String name;
        private String packageName;
        private Drawable icon;
        private boolean checked;
        private String version;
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

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }
    }

    /**
     * Dispatches the toolbar buttons by view id; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_settings_back:
                finish();
                break;
            case R.id.iv_settings_system_apps:
                // Flips and stores the show-all setting, then reloads so that the list matches it.
                boolean state = !settings.getShowAllAppsInBackup();
                settings.setShowAllAppsInBackup(state);
                MagicBoxFiles.showToast(activity, state ? R.string.show_system_apps : R.string.hide_system_apps);
                loadInstalledApps();
                break;
            case R.id.iv_settings_backup:
                // Copying can be slow, so it runs on the cached pool and reports back through
                // toasts posted to the UI thread.
                SystemHelperApp.getCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        backupSelected();
                    }
                });
                break;
        }
    }

    /**
     * Runs off the UI thread. When requestPermissions returns false, nothing is copied. Otherwise
     * each checked item is copied, and a failure on one item is logged without stopping the rest.
     */
    private void backupSelected() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtil.requestPermissions(context, permissions)) {
            return;
        }
        // Becomes true once at least one copy finishes without an exception. If none does, the
        // select-apps hint is shown even when items were checked.
        boolean loaded = false;
        for (BackupItem item : adapter.getData()) {
            if (item.isChecked()) {
                try {
                    backupApk(item.getPackageName(), item.getVersion());
                    loaded = true;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

        if (loaded) {
            MagicBoxFiles.showToastOnUiThread(activity, ResourceUtil.getString(context, R.string.backup_success, MagicBoxFiles.getApkDir()));
        } else {
            MagicBoxFiles.showToastOnUiThread(activity, R.string.pls_select_some_apps);
        }
    }

    /**
     * Copies the file at from into backupDir as to + ".apk". An existing file of that name is
     * truncated and overwritten. If the directory or the file cannot be created, this throws, so
     * the caller does not count the item as loaded.
     */
    private void backupApk(String from, String to) throws IOException {
        Logger.log("start backup");
        Logger.log("source: " + from);
        Logger.log("output: " + to);
        File source = new File(from);
        if (!backupDir.exists()) {
            if (!backupDir.mkdirs()) {
                Logger.log("create file failed");
                throw new IOException("cannot create " + backupDir);
            }
        }
        Logger.log("file unexists");
        Logger.log("create file success");
        File cachedToBackup = new File(backupDir, to + ".apk");
        if (cachedToBackup.exists() || cachedToBackup.createNewFile()) {
            // The input stream is opened before the try, so it is closed by the finally even when
            // opening the output stream throws.
            FileInputStream ins = new FileInputStream(source);
            FileOutputStream ous = null;
            try {
                ous = new FileOutputStream(cachedToBackup);
                // Copies in 256 KiB chunks (262144 bytes); read returns -1 at the end of the file,
                // which ends the loop.
                byte[] buffer = new byte[256 * 1024];
                int len = 0;
                while ((len = ins.read(buffer)) > 0) {
                    ous.write(buffer, 0, len);
                }
                ous.flush();
            } finally {
                ins.close();
                if (ous != null) ous.close();
            }
        } else {
            throw new IOException("cannot create " + cachedToBackup);
        }
    }
}
