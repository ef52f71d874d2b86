/*
 * Covers the system-app uninstall screen. Before each test two empty app folders are made under
 * /system/app and /system/priv-app, and the screen is started and waited on until both rows
 * appear; rows are then selected and the uninstall button pressed. With the delete option off, a
 * selected folder is moved under the backup directory; with it on, the folder is removed outright.
 */
package cc.teltevik.app.systemhelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import cc.teltevik.app.systemhelper.activities.SystemAppManager;
import cc.teltevik.app.systemhelper.preferences.AppSettings;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemAppManagerTest extends AppTestBase {
    private File foo;
    private File bar;

    @Before
    public void makeSystemApps() {
        foo = new File(deviceDir("/system/app"), "FooApp");
        bar = new File(deviceDir("/system/priv-app"), "BarApp");
        // mkdir returns false for a folder that already exists, so setup fails if either folder is
        // left over.
        assertTrue(foo.mkdir() && bar.mkdir());
    }

    private SystemAppManager launch() throws Exception {
        SystemAppManager activity = Robolectric.buildActivity(SystemAppManager.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_app_system);
        // The list fills in the background, so the test waits until both rows are drawn before
        // touching it.
        waitUntil(() -> findByText(list, "FooApp") != null && findByText(list, "BarApp") != null);
        return activity;
    }

    @Test
    public void selectedAppsAreMovedToBackupOrDeleted() throws Exception {
        // Storage permission is granted first because uninstall refuses to run without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SystemAppManager activity = launch();
        RecyclerView list = activity.findViewById(R.id.rv_app_system);
        findByText(list, "FooApp").performClick();
        activity.findViewById(R.id.iv_settings_uninstall).performClick();
        String done = activity.getString(R.string.done);
        waitUntil(() -> done.equals(toastText(activity)));
        assertFalse(foo.exists());
        // The backup keeps the system path below the backup directory, so /system/app/FooApp lands
        // at system/app/FooApp there.
        assertTrue(new File(MagicBoxFiles.getBackupDir() + "system/app/FooApp").isDirectory());
        waitUntil(() -> findByText(list, "FooApp") == null);

        View panel = activity.findViewById(R.id.sv_uninstall_settings);
        activity.findViewById(R.id.iv_settings_more).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Tapping the option row toggles its checkbox and stores the choice in AppSettings, and
        // tapping the panel's background closes the panel.
        activity.findViewById(R.id.rl_delete_option).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_delete_option)).isChecked());
        assertTrue(AppSettings.getInstance(activity).getDltOp());
        activity.findViewById(R.id.tv_settings_system_app_uninstall_bg).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        findByText(list, "BarApp").performClick();
        activity.findViewById(R.id.iv_settings_uninstall).performClick();
        waitUntil(() -> !bar.exists() && activity.findViewById(R.id.tv_empty_hint).getVisibility() == View.VISIBLE);
        // With the delete option on, nothing is kept in the backup directory, and the now empty
        // list shows the hint.
        assertFalse(new File(MagicBoxFiles.getBackupDir() + "system/priv-app/BarApp").exists());
    }

    @Test
    public void uninstallTappedTwiceListsTheRestOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setDltOp(true);
        SystemAppManager activity = launch();
        RecyclerView list = activity.findViewById(R.id.rv_app_system);
        findByText(list, "FooApp").performClick();
        activity.findViewById(R.id.iv_settings_uninstall).performClick();
        // Two taps in a row, once drained, must remove FooApp and leave only BarApp listed, not a
        // duplicated remainder.
        activity.findViewById(R.id.iv_settings_uninstall).performClick();
        drainSingleThreadExecutor();
        assertFalse(foo.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void uninstallNeedsSelectionAndStoragePermission() throws Exception {
        SystemAppManager activity = launch();
        // The permission check comes before the selection check, and neither refusal touches the
        // folders.
        activity.findViewById(R.id.iv_settings_uninstall).performClick();
        assertEquals(activity.getString(R.string.check_permission), toastText(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.iv_settings_uninstall).performClick();
        assertEquals(activity.getString(R.string.pls_select_some_apps), toastText(activity));
        assertTrue(foo.exists() && bar.exists());
    }
}
