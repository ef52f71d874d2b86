/*
 * Checks the pure builders of root command arrays, the component descriptions and the simple-name
 * helper. It also runs a real shell on the host to see how RootShell collects output, errors and
 * exit codes. Arrays are compared element by element, so both order and exact spelling are part of
 * the contract.
 */
package cc.teltevik.app.systemhelper;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;

import cc.teltevik.app.systemhelper.adapter.ComponentInfo;
import cc.teltevik.app.systemhelper.shell.PushComponents;
import cc.teltevik.app.systemhelper.shell.RootShell;
import cc.teltevik.app.systemhelper.shell.ShellCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the jobs rest on: the root commands built for each job, the push and ad component
 * descriptions, simple class names, and a root command that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void ifwAndPackageCommands() {
        assertArrayEquals(new String[]{"cp -af /sd/MagicBox/ifw/a.b.xml /data/system/ifw",
                "chmod 0644 /data/system/ifw/a.b.xml", "am force-stop a.b"},
                ShellCommands.buildInstallIfwRuleCommands("/sd/MagicBox/ifw/a.b.xml", "a.b"));
        assertArrayEquals(new String[]{"rm -rf /data/system/ifw/a.b.xml", "am force-stop a.b"},
                ShellCommands.buildRemoveIfwRuleCommands("/sd/MagicBox/ifw/a.b.xml", "a.b"));
        assertEquals("pm disable-user a.b", ShellCommands.buildPackageToggleCommand("a.b", true));
        assertEquals("pm enable a.b", ShellCommands.buildPackageToggleCommand("a.b", false));
        // An empty package name gives an empty command rather than a bare pm command, just as a
        // null does for the list command.
        assertEquals("", ShellCommands.buildPackageToggleCommand("", true));
        assertEquals("", ShellCommands.buildListCommand(null));
        assertEquals("reboot", ShellCommands.buildRebootCommand(7));
    }

    @Test
    public void systemFolderCommands() {
        // The copy runs between a remount to rw and one back to ro. Folder contents are copied,
        // base.apk is renamed after the target, and oat is dropped. Every file is set to 0644,
        // then the folder and each subfolder go back to 0755 so they can be entered. Only then is
        // the source removed.
        assertArrayEquals(new String[]{"mount -o remount,rw /system",
                "mkdir -p /system/priv-app/Notes",
                "cp -af /data/app/n-1/* /system/priv-app/Notes",
                "mv -f /system/priv-app/Notes/base.apk /system/priv-app/Notes/Notes.apk ",
                "rm -rf /system/priv-app/Notes/oat",
                "chmod -R 0644 /system/priv-app/Notes",
                "chmod 0755 /system/priv-app/Notes",
                "find /system/priv-app/Notes -type d -exec chmod 0755 {} +",
                "rm -rf /data/app/n-1",
                "mount -o remount,ro /system"}, ShellCommands.buildInstallSystemAppCommands("n-1", "Notes"));
        // An empty target name yields one empty command and nothing else, not even the remount.
        assertArrayEquals(new String[]{""}, ShellCommands.buildInstallSystemAppCommands("n-1", ""));
        // Empty entries are skipped, and the destination is the backup root plus the source's
        // parent path, here "/b/" + "system/app".
        assertArrayEquals(new String[]{"mount -o remount,rw /system", "mkdir -p /b/system/app",
                "mv -f /system/app/Foo/ /b/system/app", "mount -o remount,ro /system"},
                ShellCommands.buildMoveFilesCommands(new String[]{"/system/app/Foo", ""}, "/b/"));
        assertArrayEquals(new String[]{""}, ShellCommands.buildMoveFilesCommands(new String[]{"/system/app/Foo"}, null));
        assertArrayEquals(new String[]{"mount -o remount,rw /system", "rm -rf /system/app/Foo",
                "mount -o remount,ro /system"}, ShellCommands.buildDeleteFilesCommands(new String[]{"/system/app/Foo", null}));
    }

    @Test
    public void captivePortalServerBeforeNougatIsTheGivenHost() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so it is set by reflection and restored in finally for later tests in
        // the run. At 23 only the detection flag and a bare server host are written.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertArrayEquals(new String[]{"settings put global captive_portal_detection_enabled 1",
                    "settings put global captive_portal_server portal.example"},
                    ShellCommands.buildEnableCaptivePortalCommands("portal.example"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void componentDescriptions() {
        Context context = RuntimeEnvironment.getApplication();
        // A package/ prefix makes the class part be matched; without it the same class gets only
        // the generic related text. Push in the name outranks the vendor rule, ads outrank the
        // broader services rule, and no match gives an empty string. With the flag, the text, or
        // unknown_suggest when nothing matched, ends in a period, while empty input stays empty.
        assertEquals("友盟推送组件", PushComponents.describeComponent(context, "a/com.umeng.message.UmengService", false));
        assertEquals("友盟相关组件", PushComponents.describeComponent(context, "com.umeng.message.UmengService", false));
        assertEquals("推送相关组件", PushComponents.describeComponent(context, "a/com.umeng.PushThing", false));
        assertEquals("友盟相关组件", PushComponents.describeComponent(context, "a/com.umeng.Other", false));
        assertEquals("相关广告组件", PushComponents.describeComponent(context, "a/com.google.android.gms.ads.AdService", false));
        assertEquals("谷歌 GMS 通信组件", PushComponents.describeComponent(context, "a/com.google.android.gms.Sync", false));
        assertEquals("", PushComponents.describeComponent(context, "a/b.Plain", false));
        assertEquals(context.getString(R.string.unknown_suggest) + ".", PushComponents.describeComponent(context, "a/b.Plain", true));
        assertEquals("友盟推送组件.", PushComponents.describeComponent(context, "a/com.umeng.message.UmengService", true));
        assertEquals("", PushComponents.describeComponent(context, "", true));
    }

    @Test
    public void simpleNameIsTextAfterLastDot() {
        ComponentInfo info = new ComponentInfo();
        // Only the last dot counts, so the part before the slash is dropped too, and a name
        // without a dot comes back whole.
        info.setClassName("a.b/a.b.SyncService");
        assertEquals("SyncService", info.getSimpleName());
        info.setClassName("Services");
        assertEquals("Services", info.getSimpleName());
    }

    @Test
    public void failingRootCommandReportsExitCodeAndError() {
        // Standard output comes back without its trailing newline, standard error is kept apart,
        // and the exit code is non-zero after ls fails; an empty command array gives -1.
        RootShell.CommandResult result = RootShell.execCommand(new String[]{"echo out", "ls /no/such/dir"}, true);
        assertEquals("out", result.output);
        assertTrue(result.errorOutput.contains("/no/such/dir"));
        assertNotEquals(0, result.exitCode);
        assertEquals(-1, RootShell.execCommand(new String[0], true).exitCode);
    }

    @Test(timeout = 20000)
    public void outputLargerThanThePipeOnBothStreamsIsRead() {
        // seq 30000 writes about 169 KB to each stream, more than a 64 KB Linux pipe buffer. Both
        // streams must therefore be read while the process runs, or the child blocks and the
        // timeout fails the test.
        RootShell.CommandResult result = RootShell.execCommand(new String[]{"seq 30000", "seq 30000 >&2"}, true);
        assertEquals(0, result.exitCode);
        assertTrue(result.output.startsWith("1\n2\n") && result.output.endsWith("\n30000"));
        assertTrue(result.errorOutput.startsWith("1\n2\n") && result.errorOutput.endsWith("\n30000"));
    }
}
