/*
 * Home screen that starts the other tools and runs device-level actions as root commands: reboot
 * in three modes, and setting or resetting the captive-portal server. Each root command runs on
 * the app's shared single-thread executor, so commands queue one behind another, and only error
 * output or a hint is toasted back on the UI thread. On first launch a user-agreement overlay is
 * shown until dismissed; on later launches storage permission is requested instead. A hidden
 * tap-and-long-press gesture on the model name toggles beginner mode, which hides both app-moving
 * entries.
 */
package cc.teltevik.app.systemhelper.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.app.systemhelper.SystemHelperApp;
import cc.teltevik.app.systemhelper.preferences.AppSettings;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;
import cc.teltevik.app.systemhelper.shell.RootShell;
import cc.teltevik.app.systemhelper.shell.ShellCommands;
import cc.teltevik.lib.dialog.ActionSheet;
import cc.teltevik.lib.dialog.MessageDialog;
import cc.teltevik.lib.base.util.AnimUtils;
import cc.teltevik.lib.base.util.AppInfo;
import cc.teltevik.lib.base.util.Logger;
import cc.teltevik.lib.base.util.PermissionUtil;
import cc.teltevik.lib.base.util.ResourceUtil;

/**
 * Home screen: reboot menu, first-launch agreement, feature entries gated by API level and
 * beginner mode, and the captive-portal fix, all run through a root shell.
 */
public class MainActivity extends Activity {

    private Context context;
    private Activity activity;

    private LinearLayout rebootMenu;
    /**
     * Popup holding the three reboot choices, opened from the reboot row.
     */
    private ActionSheet rebootPopup;

    private Animation fadeIn;
    private Animation fadeOut;

    private TextView rebootDesc;
    /**
     * Persisted flags read and written here: first-open and beginner mode.
     */
    private AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        activity = this;
        settings = AppSettings.getInstance(context);

        initViews();
    }

    private void initViews() {
        rebootMenu = (LinearLayout) findViewById(R.id.ll_reboot_menu);
        // Each popup entry asks for confirmation before rebooting; the codes 0, 1 and 2 passed to
        // rebootTo follow the order of the entries.
        rebootPopup = new ActionSheet(context).build()
                .addItem(R.string.reboot_normal, new ActionSheet.ItemListener() {
                    @Override
                    public void onClick() {
                        new MessageDialog(context).build()
                                .setTitle(R.string.reboot)
                                .setMessage(R.string.dialog_reboot_normal)
                                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        rebootTo(0);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                })
                .addItem(R.string.reboot_rec, new ActionSheet.ItemListener() {
                    @Override
                    public void onClick() {
                        new MessageDialog(context).build()
                                .setTitle(R.string.reboot)
                                .setMessage(R.string.dialog_reboot_rec)
                                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        rebootTo(1);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                })
                .addItem(R.string.reboot_bl, new ActionSheet.ItemListener() {
                    @Override
                    public void onClick() {
                        new MessageDialog(context).build()
                                .setTitle(R.string.reboot)
                                .setMessage(R.string.dialog_reboot_bl)
                                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        rebootTo(2);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                });
        rebootDesc = (TextView) findViewById(R.id.tv_reboot_desc);
        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        // The agreement overlay is inflated from its stub only on first launch. The storage
        // permission request happens only on launches where the first-open flag is already
        // cleared, so it never happens in the same session as the agreement.
        if (settings.getFirstOpen()) {
            ViewStub stub = (ViewStub) findViewById(R.id.vs_permission);
            stub.inflate();
            findViewById(R.id.tv_user_agreement_got_it).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this button clears the first-open flag, so leaving without pressing it
                    // shows the agreement again on the next launch.
                    AnimUtils.hide(findViewById(R.id.rl_user_agreement), fadeOut);
                    settings.setFirstOpen(false);
                }
            });
            findViewById(R.id.tv_user_agreement_uninstall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MagicBoxFiles.showToast(activity, R.string.user_agreement_uninstall);
                    // Builds a package URI for this app and asks the system to uninstall it; if no
                    // activity can be started, the exception is only logged.
                    Uri packageURI = Uri.parse("package:"+ AppInfo.getPackageName(context));
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    try {
                        startActivity(uninstallIntent);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } else {
            PermissionUtil.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }

        // Taps on the model name are counted; a long press after enough taps toggles the mode
        final TextView modelView = (TextView) findViewById(R.id.tv_model);
        modelView.setText(Build.MODEL.trim());
        modelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing tag counts as -1, so the first tap stores 0 and the eighth tap stores
                // 7, the lowest count the long press accepts.
                int tag = modelView.getTag() == null ? -1 : ((Integer) modelView.getTag());
                modelView.setTag((++tag));
            }
        });
        modelView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Object tag = modelView.getTag();
                // With fewer taps, or no taps at all, the long press does nothing.
                if (tag != null && (Integer) tag >= 7) {
                    settings.setBeginner(!settings.getBeginner());
                    // The entries are refreshed at once, so the change shows without reopening the
                    // screen.
                    refreshBeginnerEntries();
                    // The counter goes back to 0, not to the missing state, so the next toggle
                    // needs seven more taps before a long press works.
                    modelView.setTag(0);
                    MagicBoxFiles.showToast(activity, ResourceUtil.randomString());
                    return false;
                }
                return false;
            }
        });

        // The captive-portal fix needs API 21 or newer, the component manager API 19 or newer;
        // below that their rows are hidden.
        findViewById(R.id.ll_no_exclamation).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_app_comment_manager).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.VISIBLE : View.GONE);

        // Applies the stored beginner flag once at startup; later changes come only through the
        // long press.
        refreshBeginnerEntries();
    }

    /**
     * Beginner mode hides both the move-to-system and the system-app entries; otherwise both are
     * shown.
     */
    private void refreshBeginnerEntries() {
        boolean beginner = settings.getBeginner();
        findViewById(R.id.ll_data_app_to_system).setVisibility(beginner ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_system_app_uninstall).setVisibility(!beginner ? View.VISIBLE : View.GONE);
    }

    /**
     * Dispatches by view id: four rows open other screens, the reboot row opens the popup, and the
     * portal row opens its dialog.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_app_comment_manager:
                startActivity(new Intent(activity, AppComponentManager.class));
                break;
            case R.id.ll_app_backup:
                startActivity(new Intent(activity, AppBackup.class));
                break;
            case R.id.ll_app_freeze:
                startActivity(new Intent(activity, AppFreeze.class));
                break;
            case R.id.ll_data_app_to_system:
                startActivity(new Intent(activity, DataAppManager.class));
                break;
            case R.id.ll_system_app_uninstall:
                startActivity(new Intent(activity, SystemAppManager.class));
                break;
            case R.id.ll_reboot:
                // The popup is anchored to the tapped row, offset to half its width and a third of
                // its height.
                rebootPopup.showNear(view, view.getWidth() / 2,view.getHeight() / 3);
                break;
            // These three direct reboot ids call rebootTo without the confirmation dialog that the
            // popup entries show.
            case R.id.do_reboot_normal:
                rebootTo(0);
                break;
            case R.id.do_reboot_rec:
                rebootTo(1);
                break;
            case R.id.do_reboot_bl:
                rebootTo(2);
                break;
            case R.id.ll_no_exclamation:
                // OK sets the portal server to the given host, the neutral button runs the reset
                // commands instead, and cancel does nothing.
                new MessageDialog(context).build()
                        .setTitle(R.string.no_exclamation)
                        .setMessage(R.string.no_exclamation_desc)
                        .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setCaptivePortalServer("connect.rom.miui.com");
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setNeutralButton(R.string.action_undo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetCaptivePortalServer();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * The code picks the reboot command built by ShellCommands. Error output is toasted, and
     * nothing is shown when the error stream is empty.
     */
    private void rebootTo(final int what) {
        MagicBoxFiles.showToast(activity, R.string.pls_wait);
        SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RootShell.CommandResult cr = RootShell.execCommand(ShellCommands.buildRebootCommand(what), true);
                if (!TextUtils.isEmpty(cr.errorOutput)) {
                    MagicBoxFiles.showToastOnUiThread(activity,  cr.errorOutput);
                }
            }
        });
    }

    /**
     * Error output, if any, is toasted; otherwise the user is told to switch airplane mode on and
     * off, with the same hint the reset shows.
     */
    private void setCaptivePortalServer(final String host)
    {
        MagicBoxFiles.showToast(activity, R.string.pls_wait);
        SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RootShell.CommandResult cr = RootShell.execCommand(ShellCommands.buildEnableCaptivePortalCommands(host), true);
                if (!TextUtils.isEmpty(cr.errorOutput))
                    MagicBoxFiles.showToastOnUiThread(activity, cr.errorOutput);
                else
                    MagicBoxFiles.showToastOnUiThread(activity, R.string.pls_open_then_close_airplane_mode);
            }
        });

    }

    /**
     * The command result is not checked, so the airplane-mode hint appears whatever the reset did.
     */
    private void resetCaptivePortalServer()
    {
        MagicBoxFiles.showToast(activity, R.string.pls_wait);
        SystemHelperApp.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RootShell.execCommand(ShellCommands.buildResetCaptivePortalCommands(), true);
                MagicBoxFiles.showToastOnUiThread(activity, R.string.pls_open_then_close_airplane_mode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionUtil, which handles requests made from this screen.
        PermissionUtil.onRequestPermissionsResult(context, requestCode, grantResults);
    }
}
