/*
 * Holds one meter reading: the month, total reading, correction and usage, all kept as strings and
 * exposed through getters only.
 */
package com.wp.jiajia.bean;

// 表读数
public class Meter {
    private String month;
    private String totalReading;
    private String correction;
    private String dosage;

    public String getMonth() {
        return month;
    }

    public String getTotalReading() {
        return totalReading;
    }

    public String getCorrection() {
        return correction;
    }

    public String getDosage() {
        return dosage;
    }
}
