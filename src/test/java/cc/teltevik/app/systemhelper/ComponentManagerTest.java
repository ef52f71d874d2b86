/*
 * Robolectric tests for the component manager list and the per-app detail screen. The list test
 * covers ordering, the package toast, reload, and opening the detail screen with a pkg extra. The
 * detail tests install Notes with services and a boot receiver through the shadow package manager.
 * They then check the sorted rows, writing and installing the rules file, reading an existing
 * rules file by section, select-all and the help dialog.
 */
package cc.teltevik.app.systemhelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import cc.teltevik.app.systemhelper.activities.AppComponentManager;
import cc.teltevik.app.systemhelper.activities.AppComponentsDetail;
import cc.teltevik.app.systemhelper.shell.MagicBoxFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ComponentManagerTest extends AppTestBase {
    private static final String PKG = "com.example.notes";

    @Test
    public void listsUserAppsNewestFirstAndOpensDetail() throws Exception {
        // Update times put Maps at 8000 above Notes at 2000; Phone is a system app and stays
        // hidden.
        install(newApp(PKG, "Notes", 2000, false));
        install(newApp("com.example.maps", "Maps", 8000, false));
        install(newApp("com.android.phone", "Phone", 9000, true));
        AppComponentManager activity = Robolectric.buildActivity(AppComponentManager.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_app_component);
        waitUntil(() -> findByText(list, "Notes") != null);
        assertNull(findByText(list, "Phone"));
        assertEquals("Maps", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_app_component)).getText());

        list.getChildAt(1).performLongClick();
        // A long press on Notes toasts its package name.
        assertEquals(PKG, toastText(activity));
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppComponentsDetail.class.getName(), intent.getComponent().getClassName());
        // The detail screen receives the package through the pkg extra.
        assertEquals(PKG, intent.getStringExtra("pkg"));

        install(newApp("com.example.mail", "Mail", 9500, false));
        // Reload picks up a package installed after the screen opened.
        activity.findViewById(R.id.iv_settings_reload).performClick();
        waitUntil(() -> findByText(list, "Mail") != null);
    }

    private void installNotesWithComponents() {
        // Two services, one under the com.umeng prefix, plus the boot receiver.
        installNotesWithReceiver(new ServiceInfo[]{service("com.example.notes.SyncService"), service("com.umeng.message.UmengService")});
    }

    private void installNotesWithReceiver(ServiceInfo[] services) {
        PackageInfo pi = newApp(PKG, "Notes", 2000, false);
        // null is allowed here, for a package with no services.
        pi.services = services;
        install(pi);
        ComponentName receiver = new ComponentName(PKG, "com.example.notes.BootReceiver");
        // The receiver and its BOOT_COMPLETED filter are added separately from the PackageInfo.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
    }

    private static ServiceInfo service(String name) {
        ServiceInfo si = new ServiceInfo();
        si.packageName = PKG;
        si.name = name;
        return si;
    }

    private AppComponentsDetail openDetail() throws Exception {
        AppComponentsDetail activity = Robolectric.buildActivity(AppComponentsDetail.class, new Intent().putExtra("pkg", PKG)).setup().get();
        // Five rows: the services header, two services, the broadcasts header and one receiver.
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.rv_app_component_detail)).getChildCount() == 5);
        return activity;
    }

    private static String text(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Header and service rows are TextViews themselves; a receiver row is a group whose first
        // child holds the name.
        return (row instanceof TextView ? (TextView) row : (TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString();
    }

    @Test
    public void detailListsSortedComponentsUnderHeadersWithFlags() throws Exception {
        installNotesWithComponents();
        AppComponentsDetail activity = openDetail();
        RecyclerView list = activity.findViewById(R.id.rv_app_component_detail);
        assertEquals("Notes", ((TextView) activity.findViewById(R.id.tv_app_component_title)).getText().toString());
        assertEquals(activity.getString(R.string.catalog_services), text(list, 0));
        // Names show without the package part.
        assertEquals("SyncService", text(list, 1));
        // The com.umeng service shows with exactly this text and in the warning color; other
        // services use the normal color.
        assertEquals("/******/UmengService (友盟推送组件)", text(list, 2));
        assertEquals(activity.getColor(R.color.color_warning), ((TextView) list.getChildAt(2)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.color_normal), ((TextView) list.getChildAt(1)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.catalog_broadcasts), text(list, 3));
        assertEquals("BootReceiver", text(list, 4));
        // The receiver row also lists its intent actions.
        assertEquals(Intent.ACTION_BOOT_COMPLETED,
                ((TextView) list.getChildAt(4).findViewById(R.id.tv_item_app_component_broadcast_actions)).getText().toString());
    }

    @Test
    public void packageWithoutServicesStillListsItsReceivers() throws Exception {
        installNotesWithReceiver(null);
        AppComponentsDetail activity = Robolectric.buildActivity(AppComponentsDetail.class, new Intent().putExtra("pkg", PKG)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_app_component_detail);
        // Three rows with the receiver third; the save switch stays enabled when there are no
        // services.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("BootReceiver", text(list, 2));
        assertTrue(activity.findViewById(R.id.swt_settings_save).isEnabled());
    }

    private static File rulesFile() {
        // The directory string and the file name are joined as given, with no separator added.
        return new File(MagicBoxFiles.getIfwDir() + PKG + ".xml");
    }

    @Test
    public void blockedComponentsAreWrittenInstalledAndReadBack() throws Exception {
        installNotesWithComponents();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // deviceDir makes /data/system/ifw for this test and removes it afterwards; the installed
        // copy of the rules lands here.
        File installed = new File(deviceDir("/data/system/ifw"), PKG + ".xml");
        AppComponentsDetail activity = openDetail();
        RecyclerView list = activity.findViewById(R.id.rv_app_component_detail);
        // Clicks rows 1 and 4, SyncService and BootReceiver, to block them.
        list.getChildAt(1).performClick();
        list.getChildAt(4).performClick();
        ((Switch) activity.findViewById(R.id.swt_settings_save)).setChecked(true);
        String enabled = activity.getString(R.string.rules_enable);
        // Turning the switch on writes the rules file, copies it into the ifw folder and
        // force-stops the package; the toast confirms this.
        waitUntil(() -> enabled.equals(toastText(activity)));
        String rules = new String(Files.readAllBytes(rulesFile().toPath()), StandardCharsets.UTF_8);
        // Each blocked component is written as package/class in a component-filter inside its
        // section.
        assertTrue(rules.contains("<service block=\"true\" log=\"false\">\n<component-filter name=\"" + PKG + "/com.example.notes.SyncService\" />\n</service>"));
        assertTrue(rules.contains("<component-filter name=\"" + PKG + "/com.example.notes.BootReceiver\" />\n</broadcast>"));
        // The installed copy matches the written file byte for byte.
        assertEquals(rules, new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        assertTrue(deviceLog().contains("am force-stop " + PKG));

        // A fresh detail screen reads the saved rules back: the switch is on and only the blocked
        // rows are dimmed to 0.2.
        AppComponentsDetail reopened = openDetail();
        RecyclerView again = reopened.findViewById(R.id.rv_app_component_detail);
        assertTrue(((Switch) reopened.findViewById(R.id.swt_settings_save)).isChecked());
        assertEquals(0.2f, again.getChildAt(1).getAlpha(), 0.001f);
        assertEquals(1f, again.getChildAt(2).getAlpha(), 0.001f);
        ((Switch) reopened.findViewById(R.id.swt_settings_save)).setChecked(false);
        String disabled = reopened.getString(R.string.rules_disable);
        waitUntil(() -> disabled.equals(toastText(reopened)));
        // Turning the switch off removes the installed copy.
        assertFalse(installed.exists());
    }

    @Test
    public void rulesFileIsReadBySection() throws Exception {
        installNotesWithComponents();
        // Parsing input: the Umeng filter sits outside any section, the SyncService filter is
        // indented, and one filter line has no closing quote.
        Files.write(rulesFile().toPath(), ("<rules>\n"
                + "<component-filter name=\"" + PKG + "/com.umeng.message.UmengService\" />\n"
                + "<service block=\"true\" log=\"false\">\n"
                + "  <component-filter name=\"" + PKG + "/com.example.notes.SyncService\" />\n"
                + "<component-filter name=\"/>\n"
                + "</service>\n"
                + "<broadcast block=\"true\" log=\"false\">\n"
                + "<component-filter name=\"" + PKG + "/com.example.notes.BootReceiver\" />\n"
                + "</broadcast>\n</rules>").getBytes(StandardCharsets.UTF_8));
        RecyclerView list = openDetail().findViewById(R.id.rv_app_component_detail);
        // An indented filter inside a section still counts.
        assertEquals(0.2f, list.getChildAt(1).getAlpha(), 0.001f);
        // A filter outside a section blocks nothing.
        assertEquals(1f, list.getChildAt(2).getAlpha(), 0.001f);
        assertEquals(0.2f, list.getChildAt(4).getAlpha(), 0.001f);
    }

    @Test
    public void selectAllFlipsServicesOnlyAndNothingBlockedSavesNoRules() throws Exception {
        installNotesWithComponents();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppComponentsDetail activity = openDetail();
        RecyclerView list = activity.findViewById(R.id.rv_app_component_detail);
        activity.findViewById(R.id.iv_settings_select_all).performClick();
        // Select all blocks services only; the test waits for the second service's row to dim.
        waitUntil(() -> list.getChildAt(2).getAlpha() < 0.5f);
        assertEquals(0.2f, list.getChildAt(1).getAlpha(), 0.001f);
        // The receiver row is left untouched.
        assertEquals(1f, list.getChildAt(4).getAlpha(), 0.001f);
        activity.findViewById(R.id.iv_settings_select_all).performClick();
        // A second click unblocks all services.
        waitUntil(() -> list.getChildAt(1).getAlpha() > 0.5f && list.getChildAt(2).getAlpha() > 0.5f);

        ((Switch) activity.findViewById(R.id.swt_settings_save)).setChecked(true);
        // With nothing blocked, switching on only shows a message at once, with no wait, and
        // writes no file.
        assertEquals(activity.getString(R.string.rules_ineffective), toastText(activity));
        assertFalse(rulesFile().exists());

        activity.findViewById(R.id.iv_settings_help).performClick();
        // Help opens a dialog that shows the component help text.
        assertNotNull(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.component_help)));
    }
}
