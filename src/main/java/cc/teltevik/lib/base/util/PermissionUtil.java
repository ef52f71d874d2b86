/*
 * Checks and requests Android runtime permissions, and shows a ToastView whose action opens this
 * app's system settings page when a requested permission is refused. Below Android M every
 * permission counts as granted. requestPermissions and onRequestPermissionsResult share one
 * request code, so the caller must pass the Activity's permission result on to
 * onRequestPermissionsResult for the settings prompt to appear. The context is cast to Activity
 * when a request is sent and when the prompt is shown, so it must be one.
 */
package cc.teltevik.lib.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import cc.teltevik.lib.base.ResourceIds;
import cc.teltevik.lib.dialog.ToastView;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Marks requests sent from here, so onRequestPermissionsResult handles only their results and
     * ignores any other request code.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 121;

    @SuppressLint("NewApi")
    public static boolean hasPermission(Context ctx, String permission) {
        // Before M the check returns true without calling checkSelfPermission, which exists only
        // from M on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestPermissions(Context ctx, String[] permissions) {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needPermissions = new ArrayList<>();
            // Only permissions not yet granted are asked for. For example, if one of two
            // permissions is already granted, the request holds just the other.
            for (String permissionItem : permissions) {
                if (ctx.checkSelfPermission(permissionItem) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(permissionItem);
                }
            }
            if (!needPermissions.isEmpty()) {
                ((Activity) ctx).requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), PERMISSIONS_REQUEST_CODE);
            }
            // True means nothing had to be asked. False means a request is now pending, and its
            // outcome arrives later through onRequestPermissionsResult, not as this return value.
            result = needPermissions.size() <= 0;
        } else {
            result = true;
        }
        return result;
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                boolean showPermissionMessage = false;
                // An empty result array is treated like a refusal.
                if (grantResults.length == 0) {
                    showPermissionMessage = true;
                }
                // One refused entry is enough to show the prompt. For example, results {GRANTED,
                // DENIED} set the flag at the second entry and stop there.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showPermissionMessage = true;
                        break;
                    }
                }
                if (showPermissionMessage) {
                    showSettingsDialog(context);
                }
                break;
        }
    }

    public static void showSettingsDialog(final Context context) {
        new ToastView((Activity) context, ResourceIds.StringRes.check_permission, ResourceIds.StringRes.action_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI points the app details screen at this application's own entry.
                intent.setData(Uri.parse("package:" + AppInfo.getPackageName(context)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        });
    }
}
