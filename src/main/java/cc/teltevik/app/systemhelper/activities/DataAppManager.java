/*
 * Lists the entries of /data/app through a root shell and lets the user move an entry into the
 * system partition under a folder name they type. Listing and moving both run on the app's shared
 * single-thread executor, and their results are posted back to the UI thread, where the adapter's
 * list is changed. Every move attempt ends with a fresh listing, and the reload view runs the same
 * listing on demand. An empty-change listener swaps the list for a hint whenever the adapter has
 * no rows.
 */
package cc.teltevik.app.systemhelper.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.app.systemhelper.SystemHelperApp;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;
import cc.teltevik.app.systemhelper.shell.RootShell;
import cc.teltevik.app.systemhelper.shell.ShellCommands;
import cc.teltevik.lib.dialog.InputDialog;
import cc.teltevik.lib.base.util.Logger;
import cc.teltevik.lib.recyclerview.simple.RecyclerAdapter;
import cc.teltevik.lib.recyclerview.simple.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataAppManager extends Activity {

    /**
     * Both fields hold this activity; executor tasks use the activity reference to post toasts and
     * UI work back to the main thread.
     */
    private Context context;
    private Activity activity;
    /**
     * One list object for the activity's life: it is created in setupRecycler and afterwards only
     * cleared and refilled on the UI thread.
     */
    private List<String> appList;
    private RecyclerAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_app);

        context = this;
        activity = this;

        setupRecycler();
    }

    private void setupRecycler() {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_data_app);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each row shows the listed entry; tapping its icon opens the rename dialog for that
        // entry, anchored at the icon.
        adapter = new RecyclerAdapter<String>(context, R.layout.item_data_app) {

            @Override
            public void convert(ViewHolder holder, final String item) {
                holder.setText(R.id.tv_item_add_data_app, item);
                holder.getView(R.id.iv_item_add_data_app).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRenameDialog(item, v);
                    }
                });
            }
        };
        // Short and long taps do the same thing: they toast the row's text.
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String path = adapter.getItem(position);
                MagicBoxFiles.showToast(activity, path);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                String path = adapter.getItem(position);
                MagicBoxFiles.showToast(activity, path);
            }
        });
        // Keeps exactly one of the list and the empty hint visible.
        adapter.setOnEmptyChangeListener(new RecyclerAdapter.OnEmptyChangeListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                findViewById(R.id.rv_data_app).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                findViewById(R.id.tv_empty_hint).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        // The field is assigned here, before the first load is queued, so the refill posted by
        // showApps always finds a list.
        adapter.setData(appList = new ArrayList<String>());
        recyclerView.setAdapter(adapter);

        loadDataApps();
    }

    /**
     * Clears the list first, then refills it from a root directory listing on the executor. Called
     * on the UI thread, the only thread that changes the adapter's list.
     */
    private void loadDataApps() {
        adapter.clear();
        SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RootShell.CommandResult cr = RootShell.execCommand(ShellCommands.buildListCommand("/data/app"), true);
                    Logger.log(cr.output);
                    Logger.log(cr.errorOutput);
                    // Any text on the error stream counts as failure: it is toasted and the list
                    // stays cleared. Output is parsed only when the error stream is empty.
                    if (TextUtils.isEmpty(cr.errorOutput))
                        showApps(cr.output);
                    else
                        MagicBoxFiles.showToastOnUiThread(activity, cr.errorOutput);
                } catch (Exception e) {
                    // A failing shell call is only logged, leaving the list empty.
                    Logger.logException(e);
                }
            }
        });
    }

    private void showApps(String result) {
        // An empty listing leaves the list as cleared.
        if (TextUtils.isEmpty(result)) return;
        // One row per output line, e.g. "a\nb\n" gives ["a", "b"]; split drops trailing empty
        // strings, so a final newline adds no blank row.
        final String[] apps = result.split("\n");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refilled from empty, so two overlapping loads do not add their rows twice.
                appList.clear();
                Collections.addAll(appList, apps);
                adapter.setData(appList);
            }
        });
    }

    private void showRenameDialog(final String appName, View anchor) {
        new InputDialog(context).build()
                .setTitle(R.string.rename)
                .setEditHint(appName, appName)
                .setInputType(0, 16)
                .setPositiveButton(R.string.move_now, new InputDialog.InputCallback() {
                    @Override
                    public void onConfirm(String input1, String input2, String input3) {
                        // Only the first input field is used; it names the destination folder.
                        moveToSystem(appName, input1);
                    }
                })
                .showNear(anchor);
    }

    private void moveToSystem(final String appName, final String destination) {
        // The wait toast is shown on the calling UI thread before the work is queued.
        MagicBoxFiles.showToast(activity, R.string.pls_wait);
        SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RootShell.CommandResult cr = RootShell.execCommand(ShellCommands.buildInstallSystemAppCommands(appName, destination), true);
                    Logger.log(cr.output);
                    Logger.log(cr.errorOutput);
                    // Done is shown whenever the command returns; its error output is only logged
                    // here, not shown.
                    MagicBoxFiles.showToastOnUiThread(activity, R.string.done);
                } catch (Exception e) {
                    Logger.logException(e);
                    // The finally block still runs after this return, so the list is reloaded
                    // after a failure too. The reload is posted to the UI thread because
                    // loadDataApps clears the adapter directly.
                    return;
                }finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadDataApps();
                        }
                    });
                }
            }
        });
    }

    /**
     * Dispatches by view id: back closes the screen, reload reruns the listing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_settings_back:
                finish();
                break;
            case R.id.iv_settings_reload:
                loadDataApps();
                break;
        }
    }
}
