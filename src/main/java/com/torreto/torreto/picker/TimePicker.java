package com.torreto.torreto.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.torreto.torreto.R;

import java.util.Calendar;

/**
 * Date wheels from this year on, plus hour and minute wheels.
 */
public class TimePicker extends DatePicker {

	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.time_picker);
		hourPicker = (NumberPicker) findViewById(R.id.time_hours);
		minutePicker = (NumberPicker) findViewById(R.id.time_minutes);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		Calendar now = Calendar.getInstance();
		yearPicker.setMinValue(now.get(Calendar.YEAR));
		yearPicker.setMaxValue(now.get(Calendar.YEAR) + 10);
		setCalendar(now);
	}

	@Override
	public void setCalendar(Calendar calendar) {
		super.setCalendar(calendar);
		if (hourPicker != null) {
			hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
			minutePicker.setValue(calendar.get(Calendar.MINUTE));
		}
	}

	public int getHour() {
		return hourPicker.getValue();
	}

	public int getMin() {
		return minutePicker.getValue();
	}
}
