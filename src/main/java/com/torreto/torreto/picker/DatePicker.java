package com.torreto.torreto.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.torreto.torreto.R;

import java.util.Calendar;

/**
 * Year, month and day wheels; the day range follows the chosen month. getMonth() is zero-based,
 * as Calendar takes it.
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	protected final NumberPicker yearPicker;
	protected final NumberPicker monthPicker;
	protected final NumberPicker dayPicker;

	public DatePicker(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.date_picker);
	}

	protected DatePicker(Context context, AttributeSet attrs, int layout) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(layout, this);
		yearPicker = (NumberPicker) findViewById(R.id.date_year);
		monthPicker = (NumberPicker) findViewById(R.id.date_month);
		dayPicker = (NumberPicker) findViewById(R.id.date_day);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		yearPicker.setMinValue(1900);
		yearPicker.setMaxValue(year);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		dayPicker.setMinValue(1);
		yearPicker.setOnValueChangedListener(this);
		monthPicker.setOnValueChangedListener(this);
		setCalendar(Calendar.getInstance());
	}

	public void setCalendar(Calendar calendar) {
		yearPicker.setValue(calendar.get(Calendar.YEAR));
		monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
		updateDays();
		dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		updateDays();
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), getMonth(), 1);
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return yearPicker.getValue();
	}

	public int getMonth() {
		return monthPicker.getValue() - 1;
	}

	public int getDay() {
		return dayPicker.getValue();
	}
}
