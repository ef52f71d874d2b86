/*
 * Shows a message as a ToastView with no action; the context must be an Activity because it is
 * cast to one.
 */
package cc.teltevik.lib.base.util;

import android.app.Activity;
import android.content.Context;

import cc.teltevik.lib.dialog.ToastView;

public class DialogHelper {
    public static void show(Context context, String msg) {
        new ToastView((Activity) context, msg, null, null);
    }
}
