/*
 * Lets the user pick a year, month and day between two bounds given as "yyyy-MM-dd HH:mm" strings,
 * and passes the choice to a ResultHandler as "yyyy-MM-dd". The constructor parses the bounds and
 * builds the dialog and its views once. show() resets the selection to the start date and fills
 * the year wheel. A change cascades down the wheels: a new year calls refreshMonth, which clamps
 * the month and calls refreshDay, which clamps the day, so the picked values stay inside the
 * range.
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

// 日期选择（年-月-日），结果为 "yyyy-MM-dd"，范围 [start, end]
public class DateSelector {
    /**
     * Both bound strings are parsed with this pattern; only their date fields are used afterwards.
     */
    private final String FORMAT_STR = "yyyy-MM-dd HH:mm";

    private Dialog seletorDialog;
    private PickerView year_pv, month_pv, day_pv;
    private TextView tv_cancle, tv_select;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Context context;
    private ResultHandler handler;

    private ArrayList<String> year = new ArrayList<String>();
    private ArrayList<String> month = new ArrayList<String>();
    private ArrayList<String> day = new ArrayList<String>();
    /**
     * The current wheel values; selMonth and selDay are 1-based, unlike Calendar.MONTH.
     */
    private int selYear, selMonth, selDay;

    public interface ResultHandler {
        void handle(String date);
    }

    public DateSelector(Context context, ResultHandler resultHandler, String startTime, String endTime) {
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
        // If the start is equal to or after the end, nothing is shown and the handler is never
        // called.
        if (startCalendar.getTime().getTime() >= endCalendar.getTime().getTime()) {
            return;
        }
        selYear = startCalendar.get(Calendar.YEAR);
        // Calendar months are 0-based, hence the +1.
        selMonth = startCalendar.get(Calendar.MONTH) + 1;
        selDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        year.clear();
        for (int i = startCalendar.get(Calendar.YEAR); i <= endCalendar.get(Calendar.YEAR); i++) {
            year.add(String.valueOf(i));
        }
        year_pv.setData(year);
        // Index 0 is the start year.
        year_pv.setSelected(0);
        // A range within one year locks the year wheel.
        year_pv.setCanScroll(year.size() > 1);
        refreshMonth();
        // Called on every show; each setter replaces the previous listener rather than adding
        // another.
        addListener();
        seletorDialog.show();
    }

    private void initDialog() {
        seletorDialog = new Dialog(context, R.style.time_dialog);
        // Back presses and outside touches do not close the dialog; only the two buttons do.
        seletorDialog.setCancelable(false);
        seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        seletorDialog.setContentView(R.layout.ui_dialog_date);
        Window window = seletorDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = ScreenUtil.getInstance(context).getScreenWidth();
        window.setAttributes(windowParams);
    }

    private void initView() {
        year_pv = (PickerView) seletorDialog.findViewById(R.id.ui_year_pv);
        month_pv = (PickerView) seletorDialog.findViewById(R.id.ui_month_pv);
        day_pv = (PickerView) seletorDialog.findViewById(R.id.ui_day_pv);
        tv_cancle = (TextView) seletorDialog.findViewById(R.id.ui_tv_cancle);
        tv_select = (TextView) seletorDialog.findViewById(R.id.ui_tv_select);
        // The year wheel never wraps around. The month and day wheels keep PickerView's default
        // looping.
        year_pv.setIsLoop(false);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seletorDialog.dismiss();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month and day are zero-padded: month 3, day 7 produce "-03-07" after the year.
                handler.handle(selYear + "-" + fomatTimeUnit(selMonth) + "-" + fomatTimeUnit(selDay));
                seletorDialog.dismiss();
            }
        });
    }

    private void addListener() {
        year_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Wheel text such as "07" parses to 7.
                selYear = Integer.parseInt(text);
                refreshMonth();
            }
        });
        month_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selMonth = Integer.parseInt(text);
                refreshDay();
            }
        });
        day_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selDay = Integer.parseInt(text);
            }
        });
    }

    // 按所选年份重建月份列表（首尾年份受范围限制）
    private void refreshMonth() {
        // If the start falls in month 11, the start year offers months 11 to 12, while a year
        // strictly between the bounds offers 1 to 12.
        int min = selYear == startCalendar.get(Calendar.YEAR) ? startCalendar.get(Calendar.MONTH) + 1 : 1;
        int max = selYear == endCalendar.get(Calendar.YEAR) ? endCalendar.get(Calendar.MONTH) + 1 : 12;
        // Clamps the previous month into the new range. For example, 11 becomes 2 when the end
        // year only reaches month 2.
        selMonth = Math.max(min, Math.min(max, selMonth));
        month.clear();
        for (int i = min; i <= max; i++) {
            month.add(fomatTimeUnit(i));
        }
        month_pv.setData(month);
        // Turns the month into a list index: with min 11 and month 12 the index is 1.
        month_pv.setSelected(selMonth - min);
        month_pv.setCanScroll(month.size() > 1);
        // The day list depends on both year and month, so it is always rebuilt after the months.
        refreshDay();
    }

    // 按所选年月重建日期列表
    private void refreshDay() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, month and day set next count.
        c.clear();
        c.set(selYear, selMonth - 1, 1);
        boolean first = selYear == startCalendar.get(Calendar.YEAR) && selMonth == startCalendar.get(Calendar.MONTH) + 1;
        boolean last = selYear == endCalendar.get(Calendar.YEAR) && selMonth == endCalendar.get(Calendar.MONTH) + 1;
        int min = first ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1;
        // getActualMaximum gives the real month length, such as 29 for February in a leap year.
        int max = last ? endCalendar.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A selected day 31 becomes 30 when a 30-day month is chosen.
        selDay = Math.max(min, Math.min(max, selDay));
        day.clear();
        for (int i = min; i <= max; i++) {
            day.add(fomatTimeUnit(i));
        }
        day_pv.setData(day);
        day_pv.setSelected(selDay - min);
        day_pv.setCanScroll(day.size() > 1);
    }

    private String fomatTimeUnit(int unit) {
        // Pads single digits: 7 becomes "07" and 12 stays "12".
        return unit < 10 ? "0" + unit : String.valueOf(unit);
    }
}
