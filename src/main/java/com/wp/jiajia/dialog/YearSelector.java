/*
 * Shows a full-width dialog anchored to the bottom of the screen with a single picker wheel that
 * lists every year from the start bound's year to the end bound's year, and hands the chosen year
 * to a ResultHandler as a four-digit string. The constructor parses both bounds with the
 * "yyyy-MM-dd HH:mm" pattern and builds the dialog and its buttons once. Each show() call then
 * rechecks the range, rebuilds the year list, preselects the last year and attaches the selection
 * listener before displaying. The current pick lives in selectedCalender: the wheel writes it and
 * the confirm button reads it.
 */
package com.wp.jiajia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class YearSelector {
    /**
     * Pattern for the constructor's start and end strings, e.g. "2015-03-01 08:00".
     */
    private final String FORMAT_STR = "yyyy-MM-dd HH:mm";
    /**
     * Pattern used on confirm, so the handler receives only the year of selectedCalender, e.g.
     * "2018".
     */
    private final String FORMAT_DATE = "yyyy";

    private final int MAXMINUTE = 59;
    private int MAXHOUR = 23;
    private final int MINMINUTE = 0;
    private int MINHOUR = 0;
    private final int MAXMONTH = 12;
    private int startYear;
    private int endYear;

    private boolean spanYear;
    private Dialog seletorDialog;
    private PickerView year_pv;
    private TextView tv_cancle;
    private TextView tv_select;
    private TextView tv_title;
    /**
     * Reset to the end bound on every show(). The wheel listener changes only its YEAR field, so
     * the other fields keep the end bound's values.
     */
    private Calendar selectedCalender = Calendar.getInstance();
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Context context;
    private ResultHandler handler;

    private ArrayList<String> year;

    private String workStart_str;
    private String workEnd_str;

    /**
     * Bit set of scroll units that starts with both HOUR (1) and MINUTE (2) set, i.e. 3. Changed
     * by disScrollUnit.
     */
    private int scrollUnits = SCROLLTYPE.HOUR.value + SCROLLTYPE.MINUTE.value;

    public enum SCROLLTYPE {
        HOUR(1), MINUTE(2);
        public int value = 0;

        private SCROLLTYPE(int value) {
            this.value = value;
        }
    }

    public enum MODE {
        YMD(1), YMDHM(2);

        public int value = 0;

        private MODE(int value) {
            this.value = value;
        }
    }

    public YearSelector(Context context, ResultHandler resultHandler, String startTime, String endTime) {
        this.context = context;
        this.handler = resultHandler;
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.setTime(TimeUtil.parse(startTime, FORMAT_STR));
        endCalendar.setTime(TimeUtil.parse(endTime, FORMAT_STR));
        // initView looks up its views inside seletorDialog, so the dialog must exist first;
        // otherwise findViewById would be called on a null dialog.
        initDialog();
        initView(); // 不可颠倒
    }

    public void show() {
        // An empty or inverted range (start at or after end) makes show() return without
        // displaying anything.
        if (startCalendar.getTime().getTime() >= endCalendar.getTime().getTime()) {
            return;
        }
        if (!excuteWorkTime()) {
            return;
        }
        initParameter();
        initTimer();
        addListener();
        seletorDialog.show();

    }

    /**
     * With either work-time string empty, returns true and changes nothing. When both are set, it
     * compares hour-and-minute values derived from the bounds. For the rejected combinations it
     * shows a long toast and returns false, which keeps the dialog hidden. Otherwise it may narrow
     * the bounds and sets MINHOUR and MAXHOUR from them.
     */
    private boolean excuteWorkTime() {
        if (!TextUtils.isEmpty(workStart_str) && !TextUtils.isEmpty(workEnd_str)) {
            String[] splitStart = workStart_str.split(":");
            String[] splitEnd = workEnd_str.split(":");
            Calendar startCalendarCopy = Calendar.getInstance();
            Calendar endCalendarCopy = Calendar.getInstance();
            startCalendarCopy.setTime(startCalendar.getTime());
            endCalendarCopy.setTime(endCalendar.getTime());
            Calendar startWorkH_M = Calendar.getInstance();
            Calendar endWorkH_M = Calendar.getInstance();
            Calendar startoByOrderH_M = Calendar.getInstance();
            Calendar endoByOrderH_M = Calendar.getInstance();
            startWorkH_M.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
            startWorkH_M.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
            endWorkH_M.set(Calendar.HOUR_OF_DAY, endCalendar.get(Calendar.HOUR_OF_DAY));
            endWorkH_M.set(Calendar.MINUTE, endCalendar.get(Calendar.MINUTE));
            startoByOrderH_M.set(Calendar.HOUR_OF_DAY, startCalendarCopy.get(Calendar.HOUR_OF_DAY));
            startoByOrderH_M.set(Calendar.MINUTE, startCalendarCopy.get(Calendar.MINUTE));
            endoByOrderH_M.set(Calendar.HOUR_OF_DAY, endCalendarCopy.get(Calendar.HOUR_OF_DAY));
            endoByOrderH_M.set(Calendar.MINUTE, endCalendarCopy.get(Calendar.MINUTE));
            if (startWorkH_M.getTime().getTime() == endWorkH_M.getTime().getTime() || (
                    (startoByOrderH_M.getTime().getTime() <
                            startWorkH_M.getTime().getTime())
                            && endoByOrderH_M.getTime().getTime() <
                            startWorkH_M.getTime().getTime())) {
                Toast.makeText(context, "Wrong parames!", Toast.LENGTH_LONG).show();
                return false;
            }
            startCalendar.setTime(startCalendar.getTime().getTime() < startCalendarCopy.getTime().getTime()
                    ? startCalendarCopy.getTime() : startCalendar.getTime());
            endCalendar.setTime(endCalendar.getTime().getTime() > endCalendarCopy.getTime().getTime()
                    ? endCalendarCopy.getTime() : endCalendar.getTime());
            MINHOUR = startCalendarCopy.get(Calendar.HOUR_OF_DAY);
            MAXHOUR = endCalendarCopy.get(Calendar.HOUR_OF_DAY);
        }
        return true;
    }

    private void initDialog() {
        if (seletorDialog == null) {
            seletorDialog = new Dialog(context, R.style.time_dialog);
            // Not cancelable, so the back key does not close it; only the two buttons dismiss it.
            seletorDialog.setCancelable(false);
            seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seletorDialog.setContentView(R.layout.dialog_year);
            Window window = seletorDialog.getWindow();
            // Anchored to the bottom edge and widened to the full screen width reported by
            // ScreenUtil.
            window.setGravity(Gravity.BOTTOM);
            final WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = ScreenUtil.getInstance(context).getScreenWidth();
            window.setAttributes(windowParams);
        }
    }

    /**
     * Left-pads to two digits: 7 gives "07", and 12 gives "12".
     */
    private String fomatTimeUnit(int unit) {
        return unit < 10 ? "0" + String.valueOf(unit) : String.valueOf(unit);
    }

    private void initView() {
        year_pv = (PickerView) seletorDialog.findViewById(R.id.year_pv);
        tv_cancle = (TextView) seletorDialog.findViewById(R.id.tv_cancle);
        tv_select = (TextView) seletorDialog.findViewById(R.id.tv_select);
        tv_title = (TextView) seletorDialog.findViewById(R.id.tv_title);
        // 取消按钮
        tv_cancle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        seletorDialog.dismiss();
                    }
                });
        // 确定按钮
        tv_select.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the wheel was never moved, this reports the end bound's year.
                        handler.handle(TimeUtil.format(selectedCalender.getTime(), FORMAT_DATE));
                        seletorDialog.dismiss();
                    }
                });
    }

    private void initParameter() {
        startYear = startCalendar.get(Calendar.YEAR);
        endYear = endCalendar.get(Calendar.YEAR);
        spanYear = startYear != endYear;
        // Starting the pick at the end bound matches loadComponent, which highlights the last and
        // latest year.
        selectedCalender.setTime(endCalendar.getTime());
    }

    /**
     * For start 2015 and end 2018 this builds ["2015","2016","2017","2018"]. When both bounds
     * share a year, the list holds that single year.
     */
    private void initTimer() {
        initArrayList();
        if (!spanYear) {
            year.add(String.valueOf(startYear));
        } else {
            for (int i = startYear; i <= endYear; i++) {
                year.add(String.valueOf(i));
            }
        }

        loadComponent();
    }

    /**
     * One list is reused across show() calls and cleared each time, so years are not appended
     * twice.
     */
    private void initArrayList() {
        if (year == null)
            year = new ArrayList<String>();
        year.clear();
    }

    private void addListener() {
        year_pv.setOnSelectListener(
                new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        // The wheel text comes from the year strings set in loadComponent, so it
                        // parses as a decimal year.
                        selectedCalender.set(Calendar.YEAR, Integer.parseInt(text));
                    }
                });
    }

    /*
     * 在此添加滚轮组件
     */
    private void loadComponent() {

        year_pv.setData(year);
        // Index size()-1 is the latest year, e.g. index 3 of four years, which matches
        // selectedCalender's starting value.
        year_pv.setSelected(year.size() - 1);
        excuteScroll();

    }

    private void excuteScroll() {
        // With a single year there is nothing to scroll to, so scrolling is turned off.
        year_pv.setCanScroll(year.size() > 1);
    }

    public void setNextBtTip(String nextBtTip) {
        tv_select.setText(nextBtTip);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Each listed unit XORs its bit into scrollUnits, so repeating a unit toggles it back. From 3,
     * passing HOUR and MINUTE gives 3^1=2, then 2^2=0. With no arguments the loop is skipped and
     * the value is reset to 3.
     */
    public int disScrollUnit(SCROLLTYPE... units) {
        if (units == null || units.length == 0) {
            scrollUnits = SCROLLTYPE.HOUR.value + SCROLLTYPE.MINUTE.value;
        }
        for (SCROLLTYPE unit : units) {
            scrollUnits = scrollUnits ^ unit.value;
        }
        return scrollUnits;
    }

    /**
     * YMD (1) flips both the HOUR and MINUTE bits, which clears them from the default of 3. YMDHM
     * (2) resets the value to both bits set.
     */
    public void setMode(MODE mode) {
        switch (mode.value) {
            case 1:
                disScrollUnit(SCROLLTYPE.HOUR, SCROLLTYPE.MINUTE);
                break;
            case 2:
                disScrollUnit();
                break;
            default:
                break;
        }
    }

    public void setIsLoop(boolean isLoop) {
        year_pv.setIsLoop(isLoop);
    }
}
