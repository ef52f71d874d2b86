/*
 * Tests the freeze screen end to end. A click toasts the package name, a long press runs pm
 * disable-user and dims the row, a second long press runs pm enable and restores it, and the
 * toolbar toggle hides system apps.
 */
package cc.teltevik.app.systemhelper;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.teltevik.app.systemhelper.activities.AppFreeze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFreezeTest extends AppTestBase {

    @Test
    public void longPressDisablesThenEnablesAppAsRoot() throws Exception {
        install(newApp("com.example.notes", "Notes", 5000, false));
        install(newApp("com.android.phone", "Phone", 9000, true));
        AppFreeze activity = Robolectric.buildActivity(AppFreeze.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_app_freeze);
        // System apps show from the start on this screen.
        waitUntil(() -> findByText(list, "Notes") != null && findByText(list, "Phone") != null);

        View row = (View) findByText(list, "Notes").getParent();
        row.performClick();
        assertEquals("com.example.notes", toastText(activity));
        row.performLongClick();
        // The command appears in the device log file.
        waitUntil(() -> deviceLog().contains("pm disable-user com.example.notes"));
        // A disabled app's row is dimmed to 0.2 alpha.
        assertEquals(0.2f, ((View) findByText(list, "Notes").getParent()).getAlpha(), 0.001f);
        ((View) findByText(list, "Notes").getParent()).performLongClick();
        // The row is looked up again each time because rebinding may move Notes to another row
        // view; enabling brings back full alpha.
        waitUntil(() -> deviceLog().contains("pm enable com.example.notes"));
        assertEquals(1f, ((View) findByText(list, "Notes").getParent()).getAlpha(), 0.001f);

        activity.findViewById(R.id.iv_settings_system_apps).performClick();
        // The toggle announces hiding because system apps were shown.
        assertEquals(activity.getString(R.string.hide_system_apps), toastText(activity));
        waitUntil(() -> findByText(list, "Notes") != null && findByText(list, "Phone") == null);
    }
}
