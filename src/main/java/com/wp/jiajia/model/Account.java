/*
 * Holds the account id and code as read-only values with no setters.
 */
package com.wp.jiajia.model;

// 注册返回的账户
public class Account {
    private String accountId;
    private String accountCode;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountCode() {
        return accountCode;
    }
}
