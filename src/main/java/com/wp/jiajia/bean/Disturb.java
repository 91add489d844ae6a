/*
 * Builds the JSON command that sets a do-not-disturb time window for a house account. getDisturb
 * fills a Disturb, its ParamsBean and the nested TimeruleBean, then Gson turns the object tree
 * into a string. The nesting of the classes matches the nesting of the JSON. Gson uses the field
 * names as keys, so renaming a field changes the text that is sent.
 */
package com.wp.jiajia.bean;

import com.google.gson.Gson;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.xmpp.constant.MyApplication;

//免打扰设置

public class Disturb {

    /**
     * cmd : disturb
     * param : {"timerule":{"begin_time":...,"end_time":...}}
     */

    private String cmd;
    private String appAccount;
    private String houseAccount;
    /**
     * Written as a JSON number. Being an int, it is always present in the output and is 0 when
     * never set.
     */
    private int decline;
    private ParamsBean param;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getAppAccount() {
        return appAccount;
    }

    public void setAppAccount(String appAccount) {
        this.appAccount = appAccount;
    }

    public String getHouseAccount() {
        return houseAccount;
    }

    public void setHouseAccount(String houseAccount) {
        this.houseAccount = houseAccount;
    }

    public int getDecline() {
        return decline;
    }

    public void setDecline(int decline) {
        this.decline = decline;
    }

    public ParamsBean getParam() {
        return param;
    }

    public void setParam(ParamsBean param) {
        this.param = param;
    }

    public static class ParamsBean {

        private TimeruleBean timerule;

        public TimeruleBean getTimerule() {
            return timerule;
        }

        public void setTimerule(TimeruleBean timerule) {
            this.timerule = timerule;
        }

        public static class TimeruleBean {

            /**
             * The underscores matter because Gson writes begin_time and end_time as the keys under
             * timerule.
             */
            private String begin_time;
            private String end_time;

            public String getBegin_time() {
                return begin_time;
            }

            public void setBegin_time(String begin_time) {
                this.begin_time = begin_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }
        }
    }


    /**
     * Example: getDisturb(b, e, "H1", 1) yields {"cmd":"disturb","appAccount":<stored
     * value>,"houseAccount":"H1","decline":1,"param":{"timerule":{"begin_time":b,"end_time":e}}}.
     * Default Gson skips null fields, so a null time or houseAccount drops that key instead of
     * writing null.
     */
    public static String getDisturb(String beginTime, String endTime, String houseAccount, int decline) {
        // 一级元素json-----应用类
        Gson gson = new Gson();
        Disturb disturb = new Disturb();
        // 二级类
        Disturb.ParamsBean.TimeruleBean timerule_bean = new Disturb.ParamsBean.TimeruleBean();
        Disturb.ParamsBean param_bean = new Disturb.ParamsBean();
        timerule_bean.setBegin_time(beginTime);
        timerule_bean.setEnd_time(endTime);
        param_bean.setTimerule(timerule_bean);
        disturb.setCmd("disturb");
        // The sender account is read from preferences under "accountCode" on every call, so
        // whatever value was last stored there is sent.
        disturb.setAppAccount(PreferencesUtils.getString(MyApplication.getInstance().getBaseContext(),"accountCode"));
        disturb.setHouseAccount(houseAccount);
        disturb.setDecline(decline);
        disturb.setParam(param_bean);

        return gson.toJson(disturb);
    }
}
