/*
 * Holds what a login returns: account code, account id, token and company id, all Strings. Only
 * the account id can be changed once the object exists.
 */
package com.wp.jiajia.model;

public class Login {
    private String accountCode;
    private String accountId;
    private String token;
    private String companyId;

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public String getCompanyId() {
        return companyId;
    }
}
