/*
 * Wraps resource and padding calls that differ across Android versions. Each one uses the newer
 * API when the running version has it and the older call otherwise. It also picks a random entry
 * from a fixed string array.
 */
package cc.teltevik.lib.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public final class ResourceUtil {
    public static Drawable getDrawable(Context context, int resId) {
        // Context.getDrawable exists from Lollipop on. Earlier versions fall back to
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            return context.getResources().getDrawable(resId);
        }
    }

    public static int getColor(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null theme resolves the color without theme attributes, as the older
            // single-argument call does.
            return context.getResources().getColor(resId, null);
        } else {
            return context.getResources().getColor(resId);
        }
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String getString(Context context, int resId, Object... formatArgs) {
        return context.getResources().getString(resId, formatArgs);
    }

    public static void setPaddingCompat(View parent, int start, int top, int end, int bottom) {
        if (parent != null) {
            // Relative padding exists from API 17 on, and there start and end follow the layout
            // direction. Older versions apply start as left and end as right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                parent.setPaddingRelative(start, top, end, bottom);
            } else {
                parent.setPadding(start, top, end, bottom);
            }
        }
    }

    public static String randomString() {
        String[] strings = {"",
                "", "", "",
                "", "", "",
                "", "", "",
                "", "", "", "",
                ""};
        // Math.random() is below 1, so the index stays within 0 to 14 for the 15 entries. For
        // example, 0.99 * 15 = 14.85 truncates to 14.
        return strings[(int) (Math.random() * strings.length)];
    }
}
