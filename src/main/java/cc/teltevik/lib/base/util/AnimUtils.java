/*
 * Static view and screen helpers: show and hide pair a visibility change with an animation, and
 * the sizing methods turn dp values and display metrics into pixels. Every call reads the
 * context's current display metrics, so nothing is cached and no state is shared between calls.
 */
package cc.teltevik.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;

public final class AnimUtils {

    public static void show(View view, Animation animation) {
        // The view is made visible first so that it is drawn while the animation plays.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * The view is GONE at once; its parent still draws it while the animation runs.
     */
    public static void hide(View view, Animation animation) {
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Rounded to the nearest pixel: 50dp at density 3 gives 150px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Screen coordinates map straight to positions in a full-screen window, so there is no offset.
     */
    public static int getScreenOffset() {
        return 0;
    }

    /**
     * 320dp, at most the screen width: 960px at density 3.
     */
    public static int getDialogWidth(Context context) {
        // On a 720px-wide screen at density 3, the 960px result is cut to 720.
        return Math.min(dpToPx(context, 320f), getScreenWidth(context));
    }

    /**
     * The top of the window's visible frame, e.g. 72px for a 24dp bar at density 3.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
