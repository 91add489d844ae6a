/*
 * Holds an account id and a mobile number for a lookup. Both fields can only be set.
 */
package com.wp.jiajia.model;

// 按手机号查询
public class Identification {
    private String accountId;
    private String mobile;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
