/*
 * Manages one loading dialog for the whole process through the static showWithResId and hide
 * calls, which share the static instance field. A show while a dialog is already showing only
 * replaces its message; otherwise a new dialog is built and shown. hide dismisses the tracked
 * dialog and clears the field, or only clears it when the relevant activity is finishing. The
 * window is sized to part of the screen width, with a transparent background.
 */
package com.huawei.secoclient.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.secoclient.R;

/**
 * Loading Dialog class
 *
 */
public class LoadingDialog extends Dialog {
    /**
     * The one dialog being tracked; it is null when none has been shown or after hide.
     */
    private static LoadingDialog instance;
    private boolean cancelable;
    private String message;
    private TextView messageView;

    public LoadingDialog(Context context, boolean cancelable, String message) {
        super(context);

        // Stored before initWindow runs, because initWindow passes it to setCancelable, and
        // onKeyDown reads it later.
        this.cancelable = cancelable;
        this.message = message;

        // The theme is set before setContentView so that the inflated layout picks it up.
        getContext().setTheme(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        setContentView(R.layout.dialog_layout);

        initWindow();

        messageView = (TextView) findViewById(R.id.tvLoad);
        // With an empty or null message, the text view keeps the visibility given in the layout.
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    private void initWindow() {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);

        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 70% of the display width; for example, 1080 px gives 756.
        lp.width = (int) (0.7 * (defaultDisplay.getWidth()));
        Window window = getWindow();
        window.setAttributes(lp);
        // An alpha of 0 makes the window's decor background transparent, so only the layout's own
        // content is visible.
        window.getDecorView().getBackground().setAlpha(0);
    }

    public static void hide(Context context) {
        try {
            // When the caller's activity is finishing, the reference is dropped without calling
            // dismiss.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                instance = null;
            } else if (instance != null && instance.isShowing()) {
                Context dialogContext = instance.getContext();
                if (dialogContext != null && dialogContext instanceof Activity &&
                        ((Activity) dialogContext).isFinishing()) {
                    instance = null;
                } else {
                    instance.dismiss();
                    instance = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            instance = null;
        }
    }

    /**
     * show loading window
     *
     * @param context context showing the dialog
     * @param resId   message id
     */
    public static void showWithResId(Context context, int resId) {
        // This entry point always creates a cancelable dialog.
        showWithText(context, context.getResources().getString(resId), true);
    }

    private static void showWithText(Context context, String message, boolean
            cancelable) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // A dialog that is already showing keeps its original cancelable setting; only its text
        // changes.
        if (instance != null && instance.isShowing()) {
            instance.updateMessage(message);
        } else {
            instance = new LoadingDialog(context, cancelable, message);
            instance.show();
        }
    }

    private void updateMessage(String message) {
        // An empty message leaves the previous text in place.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a non-cancelable dialog, the back key is consumed and the message is shown as a
        // toast instead of closing the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
