/*
 * Screen for the do-not-disturb setting of one house account, passed in as the "buildcode" extra.
 * The starting mode comes from the matching Disturb entry in AccessActivity.listdis. Two check
 * images then move among three states: 0 off, 1 always on, 2 on within a time window. Submit sends
 * the state through LinphoneManager.instance.scanopendoor with a sequence number tied to that
 * state. MsgStateUpdata matches the delivery result by that number and, on success, calls
 * ParceCode.login, waits 1.5 s, closes the progress dialog and finishes. GoOpen, GoTime and
 * onClick keep state, always_dis and always_time consistent with each other.
 */
package com.wp.jiajia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wp.jiajia.bean.Disturb;
import com.wp.jiajia.dialog.TimeSelector;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.squirrel.LinphoneManager;

public class DisturbAct extends BaseActivity implements View.OnClickListener {
    private ImageView push_distrib, push_time, disturb_exit;
    private TextView disturb_from, disturb_to, disturb_door;
    private Button disturb_submit;
    private LinearLayout disturb_layout;
    private TimeSelector timeSelector;
    private Context context;
    private static final String TAG = "DisturbAct";
    /**
     * Shown on submit and closed by whichever comes first, the 5 s timeout or a delivery callback;
     * it stays null until the first submit, hence the null checks.
     */
    private static ProgressDialog dialog;
    /**
     * Upper bound for every TimeSelector, in the same "yyyy-MM-dd HH:mm" form that getCurrentTime
     * produces for the lower bound.
     */
    public static String EndTime = "2160-12-31 00:00";
    private String buildcode;
    /**
     * Mirror the two checkboxes; onClick flips them only after GoOpen or GoTime has read the old
     * value.
     */
    private boolean always_dis = false;
    private boolean always_time = false;
    /**
     * Mode sent on submit and passed to Disturb.getDisturb as its last argument: 0 off, 1 always
     * on, 2 timed window.
     */
    private int state = 0;
    /**
     * Decline value read from the matching Disturb entry; it stays 0 when nothing matches, so the
     * screen starts in the off mode.
     */
    private int disdurb_int = 0;
    String fromTime, toTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disturb);
        context = this;
        initView();
    }

    @Override
    public void MsgStateUpdata(String msg, String content, int errno, long seq) {
        // The sequence numbers 111, 1111 and 11111 are the ones onClick sends for states 2, 1 and
        // 0, and every one of them gets the same success handling.
        if (errno == Constract.squirrelMessageDelivered && seq == 111) {
            ParceCode.login();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtil.Toast(DisturbAct.this, "设置成功");
                    finish();
                }
            }, 1500);
        } else if (errno == Constract.squirrelMessageDelivered && seq == 1111) {
            ParceCode.login();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtil.Toast(DisturbAct.this, "设置成功");
                    finish();
                }
            }, 1500);
        } else if (errno == Constract.squirrelMessageDelivered && seq == 11111) {
            ParceCode.login();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtil.Toast(DisturbAct.this, "设置成功");
                    finish();
                }
            }, 1500);
        } else if (errno == Constract.squirrelMessageNotDelivered) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showToast(DisturbAct.this, "设置失败");
        }
    }

    private void initView() {
        push_distrib = (ImageView) findViewById(R.id.disturb_open);
        push_time = (ImageView) findViewById(R.id.disturb_settime);
        disturb_from = (TextView) findViewById(R.id.disturb_from);
        disturb_to = (TextView) findViewById(R.id.disturb_to);
        disturb_door = (TextView) findViewById(R.id.disturb_door);
        disturb_submit = (Button) findViewById(R.id.disturb_submit);
        disturb_exit = (ImageView) findViewById(R.id.disturb_exit);
        disturb_layout = (LinearLayout) findViewById(R.id.disturb_layout);
        buildcode = getIntent().getStringExtra("buildcode");
        // buildcode is dereferenced for each entry, so the extra must be present whenever listdis
        // is non-null; if several entries match, the last one sets the labels and decline value.
        if (AccessActivity.listdis != null) {
            for (Disturb d : AccessActivity.listdis) {
                if (buildcode.equals(d.getHouseAccount())) {
                    disturb_from.setText("" + d.getParam().getTimerule().getBegin_time());
                    disturb_to.setText("" + d.getParam().getTimerule().getEnd_time());
                    disdurb_int = d.getDecline();
                }
            }
        }
        // Decline codes map one-to-one onto state; any other value leaves state at 0 and the
        // images and layout as the XML defines them.
        if (disdurb_int == 1) {
            state = 1;
            push_distrib.setImageResource(R.drawable.check_on);
            push_time.setImageResource(R.drawable.check_off);
            always_dis = true;
            always_time = false;
            disturb_layout.setVisibility(View.GONE);
        } else if (disdurb_int == 2) {
            state = 2;
            push_distrib.setImageResource(R.drawable.check_on);
            push_time.setImageResource(R.drawable.check_on);
            always_time = true;
            always_dis = true;
            disturb_layout.setVisibility(View.VISIBLE);
        } else if (disdurb_int == 0) {
            state = 0;
            push_distrib.setImageResource(R.drawable.check_off);
            push_time.setImageResource(R.drawable.check_off);
            always_time = false;
            always_dis = false;
            disturb_layout.setVisibility(View.GONE);
        }
        disturb_from.setOnClickListener(this);
        disturb_to.setOnClickListener(this);
        disturb_submit.setOnClickListener(this);
        disturb_exit.setOnClickListener(this);
        disturb_door.setText(getIntent().getStringExtra("door"));
        push_distrib.setOnClickListener(this);
        push_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disturb_submit:
                fromTime = toStr(disturb_from);
                toTime = toStr(disturb_to);
                // The 5 s runnable closes the dialog even if no delivery callback ever arrives,
                // but only the callback finishes the activity.
                dialog = ProgressDialog.show(context, "免扰设置", "");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, 5000);
                // Only state 2 sends the picked window; states 1 and 0 send fixed times, so the
                // labels matter only in timed mode.
                if (state == 2) {
                    String disturb = Disturb.getDisturb(fromTime, toTime, buildcode, state);
                    LinphoneManager.instance.scanopendoor("appsetdisturb", disturb, 111);
                } else if (state == 1) {
                    String disturb = Disturb.getDisturb("00:00:00", "00:00:00", buildcode, state);
                    LinphoneManager.instance.scanopendoor("appsetdisturb", disturb, 1111);
                } else if (state == 0) {
                    state = 0;
                    String disturb = Disturb.getDisturb("00:00:01", "00:00:01", buildcode, state);
                    LinphoneManager.instance.scanopendoor("appsetdisturb", disturb, 11111);
                }
                break;
            case R.id.disturb_from:
                // The picker offers times from now up to EndTime, and the chosen string goes
                // straight into the label, which submit reads later.
                timeSelector = new TimeSelector(DisturbAct.this, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        disturb_from.setText(time);
                    }
                }, getCurrentTime(), EndTime);
                timeSelector.show();
                break;
            case R.id.disturb_to:
                timeSelector = new TimeSelector(DisturbAct.this, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        disturb_to.setText(time);
                    }
                }, getCurrentTime(), EndTime);
                timeSelector.show();
                break;
            case R.id.disturb_exit:
                finish();
                break;
            case R.id.disturb_open:
                // GoOpen must run before the flip, because it branches on the old value. Example:
                // at state 0 (always_dis false) a tap sets state 1, and then always_dis becomes
                // true.
                GoOpen();
                always_dis = !always_dis;
                break;
            case R.id.disturb_settime:
                GoTime();
                always_time = !always_time;
                break;
        }
    }

    /**
     * Turning the timed mode on also checks always-on, since state 2 implies it. Turning it off
     * falls back to 1 or 0 depending on always_dis. Example: from state 2 a tap hides the window,
     * sets state 1 because always_dis is true, and onClick then makes always_time false.
     */
    private void GoTime() {
        if (!always_time) {
            state = 2;
            push_time.setImageResource(R.drawable.check_on);
            push_distrib.setImageResource(R.drawable.check_on);
            always_dis = true;
            disturb_layout.setVisibility(View.VISIBLE);
        } else {
            push_time.setImageResource(R.drawable.check_off);
            if (always_dis) {
                state = 1;
            } else {
                state = 0;
            }
            disturb_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Turning always-on off also clears the timed box and always_time, because a window without
     * always-on is not one of the three states; onClick then flips always_dis.
     */
    private void GoOpen() {
        if (!always_dis) {
            push_distrib.setImageResource(R.drawable.check_on);
            state = 1;
        } else {
            state = 0;
            push_distrib.setImageResource(R.drawable.check_off);
            push_time.setImageResource(R.drawable.check_off);
            always_time = false;
            disturb_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The Now time.
     *
     * @return the string
     */
    private String getCurrentTime() {
        // Produces the same pattern as EndTime, so both picker bounds share one format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPANESE);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

}
