/*
 * Shows a bottom dialog with an hour picker and a minute picker, then sends the chosen time to a
 * callback as text. The constructor parses the start and end times and builds the dialog and its
 * views. show() fills both pickers and starts them at the start time's hour and minute. The picker
 * listeners keep selHour and selMinute current, and the confirm button formats them and calls the
 * handler.
 */
package com.wp.jiajia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

// 时间选择（时:分），结果为 "HH:mm:00"（与免扰设置里的 "00:00:00" 同格式）
public class TimeSelector {
    /**
     * Date-time pattern used to parse the start and end strings given to the constructor.
     */
    private final String FORMAT_STR = "yyyy-MM-dd HH:mm";

    private Dialog seletorDialog;
    private PickerView hour_pv, minute_pv;
    private TextView tv_cancle, tv_select;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Context context;
    private ResultHandler handler;

    private ArrayList<String> hour = new ArrayList<String>();
    private ArrayList<String> minute = new ArrayList<String>();
    /**
     * The hour and minute the user has picked so far. show() sets them and the picker callbacks
     * update them.
     */
    private int selHour, selMinute;

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * startTime and endTime must match FORMAT_STR. Only the start's hour and minute seed the
     * pickers; the end time is used only by the range check in show().
     */
    public TimeSelector(Context context, ResultHandler resultHandler, String startTime, String endTime) {
        this.context = context;
        this.handler = resultHandler;
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.setTime(TimeUtil.parse(startTime, FORMAT_STR));
        endCalendar.setTime(TimeUtil.parse(endTime, FORMAT_STR));
        initDialog();
        initView();
    }

    public void show() {
        // If the start is not strictly before the end, nothing is shown and the lists are not
        // filled.
        if (startCalendar.getTime().getTime() >= endCalendar.getTime().getTime()) {
            return;
        }
        selHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        selMinute = startCalendar.get(Calendar.MINUTE);
        hour.clear();
        // The lists start at "00", so an item's index equals its value. That is why setSelected
        // below can take the hour or minute number as the index.
        for (int i = 0; i < 24; i++) {
            hour.add(fomatTimeUnit(i));
        }
        minute.clear();
        for (int i = 0; i < 60; i++) {
            minute.add(fomatTimeUnit(i));
        }
        hour_pv.setData(hour);
        hour_pv.setSelected(selHour);
        minute_pv.setData(minute);
        minute_pv.setSelected(selMinute);
        seletorDialog.show();
    }

    private void initDialog() {
        seletorDialog = new Dialog(context, R.style.time_dialog);
        // Back and outside taps do not close the dialog; only the two buttons dismiss it.
        seletorDialog.setCancelable(false);
        seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        seletorDialog.setContentView(R.layout.ui_dialog_time);
        Window window = seletorDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Makes the dialog window as wide as the screen, pinned to the bottom.
        windowParams.width = ScreenUtil.getInstance(context).getScreenWidth();
        window.setAttributes(windowParams);
    }

    private void initView() {
        hour_pv = (PickerView) seletorDialog.findViewById(R.id.ui_hour_pv);
        minute_pv = (PickerView) seletorDialog.findViewById(R.id.ui_minute_pv);
        tv_cancle = (TextView) seletorDialog.findViewById(R.id.ui_tv_cancle);
        tv_select = (TextView) seletorDialog.findViewById(R.id.ui_tv_select);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seletorDialog.dismiss();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-pads both parts and fixes seconds at 00. For example, hour 9 and minute 5
                // give "09:05:00".
                handler.handle(fomatTimeUnit(selHour) + ":" + fomatTimeUnit(selMinute) + ":00");
                seletorDialog.dismiss();
            }
        });
        hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Picker items are two-digit strings, so parseInt turns "07" into 7.
                selHour = Integer.parseInt(text);
            }
        });
        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selMinute = Integer.parseInt(text);
            }
        });
    }

    private String fomatTimeUnit(int unit) {
        // Pads one-digit values with a leading zero. For example, 7 gives "07" and 12 stays "12".
        return unit < 10 ? "0" + unit : String.valueOf(unit);
    }
}
