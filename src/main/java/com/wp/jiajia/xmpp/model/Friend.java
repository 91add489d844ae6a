package com.wp.jiajia.xmpp.model;

import org.jivesoftware.smack.packet.RosterPacket;

/**
 * 好友, 按帐号(username)判断相等
 */
public class Friend {

    public String username;
    public RosterPacket.ItemType type;
    private String nickName;
    private String userHead;

    public Friend() {
    }

    public Friend(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Friend && username != null && username.equals(((Friend) o).username);
    }

    @Override
    public int hashCode() {
        return username == null ? 0 : username.hashCode();
    }
}
