/*
 * Write-only payload naming one release slip by numeric id and uuid, along with a mobile number,
 * an account code and the status to apply.
 */
package com.wp.jiajia.model;

// 放行条审批
public class ReleaseVerify {
    /**
     * A primitive, so an unset id is 0 rather than null.
     */
    private long id;
    private String uuid;
    private String mobile;
    private String accountCode;
    private String status;

    public void setId(long id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
