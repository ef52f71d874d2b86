/*
 * Drives the data-app screen end to end. A fake app folder is created under /data/app and the
 * screen lists it; the add flow then copies the folder into /system/priv-app under a name typed in
 * a dialog. The assertions read the host file system at the same absolute paths the root commands
 * use, and deviceLog() is expected to hold the commands run, in order. A second case checks that a
 * failing listing shows the shell's error instead of rows.
 */
package cc.teltevik.app.systemhelper;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cc.teltevik.app.systemhelper.activities.DataAppManager;
import cc.teltevik.lib.base.ResourceIds.IdRes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataAppManagerTest extends AppTestBase {

    @Test
    public void moveNowInstallsDataAppAsSystemApp() throws Exception {
        File app = new File(deviceDir("/data/app"), "com.example.notes-1");
        // The lib/arm64 subfolder lets the test check the execute bit on copied folders, and
        // base.apk is the file that gets renamed after the chosen name.
        assertTrue(new File(app, "lib/arm64").mkdirs() && new File(app, "base.apk").createNewFile());
        deviceDir("/system/priv-app");
        DataAppManager activity = Robolectric.buildActivity(DataAppManager.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_data_app);
        waitUntil(() -> findByText(list, "com.example.notes-1") != null);
        // Two reload taps in a row, once the background work is drained, must still leave a single
        // row, so a second reload does not add to the first one's results.
        activity.findViewById(R.id.iv_settings_reload).performClick();
        activity.findViewById(R.id.iv_settings_reload).performClick();
        drainSingleThreadExecutor();
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.iv_item_add_data_app).performClick();
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_title_edit);
        // The name dialog starts with the folder name, and the text typed here becomes both the
        // system folder and the apk name, Notes/Notes.apk.
        assertEquals("com.example.notes-1", name.getText().toString());
        name.setText("Notes");
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_btn_positive).performClick();
        String done = activity.getString(R.string.done);
        waitUntil(() -> done.equals(toastText(activity)));
        assertTrue(new File("/system/priv-app/Notes/Notes.apk").isFile());
        // Directories end up 0755 so others can traverse them, while files stay 0644.
        assertTrue(Files.getPosixFilePermissions(new File("/system/priv-app/Notes/lib/arm64").toPath()).contains(PosixFilePermission.OTHERS_EXECUTE));
        assertFalse(app.exists());
        // The first command run must make /system writable.
        assertEquals("mount -o remount,rw /system", deviceLog().get(0));
        waitUntil(() -> activity.findViewById(R.id.tv_empty_hint).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shellErrorIsShownInsteadOfList() throws Exception {
        // The listing is expected to fail on such a host, and the toast must carry the error text
        // naming the missing path.
        assertFalse("this test needs a machine without /data/app", new File("/data/app").exists());
        DataAppManager activity = Robolectric.buildActivity(DataAppManager.class).setup().get();
        waitUntil(() -> toastText(activity) != null && toastText(activity).contains("/data/app"));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_data_app)).getAdapter().getItemCount());
    }
}
