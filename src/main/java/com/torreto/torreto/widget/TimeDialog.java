/*
 * Picks a value by mode: index 0 shows the date picker, 1 the service-time picker, and any other
 * value the date-and-time picker. On submit it checks the value, formats it as a string, passes it
 * to OnMyClickListener and closes. A rejected value shows a toast through the context, which must
 * then be a BaseActivity, and the dialog stays open.
 */
package com.torreto.torreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.picker.DatePicker;
import com.torreto.torreto.picker.OnMyClickListener;
import com.torreto.torreto.picker.ServiceTimePicker;
import com.torreto.torreto.picker.TimePicker;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.DateUtil;

import java.util.Calendar;

public class TimeDialog extends Dialog implements View.OnClickListener {

    DatePicker datePicker;

    TimePicker timePicker;

    ServiceTimePicker servicePicker;

    TextView submitView;

    TextView timeView;

    int type;

    OnMyClickListener onMyClickListener;

    private final Context context;


    /**
     * The index is stored as type and chooses the mode in onCreate.
     */
    public TimeDialog(Context context, int index, OnMyClickListener onMyClickListener) {
        super(context, R.style.date_white);
        this.onMyClickListener = onMyClickListener;
        this.type = index;
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity);
        datePicker = (DatePicker) findViewById(R.id.time_activity_date);
        timePicker = (TimePicker) findViewById(R.id.time_activity_time);
        servicePicker = (ServiceTimePicker) findViewById(R.id.time_activity_service);
        submitView = (TextView) findViewById(R.id.time_activity_btn);
        submitView.setOnClickListener(this);
        // Only the chosen picker is made visible; the others keep whatever visibility the layout
        // gives them.
        if (type == 0) {
            datePicker.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            servicePicker.setVisibility(View.VISIBLE);
        } else {
            timePicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Valid only after onCreate and for mode 0. setDateTime serves the date-time mode.
     */
    public void setTime(Calendar time) {
        datePicker.setCalendar(time);
    }

    /**
     * Used in the date-and-time mode, any type other than 0 or 1; it needs onCreate first, where
     * timePicker is found.
     */
    public void setDateTime(Calendar time) {
        timePicker.setCalendar(time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_activity_btn:
                String str = "";
                if (type == 0) {
                    Calendar calendar = Calendar.getInstance();
                    // Only year, month and day are set, so the current time of day carries over.
                    // Picking today therefore gives a moment no later than now, which is accepted;
                    // any later day is rejected.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay());
                    Calendar now = Calendar.getInstance();
                    if (calendar.after(now)) {
                        ((BaseActivity) (context)).showToastMsg("生日不能在未来哦");
                        return;
                    } else {
                        // The format gives a four-digit year and two-digit month and day, each
                        // followed by its Chinese unit character.
                        str = DateUtil.dateToStr(calendar.getTime(), "yyyy年MM月dd日");
                    }
                }else if(type == 1){
                    // The service mode passes the picker's string on without any check.
                    str = servicePicker.getMinutes();
                }
                else {
                    Calendar calendar = Calendar.getInstance();
                    // Seconds and milliseconds stay those of the moment getInstance ran, so any
                    // minute after the current one passes the check below.
                    calendar.set(timePicker.getYear(), timePicker.getMonth(), timePicker.getDay(),
                            timePicker.getHour(), timePicker.getMin());
                    Calendar now = Calendar.getInstance();
                    if (calendar.before(now)) {
                        ((BaseActivity) (context)).showToastMsg("活动时间不能早于当前时间");
                        return;
                    } else {
                        // The seconds field is always written as a literal 00, whatever the
                        // calendar holds.
                        str = DateUtil.dateToStr(calendar.getTime(), "yyyy-MM-dd HH:mm:00");
                    }
                }
                // Reached only when the check passes; the listener gets the string before the
                // dialog closes.
                onMyClickListener.onMyClick(str);
                this.dismiss();
                break;
        }
    }

}
