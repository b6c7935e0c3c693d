package com.manling.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melredor.sdk.utils.ResourceHelper;

/**
 * Dialog whose layout is looked up by name: a message, an ok button and a cancel button.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Builds a CustomDialog from a layout name such as "R.layout.ml_realname_warn". The layout holds
     * the TextView ml_dialog_message and the buttons ml_dialog_ok and ml_dialog_cancel.
     */
    public static class Builder {
        private final Context context;
        private final String layoutName;
        private final String message;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener cancelListener;

        /**
         * An empty message keeps the text of the layout.
         */
        public Builder(Context context, String layoutName, String message) {
            this.context = context;
            this.layoutName = layoutName;
            this.message = message;
        }

        /**
         * Sets both listeners at once, despite the name. Call it before createCommon, because a
         * click calls its listener without a null check.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
            this.okListener = ok;
            this.cancelListener = cancel;
            return this;
        }

        /**
         * The dialog is not cancelable: it closes only through its buttons.
         */
        public CustomDialog createCommon() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Looks the layout up by its resource name. It is inflated without a parent because
            // the dialog becomes its parent in setContentView.
            View layout = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, layoutName), null);
            // A null or empty message keeps whatever text the layout already has.
            if (!TextUtils.isEmpty(message)) {
                TextView messageView = (TextView) layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_dialog_message"));
                messageView.setText(message);
            }
            // The dialog is built first so that each button listener can pass it on.
            layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_dialog_ok"))
                    .setOnClickListener(new ButtonClickListener(dialog, okListener, DialogInterface.BUTTON_POSITIVE));
            layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_dialog_cancel"))
                    .setOnClickListener(new ButtonClickListener(dialog, cancelListener, DialogInterface.BUTTON_NEGATIVE));
            dialog.setContentView(layout);
            // The back key and outside touches do not close it. Only the button listeners can
            // close it, by dismissing the dialog they receive.
            dialog.setCancelable(false);
            return dialog;
        }
    }

    /**
     * Hands a button click to the dialog listener.
     */
    private static final class ButtonClickListener implements View.OnClickListener {
        final CustomDialog dialog;
        private final DialogInterface.OnClickListener listener;
        private final int which;

        ButtonClickListener(CustomDialog dialog, DialogInterface.OnClickListener listener, int which) {
            this.dialog = dialog;
            this.listener = listener;
            this.which = which;
        }

        @Override
        public void onClick(View view) {
            // This class never dismisses the dialog, so the listener must. which is
            // BUTTON_POSITIVE for ok and BUTTON_NEGATIVE for cancel.
            listener.onClick(dialog, which);
        }
    }
}
