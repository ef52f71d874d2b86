/*
 * Builds an input Dialog whose title, edit fields and buttons all start hidden and are revealed
 * one by one by the setters. The positive button reads the visible fields and passes them to the
 * callback, then hides the soft keyboard and dismisses. The dialog is shown at a given screen
 * point or next to a view, without dimming the screen behind it. build() must be called first,
 * because every setter and show method uses the views and dialog it assigns.
 */
package cc.teltevik.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.teltevik.lib.base.ResourceIds.IdRes;
import cc.teltevik.lib.base.ResourceIds.LayoutRes;
import cc.teltevik.lib.base.ResourceIds.ThemeRes;
import cc.teltevik.lib.base.util.AnimUtils;
import cc.teltevik.lib.base.util.ResourceUtil;

public class InputDialog {

    private final Context context;
    private Dialog dialog;
    private View rootView;
    private TextView titleView;
    private EditText titleEdit;
    private RelativeLayout contentLayout;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView neutralButton;
    private EditText messageEdit;
    private TextView messageView;
    private ImageView copyMessageButton;
    private AutoCompleteTextView otherEdit;

    public InputDialog(Context context) {
        this.context = context;
    }

    /**
     * Every optional view is set to GONE here, so only parts turned on by a setter appear. The
     * positive button's click handler also relies on this GONE state to tell which fields are in
     * use.
     */
    public InputDialog build() {
        rootView = LayoutInflater.from(context).inflate(LayoutRes.widget_input_dialog, (ViewGroup) (((Activity) context).findViewById(android.R.id.content)), false);
        contentLayout = (RelativeLayout) rootView.findViewById(IdRes.dialog_layout);
        titleView = (TextView) rootView.findViewById(IdRes.dialog_title);
        titleView.setVisibility(View.GONE);
        titleEdit = (EditText) rootView.findViewById(IdRes.dialog_title_edit);
        titleEdit.setVisibility(View.GONE);
        messageEdit = (EditText) rootView.findViewById(IdRes.dialog_msg_edit);
        messageEdit.setVisibility(View.GONE);
        otherEdit = (AutoCompleteTextView) rootView.findViewById(IdRes.dialog_other_edit);
        otherEdit.setVisibility(View.GONE);
        positiveButton = (TextView) rootView.findViewById(IdRes.dialog_btn_positive);
        positiveButton.setVisibility(View.GONE);
        copyMessageButton = (ImageView) rootView.findViewById(IdRes.dialog_copy_msg);
        copyMessageButton.setVisibility(View.GONE);
        negativeButton = (TextView) rootView.findViewById(IdRes.dialog_btn_negative);
        negativeButton.setVisibility(View.GONE);
        neutralButton = (TextView) rootView.findViewById(IdRes.dialog_btn_neutral);
        neutralButton.setVisibility(View.GONE);
        messageView = (TextView) rootView.findViewById(IdRes.dialog_msg);
        messageView.setVisibility(View.GONE);

        dialog = new Dialog(context, ThemeRes.DialogTheme);
        dialog.setContentView(rootView);

        int width = AnimUtils.getDialogWidth(context);
        // The content width comes from AnimUtils.getDialogWidth(), and the height wraps the
        // visible parts.
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(ThemeRes.DialogAnimation);
            // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the edit
            // fields stay reachable.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return this;
    }


    public InputDialog setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public InputDialog setTitle(int titleId) {
        return setTitle(ResourceUtil.getString(context, titleId));
    }

    /**
     * The first argument becomes the hint and the second the prefilled text; the divider view is
     * shown along with the field.
     */
    public InputDialog setEditHint(String title, String content) {
        titleEdit.setVisibility(View.VISIBLE);
        titleEdit.setHint(title);
        titleEdit.setText(content);
        rootView.findViewById(IdRes.dialog_title_driver).setVisibility(View.VISIBLE);
        return this;
    }


    // target: 0 = title edit, 1 = message edit, 2 = other edit, 3 = all of them
    public InputDialog setInputType(int type, int target) {
        // The type is passed straight to setInputType(); a target outside 0 to 3 changes nothing.
        switch (target) {
            case 0:
                titleEdit.setInputType(type);
                break;
            case 1:
                messageEdit.setInputType(type);
                break;
            case 2:
                otherEdit.setInputType(type);
                break;
            case 3:
                titleEdit.setInputType(type);
                messageEdit.setInputType(type);
                otherEdit.setInputType(type);
                break;
            default:
                break;
        }
        return this;
    }

    public InputDialog setPositiveButton(String btnText, final InputCallback callback) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(btnText);
        // setAllCaps exists only from API 14 on, so older devices keep the text as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            positiveButton.setAllCaps(true);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEdit.getText().toString();
                String msg = messageEdit.getText().toString();
                String other = otherEdit.getText().toString();
                // Hidden fields are replaced by placeholders, so only a visible, empty title or
                // message field blocks the callback. For example, a visible but empty title gives
                // "", which skips the callback while the dialog still closes.
                if (titleEdit.getVisibility() == View.GONE) title = "default";
                if (messageEdit.getVisibility() == View.GONE) msg = "default";
                if (otherEdit.getVisibility() == View.GONE) other = "";
                if (callback != null && title.length() > 0 && msg.length() > 0) {
                    callback.onConfirm(title, msg, other);
                }
                // The keyboard is hidden through the button's window token before dismissing, so
                // it does not stay open over the activity.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(positiveButton.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        return this;
    }

    public InputDialog setPositiveButton(int btnTextId, InputCallback callback) {
        return setPositiveButton(ResourceUtil.getString(context, btnTextId), callback);
    }

    public void showAtPosition(int x, int y) {
        if (!((Activity) context).isFinishing()) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // With LEFT | TOP gravity, x and y are offsets from the window's top-left. The
                // status bar height is taken off y; for example, y = 800 with a 72px bar gives
                // 728.
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.x = x;
                params.y = y - AnimUtils.getStatusBarHeight((Activity) context);
                // Clears only the dim flag, so the activity stays undimmed while the other window
                // flags are kept.
                params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(params);
            }
            // This turns outside-touch cancelling on after build() turned it off, so a positioned
            // dialog closes on a tap elsewhere.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // Padding is 10dp on the left, top and right and 5dp at the bottom.
            ResourceUtil.setPaddingCompat(contentLayout, AnimUtils.dpToPx(context, 10f), AnimUtils.dpToPx(context, 10f), AnimUtils.dpToPx(context, 10f), AnimUtils.dpToPx(context, 5f));
            dialog.show();
        }
    }
    /**
     * The point is worked out as in ActionSheet, but nothing is subtracted later. In the lower
     * half of the screen, the dialog's top therefore sits at the view's bottom edge.
     */
    public void showNear(View parent, int offsetX, int offsetY) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x = location[0] + offsetX - AnimUtils.getScreenOffset();
        int y = location[1] + offsetY - AnimUtils.getScreenOffset();
        // In the lower half of the screen, anchor below the view
        if (y > AnimUtils.getScreenHeight(context) / 2) {
            y += parent.getHeight();
        }
        showAtPosition(x, y);
    }

    /**
     * Anchors at the view's own position with no offset.
     */
    public void showNear(View parent) {
        showNear(parent, 0, 0);
    }

    /**
     * Receives the title, message and other field text. Hidden fields arrive as "default",
     * "default" and "" respectively.
     */
    public interface InputCallback {
        void onConfirm(String mTitle, String mMessage, String mOther);
    }
}
