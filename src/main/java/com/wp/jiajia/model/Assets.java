/*
 * Serializable house record. DoorpassFragment fills it from the server's JSON response and reads
 * four of its fields. Every field is a string with a plain getter and setter.
 */
package com.wp.jiajia.model;

import java.io.Serializable;

// 资产 (房屋)
public class Assets implements Serializable {
    private String buildingId;
    private String buildingCode;
    /**
     * Display text for each house row in the door-password list.
     */
    private String buildingFullName;
    private String buildingType;
    private String projectName;
    private String projectId;
    /**
     * Current door password; DoorpassFragment copies it into a static field for the update page.
     */
    private String password;
    private String companyId;
    private String houseAccount;
    /**
     * Keeps its lower-case spelling, unlike houseAccount, so getter and setter names use
     * Owneraccount.
     */
    private String owneraccount;

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingCode() {
        return buildingCode;
    }

    public void setBuildingCode(String buildingCode) {
        this.buildingCode = buildingCode;
    }

    public String getBuildingFullName() {
        return buildingFullName;
    }

    public void setBuildingFullName(String buildingFullName) {
        this.buildingFullName = buildingFullName;
    }

    public String getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(String buildingType) {
        this.buildingType = buildingType;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getHouseAccount() {
        return houseAccount;
    }

    public void setHouseAccount(String houseAccount) {
        this.houseAccount = houseAccount;
    }

    public String getOwneraccount() {
        return owneraccount;
    }

    public void setOwneraccount(String owneraccount) {
        this.owneraccount = owneraccount;
    }
}
