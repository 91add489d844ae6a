/*
 * Carries registration or login fields for the server. It has only setters, so its values leave
 * the object when Gson serializes its fields, as ParceCode does inside ParceSend.
 */
package com.wp.jiajia.model;

import com.wp.jiajia.util.Decodeutils;

public class Regist {
    private String password;//   string（加密过）
    private String mobile;
    private String verificationCode;
    private String sourceType;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Returns a filled Regist rather than a string; the password goes through Decodeutils.setRC4PW
     * and the source type is fixed to "android".
     */
    public static Regist tojson(String mobile, String password, String verificationCode) {
        Regist regist = new Regist();
        regist.setMobile(mobile);
        regist.setPassword(Decodeutils.setRC4PW(password));
        regist.setVerificationCode(verificationCode);
        regist.setSourceType("android");
        return regist;
    }
}
