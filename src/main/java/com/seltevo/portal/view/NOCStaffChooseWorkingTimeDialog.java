/*
 * Full-screen dialog for picking the start and end date and time of a working period. Two
 * calendars hold the choice. Picker callbacks update a calendar and its label only when the picked
 * moment is not earlier than the time the dialog was created. Confirm requires the end to be
 * strictly later than the start and both time labels to be filled, then dismisses the dialog and
 * hands both instants in milliseconds to the listener. The calendars exist only from onCreate on,
 * so the pickers work only once the dialog is shown.
 */
package com.seltevo.portal.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevo.portal.R;
import com.seltevo.portal.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NOCStaffChooseWorkingTimeDialog extends Dialog{
    private TextView txtFromTime,txtToTime;
    private TextView txtFromDate,txtToDate;
    private Button btnConfirm;

    /**
     * Selected start and end. They begin as equal copies of the creation moment, so confirm is
     * refused until the end is moved later than the start.
     */
    Calendar calendarFromDate;
    Calendar calendarToDate;
    /**
     * Reference moment for every not-in-the-past check. It is taken once in onCreate and not
     * refreshed while the dialog stays open.
     */
    Calendar now;
    private PopupWindow popupWindow;


    /**
     * Receives the confirmed range; while it is null, a valid confirm does nothing.
     */
    private OnButtonClickListenerDialog listener;

    public void setListener(OnButtonClickListenerDialog listener) {
        this.listener = listener;
    }

    public NOCStaffChooseWorkingTimeDialog(Context context) {
        super(context, R.style.DialogFullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_time_and_date);
        // Whole minutes, so the same date and time picked for both ends compare equal.
        calendarFromDate = Calendar.getInstance();
        calendarFromDate.set(Calendar.SECOND, 0);
        calendarFromDate.set(Calendar.MILLISECOND, 0);
        calendarToDate = (Calendar) calendarFromDate.clone();
        now = Calendar.getInstance();
        setCanceledOnTouchOutside(false);
        txtFromTime = findViewById(R.id.txtFromTime);
        txtToTime = findViewById(R.id.txtToTime);
        btnConfirm = findViewById(R.id.btn_confirm);
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);

        // Both date labels start with today's date in dd/MM form. The time labels stay empty until
        // a time is picked, and confirm checks for that.
        String date = DateUtils.formatDateToString(new Date(),"dd/MM");
        txtFromDate.setText(date);
        txtToDate.setText(date);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        txtFromTime.setTextSize(14);

        btnConfirm.setOnClickListener(v -> {
            // For example, a start and end both at 14:00 on the same day compare equal and show
            // the error toast.
            if (calendarFromDate.after(calendarToDate)|| calendarFromDate.equals(calendarToDate)){
                Toast.makeText(getContext(),R.string.valid_from_to_time,Toast.LENGTH_SHORT).show();
            }else {
                if (listener !=null){
                    if (txtFromTime.getText().toString().isEmpty()||txtToTime.getText().toString().isEmpty()){
                        Toast.makeText(getContext(),R.string.please_enter_the_missing_fields,Toast.LENGTH_SHORT).show();
                    }else {
                        // The dialog is dismissed before the callback. The values passed are the
                        // calendars' times with seconds and milliseconds at zero.
                        dismiss();
                        listener.onConfirmClickListener(calendarFromDate.getTimeInMillis(),calendarToDate.getTimeInMillis());
                    }
                }
            }

        });

        findViewById(R.id.rlTimeFrom).setOnClickListener(v -> {
            // Pickers open on the stored hour and minute, in 24-hour mode.
            new TimePickerDialog(getContext(),chooseStartTimeListener,calendarFromDate.get(Calendar.HOUR_OF_DAY),calendarFromDate.get(Calendar.MINUTE),true).show();
        });

        findViewById(R.id.rlTimeTo).setOnClickListener(v -> {
            new TimePickerDialog(getContext(),chooseEndTimeListener,calendarToDate.get(Calendar.HOUR_OF_DAY),calendarToDate.get(Calendar.MINUTE),true).show();
        });

        findViewById(R.id.rlFromDate).setOnClickListener(v -> {
            new DatePickerDialog(getContext(),dateFromPickerListener,
                    calendarFromDate.get(Calendar.YEAR),
                    calendarFromDate.get(Calendar.MONTH),
                    calendarFromDate.get(Calendar.DAY_OF_MONTH)).show();
        });

        findViewById(R.id.rlToDate).setOnClickListener(v -> {
            DatePickerDialog datePicker = new DatePickerDialog(getContext(),dateToPickerListener,
                    calendarToDate.get(Calendar.YEAR),
                    calendarToDate.get(Calendar.MONTH),
                    calendarToDate.get(Calendar.DAY_OF_MONTH));
            // Days before today are disabled in the end-date picker. The start-date picker has no
            // such limit, so only its listener's check rejects past days.
            datePicker.getDatePicker().setMinDate(new Date().getTime());
            datePicker.show();
        });

    }

    /**
     * Gives day and month only; for example, 5 March becomes "05/03".
     */
    private String formatDate(Calendar calendar){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
        return sdf.format(calendar.getTimeInMillis());
    }

    /**
     * 24-hour clock; for example, 2:05 pm becomes "14:05".
     */
    private String formatTime(Calendar calendar){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(calendar.getTimeInMillis());
    }

    /**
     * Builds a trial moment from the stored start date and the picked time, then compares it with
     * now. If the dialog was opened at 09:45 today, picking 09:00 only shows a toast, while 14:00
     * is stored and shown. Only the hour and minute are copied into the start calendar, so its
     * zeroed seconds stay zero.
     */
    private final TimePickerDialog.OnTimeSetListener chooseStartTimeListener = (view, hourOfDay, minute) -> {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendarFromDate.get(Calendar.YEAR),calendarFromDate.get(Calendar.MONTH),calendarFromDate.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
        calendar.set(Calendar.MINUTE,minute);
        if (calendar.before(now)){
            Toast.makeText(getContext(),R.string.please_do_not_choose_from_time_in_the_pass,Toast.LENGTH_SHORT).show();
        }else {
            calendarFromDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
            calendarFromDate.set(Calendar.MINUTE,minute);
            txtFromTime.setText(formatTime(calendarFromDate));
        }

    };

    /**
     * Checks the picked day together with the stored start time. DatePicker months are zero-based
     * like Calendar's, so they pass through unchanged, and on success only the date fields of the
     * start calendar change.
     */
    private final DatePickerDialog.OnDateSetListener dateFromPickerListener = (view, year, month, dayOfMonth) -> {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY,calendarFromDate.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE,calendarFromDate.get(Calendar.MINUTE));
        if (calendar.before(now)){
            Toast.makeText(getContext(),R.string.please_do_not_choose_in_the_pass,Toast.LENGTH_LONG).show();
        }else {
            calendarFromDate.set(year,month,dayOfMonth);
            txtFromDate.setText(formatDate(calendarFromDate));
        }
    };

    /**
     * Same check as for the start date, but against the stored end time, and it updates only the
     * end calendar and label.
     */
    private final DatePickerDialog.OnDateSetListener dateToPickerListener = (view, year, month, dayOfMonth) -> {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY,calendarToDate.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE,calendarToDate.get(Calendar.MINUTE));
        if (calendar.before(now)){
            Toast.makeText(getContext(),R.string.please_do_not_choose_in_the_pass,Toast.LENGTH_LONG).show();
        }else {
            calendarToDate.set(year,month,dayOfMonth);
            txtToDate.setText(formatDate(calendarToDate));
        }

    };

    /**
     * Mirrors the start-time check, using the end calendar's date; Calendar.DATE and DAY_OF_MONTH
     * are the same field.
     */
    private final TimePickerDialog.OnTimeSetListener chooseEndTimeListener = (view, hourOfDay, minute) -> {

        Calendar calendar = Calendar.getInstance();
        calendar.set(calendarToDate.get(Calendar.YEAR),calendarToDate.get(Calendar.MONTH),calendarToDate.get(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
        calendar.set(Calendar.MINUTE,minute);

        if (calendar.before(now)){
            Toast.makeText(getContext(),R.string.please_do_not_choose_to_time_in_the_pass,Toast.LENGTH_SHORT).show();
        }else {
            calendarToDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
            calendarToDate.set(Calendar.MINUTE,minute);
            txtToTime.setText(formatTime(calendarToDate));
        }


    };


    /**
     * Receives the confirmed range as start and end epoch milliseconds.
     */
    public interface OnButtonClickListenerDialog{
        void onConfirmClickListener(long from,long to);
    }
}
