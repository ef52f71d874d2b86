/*
 * Lists the top-level entries of /system/app and /system/priv-app and lets the user check rows,
 * then removes the checked entries with a root command. Depending on a stored option, the entries
 * are either deleted or moved into the backup directory. The listing is gathered on the app's
 * shared single-thread executor and swapped into the adapter's list on the UI thread. The check
 * state lives in each row's model, and every reload rebuilds the models unchecked. A sliding
 * settings panel with a fading background holds the checkbox for the delete-or-move option, which
 * is persisted as soon as it changes.
 */
package cc.teltevik.app.systemhelper.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.app.systemhelper.SystemHelperApp;
import cc.teltevik.app.systemhelper.preferences.AppSettings;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;
import cc.teltevik.app.systemhelper.shell.RootShell;
import cc.teltevik.app.systemhelper.shell.ShellCommands;
import cc.teltevik.lib.base.util.AnimUtils;
import cc.teltevik.lib.base.util.Logger;
import cc.teltevik.lib.base.util.PermissionUtil;
import cc.teltevik.lib.base.util.ResourceUtil;
import cc.teltevik.lib.recyclerview.simple.RecyclerAdapter;
import cc.teltevik.lib.recyclerview.simple.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemAppManager extends Activity {

    private Context context;
    private Activity activity;
    /**
     * Adapter's backing list; uninstallSelected reads the selection from it, and only the UI
     * thread replaces its contents.
     */
    private List<AppItem> appList;
    private RecyclerAdapter<AppItem> adapter;
    private AppSettings settings;
    /**
     * The panel and its background are always shown and hidden together.
     */
    private ScrollView uninstallSettings;
    private TextView uninstallBg;
    private CheckBox deleteOption;
    private Animation fadeIn, fadeOut, slideIn, slideOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app);

        context = this;
        activity = this;
        settings = AppSettings.getInstance(context);


        initAnimationsAndViews();

        setupRecycler();
    }

    private void initAnimationsAndViews() {
        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        slideIn = AnimationUtils.loadAnimation(context, R.anim.top_trans_in);
        slideOut = AnimationUtils.loadAnimation(context, R.anim.top_trans_out);
        uninstallSettings = (ScrollView) findViewById(R.id.sv_uninstall_settings);
        uninstallBg = (TextView) findViewById(R.id.tv_settings_system_app_uninstall_bg);
        ((TextView) findViewById(R.id.tv_backup_path)).setText(ResourceUtil.getString(context, R.string.backup_path, MagicBoxFiles.getBackupDir()));
        deleteOption = (CheckBox) findViewById(R.id.cb_delete_option);
        // The checkbox is restored before its listener is attached, so this first setChecked does
        // not write the setting back.
        deleteOption.setChecked(settings.getDltOp());
        deleteOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setDltOp(isChecked);
            }
        });
    }

    private void toggleUninstallSettings() {
        // The background's visibility stands for the panel's state; a tap on the background itself
        // also closes the panel.
        if (uninstallBg.getVisibility() == View.GONE) {
            AnimUtils.show(uninstallBg, fadeIn);
            AnimUtils.show(uninstallSettings, slideIn);
        } else {
            AnimUtils.hide(uninstallBg, fadeOut);
            AnimUtils.hide(uninstallSettings, slideOut);
        }
    }

    private void setupRecycler() {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_app_system);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RecyclerAdapter<AppItem>(context, R.layout.item_system_app) {

            @Override
            public void convert(ViewHolder holder, AppItem item) {
                // The checkbox is set from the model on every bind, so a recycled row never keeps
                // another item's check.
                CheckBox cb = (CheckBox) holder.getView(R.id.cb_item_app);
                cb.setText(item.getName());
                cb.setChecked(item.isSelected());
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row is refreshed so its checkbox shows the model flag.
                AppItem item = adapter.getItem(position);
                // The tap flips the model flag, and the row is rebound so its checkbox matches.
                item.setSelected(!item.isSelected());
                adapter.updateItem(position, item);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppItem item = adapter.getItem(position);
                // A long press shows the entry's full path.
                MagicBoxFiles.showToast(activity, item.getPath());
            }
        });
        adapter.setOnEmptyChangeListener(new RecyclerAdapter.OnEmptyChangeListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                findViewById(R.id.rv_app_system).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                findViewById(R.id.tv_empty_hint).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        adapter.setData(appList = new ArrayList<>());
        recyclerView.setAdapter(adapter);

        loadSystemApps();
    }

    /**
     * Unlike the data-app screen, the old rows stay visible until the new list is posted.
     */
    private void loadSystemApps() {
        SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Gathered on the executor; the adapter's list is cleared and refilled on the UI
                // thread.
                final List<AppItem> apps = new ArrayList<>();
                try {
                    // Read directly through File rather than the root shell; /system/app entries
                    // come first, then /system/priv-app.
                    File appDir = new File("/system/app");
                    for (File f : appDir.listFiles()) {
                        apps.add(new AppItem(f.getName(), f.getPath()));
                    }
                    File privAppDir = new File("/system/priv-app");
                    for (File f : privAppDir.listFiles()) {
                        apps.add(new AppItem(f.getName(), f.getPath()));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    return;
                } finally {
                    // Posting from finally means every run, failed or not, replaces the shown
                    // list.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appList.clear();
                            appList.addAll(apps);
                            adapter.setData(appList);
                        }
                    });
                }

            }
        });


    }

    /**
     * Needs storage permission because the move target is the backup directory; without it, a
     * settings dialog is shown instead of removing anything.
     */
    private void uninstallSelected() {
        if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            StringBuilder sb = new StringBuilder();
            for (AppItem item : appList)
                if (item.isSelected())
                    sb.append(item.getPath()).append(";");
            // Checked paths are joined with ';' and split again, e.g.
            // "/system/app/A;/system/app/B;" gives two paths, because split drops the trailing
            // empty string.
            String allApps = sb.toString().trim();
            final String[] apps = allApps.split(";");
            // With nothing checked, allApps is "" and the split still gives one empty element, so
            // the empty-string test is what blocks the command.
            if (apps.length > 0 && !TextUtils.isEmpty(allApps)) {
                MagicBoxFiles.showToast(activity, R.string.pls_wait);
                SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The option is read again when the task runs, so a change made while
                            // the task waits in the queue still applies.
                            RootShell.CommandResult cr = RootShell.execCommand(settings.getDltOp()
                                    ? ShellCommands.buildDeleteFilesCommands(apps)
                                    : ShellCommands.buildMoveFilesCommands(apps, MagicBoxFiles.getBackupDir()), true);
                            if (!TextUtils.isEmpty(cr.errorOutput))
                                MagicBoxFiles.showToastOnUiThread(activity, cr.errorOutput);
                            else
                                MagicBoxFiles.showToastOnUiThread(activity, R.string.done);
                        } catch (Exception e) {
                            Logger.logException(e);
                            return;
                        }finally{
                            // Runs even after the exception return, because finally always
                            // executes; loadSystemApps only queues a task, which runs after this
                            // one on the same single thread.
                            loadSystemApps();
                        }
                    }
                });
            } else {
                MagicBoxFiles.showToast(activity, R.string.pls_select_some_apps);
            }
        } else {
            PermissionUtil.showSettingsDialog(context);
        }
    }

    /**
     * Row model whose selected flag holds the check state across rebinding; it starts false.
     */
    private class AppItem {
        private String name;
        private String path;
        private boolean selected;

        public AppItem(String name, String path) {
            this.name = name;
            this.path = path;
            this.selected = false;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_settings_back:
                finish();
                break;
            case R.id.iv_settings_uninstall:
                uninstallSelected();
                break;
            case R.id.iv_settings_more:
            case R.id.tv_settings_system_app_uninstall_bg:
                toggleUninstallSettings();
                break;
            case R.id.rl_delete_option:
                // Toggling the checkbox fires its change listener, which saves the option.
                deleteOption.setChecked(!deleteOption.isChecked());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(context, requestCode, grantResults);
    }
}
