/*
 * An inline panel that lets the user pick a date, a 24-hour time or one entry from a list of
 * strings, then hides itself and passes the choice as a string to the registered listener. Callers
 * set it up with initPickerView or initNumberPickerView before showing it, and the selectedType
 * stored there decides on OK whether a list entry or a formatted date or time is sent. The date
 * bound helpers tie the date picker's limits to the current moment. setMinTime installs a listener
 * that snaps earlier times back to now, and unSetMinTime removes it.
 */
package com.seltevo.portal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.seltevo.portal.R;
import com.seltevo.portal.utils.DateUtils;
import com.seltevo.portal.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PickerView extends LinearLayout implements View.OnClickListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private NumberPicker numberPicker;
	private Button cancelButton, okButton;
	/**
	 * Holds one of the Type constants and decides what OK reports; it is overwritten by each init
	 * call.
	 */
	private int selectedType = Type.DATE;
	private PickerViewListener pickerViewListener;
	/**
	 * Index i here matches number picker value i; initNumberPickerView replaces this reference
	 * with the caller's list.
	 */
	private ArrayList<String> listData = new ArrayList<>();

	public class Type {
		public static final int DATE = 0;
		public static final int TIME = 1;
		public static final int NUMBER = 2;
	}

	public PickerView(Context context) {
		super(context);
		initView();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this view, which the
		// findViewById calls below depend on.
		View view = inflater.inflate(R.layout.view_date_picker, this);

		datePicker = view.findViewById(R.id.date_picker);
		timePicker = view.findViewById(R.id.time_picker);
		numberPicker = view.findViewById(R.id.number_picker);

		cancelButton = view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		okButton = view.findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons hide the panel, but only OK calls the listener, so cancelling produces no
		// callback at all.
		switch (v.getId()) {
		case R.id.cancel_button:
			setVisibility(View.GONE);
			break;
		case R.id.ok_button:
			setVisibility(View.GONE);
			if (selectedType == Type.NUMBER) {
				// The picker's range starts at 0 and its labels come from this same list, so its
				// value is a list index: with ["A","B","C"], value 2 sends "C".
				String date = listData.get(numberPicker.getValue());
				if (pickerViewListener != null) {
					pickerViewListener.selectedDate(date);
				}
			} else {
				saveDateOrTime();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Every type other than DATE takes the time branch; the string is parsed in that picker's own
	 * format.
	 */
	public void initPickerView(int type, String date) {
		this.selectedType = type;
		if (selectedType == Type.DATE) {
			datePicker.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.GONE);
			numberPicker.setVisibility(View.GONE);
			initDatePicker(date);
		} else {
			datePicker.setVisibility(View.GONE);
			timePicker.setVisibility(View.VISIBLE);
			numberPicker.setVisibility(View.GONE);
			initTimePicker(date);
		}
	}

	public void setMaxDate() {
		// The limit is the moment of this call and does not move afterwards.
		if (datePicker != null)
			datePicker.setMaxDate(new Date().getTime());
	}
	
	public void setMinDate() {
		if (datePicker != null)
			datePicker.setMinDate(new Date().getTime());
	}
	
	public void unSetMinDate() {
		if (datePicker != null)
			datePicker.setMinDate(0);
	}
	
	public void setMinTime() {
		final DateFormat sdf1 = new SimpleDateFormat("HH");
		final DateFormat sdf2 = new SimpleDateFormat("mm");
		String currentHour = sdf1.format(Calendar.getInstance().getTime());
		int currentMinute = Integer.parseInt(sdf2.format(Calendar.getInstance().getTime()));
		final	int currentHourValue = Integer.parseInt(currentHour);
		if (timePicker != null) {
			timePicker.setCurrentHour(currentHourValue);
			timePicker.setCurrentMinute(currentMinute);
			// reset the picker to now whenever a past time is chosen
			timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
				// The check only compares hours and minutes within the day, against the values
				// captured when setMinTime ran: with 14:30 captured, 14:20 and 13:59 are reset,
				// while 15:00 is kept.
				if(hourOfDay < currentHourValue || (hourOfDay == currentHourValue && minute < currentMinute)) {
					Toast.makeText(getContext(), R.string.You_can_not_choose_past_date, Toast.LENGTH_SHORT).show();
					view.setCurrentHour(currentHourValue);
					view.setCurrentMinute(currentMinute);
				}
			});
		}
	}

	public void unSetMinTime() {
		if (timePicker != null) {
			// Removing the listener first means the reset to now below, and any later change, is
			// no longer checked against the old minimum.
			timePicker.setOnTimeChangedListener(null);
			final DateFormat sdf1 = new SimpleDateFormat("HH");
			final DateFormat sdf2 = new SimpleDateFormat("mm");
			String currentHour = sdf1.format(Calendar.getInstance().getTime());
			int currentMinute = Integer.parseInt(sdf2.format(Calendar.getInstance().getTime()));
			final	int currentHourValue = Integer.parseInt(currentHour);
			timePicker.setCurrentMinute(currentMinute);
			timePicker.setCurrentHour(currentHourValue);
		}
	}
	
	public void initNumberPickerView(ArrayList<String> numberData, String data) {
		this.selectedType = Type.NUMBER;
		this.listData = numberData;
		datePicker.setVisibility(View.GONE);
		timePicker.setVisibility(View.GONE);
		numberPicker.setVisibility(View.VISIBLE);
		
		String[] numberValue = numberData.toArray(new String[numberData.size()]);

        // The old values are dropped first, so a longer list's maximum never indexes past them.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(numberValue.length-1);
        numberPicker.setDisplayedValues(numberValue);
		// The first equal entry is preselected; with an empty or unmatched value the picker keeps
		// the value it already had.
		if (!Utils.isEmpty(data)) {
			for (int i = 0; i < numberData.size(); i++) {
				if (numberData.get(i).equals(data)) {
					numberPicker.setValue(i);
					break;
				}
			}
		}
	}

	private void initDatePicker(String date) {
		Calendar c = Calendar.getInstance();
		// An empty string leaves the calendar at the current date.
		if (!Utils.isEmpty(date))
			c.setTime(
					DateUtils.formatStringToDate(date, "dd/MM/yyyy"));
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is what updateDate expects.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		datePicker.updateDate(year, month, day);
	}

	private void initTimePicker(String date) {
		Calendar c = Calendar.getInstance();
		if (!Utils.isEmpty(date))
			c.setTime(
					DateUtils.formatStringToDate(date, "HH:mm"));
		int h = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		timePicker.setCurrentHour(h);
		timePicker.setCurrentMinute(min);
		timePicker.setIs24HourView(true);

	}

	private void saveDateOrTime() {
		String value = "";
		if (selectedType == Type.DATE) {
			int y = datePicker.getYear();
			// getMonth is zero-based, so 1 is added; day 5 with month index 2 becomes "05/03/"
			// followed by the year, the same dd/MM/yyyy form that initDatePicker parses.
			int m = datePicker.getMonth() + 1;
			String stringM = m < 10 ? "0" + m : m + "";
			int d = datePicker.getDayOfMonth();
			String stringd = d < 10 ? "0" + d : d + "";
			value = stringd + "/" + stringM + "/" + y;
		} else {
			int h = timePicker.getCurrentHour();
			// Zero-padded HH:mm: hour 9 and minute 5 give "09:05", the form initTimePicker reads
			// back.
			String stringH = h < 10 ? "0" + h : h + "";
			int min = timePicker.getCurrentMinute();
			String stringMin = min < 10 ? "0" + min : min + "";
			value = stringH + ":" + stringMin;
		}

		if (pickerViewListener != null) {
			pickerViewListener.selectedDate(value);
		}

	}

	public void setPickerViewListener(PickerViewListener pickerViewListener
			) {
		this.pickerViewListener = pickerViewListener;
	}

	/**
	 * This callback receives the result for all three modes, list entries and times included.
	 */
	public interface PickerViewListener {
		void selectedDate(String date);
	}

}
