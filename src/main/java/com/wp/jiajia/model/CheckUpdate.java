/*
 * Read-only update-check result: version, status, package link, force flag, description and MD5.
 */
package com.wp.jiajia.model;

// 版本更新
public class CheckUpdate {
    private String currVersion;
    private String status;
    private String packageUrl;
    private boolean force;
    private String versionDescription;
    private String md5;

    public String getCurrVersion() {
        return currVersion;
    }

    public String getStatus() {
        return status;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    /**
     * The getter is named getForce rather than isForce; the value is false when never set.
     */
    public boolean getForce() {
        return force;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public String getMd5() {
        return md5;
    }
}
