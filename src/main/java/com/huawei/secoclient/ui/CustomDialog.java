package com.huawei.secoclient.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.secoclient.R;

/**
 * Custom dialog with an optional title, message and back/confirm buttons.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setCancelable(boolean flag) {
        // Ignores flag: the dialog is always cancelable by the back key, whatever a caller asks
        // for.
        super.setCancelable(true);
    }

    /**
     * The builder class.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private boolean canceledOnTouchOutside;
        private String backButtonText;
        private String confirmButtonText;
        private DialogInterface.OnClickListener backListener;
        private DialogInterface.OnClickListener confirmListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;

        }

        /**
         * Set the Dialog message from resource
         *
         * @param message message resource.
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence. The cast throws ClassCastException if the resource
            // holds styled text.
            this.message = (String) context.getText(message);
            return this;

        }


        /**
         * Set the Dialog back button
         *
         * @param backButtonText string resource id.
         * @param listener        DialogInterface.OnClickListener.
         */
        public Builder setBackButton(int backButtonText, DialogInterface.OnClickListener listener) {
            this.backButtonText = (String) context.getText(backButtonText);
            this.backListener = listener;
            return this;
        }


        /**
         * Set the Dialog message from String
         *
         * @param message string
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * Set the flag for cancel touch outside
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            // Only controls touch-outside cancellation. The back key is still governed by the
            // setCancelable override.
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }


        /**
         * Create the custom dialog
         *
         * @return CustomDialog.
         */
        @SuppressLint("InflateParams")
        public CustomDialog create() {
            // get layout inflater
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflated with no parent, so the root's layout params come from addContentView and
            // setContentView instead.
            View layout = inflater.inflate(R.layout.my_costom_dialog, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // title has no setter, so it stays null and the title view is always hidden.
            if (title != null) {
                ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            } else {
                layout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
            }

            // A message takes precedence. contentView is used only when no message is set, and it
            // also has no setter here.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.dialog_content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.dialog_content)).addView(contentView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // set whether touching outside cancels the dialog
            if (!canceledOnTouchOutside) {
                dialog.setCanceledOnTouchOutside(false);
            } else {
                dialog.setCanceledOnTouchOutside(true);
            }
            // set the back button
            if (backButtonText != null) {
                ((Button) layout.findViewById(R.id.dialog_back)).setText(backButtonText);
                // Listeners are called with the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE.
                // They must dismiss it themselves.
                ((Button) layout.findViewById(R.id.dialog_back))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (backListener != null) {
                                    backListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                } else {
                                    // Without a listener the back button just closes the dialog.
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                // if no back button just set the visibility to GONE
                layout.findViewById(R.id.dialog_back).setVisibility(View.GONE);
            }
            // set the confirm button
            if (confirmButtonText != null) {
                ((Button) layout.findViewById(R.id.dialog_confirm)).setText(confirmButtonText);
                // Without a confirm listener the button is shown but has no click handler.
                if (confirmListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_confirm))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
            }
            if (confirmButtonText == null || backButtonText == null) {
                // The separator view is hidden unless both buttons are present.
                layout.findViewById(R.id.view).setVisibility(View.GONE);
            }
            // Replaces the content that addContentView added above with the same layout.
            dialog.setContentView(layout);
            return dialog;
        }


        /**
         * Set the confirm button text resource and its listener
         *
         * @param confirmButtonText string resource id.
         * @param listener          DialogInterface.OnClickListener.
         */
        public Builder setConfirmButton(int confirmButtonText,
                                        DialogInterface.OnClickListener listener) {
            this.confirmButtonText = (String) context.getText(confirmButtonText);
            this.confirmListener = listener;
            return this;
        }

    }
}
