package com.torreto.torreto.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.torreto.torreto.R;

/**
 * Hour and minute wheels for a validity period; getMinutes() gives the total in minutes.
 */
public class ServiceTimePicker extends LinearLayout {

	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;

	public ServiceTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.service_time_picker, this);
		hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
		minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(15);
	}

	public String getMinutes() {
		return String.valueOf(hourPicker.getValue() * 60 + minutePicker.getValue());
	}
}
