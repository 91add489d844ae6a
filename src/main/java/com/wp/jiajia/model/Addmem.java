/*
 * Write-only holder for a group-membership change: it has setters but no getters.
 */
package com.wp.jiajia.model;

import java.util.List;

// 群成员增删
public class Addmem {
    private String inviter;
    private String initiator;
    private String roomName;
    private List<String> members;

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * The list reference is stored as given.
     */
    public void setMembers(List<String> members) {
        this.members = members;
    }
}
