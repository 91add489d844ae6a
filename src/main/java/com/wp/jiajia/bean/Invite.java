/*
 * Builds the JSON message that shares a door-unlock password with other accounts. getInvite wraps
 * the password, the house account and an end time in a "pwdunlock" command. It then adds the
 * sender account, the current time and the target account list, and serializes the tree with Gson.
 * ShareBean and its ParamBean nest inside the top-level object just as they appear in the JSON.
 */
package com.wp.jiajia.bean;

import com.google.gson.Gson;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.xmpp.constant.MyApplication;

import java.util.List;

//邀请开门实体类

@SuppressWarnings("unused")
public class Invite {
    private String appAccount;
    private String shareTime;
    private ShareBean share;
    /**
     * Written as a JSON array of strings. An empty list gives [], while a null list drops the key
     * under default Gson.
     */
    private List<String> mkjAccount;


    public String getAppAccount() {
        return appAccount;
    }

    public void setAppAccount(String appAccount) {
        this.appAccount = appAccount;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public List<String> getMkjAccount() {
        return mkjAccount;
    }

    public void setMkjAccount(List<String> mkjAccount) {
        this.mkjAccount = mkjAccount;
    }

    public static class ShareBean {
        /**
         * cmd : pwdunlock
         * param : {"end_time":...,"houseAccount":...,"pwd":...}
         */

        private String cmd;
        private ParamBean param;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public ParamBean getParam() {
            return param;
        }

        public void setParam(ParamBean param) {
            this.param = param;
        }

        /**
         * Has setters only. Gson reads the private fields by reflection, so no getters are needed
         * for serialization.
         */
        public static class ParamBean {

            private String end_time;
            private String houseAccount;
            private String pwd;

            public void setPwd(String pwd) {
                this.pwd = pwd;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public void setHouseAccount(String houseAccount) {
                this.houseAccount = houseAccount;
            }

        }
    }

    /**
     * roomId becomes param.houseAccount and time becomes param.end_time. shareTime is stamped from
     * TimeUtil when the method is called, so two calls with the same arguments can produce
     * different JSON.
     */
    public static String getInvite(List<String> account, String pwd, String time, String roomId) {
        // 一级元素json-----应用类
        Gson gson = new Gson();
        Invite invite = new Invite();
        // 二级类
        Invite.ShareBean Share_bean = new Invite.ShareBean();
        Invite.ShareBean.ParamBean param_bean = new ShareBean.ParamBean();
        param_bean.setEnd_time(time);
        param_bean.setHouseAccount(roomId);
        param_bean.setPwd(pwd);
        Share_bean.setCmd("pwdunlock");
        Share_bean.setParam(param_bean);
        // This is the same stored "accountCode" value that Disturb sends as its appAccount.
        invite.setAppAccount(PreferencesUtils.getString(MyApplication.getInstance().getBaseContext(),"accountCode"));
        invite.setShareTime(TimeUtil.getCurrentTime());
        invite.setMkjAccount(account);
        invite.setShare(Share_bean);
        return gson.toJson(invite);
    }

}
