/*
 * Lists installed apps, most recently updated first, and lets a long press enable or disable a
 * package through a root shell command. setupList builds the adapter and calls loadApps, which
 * reads installed packages on the single-thread executor and publishes the sorted list on the UI
 * thread. System apps are skipped unless the AppSettings show-all option is on. A tap shows the
 * package name; a long press goes to toggleApp, which flips the row at once and runs the command
 * on the cached pool. The toolbar flips the show-all option or reloads.
 */
package cc.teltevik.app.systemhelper.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.app.systemhelper.SystemHelperApp;
import cc.teltevik.app.systemhelper.preferences.AppSettings;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;
import cc.teltevik.app.systemhelper.shell.RootShell;
import cc.teltevik.app.systemhelper.shell.ShellCommands;
import cc.teltevik.lib.base.util.Logger;
import cc.teltevik.lib.base.util.PermissionUtil;
import cc.teltevik.lib.recyclerview.simple.RecyclerAdapter;
import cc.teltevik.lib.recyclerview.simple.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppFreeze extends Activity {

	private Activity activity;
	private Context context;
	private RecyclerAdapter<AppInfo> adapter;
	private AppSettings settings;
	/**
	 * Compares rhs to lhs, so larger times come first, e.g. 200 sorts before 100.
	 */
	private static final Comparator<AppInfo> updateTimeComparator = new Comparator<AppInfo>() {
		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			// newest first
			return Long.valueOf(rhs.getLastUpdateTime()).compareTo(lhs.getLastUpdateTime());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_freeze);
		context = this;
		activity = this;
		settings = AppSettings.getInstance(context);
		setupList();
	}

	private void setupList() {
		RecyclerView list = (RecyclerView) findViewById(R.id.rv_app_freeze);
		list.setLayoutManager(new LinearLayoutManager(context));
		// Returning true lets a toggled row be rebound in place on update.
		list.setItemAnimator(new DefaultItemAnimator() {
			@Override
			public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
				return true;
			}
		});
		adapter = new RecyclerAdapter<AppInfo>(context, R.layout.item_app_freeze) {
			@Override
			public void convert(ViewHolder holder, AppInfo appInfo) {
				holder.setText(R.id.tv_item_app_freeze, appInfo.getLabel());
				holder.setImageDrawable(R.id.iv_item_app_freeze, appInfo.getIcon());
				// Disabled apps are drawn at 20% opacity. The value comes from the row, so it
				// shows toggleApp's change before the shell command finishes.
				holder.getItemView().setAlpha(appInfo.isDisabled() ? 0.2f : 1f);
			}
		};
		adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
			@Override public void onItemClick(View v, int position) {
				AppInfo appInfo = adapter.getItem(position);
				MagicBoxFiles.showToast(activity, appInfo.getPackageName());
			}
			@Override public void onItemLongClick(View v, int position) {
				toggleApp(position);
			}
		});
		adapter.setOnEmptyChangeListener(new RecyclerAdapter.OnEmptyChangeListener() {
			@Override public void onEmptyChanged(boolean isEmpty) {
				findViewById(R.id.rv_app_freeze).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
				findViewById(R.id.tv_empty_hint).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
			}
		});
		adapter.setData(new ArrayList<AppInfo>());
		list.setAdapter(adapter);
		loadApps();
	}

	private void loadApps() {
		// The adapter is cleared on the calling UI thread right away, so the list empties while
		// the new load runs.
		adapter.clear();
		// Loads run in order on the single-thread executor, so the last one published follows the
		// current setting.
		SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
			public void run() {
				final List<AppInfo> apps = new ArrayList<AppInfo>();
				try {
					List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
					AppInfo appInfo;
					for (PackageInfo info : packages) {
						// FLAG_SYSTEM marks system apps; they are kept only when the show-all
						// setting is true.
						if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !settings.getShowAllAppsInFreeze()) continue;
						appInfo = new AppInfo();
						appInfo.setLabel(info.applicationInfo.loadLabel(getPackageManager()).toString());
						appInfo.setPackageName(info.packageName);
						// A false enabled flag means the package is currently disabled, which the
						// row shows as frozen.
						appInfo.setDisabled(!info.applicationInfo.enabled);
						appInfo.setIcon(info.applicationInfo.loadIcon(getPackageManager()));
						appInfo.setLastUpdateTime(info.lastUpdateTime);
						apps.add(appInfo);
					}
					Collections.sort(apps, updateTimeComparator);
				} catch (Exception e) {
					Logger.logException(e);
				} finally {
					// Published from finally, so even a failed read replaces the cleared list with
					// what was gathered, possibly partial or empty.
					activity.runOnUiThread(new Runnable() {
						@Override public void run() {
							adapter.setData(apps);
						}
					});
				}
			}
		});
	}

	/**
	 * Flips the row first so the UI changes immediately. The new state is captured in final locals
	 * for the pool thread, and any error text from the shell is shown as a toast.
	 */
	private void toggleApp(int position) {
		final AppInfo appInfo = adapter.getItem(position);
		// A null item is ignored.
		if (appInfo != null) {
			appInfo.setDisabled(!appInfo.isDisabled());
			adapter.updateItem(position, appInfo);
			final String packageName = appInfo.getPackageName();
			final boolean disabled = appInfo.isDisabled();
			SystemHelperApp.getCachedThreadPool().execute(new Runnable() {
				public void run() {
					try {
						RootShell.CommandResult r = RootShell.execCommand(ShellCommands.buildPackageToggleCommand(packageName, disabled), true);
						if (!TextUtils.isEmpty(r.errorOutput)) MagicBoxFiles.showToastOnUiThread(activity, r.errorOutput);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_settings_back:
				finish();
				break;
			case R.id.iv_settings_system_apps:
				// The setting is flipped and saved before reloading, so loadApps reads the new
				// value.
				boolean value = !settings.getShowAllAppsInFreeze();
				settings.setShowAllAppsInFreeze(value);
				MagicBoxFiles.showToast(activity, value ? R.string.show_system_apps : R.string.hide_system_apps);
				loadApps();
				break;
			case R.id.iv_settings_reload:
				loadApps();
				break;
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtil.onRequestPermissionsResult(context, requestCode, grantResults);
	}

	/**
	 * Row model filled in loadApps; toggleApp also flips disabled.
	 */
	private class AppInfo {
		private String label;
		private String packageName;
		private boolean disabled;
		private Drawable icon;
		private long lastUpdateTime;
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getPackageName() {
			return packageName;
		}
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		public boolean isDisabled() {
			return disabled;
		}
		public void setDisabled(boolean disabled) {
			this.disabled = disabled;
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
}
