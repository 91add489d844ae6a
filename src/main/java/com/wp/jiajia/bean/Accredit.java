/*
 * Holds one authorization record as plain mutable data: company, project and building identifiers,
 * the account codes and mobile numbers of both parties, an authorization code and its validity
 * period. Values pass through the getter and setter pairs unchanged. The fields have no access
 * modifier, so classes in the same package can also read and write them directly, without the
 * accessors.
 */
package com.wp.jiajia.bean;

public class Accredit {
    // 授权账户code
    String accountCode;
    // 所属公司ID
    String companyId;
    // 户号ID
    String projectId;
    // 户号名称
    String projectName;
    // 建筑（房间)ID
    String buildingId;
    // 建筑(房间）名称
    String buildingFullName;
    // 授权人账户code
    String accreditAccountCode;
    // 授权人手机号
    String accreditMobile;
    // 被授权人账户code
    String authorizedAccountCode;
    // 被授权人手机号
    String authorizedMobile;
    // 授权码
    int accreditCode;
    // 授权码有效期
    String accreditPeriods;
    /**
     * Building code, kept apart from buildingId and buildingFullName; nothing here links the
     * three, so callers must keep them consistent themselves.
     */
    String buildingCode;

    public String getAccountCode() {
        return accountCode;
    }

    /**
     * Setters store the value as given, with no null or format check; the same holds for every
     * setter in this class.
     */
    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingFullName() {
        return buildingFullName;
    }

    public void setBuildingFullName(String buildingFullName) {
        this.buildingFullName = buildingFullName;
    }

    public String getAccreditAccountCode() {
        return accreditAccountCode;
    }

    public void setAccreditAccountCode(String accreditAccountCode) {
        this.accreditAccountCode = accreditAccountCode;
    }

    public String getAccreditMobile() {
        return accreditMobile;
    }

    public void setAccreditMobile(String accreditMobile) {
        this.accreditMobile = accreditMobile;
    }

    public String getAuthorizedAccountCode() {
        return authorizedAccountCode;
    }

    public void setAuthorizedAccountCode(String authorizedAccountCode) {
        this.authorizedAccountCode = authorizedAccountCode;
    }

    public String getAuthorizedMobile() {
        return authorizedMobile;
    }

    public void setAuthorizedMobile(String authorizedMobile) {
        this.authorizedMobile = authorizedMobile;
    }

    /**
     * Returns 0 when setAccreditCode was never called, because an int field defaults to zero, so a
     * zero looks the same as an unset code.
     */
    public int getAccreditCode() {
        return accreditCode;
    }

    public void setAccreditCode(int accreditCode) {
        this.accreditCode = accreditCode;
    }

    /**
     * Returned as the raw string that was set; no date parsing or expiry check happens here, so
     * callers decide what the period means.
     */
    public String getAccreditPeriods() {
        return accreditPeriods;
    }

    public void setAccreditPeriods(String accreditPeriods) {
        this.accreditPeriods = accreditPeriods;
    }

    public String getBuildingCode() {
        return buildingCode;
    }

    public void setBuildingCode(String buildingCode) {
        this.buildingCode = buildingCode;
    }
}
