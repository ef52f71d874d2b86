/*
 * Returns the application package name of the given context.
 */
package cc.teltevik.lib.base.util;

import android.content.Context;

public final class AppInfo {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
