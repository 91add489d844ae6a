/*
 * RetrievePasswordActivity sets only mobile when asking for a code, leaving verificationCode null.
 */
package com.wp.jiajia.model;

// 验证码
public class VerificationCode {
    private String mobile;
    private String verificationCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
