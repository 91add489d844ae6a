/*
 * Plain holder for one gate record: project id and name, plus the gate's code, id and address.
 * Every field has a getter and setter, with no logic or validation.
 */
package com.wp.jiajia.model;

// 门禁
public class Gate {
    private String projectId;
    private String gatingCode;
    private String gatingId;
    private String projectName;
    private String gatingAddress;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getGatingCode() {
        return gatingCode;
    }

    public void setGatingCode(String gatingCode) {
        this.gatingCode = gatingCode;
    }

    public String getGatingId() {
        return gatingId;
    }

    public void setGatingId(String gatingId) {
        this.gatingId = gatingId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getGatingAddress() {
        return gatingAddress;
    }

    public void setGatingAddress(String gatingAddress) {
        this.gatingAddress = gatingAddress;
    }
}
