/*
 * Shows a toast-like bar inside the activity's content view, with an optional action button and
 * close icon, and hides it after a delay. Each constructor shows the toast at once. If a toast
 * with the shared id is still attached, that view is reused: its text is replaced and its pending
 * hide timer is restarted. The hide runnable is stored in the view's tag, so a later ToastView can
 * cancel the timer posted by an earlier one.
 */
package cc.teltevik.lib.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cc.teltevik.lib.base.ResourceIds.IdRes;
import cc.teltevik.lib.base.ResourceIds.LayoutRes;
import cc.teltevik.lib.base.util.ResourceUtil;

public class ToastView {

    /**
     * A fixed id lets a new instance find a toast view that an earlier instance left attached.
     */
    private static final int toastId = IdRes.toast_id;

    private int duration;
    private View toastView;
    private ViewGroup parent;
    /**
     * True when the view was found already attached, so display() must not add it again.
     */
    private boolean alreadyShown = false;

    /**
     * One runnable per instance, posted as the auto-hide timer and stored in the view's tag so it
     * can be cancelled.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ToastView(Activity activity, int messageResId, int btnResId, View.OnClickListener listener) {
        show(activity, ResourceUtil.getString(activity, messageResId), ResourceUtil.getString(activity, btnResId), listener);
    }

    public ToastView(Activity activity, String message, String btnText, View.OnClickListener listener) {
        show(activity, message, btnText, listener);
    }

    private void show(Activity activity, String message, String btnText, final View.OnClickListener listener) {
        // A null activity or an empty message shows nothing and posts no timer.
        if (activity == null || TextUtils.isEmpty(message)) return;
        parent = (ViewGroup) activity.findViewById(android.R.id.content);
        // Reuse a toast that is still on screen
        toastView = parent.findViewById(toastId);
        if (toastView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            toastView = layoutInflater.inflate(LayoutRes.widget_toast, parent, false);
            toastView.setId(toastId);
            toastView.setFocusable(true);
            toastView.setClickable(true);
            alreadyShown = false;
        } else {
            alreadyShown = true;
        }
        ((TextView) toastView.findViewById(IdRes.tv_toast_msg)).setText(message);
        final TextView button = (TextView) toastView.findViewById(IdRes.button);
        final ImageView closeView = (ImageView) toastView.findViewById(IdRes.close);

        // The button and close icon appear only when both the text and the listener are given;
        // otherwise both are GONE.
        if (btnText != null && listener != null) {
            button.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                button.setAllCaps(true);
            }
            closeView.setVisibility(View.VISIBLE);
            button.setText(btnText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    hide();
                    // After the tap the button stops taking clicks, so repeated taps cannot rerun
                    // the listener.
                    button.setClickable(false);
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    closeView.setClickable(false);
                }
            });
        } else {
            button.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        }

        // With an action the toast stays 4000 ms, without one 2000 ms.
        duration = btnText != null && listener != null ? 4000 : 2000;

        display();
    }

    private void display() {
        if (parent == null || toastView == null) return;
        // A fresh view is attached and animated in. For a reused one, the earlier instance's timer
        // is removed first, so it cannot hide the new message early.
        if (!alreadyShown) {
            parent.addView(toastView);
            toastView.startAnimation(createEnterAnimation());
        } else if (toastView.getTag() != null) {
            // Cancel the pending hide of the previous toast
            toastView.removeCallbacks((Runnable) toastView.getTag());
        }
        toastView.setTag(hideRunnable);
        toastView.postDelayed(hideRunnable, duration);
    }

    private void hide() {
        if (parent == null || toastView == null) return;
        // The exit animation is started and the view is then removed from the parent at once.
        toastView.startAnimation(createExitAnimation());
        parent.removeView(toastView);
    }

    private Animation createEnterAnimation() {
        // Slides up from 20% of its own height below its place while fading in, over 250 ms with
        // deceleration.
        Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet out = new AnimationSet(true);
        out.addAnimation(inAnimation);
        out.addAnimation(alphaAnimation);
        out.setInterpolator(new DecelerateInterpolator());
        out.setDuration(250);
        return out;
    }

    private Animation createExitAnimation() {
        // The mirror of the enter animation: it slides down by 20% of its own height while fading
        // out over 250 ms.
        Animation exitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.2f);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet out = new AnimationSet(true);
        out.addAnimation(exitAnimation);
        out.addAnimation(alphaAnimation);
        out.setInterpolator(new DecelerateInterpolator());
        out.setDuration(250);
        return out;
    }
}
