/*
 * Exercises the main screen through its clicks: the first-launch agreement, the storage permission
 * refusal bar, the hidden gesture that toggles beginner mode, the reboot menus, the captive-portal
 * dialog and the rows that open feature screens. Each test stores the first-open flag before the
 * activity is built, because the agreement and the permission request are decided while the
 * activity starts. Root commands are checked through deviceLog().
 */
package cc.teltevik.app.systemhelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cc.teltevik.app.systemhelper.activities.AppBackup;
import cc.teltevik.app.systemhelper.activities.AppComponentManager;
import cc.teltevik.app.systemhelper.activities.AppFreeze;
import cc.teltevik.app.systemhelper.activities.DataAppManager;
import cc.teltevik.app.systemhelper.activities.MainActivity;
import cc.teltevik.app.systemhelper.activities.SystemAppManager;
import cc.teltevik.app.systemhelper.preferences.AppSettings;
import cc.teltevik.lib.base.ResourceIds.IdRes;
import cc.teltevik.lib.dialog.ActionSheet;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * setFirstOpen must run before setup(). With true the agreement is shown and no permission is
     * requested; with false the agreement view is absent and storage permission is requested at
     * once.
     */
    private MainActivity launch(boolean firstOpen) {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setFirstOpen(firstOpen);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstLaunchAgreementGotItHidesItAndClearsFlag() {
        MainActivity activity = launch(true);
        View agreement = activity.findViewById(R.id.rl_user_agreement);
        assertEquals(View.VISIBLE, agreement.getVisibility());
        // No permission request is made while the agreement is still on screen.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.tv_user_agreement_got_it).performClick();
        assertEquals(View.GONE, agreement.getVisibility());
        assertFalse(AppSettings.getInstance(activity).getFirstOpen());
    }

    @Test
    public void firstLaunchAgreementUninstallAsksToDeleteThisPackage() {
        MainActivity activity = launch(true);
        activity.findViewById(R.id.tv_user_agreement_uninstall).performClick();
        assertEquals(activity.getString(R.string.user_agreement_uninstall), toastText(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:cc.teltevik.app.systemhelper", intent.getDataString());
        // Uninstalling leaves the flag set, so the agreement would show again on the next launch.
        assertTrue(AppSettings.getInstance(activity).getFirstOpen());
    }

    @Test
    public void laterLaunchRefusedPermissionShowsSettingsBar() {
        MainActivity activity = launch(false);
        assertNull(activity.findViewById(R.id.rl_user_agreement));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Delivering a denial for the storage permission brings the check_permission toast and a
        // bar whose button opens this package's page in system settings.
        activity.onRequestPermissionsResult(121, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.check_permission), toastText(activity));
        activity.findViewById(IdRes.button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:cc.teltevik.app.systemhelper", intent.getDataString());
    }

    @Test
    public void eightTapsAndLongPressFlipBeginnerMode() {
        MainActivity activity = launch(false);
        View model = activity.findViewById(R.id.tv_model);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_data_app_to_system).getVisibility());
        // Taps are counted across long presses. After 7 taps the long press changes nothing; the
        // 8th tap lets the next long press leave beginner mode; with 15 taps in total the next
        // long press enters it again, so a switch does not reset the count. Beginner mode hides
        // the data-to-system and system-uninstall rows.
        for (int i = 0; i < 7; i++) model.performClick();
        model.performLongClick();
        assertTrue("seven taps are not enough", AppSettings.getInstance(activity).getBeginner());
        model.performClick();
        model.performLongClick();
        assertFalse(AppSettings.getInstance(activity).getBeginner());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_data_app_to_system).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_system_app_uninstall).getVisibility());
        for (int i = 0; i < 7; i++) model.performClick();
        model.performLongClick();
        assertTrue(AppSettings.getInstance(activity).getBeginner());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_system_app_uninstall).getVisibility());
    }

    @Test
    public void rebootMenuConfirmsThenRebootsAsRoot() throws Exception {
        MainActivity activity = launch(false);
        activity.findViewById(R.id.ll_reboot).performClick();
        Application app = RuntimeEnvironment.getApplication();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // Picking the recovery item closes the sheet and opens a confirmation dialog, and the
        // command only runs after its positive button.
        findByText(sheet.getContentView(), activity.getString(R.string.reboot_rec)).performClick();
        assertFalse(sheet.isShowing());
        View dialog = ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_msg).getRootView();
        assertNotNull(findByText(dialog, activity.getString(R.string.dialog_reboot_rec)));
        dialog.findViewById(IdRes.dialog_btn_positive).performClick();
        waitUntil(() -> deviceLog().contains("reboot recovery"));

        // The bootloader and normal reboot buttons run their commands without a dialog.
        activity.findViewById(R.id.do_reboot_bl).performClick();
        waitUntil(() -> deviceLog().contains("reboot bootloader"));
        activity.findViewById(R.id.do_reboot_normal).performClick();
        // List.contains compares whole entries, so the earlier "reboot recovery" and "reboot
        // bootloader" do not end this wait; an entry equal to "reboot" must appear.
        waitUntil(() -> deviceLog().contains("reboot"));
    }

    @Test
    public void actionSheetShownAgainAfterAddItemHoldsEachItemOnce() {
        MainActivity activity = launch(false);
        ActionSheet.ItemListener none = () -> { };
        ActionSheet sheet = new ActionSheet(activity).build().addItem(R.string.reboot_normal, none);
        sheet.showAtPosition(0, 0);
        // Showing the sheet again after adding an item must rebuild its rows. Two items give two
        // children, not the three that re-appending the first item would give.
        sheet.addItem(R.string.reboot_rec, none).showAtPosition(0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(2, ((ViewGroup) popup.getContentView().findViewById(IdRes.lLayout_content)).getChildCount());
    }

    @Test
    public void captivePortalOkWritesSettingsAndUndoDeletesThem() throws Exception {
        MainActivity activity = launch(false);
        activity.findViewById(R.id.ll_no_exclamation).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_btn_positive).performClick();
        String hint = activity.getString(R.string.pls_open_then_close_airplane_mode);
        waitUntil(() -> hint.equals(toastText(activity)));
        // The OK button writes four global settings in this exact order, then asks for airplane
        // mode to be toggled.
        assertEquals(Arrays.asList(
                "settings put global captive_portal_mode 1",
                "settings put global captive_portal_detection_enabled 1",
                "settings put global captive_portal_https_url https://connect.rom.miui.com/generate_204",
                "settings put global captive_portal_http_url http://connect.rom.miui.com/generate_204"), deviceLog());

        // Deleting the log file starts the undo round from an empty list, so its four commands are
        // counted alone.
        DEVICE_LOG.delete();
        activity.findViewById(R.id.ll_no_exclamation).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_btn_neutral).performClick();
        // The neutral button deletes the same four settings, first the mode and last the http URL.
        waitUntil(() -> deviceLog().size() == 4);
        assertEquals("settings delete global captive_portal_mode", deviceLog().get(0));
        assertEquals("settings delete global captive_portal_http_url", deviceLog().get(3));
    }

    @Test
    public void featureRowsOpenTheirScreens() {
        // Beginner mode is switched off first, since it hides the last two rows.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setBeginner(false);
        MainActivity activity = launch(false);
        int[] rows = {R.id.ll_app_comment_manager, R.id.ll_app_backup, R.id.ll_app_freeze,
                R.id.ll_data_app_to_system, R.id.ll_system_app_uninstall};
        Class<?>[] screens = {AppComponentManager.class, AppBackup.class, AppFreeze.class,
                DataAppManager.class, SystemAppManager.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // getNextStartedActivity hands back the intents in the order they were started, so
            // each click is matched to its own screen.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
