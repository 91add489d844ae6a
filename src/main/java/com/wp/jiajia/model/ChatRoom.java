/*
 * Read-only group record holding a name and a natural name.
 */
package com.wp.jiajia.model;

// 群
public class ChatRoom {
    private String name;
    private String naturalName;

    public String getName() {
        return name;
    }

    public String getNaturalName() {
        return naturalName;
    }
}
