/*
 * Holds one authorization entry: a name, a choice value, and begin and end dates kept as strings.
 * Through these methods, choose can only be written and acc_name can only be read.
 */
package com.wp.jiajia.bean;

// 授权项
public class Acc_item {
    private String acc_name;
    private int choose;
    private String begin_date;
    private String end_date;

    public String getAcc_name() {
        return acc_name;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }

    public String getBegin_date() {
        return begin_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
