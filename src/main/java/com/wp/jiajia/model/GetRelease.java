/*
 * Data holder for a release-pass request. Fields fall into three groups. projectId, buildingId,
 * companyId, buildingFullName, ownersAccountCode, applicantCard, applicantCardImg and
 * applicantIdentity have setters only. processStatus, uuid and id have getters only. The rest have
 * both.
 */
package com.wp.jiajia.model;

// 放行条
public class GetRelease {
    /**
     * Fields with only setters can be filled but not read back through this class.
     */
    private String projectId;
    private String projectName;
    private String buildingId;
    private String companyId;
    private String buildingFullName;
    private String ownersAccountCode;
    private String owners;
    private String applicantAccountCode;
    private String applicantMobile;
    private String applyTime;
    private String applicantCard;
    private String applicantCardImg;
    private String applicantIdentity;
    private String verifyStatus;
    private String endTime;
    private String image;
    private String licensePlate;
    private String content;
    private String channel;
    /**
     * processStatus, uuid and id have no setters, so the shown code never assigns them.
     */
    private String processStatus;
    private String uuid;
    /**
     * A primitive long, so it reads 0 when never assigned.
     */
    private long id;

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setBuildingFullName(String buildingFullName) {
        this.buildingFullName = buildingFullName;
    }

    public void setOwnersAccountCode(String ownersAccountCode) {
        this.ownersAccountCode = ownersAccountCode;
    }

    public String getOwners() {
        return owners;
    }

    public void setOwners(String owners) {
        this.owners = owners;
    }

    public String getApplicantAccountCode() {
        return applicantAccountCode;
    }

    public void setApplicantAccountCode(String applicantAccountCode) {
        this.applicantAccountCode = applicantAccountCode;
    }

    public String getApplicantMobile() {
        return applicantMobile;
    }

    public void setApplicantMobile(String applicantMobile) {
        this.applicantMobile = applicantMobile;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setApplicantCard(String applicantCard) {
        this.applicantCard = applicantCard;
    }

    public void setApplicantCardImg(String applicantCardImg) {
        this.applicantCardImg = applicantCardImg;
    }

    public void setApplicantIdentity(String applicantIdentity) {
        this.applicantIdentity = applicantIdentity;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns 0 for a record whose id was never set.
     */
    public long getId() {
        return id;
    }
}
