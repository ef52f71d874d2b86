/*
 * Helpers for user messages and for the app's folders on shared external storage. The toast
 * helpers resolve a string resource when given an id and pass the text to DialogHelper; the
 * UI-thread variants post that call through the activity so background threads can use them.
 * getRootDir builds and creates the MagicBox folder under external storage, and the backup, apk
 * and ifw getters each build on it and create their own subfolder, returning null when a folder
 * cannot be made. writeTextFile replaces a file's content with UTF-8 text.
 */
package cc.teltevik.app.systemhelper.shell;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import cc.teltevik.app.systemhelper.charset.Charsets;
import cc.teltevik.lib.base.util.DialogHelper;
import cc.teltevik.lib.base.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class MagicBoxFiles {

    // 显示提示信息
    public static void showToast(final Activity activity, final int messageId) {
        showToast(activity, ResourceUtil.getString(activity, messageId));
    }

    // 显示提示信息
    public static void showToast(final Activity activity, final String message) {
        DialogHelper.show(activity, message);
    }

    // 显示提示信息, On Ui Thread, 可以在子线程里直接调用
    public static void showToastOnUiThread(final Activity activity, final int messageId) {
        showToastOnUiThread(activity, ResourceUtil.getString(activity, messageId));
    }

    // 显示提示信息, On Ui Thread 可以在子线程里直接调用
    public static void showToastOnUiThread(final Activity activity, final String message) {
        // A null activity or an empty message is dropped without posting anything, so callers need
        // no check of their own.
        if (activity != null && !TextUtils.isEmpty(message)) {
            // runOnUiThread runs the call at once when already on the UI thread and queues it
            // otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(activity, message);
                }
            });
        }
    }


    // 备份目录
    public static String getBackupDir() {
        StringBuilder backupDir = new StringBuilder();

        // A null root, returned when the MagicBox folder cannot be created, makes this return null
        // too.
        String rootDir = getRootDir();
        if (rootDir != null) {
            // The root already ends in a slash, giving for example
            // "/storage/emulated/0/MagicBox/backup/", whose trailing slash lets callers append
            // file names directly.
            backupDir.append(rootDir).append("backup/");

            String backupDirFullPathName = backupDir.toString();
            File backupDirFile = new File(backupDirFullPathName);
            boolean exists = backupDirFile.exists();
            boolean created = true;
            if (!exists) {
                // mkdirs also creates a missing MagicBox parent, although getRootDir has already
                // made it.
                created = backupDirFile.mkdirs();
            }
            // exists is false only when mkdirs ran, so reaching null here means the folder was
            // missing and could not be created.
            if (exists || created) {
                return backupDirFullPathName;
            }
        }
        return null;
    }

    // APK 目录
    public static String getApkDir() {
        StringBuilder apkDir = new StringBuilder();
        String rootDir = getRootDir();
        if (rootDir != null) {
            // Same pattern as getBackupDir, with "apk/" as the subfolder.
            apkDir.append(rootDir).append("apk/");

            String apkDirFullPathName = apkDir.toString();
            File apkDirFile = new File(apkDirFullPathName);
            boolean exists = apkDirFile.exists();
            boolean created = true;
            if (!exists) {
                created = apkDirFile.mkdirs();
            }
            if (exists || created) {
                return apkDirFullPathName;
            }
        }
        return null;
    }

    // IFW 目录
    public static String getIfwDir() {
        StringBuilder ifwDir = new StringBuilder();
        String rootDir = getRootDir();
        if (rootDir != null) {
            // Same pattern as getBackupDir, with "ifw/" as the subfolder.
            ifwDir.append(rootDir).append("ifw/");

            String ifwDirFullPathName = ifwDir.toString();
            File ifwDirFile = new File(ifwDirFullPathName);
            boolean exists = ifwDirFile.exists();
            boolean created = true;
            if (!exists) {
                created = ifwDirFile.mkdirs();
            }
            if (exists || created) {
                return ifwDirFullPathName;
            }
        }
        return null;
    }

    // 数据存储根目录
    public static String getRootDir() {
        StringBuilder rootDir = new StringBuilder();

        File externalStorageDirectory = Environment.getExternalStorageDirectory();

        String externalStorageDirectoryFullName = externalStorageDirectory.getAbsolutePath();

        // With storage at "/storage/emulated/0" this yields "/storage/emulated/0/MagicBox/".
        rootDir.append(externalStorageDirectoryFullName).append("/MagicBox/");
        String rootDirFullPathName = rootDir.toString();
        File rootDirFile = new File(rootDirFullPathName);
        boolean exists = rootDirFile.exists();
        boolean created = true;
        if (!exists) {
            created = rootDirFile.mkdirs();
        }
        if (exists || created) {
            return rootDirFullPathName;
        }

        return null;
    }

    /**
     * Writes content as UTF-8, replacing any existing file content. A null file is ignored.
     * Failures, including a missing parent folder or null content, are printed and thrown to the
     * caller.
     */
    public static void writeTextFile(String content, File file) throws IOException {
        if (file != null) {
            Writer writer = null;

            try {
                if (!file.exists()) {
                    // A false result means the file exists by now; the method then returns without
                    // writing.
                    boolean created = file.createNewFile();
                    if (!created) {
                        return;
                    }
                }
                // FileOutputStream opened without append truncates the file, which is how existing
                // content gets replaced.
                writer = new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF8);
                writer.write(content);
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrowing the caught Exception still compiles with only IOException declared,
                // because the try block throws no other checked exception.
                throw e;
            } finally {
                if (writer != null) {
                    try {
                        // A failure while closing, which includes flushing buffered text, is only
                        // printed and is not passed to the caller.
                        writer.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

}
