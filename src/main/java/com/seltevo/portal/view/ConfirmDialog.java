/*
 * Builds an alert with a fixed message and one positive button that dismisses the dialog first,
 * then calls whatever listener is set at click time.
 */
package com.seltevo.portal.view;

import android.app.AlertDialog;
import android.content.Context;

import com.seltevo.portal.R;

/**
 * Shows a message with one button; pressing it closes the dialog and runs the listener.
 */
public class ConfirmDialog extends AlertDialog {

    private OnButtonClickListener listener;

    public ConfirmDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> {
            dismiss();
            // The listener is optional and may be set after construction, since it is read only
            // when the button is pressed.
            if (listener != null) {
                listener.onButtonClick();
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        void onButtonClick();
    }
}
