/*
 * Carries an account balance result: a list of per-building balances in obj, next to the
 * response-level fields e, lstDetailDto, lstDto, messageMap, page and t, which are all kept as
 * plain strings. The getters and setters only store and return values.
 */
package com.wp.jiajia.bean;

import java.util.List;

//账户余额实体类

@SuppressWarnings("unused")
public class Balance {

    private String e;
    private String lstDetailDto;
    private String lstDto;
    private String messageMap;
    /**
     * The only structured field; getObj hands back this same list reference, so changes made
     * through it affect this Balance.
     */
    private List<Obj> obj;
    private String page;
    private String t;

    public void setE(String e) {
        this.e = e;
    }
    public String getE() {
        return e;
    }

    public void setLstDetailDto(String lstDetailDto) {
        this.lstDetailDto = lstDetailDto;
    }
    public String getLstDetailDto() {
        return lstDetailDto;
    }

    public void setLstDto(String lstDto) {
        this.lstDto = lstDto;
    }
    public String getLstDto() {
        return lstDto;
    }

    public void setMessageMap(String messageMap) {
        this.messageMap = messageMap;
    }
    public String getMessageMap() {
        return messageMap;
    }

    public void setObj(List<Obj> obj) {
        this.obj = obj;
    }
    public List<Obj> getObj() {
        return obj;
    }

    public void setPage(String page) {
        this.page = page;
    }
    public String getPage() {
        return page;
    }

    public void setT(String t) {
        this.t = t;
    }
    public String getT() {
        return t;
    }

    //内部类
    public class Obj{

        //户号编号
        private String building_code;
        //余额
        private double account_balance;

        /**
         * Obj is a non-static inner class, so each instance needs an enclosing Balance, for
         * example balance.new Obj(); account_balance is 0.0 until it is set.
         */
        public void setAccount_balance(double account_balance) {
            this.account_balance = account_balance;
        }
        public double getAccount_balance() {
            return account_balance;
        }

        public void setBuilding_code(String building_code) {
            this.building_code = building_code;
        }
        public String getBuilding_code() {
            return building_code;
        }

    }
}
