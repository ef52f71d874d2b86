/*
 * Writes debug messages to the Android log under a tag prefixed with debug_, using defaults for
 * empty tags or messages; logException does nothing with its argument.
 */
package cc.teltevik.lib.base.util;

import android.text.TextUtils;
import android.util.Log;

public final class Logger{
    
    public static void logException(final Exception e) {
    }
    
    public static void log(final String message) {
        log(null, message);
    }
    
    public static void log(String tag, String message) {
        tag = TextUtils.isEmpty(tag) ? "default" : tag;
        message = TextUtils.isEmpty(message) ? "- empty log -" : message;
        Log.d("debug_" + tag, message);
    }
}
