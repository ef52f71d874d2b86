/*
 * Shows one package's services and broadcast receivers, lets the user mark them blocked, and saves
 * the marked set to a per-package XML rules file that root shell commands install or remove.
 * onCreate picks the package from the "pkg" extra, or this app's own package, then calls
 * setupList, which builds the list and calls loadRules. loadRules parses any existing rules file
 * into blockedServices and blockedReceivers on a pool thread, then calls loadComponents, so saved
 * blocks are known before the rows are built. Taps change the sets and the rows together. The save
 * switch calls applyRules, which serializes both sets and stores the on/off choice in AppSettings
 * under the package name.
 */
package cc.teltevik.app.systemhelper.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.app.systemhelper.SystemHelperApp;
import cc.teltevik.app.systemhelper.adapter.ComponentAdapter;
import cc.teltevik.app.systemhelper.adapter.ComponentInfo;
import cc.teltevik.app.systemhelper.preferences.AppSettings;
import cc.teltevik.app.systemhelper.charset.Charsets;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;
import cc.teltevik.app.systemhelper.shell.PushComponents;
import cc.teltevik.app.systemhelper.shell.RootShell;
import cc.teltevik.app.systemhelper.shell.ShellCommands;
import cc.teltevik.lib.base.util.Logger;
import cc.teltevik.lib.base.util.PermissionUtil;
import cc.teltevik.lib.base.util.ResourceUtil;
import cc.teltevik.lib.recycler.RecyclerBaseAdapter;
import cc.teltevik.lib.dialog.MessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppComponentsDetail extends Activity {

	private Activity activity;
	private Context context;
	private ComponentAdapter adapter;
	/**
	 * Package whose components are shown; it is set once in onCreate before any load reads it.
	 */
	private String packageName;
	/**
	 * Its checked state mirrors the stored flag for packageName, and it is enabled only when the
	 * list holds a component besides the two header rows.
	 */
	private Switch saveSwitch;
	private AppSettings ruleStore;
	/**
	 * Entries are "package/class" strings, the same form as the component-filter names in the
	 * rules file, so parsing, row state and writing all match on one key.
	 */
	private Set<String> blockedServices = new HashSet<String>();
	private Set<String> blockedReceivers = new HashSet<String>();
	/**
	 * Class names from PushComponents.pushServices, refilled on each load and matched against the
	 * bare class name without the package prefix.
	 */
	private Set<String> pushComponents = new HashSet<String>();
	/**
	 * Flipped by each select-all press; it drives only service rows.
	 */
	private boolean allSelected = false;
	/**
	 * Orders rows by simple name, ignoring case under the default locale, e.g. "bService" sorts
	 * before "CService" because "bservice" < "cservice".
	 */
	private static final Comparator<ComponentInfo> componentComparator = new Comparator<ComponentInfo>() {

		@Override
		public int compare(ComponentInfo lhs, ComponentInfo rhs) {
			return lhs.getSimpleName().toLowerCase(Locale.getDefault()).compareTo(rhs.getSimpleName().toLowerCase(Locale.getDefault()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_components_detail);
		context = this;
		activity = this;
		ruleStore = AppSettings.getInstance(context);
		Intent intent = getIntent();
		// Without a "pkg" extra the screen lists this app's own components.
		if (intent != null && intent.hasExtra("pkg")) packageName = intent.getStringExtra("pkg");
		else packageName = getPackageName();
		saveSwitch = (Switch) findViewById(R.id.swt_settings_save);
		// The saved state is applied before the listener is attached, so restoring it does not
		// call applyRules.
		saveSwitch.setChecked(ruleStore.getBoolean(packageName));
		saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				applyRules(isChecked);
			}
		});
		setupList();
	}

	private void setupList() {
		RecyclerView list = (RecyclerView) findViewById(R.id.rv_app_component_detail);
		list.setLayoutManager(new LinearLayoutManager(context));
		// Returning true lets the animator rebind the same holder on an item update, so a toggled
		// row changes in place.
		list.setItemAnimator(new DefaultItemAnimator() {
			@Override
			public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
				return true;
			}
		});
		adapter = new ComponentAdapter(context);
		adapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
			// Only service and receiver rows toggle; header rows fall through both branches and
			// are just rebound. A set change reaches the rules file only when applyRules next
			// runs.
			@Override public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
				ComponentInfo componentInfo = adapter.getItem(position);
				if (componentInfo.getType() == ComponentInfo.SERVICE) {
					componentInfo.setDisabled(!componentInfo.isDisabled());
					if (componentInfo.isDisabled()) blockedServices.add(componentInfo.getClassName());
					else blockedServices.remove(componentInfo.getClassName());
				} else if (componentInfo.getType() == ComponentInfo.BROADCAST) {
					componentInfo.setDisabled(!componentInfo.isDisabled());
					if (componentInfo.isDisabled()) blockedReceivers.add(componentInfo.getClassName());
					else blockedReceivers.remove(componentInfo.getClassName());
				}
				adapter.updateItem(position, componentInfo);
			}
			// Shows the full "package/class" name; returning true consumes the long press.
			@Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
				ComponentInfo componentInfo = adapter.getItem(position);
				MagicBoxFiles.showToast(activity, componentInfo.getClassName());
				return true;
			}
		});
		adapter.setOnEmptyChangeListener(new RecyclerBaseAdapter.OnEmptyChangeListener() {
			@Override public void onEmptyChanged(boolean isEmpty) {
				findViewById(R.id.rv_app_component_detail).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
				findViewById(R.id.tv_empty_hint).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
			}
		});
		list.setAdapter(adapter);
		// Loading starts after the adapter is attached, so the UI-thread updates posted by
		// loadComponents have an adapter to fill.
		loadRules();
	}

	/**
	 * Runs on loadRules' pool thread after the rule sets are filled. It builds one flat list: a
	 * services header, the services sorted by name, a receivers header, then the receivers sorted
	 * by name. It hands that list to the adapter on the UI thread.
	 */
	private void loadComponents() {
		pushComponents.clear();
		for (String cmp : PushComponents.pushServices) pushComponents.add(cmp);
		// Views and the adapter are touched only on the UI thread; this method runs on a pool thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adapter.clear();
			}
		});
		final List<ComponentInfo> list = new ArrayList<ComponentInfo>();
		try {
			// Load all services
			List<ComponentInfo> services = new ArrayList<ComponentInfo>();
			// GET_SERVICES fills pi.services. An unknown package throws, the exception is logged
			// below, and the empty list is still published in finally.
			PackageInfo pi = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
			final String appLabel = pi.applicationInfo.loadLabel(getPackageManager()).toString();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					((TextView) findViewById(R.id.tv_app_component_title)).setText(appLabel);
				}
			});
			// A package that declares no services has a null array.
			if (pi.services != null) for (ServiceInfo si : pi.services) {
				ComponentInfo componentInfo = new ComponentInfo();
				// Same key form as the rules file, e.g. package "com.example" and service
				// "com.example.SyncService" give "com.example/com.example.SyncService".
				String clsName = packageName + "/" + si.name;
				componentInfo.setClassName(clsName);
				componentInfo.setDisabled(blockedServices.contains(clsName));
				componentInfo.setType(ComponentInfo.SERVICE);
				// The flag is set when the bare name is in the push list or contains one of a
				// fixed set of substrings; it only marks the row and does not block anything.
				componentInfo.setFlagged(pushComponents.contains(si.name) || si.name.contains("Push") || si.name.contains("iflytek.voiceads") || si.name.contains("mobads") || si.name.contains("adsmogo") || si.name.contains("youmi")
					|| si.name.contains("qq.e.ads") || si.name.contains("appwall") || si.name.contains("umeng") || si.name.contains("mazon.device.ads") || si.name.contains("google.ads") || si.name.contains("gms.ads") || si.name
					.contains("supersonicads") || si.name.contains("mopub") || si.name.contains("facebook.ads") || si.name.contains("unity3d.ads"));
				services.add(componentInfo);
			}
			Collections.sort(services, componentComparator);
			// Load all receivers
			List<ComponentInfo> receivers = new ArrayList<ComponentInfo>();
			// The query is limited to packageName, and GET_RESOLVED_FILTER fills rd.filter, whose
			// actions are read below.
			Intent intent = new Intent();
			intent.setPackage(packageName);
			List<ResolveInfo> receiverInfos = getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER);
			for (ResolveInfo rd : receiverInfos) {
				ActivityInfo ai = rd.activityInfo;
				ComponentInfo componentInfo = new ComponentInfo();
				String clsName = packageName + "/" + ai.name;
				componentInfo.setClassName(clsName);
				componentInfo.setDisabled(blockedReceivers.contains(clsName));
				componentInfo.setType(ComponentInfo.BROADCAST);
				componentInfo.setFlagged(pushComponents.contains(ai.name) || ai.name.contains("Push") || ai.name.contains("iflytek.voiceads") || ai.name.contains("mobads") || ai.name.contains("adsmogo") || ai.name.contains("youmi") || ai.name
					.contains("qq.e.ads") || ai.name.contains("appwall") || ai.name.contains("umeng") || ai.name.contains("mazon.device.ads") || ai.name.contains("google.ads") || ai.name.contains("gms.ads") || ai.name
					.contains("supersonicads") || ai.name.contains("mopub") || ai.name.contains("facebook.ads") || ai.name.contains("unity3d.ads"));
				Iterator<String> actions = rd.filter.actionsIterator();
				StringBuilder builder = new StringBuilder();
				while (actions.hasNext()) builder.append(actions.next()).append("\n");
				// Actions are joined one per line and trim drops the trailing newline, e.g.
				// actions A and B give "A\nB".
				componentInfo.setActions(builder.toString().trim());
				receivers.add(componentInfo);
			}
			Collections.sort(receivers, componentComparator);

			// Header rows carry their title in the class-name field and are never disabled.
			ComponentInfo componentInfo = new ComponentInfo();
			componentInfo.setType(ComponentInfo.CATALOG);
			componentInfo.setClassName(ResourceUtil.getString(context, R.string.catalog_services));
			componentInfo.setDisabled(false);
			list.add(componentInfo);
			list.addAll(services);

			componentInfo = new ComponentInfo();
			componentInfo.setType(ComponentInfo.CATALOG);
			componentInfo.setClassName(ResourceUtil.getString(context, R.string.catalog_broadcasts));
			componentInfo.setDisabled(false);
			list.add(componentInfo);
			list.addAll(receivers);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			// The list is published even after an exception, so the adapter always receives it,
			// possibly empty.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					adapter.setData(list);
					// The two headers alone give size 2, so the switch is enabled only when at
					// least one component was found; an empty list disables it too.
					saveSwitch.setEnabled(list.size() > 2);
				}
			});
		}
	}

	/**
	 * Dispatches toolbar clicks by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_settings_back:
				finish();
				break;
			case R.id.iv_settings_select_all:
				List<ComponentInfo> l = adapter.getData();
				allSelected = !allSelected;
				// Select-all touches service rows only. Each press alternates between blocking all
				// of them and unblocking all of them, then the whole list is rebound.
				for (ComponentInfo info : l) {
					if (info.getType() == ComponentInfo.SERVICE) {
						info.setDisabled(allSelected);
						if (allSelected) blockedServices.add(info.getClassName());
						else blockedServices.remove(info.getClassName());
					}
				}
				adapter.setData(l);
				break;
			case R.id.iv_settings_help:
				new MessageDialog(context).build()
											.setTitle(R.string.desc_help)
											.setMessage(R.string.component_help)
											.setPositiveButton(android.R.string.ok, null)
											.show();
				break;
		}
	}

	/**
	 * Reads the package's existing rules file so rows start with their saved state. Parsing runs
	 * on the cached pool, and finally calls loadComponents whether or not a file was found or
	 * read.
	 */
	private void loadRules() {
		blockedServices.clear();
		SystemHelperApp.getCachedThreadPool().execute(new Runnable() {
			public void run() {
				InputStreamReader fileReader = null;
				BufferedReader reader = null;
				try {
					File file = new File(MagicBoxFiles.getIfwDir() + packageName + ".xml");
					// The file is read only for an installed package whose rules file exists in
					// MagicBoxFiles.getIfwDir().
					if (isInstalledPackage(packageName) && file.exists()) {
						fileReader = new InputStreamReader(new FileInputStream(file), Charsets.UTF8);
						reader = new BufferedReader(fileReader);
						String line;
						// Tracks the enclosing section: an opening <service ...> or <broadcast
						// ...> line sets it, and the matching closing tag resets it to -1. Filters
						// outside a section match no case in the switch and are dropped.
						int type = -1;
						while ((line = reader.readLine()) != null) {
							line = line.trim();
							if (TextUtils.isEmpty(line)) continue;
							// The parser is line-based and expects each tag on its own line, the
							// layout applyRules writes.
							if (line.startsWith("<service") && line.endsWith(">")) type = ComponentInfo.SERVICE;
							else if (line.startsWith("<broadcast") && line.endsWith(">")) type = ComponentInfo.BROADCAST;
							else if (line.equals("</service>") || line.equals("</broadcast>")) type = -1;
							if (line.startsWith("<component-filter name=\"") && line.endsWith("/>")) {
								// e.g. <component-filter name="com.package/cls.name" />
								line = line.substring(0, line.lastIndexOf("\""));
								if (line.contains("\"")) {
									line = line.substring(line.lastIndexOf("\"") + 1, line.length());
									switch (type) {
										case ComponentInfo.SERVICE:
											blockedServices.add(line);
											break;
										case ComponentInfo.BROADCAST:
											blockedReceivers.add(line);
											break;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fileReader != null) try {
						fileReader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (reader != null) try {
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Called from finally, so the list loads whether or not rules were read.
					loadComponents();
				}
			}
		});
	}

	/**
	 * True only when the package manager knows the name and reports the same package name; an
	 * empty name or a failed lookup gives false.
	 */
	private boolean isInstalledPackage(String name) {
		if (TextUtils.isEmpty(name)) return false;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(name, 0);
			return pi != null && name.equals(pi.packageName);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Does nothing for a package that is not installed, and proceeds only when
	 * PermissionUtil.requestPermissions returns true for external-storage writing.
	 */
	private void applyRules(final boolean enable) {
		if (!isInstalledPackage(packageName)) return;
		if (PermissionUtil.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			// With both sets empty there is nothing to write, so the stored flag is left
			// unchanged.
			if (blockedServices.isEmpty() && blockedReceivers.isEmpty()) {
				MagicBoxFiles.showToast(activity, R.string.rules_ineffective);
				return;
			}
			// Builds a services section and a broadcast section, each blocking every listed
			// "package/class" name, one tag per line so loadRules can parse it back.
			StringBuilder builder = new StringBuilder();
			builder.append("<rules>\n");
			builder.append("<service block=\"true\" log=\"false\">\n");
			for (String cls : blockedServices) builder.append("<component-filter name=\"").append(cls).append("\" />\n");
			builder.append("</service>\n");
			builder.append("<broadcast block=\"true\" log=\"false\">\n");
			for (String cls : blockedReceivers) builder.append("<component-filter name=\"").append(cls).append("\" />\n");
			builder.append("</broadcast>\n");
			builder.append("</rules>");
			// The single-thread executor runs write-then-shell jobs one at a time, so successive
			// switch changes apply in the order they were made.
			SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
				public void run() {
					try {
						MagicBoxFiles.writeTextFile(builder.toString(), new File(MagicBoxFiles.getIfwDir() + packageName + ".xml"));
					} catch (Exception e) {
						Logger.logException(e);
						// A file that was not written is not installed; removing needs no file.
						if (enable) return;
					}
					// Enabling runs the install commands for the written file; disabling runs the
					// remove commands for the same path.
					if (enable) {
						RootShell.execCommand(ShellCommands.buildInstallIfwRuleCommands(MagicBoxFiles.getIfwDir() + packageName + ".xml", packageName), true);
						MagicBoxFiles.showToastOnUiThread(activity, R.string.rules_enable);
					} else {
						RootShell.execCommand(ShellCommands.buildRemoveIfwRuleCommands(MagicBoxFiles.getIfwDir() + packageName + ".xml", packageName), true);
						MagicBoxFiles.showToastOnUiThread(activity, R.string.rules_disable);
					}
				}
			});
			// The flag is stored as soon as the work is queued, not after the background step
			// completes.
			ruleStore.setBoolean(packageName, enable);
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are passed on to PermissionUtil.
		PermissionUtil.onRequestPermissionsResult(context, requestCode, grantResults);
	}
}
