/*
 * Full-screen dialog that shows a chosen start and end time and asks the user to confirm them.
 * Confirm dismisses the dialog and then passes the same two values, unchanged, to the listener.
 * Cancel only dismisses.
 */
package com.seltevo.portal.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.seltevo.portal.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NOCStaffConfirmWorkingTimeDialog extends Dialog {
    private Button btnCancel, btnConfirmTime;
    private TextView txtContent;

    private Long fromTime,toTime;


    private OnClickButtonListener listener;

    public void setListener(OnClickButtonListener listener) {
        this.listener = listener;
    }

    public NOCStaffConfirmWorkingTimeDialog(Context context, long fromTime, long toTime) {
        super(context, R.style.DialogFullscreen);
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_time_register);

        setCanceledOnTouchOutside(false);

        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirmTime = findViewById(R.id.btn_confirm);
        txtContent = findViewById(R.id.txtContent);

        // Both ends use HH:mm dd/MM in the default locale, so 14:00 on 5 March shows as "14:00
        // 05/03". They fill the string's two placeholders in start, end order.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM",Locale.getDefault());
        String fromDate =  sdf.format(fromTime);
        String toDate = sdf.format(toTime);
        txtContent.setText(String.format(getContext().getString(R.string.do_you_want_to_register),fromDate,toDate));

        btnCancel.setOnClickListener(view -> {
            dismiss();
        });
        btnConfirmTime.setOnClickListener(view -> {
            dismiss();
            // The listener is called without a null check, so setListener must be called before
            // the user can press confirm.
            listener.onclickOkListener(fromTime,toTime);
        });
    }

    public interface OnClickButtonListener {
        void onclickOkListener(long from,long to);
    }
}
