/*
 * Holds the command name for a door-unlock request, plus a nested parameter holder for a building
 * structure id and a new password; both expose setters only.
 */
package com.wp.jiajia.bean;

// 开门命令 {"cmd":"onekeyunlock"}
public class Openpass {
    private String cmd;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public static class ParamBean {
        private String buildingStructureId;
        private String newpwd;

        public void setBuildingStructureId(String buildingStructureId) {
            this.buildingStructureId = buildingStructureId;
        }

        public void setNewpwd(String newpwd) {
            this.newpwd = newpwd;
        }
    }
}
