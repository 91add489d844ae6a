/*
 * Holds an owner's name and phone number; no method here sets them.
 */
package com.wp.jiajia.model;

// 业主
public class Owners {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
