/*
 * Robolectric tests for the backup screen. Each test starts with two user apps and one system app
 * installed and with write permission granted. Each app has a small APK file whose bytes are its
 * label. The list loads in the background, so the steps wait by running the main looper. The tests
 * cover row order and hiding of system apps, copying of checked APKs, checked state surviving row
 * reuse, the empty-selection hint and the system-app toggle.
 */
package cc.teltevik.app.systemhelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.teltevik.app.systemhelper.activities.AppBackup;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBackupTest extends AppTestBase {
    @Rule
    public TemporaryFolder apks = new TemporaryFolder();
    private AppBackup activity;
    private RecyclerView list;

    @Before
    public void launch() throws Exception {
        // The update time of 8000 puts Maps above Notes at 2000; Phone is a system app.
        install(app("com.example.notes", "Notes", 2000, false));
        install(app("com.example.maps", "Maps", 8000, false));
        install(app("com.android.phone", "Phone", 9000, true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(AppBackup.class).setup().get();
        list = activity.findViewById(R.id.rv_app_backup);
        waitUntil(() -> findByText(list, "Notes") != null);
    }

    private PackageInfo app(String packageName, String label, long updated, boolean system) throws Exception {
        PackageInfo pi = newApp(packageName, label, updated, system);
        pi.versionName = "1.2";
        pi.versionCode = 12;
        File apk = apks.newFile(packageName + ".apk");
        // The APK bytes are the label, so a copy can be matched to its source.
        Files.write(apk.toPath(), label.getBytes(StandardCharsets.UTF_8));
        pi.applicationInfo.sourceDir = apk.getPath();
        return pi;
    }

    private String row(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_item_app_backup)).getText().toString();
    }

    @Test
    public void checkedAppsApkIsCopiedUnderLabelAndVersion() throws Exception {
        assertEquals("Maps", row(0));
        assertEquals("Notes", row(1));
        assertNull(findByText(list, "Phone"));
        // A long press shows the APK path, and a plain click then checks the row.
        list.getChildAt(1).performLongClick();
        assertTrue(toastText(activity).endsWith("com.example.notes.apk"));
        list.getChildAt(1).performClick();

        activity.findViewById(R.id.iv_settings_backup).performClick();
        // The success text is formatted with the APK directory.
        String done = activity.getString(R.string.backup_success, MagicBoxFiles.getApkDir());
        waitUntil(() -> done.equals(toastText(activity)));
        // Copies are named label_vVersionName(versionCode).apk, here Notes_v1.2(12).apk.
        File copy = new File(MagicBoxFiles.getApkDir(), "Notes_v1.2(12).apk");
        assertEquals("Notes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // Maps was never checked, so it is not copied.
        assertFalse(new File(MagicBoxFiles.getApkDir(), "Maps_v1.2(12).apk").exists());
    }

    @Test
    public void checkedAppStaysCheckedWhenItsRowIsReused() throws Exception {
        // Forty more apps with update times 100 to 139 sort below Maps and Notes, giving enough
        // rows to scroll.
        for (int i = 0; i < 40; i++) install(app("com.example.app" + i, "App" + i, 100 + i, false));
        activity = Robolectric.buildActivity(AppBackup.class).setup().get();
        list = activity.findViewById(R.id.rv_app_backup);
        waitUntil(() -> list.getAdapter().getItemCount() > 40);
        list.getChildAt(0).performClick();
        // Scrolls 4000px down and back again, so the first row leaves the screen and is bound
        // again.
        for (int i = 0; i < 20; i++) list.scrollBy(0, 200);
        for (int i = 0; i < 20; i++) list.scrollBy(0, -200);
        assertEquals("Maps", row(0));
        // The checked state must come from the item, not from the reused view.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_item_app_backup)).isChecked());
    }

    @Test
    public void nothingCheckedAsksForSelection() throws Exception {
        activity.findViewById(R.id.iv_settings_backup).performClick();
        String hint = activity.getString(R.string.pls_select_some_apps);
        waitUntil(() -> hint.equals(toastText(activity)));
    }

    @Test
    public void systemAppsToggleShowsThemWithMessage() throws Exception {
        activity.findViewById(R.id.iv_settings_system_apps).performClick();
        assertEquals(activity.getString(R.string.show_system_apps), toastText(activity));
        waitUntil(() -> findByText(list, "Phone") != null);
        // Phone, updated at 9000, is the newest and comes first once system apps show.
        assertEquals("Phone", row(0));
    }
}
