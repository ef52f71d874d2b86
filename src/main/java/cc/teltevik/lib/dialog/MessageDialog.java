/*
 * Builds a themed message Dialog whose title, scrollable message and up to three buttons are
 * hidden until their setters reveal them. Every button runs the caller's listener and then
 * dismisses the dialog. setMessage() measures the message and caps its height so a long text
 * scrolls inside the dialog. build() must be called before any setter or show(), since they use
 * the views and dialog it creates.
 */
package cc.teltevik.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.teltevik.lib.base.ResourceIds.IdRes;
import cc.teltevik.lib.base.ResourceIds.LayoutRes;
import cc.teltevik.lib.base.ResourceIds.ThemeRes;
import cc.teltevik.lib.base.util.AnimUtils;
import cc.teltevik.lib.base.util.ResourceUtil;

public class MessageDialog {

    private final Context context;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView neutralButton;
    private Dialog dialog;
    private ScrollView scrollView;

    public MessageDialog(Context context) {
        this.context = context;
    }

    /**
     * The message text view is not hidden itself; it sits inside the scroll view, which stays GONE
     * until setMessage().
     */
    public MessageDialog build() {
        View view = LayoutInflater.from(context).inflate(LayoutRes.widget_dialog, (ViewGroup) (((Activity) context).findViewById(android.R.id.content)), false);
        contentLayout = (RelativeLayout) view.findViewById(IdRes.dialog_layout);
        titleView = (TextView) view.findViewById(IdRes.dialog_title);
        titleView.setVisibility(View.GONE);
        scrollView = (ScrollView) view.findViewById(IdRes.msg_scroll);
        scrollView.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(IdRes.dialog_msg);
        positiveButton = (TextView) view.findViewById(IdRes.dialog_btn_positive);
        positiveButton.setVisibility(View.GONE);
        negativeButton = (TextView) view.findViewById(IdRes.dialog_btn_negative);
        negativeButton.setVisibility(View.GONE);
        neutralButton = (TextView) view.findViewById(IdRes.dialog_btn_neutral);
        neutralButton.setVisibility(View.GONE);

        dialog = new Dialog(context, ThemeRes.DialogTheme);
        dialog.setContentView(view);

        int width = AnimUtils.getDialogWidth(context);
        // The dialog width comes from AnimUtils.getDialogWidth(), matching the width used when
        // measuring the message.
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) window.setWindowAnimations(ThemeRes.DialogAnimation);

        return this;
    }

    public MessageDialog setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public MessageDialog setTitle(int titleId) {
        return setTitle(ResourceUtil.getString(context, titleId));
    }

    public MessageDialog setMessage(String msg) {
        messageView.setText(msg);
        scrollView.setVisibility(View.VISIBLE);
        // Cap the message area so the dialog stays within the screen height
        int maxHeight = AnimUtils.getScreenHeight(context) - AnimUtils.dpToPx(context, 240f);
        // The available width is the dialog width minus 50dp, under AT_MOST, so the text wraps as
        // it will when shown.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(AnimUtils.getDialogWidth(context) - AnimUtils.dpToPx(context, 50f), View.MeasureSpec.AT_MOST);
        // UNSPECIFIED lets the ScrollView report its full content height. For example,
        // on a 1920px screen at density 3, maxHeight = 1920 - 720 = 1200px.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        scrollView.measure(widthMeasureSpec, heightMeasureSpec);
        // The height is fixed only when the content reaches the cap; shorter messages keep their
        // layout height.
        if (scrollView.getMeasuredHeight() >= maxHeight) {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = maxHeight;
            scrollView.setLayoutParams(layoutParams);
        }
        return this;
    }

    public MessageDialog setMessage(int msgId) {
        return setMessage(ResourceUtil.getString(context, msgId));
    }

    /**
     * A null listener is allowed; the button then only dismisses the dialog.
     */
    public MessageDialog setPositiveButton(String btnText, final View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(btnText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            positiveButton.setAllCaps(true);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public MessageDialog setPositiveButton(int btnTextId, View.OnClickListener listener) {
        return setPositiveButton(ResourceUtil.getString(context, btnTextId), listener);
    }

    /**
     * Behaves like the positive button: it runs the optional listener, then dismisses.
     */
    public MessageDialog setNegativeButton(String btnText, final View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(btnText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            negativeButton.setAllCaps(true);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public MessageDialog setNegativeButton(int btnTextId, View.OnClickListener listener) {
        return setNegativeButton(ResourceUtil.getString(context, btnTextId), listener);
    }

    /**
     * Behaves like the other buttons: it runs the optional listener, then dismisses.
     */
    public MessageDialog setNeutralButton(String btnText, final View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(btnText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            neutralButton.setAllCaps(true);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public MessageDialog setNeutralButton(int btnTextId, View.OnClickListener listener) {
        return setNeutralButton(ResourceUtil.getString(context, btnTextId), listener);
    }

    /**
     * Skipped while the activity is finishing, so a closing screen gets no dialog.
     */
    public void show() {
        if (!((Activity) context).isFinishing())
            dialog.show();
    }
}
