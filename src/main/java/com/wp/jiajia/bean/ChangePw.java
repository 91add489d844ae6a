/*
 * Builds the JSON body of a password change command from a building structure id and a new
 * password.
 */
package com.wp.jiajia.bean;

import com.google.gson.Gson;

//修改密码

public class ChangePw {
    String cmd;
    Openpass.ParamBean param;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public Openpass.ParamBean getParam() {
        return param;
    }

    public void setParam(Openpass.ParamBean param) {
        this.param = param;
    }

    // 修改密码的json串
    public static String tojson(String buildingStructureId, String newpwd) {
        // 一级元素json-----应用类
        Gson gson = new Gson();
        ChangePw changepw = new ChangePw();
        // 二级类
        Openpass.ParamBean param_bean = new Openpass.ParamBean();
        param_bean.setBuildingStructureId(buildingStructureId);
        param_bean.setNewpwd(newpwd);
        changepw.setCmd("changepwd");
        changepw.setParam(param_bean);
        // Serializes cmd as "changepwd" with the nested param object; Gson skips null fields by
        // default, so any ParamBean fields left null do not appear in the output.
        return gson.toJson(changepw);
    }
}
