/*
 * Builds root shell command strings for intent-firewall rule files, package freeze toggles,
 * turning an installed app into a system app, moving or deleting files under a remounted /system,
 * rebooting and captive-portal settings. Most builders append each command followed by ";", log
 * the list one command per line, then split on ";" so each array element holds one command. None
 * of them runs a command. Arguments are spliced in unquoted and the result is split on ";", so
 * paths, package names and hosts must not contain spaces or semicolons.
 */
package cc.teltevik.app.systemhelper.shell;

import android.os.Build;
import android.text.TextUtils;

import cc.teltevik.lib.base.util.Logger;

public class ShellCommands {
    /**
     * Only the last path segment of source is kept, so "/sdcard/rules/app.xml" removes
     * /data/system/ifw/app.xml; the package is then force-stopped. The trailing ";" adds no empty
     * element because String.split drops trailing empty strings.
     */
    public static String[] buildRemoveIfwRuleCommands(String source, String packageName) {
        final StringBuilder cmdBuilder = new StringBuilder();
        String ifwFileName = source;
        if (ifwFileName.contains("/"))
            ifwFileName = ifwFileName.substring(ifwFileName.lastIndexOf("/") + 1);
        cmdBuilder.append("rm -rf ").append("/data/system/ifw").append("/").append(ifwFileName).append(";");
        cmdBuilder.append("am force-stop ").append(packageName).append(";");
        Logger.log(cmdBuilder.toString().replace(";", ";\n"));
        return cmdBuilder.toString().split(";");
    }
    /**
     * Copies source into /data/system/ifw with its attributes, sets 0644 on the copy found by
     * source's last segment, then force-stops packageName, giving three commands.
     */
    public static String[] buildInstallIfwRuleCommands(String source, String packageName) {
        final StringBuilder cmdBuilder = new StringBuilder();
        String ifwFileName = source;
        if (ifwFileName.contains("/"))
            ifwFileName = ifwFileName.substring(ifwFileName.lastIndexOf("/") + 1);
        cmdBuilder.append("cp -af ").
                append(source).append(" ").
                append("/data/system/ifw").append(";");
        //chmod
        cmdBuilder.append("chmod 0644 ").append("/data/system/ifw").append("/").append(ifwFileName).append(";");
        cmdBuilder.append("am force-stop ").append(packageName).append(";");
        Logger.log(cmdBuilder.toString().replace(";", ";\n"));
        return cmdBuilder.toString().split(";");
    }
    /**
     * Returns "pm disable-user pkg" when freeze is true and "pm enable pkg" otherwise; a null or
     * empty package name yields an empty string.
     */
    public static String buildPackageToggleCommand(String packageName, boolean freeze) {
        final StringBuilder cmdBuilder = new StringBuilder();
        if (! TextUtils.isEmpty(packageName)) {
            cmdBuilder.append("pm ").append(freeze ? "disable-user" : "enable").append(" ").append(packageName);
        }
        return cmdBuilder.toString();
    }
    /**
     * Both arguments must be non-empty; otherwise nothing is appended and splitting the empty
     * string returns a one-element array holding "".
     */
    public static String[] buildInstallSystemAppCommands(String source, String destination) {
        final StringBuilder cmdBuilder = new StringBuilder();
        if (! TextUtils.isEmpty(source) && ! TextUtils.isEmpty(destination)) {
            cmdBuilder.append("mount -o remount,rw /system").append(";");
            // From Lollipop on, source names a folder under /data/app whose contents are copied
            // into /system/priv-app/<destination>. For example, source "com.x-1" and destination
            // "X" end with base.apk renamed to /system/priv-app/X/X.apk.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cmdBuilder.append("mkdir -p ").append("/system/priv-app").append("/").append(destination).append(";");
                cmdBuilder.append("cp -af ").
                        append("/data/app").append("/").append(source).append("/* ").
                        append("/system/priv-app").append("/").append(destination).append(";");
                cmdBuilder.append("mv -f ").
                        append("/system/priv-app").append("/").append(destination).append("/base.apk ").
                        append("/system/priv-app").append("/").append(destination).append("/").append(destination).append(".apk ").
                        append(";");
                cmdBuilder.append("rm -rf ").append("/system/priv-app").append("/").append(destination).append("/oat").append(";");
                // The recursive 0644 also strips the execute bit from the folder itself, so the
                // next two commands set 0755 again, first on the top folder and then on every
                // folder below it.
                cmdBuilder.append("chmod -R 0644 ").append("/system/priv-app").append("/").append(destination).append(";");
                cmdBuilder.append("chmod 0755 ").append("/system/priv-app").append("/").append(destination).append(";");
                // Folders inside, such as lib/<abi> with the native libraries, get their search
                // bit back too.
                cmdBuilder.append("find ").append("/system/priv-app").append("/").append(destination).append(" -type d -exec chmod 0755 {} +").append(";");
                // The /data/app copy is removed only after the files are copied and their
                // permissions set.
                cmdBuilder.append("rm -rf ").append("/data/app").append("/").append(source).append(";");
            } else {
                // Before Lollipop, source is a single file copied into /system/app and renamed
                // there; ".apk" is added only when destination lacks it, so "X" becomes X.apk and
                // "X.apk" stays as it is.
                cmdBuilder.append("cp -af ").
                        append("/data/app").append("/").append(source).append(" ").
                        append("/system/app").append(";");
                cmdBuilder.append("mv -f ").
                        append("/system/app").append("/").append(source).append(" ").
                        append("/system/app").append("/").append(destination)
                        .append(destination.endsWith(".apk") ? "" : ".apk ").
                        append(";");
                cmdBuilder.append("rm -rf ").append("/data/app").append("/").append(source).append(";");
            }
            // Both branches end by remounting /system read-only.
            cmdBuilder.append("mount -o remount,ro /system").append(";");
        }
        Logger.log(cmdBuilder.toString().replace(";", ";\n"));
        return cmdBuilder.toString().split(";");
    }
    /**
     * A null or empty path gives an empty string instead of a bare "ls".
     */
    public static String buildListCommand(String path) {
        final StringBuilder cmdBuilder = new StringBuilder();
        if (! TextUtils.isEmpty(path)) {
            cmdBuilder.append("ls").append(" ").append(path);
        }
        Logger.log(cmdBuilder.toString());
        return cmdBuilder.toString();
    }
    /**
     * files must not be null; a null destination skips everything, including the remount pair, and
     * returns one empty element.
     */
    public static String[] buildMoveFilesCommands(String[] files, String destination) {
        final StringBuilder cmdBuilder = new StringBuilder();
        if (destination != null) {
            cmdBuilder.append("mount -o remount,rw /system").append(";");
            for (String file : files) {
                if (! TextUtils.isEmpty(file)) {
                    // Parent directories of the file, mirrored below the destination
                    final String dirTree = file.substring(1, file.lastIndexOf("/"));
                    // For "/system/app/Foo/Foo.apk" and destination "/sdcard/bak/", dirTree is
                    // "system/app/Foo", so /sdcard/bak/system/app/Foo is created; destination
                    // therefore needs its own trailing "/". An entry whose last "/" is missing or
                    // at index 0 makes substring throw.
                    cmdBuilder.append("mkdir -p ").append(destination).append(dirTree).append(";");
                    // From Lollipop on, the entry gets a trailing "/" and is moved as a folder
                    // path; before that it is moved as given.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cmdBuilder.append("mv -f ").append(file).append("/ ").append(destination).append(dirTree).append(";");
                    } else {
                        cmdBuilder.append("mv -f ").append(file).append(" ").append(destination).append(dirTree).append(";");
                    }
                }
            }
            cmdBuilder.append("mount -o remount,ro /system").append(";");
        }
        Logger.log(cmdBuilder.toString().replace(";", ";\n"));
        return cmdBuilder.toString().split(";");
    }
    public static String[] buildDeleteFilesCommands(String[] files) {
        final StringBuilder cmdBuilder = new StringBuilder();
        // The remount pair is emitted even when every entry is empty, and files must not be null.
        cmdBuilder.append("mount -o remount,rw /system").append(";");
        for (String file : files) {
            if (! TextUtils.isEmpty(file)) {
                cmdBuilder.append("rm -rf ").append(file).append(";");
            }
        }
        cmdBuilder.append("mount -o remount,ro /system").append(";");
        Logger.log(cmdBuilder.toString().replace(";", ";\n"));
        return cmdBuilder.toString().split(";");
    }

    /**
     * Mode 1 selects recovery, 2 the bootloader, and any other value a normal reboot.
     */
    public static String buildRebootCommand(int mode) {
        String cmd;
        switch (mode) {
            case 1:
                cmd = "reboot recovery";
                break;
            case 2:
                cmd = "reboot bootloader";
                break;
            default:
                cmd = "reboot";
                break;
        }
        return cmd;
    }

    public static String[] buildEnableCaptivePortalCommands(String host) {
        final StringBuilder cmdBuilder = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            cmdBuilder.append("settings put global captive_portal_mode 1").append(";");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cmdBuilder.append("settings put global captive_portal_detection_enabled 1").append(";");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cmdBuilder.append("settings put global captive_portal_https_url https://").append(host).append("/generate_204").append(";");
            cmdBuilder.append("settings put global captive_portal_http_url http://").append(host).append("/generate_204").append(";");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cmdBuilder.append("settings put global captive_portal_server ").append(host).append(";");
        }
        return cmdBuilder.toString().split(";");
    }
    /**
     * Uses the same SDK checks as the enable builder and deletes exactly the keys it would set on
     * that level.
     */
    public static String[] buildResetCaptivePortalCommands() {
        final StringBuilder cmdBuilder = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            cmdBuilder.append("settings delete global captive_portal_mode").append(";");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cmdBuilder.append("settings delete global captive_portal_detection_enabled").append(";");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cmdBuilder.append("settings delete global captive_portal_https_url").append(";");
            cmdBuilder.append("settings delete global captive_portal_http_url").append(";");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cmdBuilder.append("settings delete global captive_portal_server").append(";");
        }
        return cmdBuilder.toString().split(";");
    }
}
