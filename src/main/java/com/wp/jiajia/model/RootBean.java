/*
 * Holds one chat room's configuration as plain fields: names, description, creation and
 * modification dates, four user lists plus a list of presence-broadcast roles, a user limit, and a
 * set of boolean permission and behaviour flags. Every field has a setter that assigns it and a
 * getter that returns it unchanged; nothing is validated, derived or copied.
 */
package com.wp.jiajia.model;

import java.util.List;

public class RootBean {

    /**
     * The list fields stay null until set, so callers must check for null before iterating.
     */
    private List<String> admins;
    private List<String> broadcastPresenceRoles;
    /**
     * Boolean fields default to false, and maxUsers to 0, until their setters run.
     */
    private boolean canAnyoneDiscoverJID;
    private boolean canChangeNickname;
    private boolean canOccupantsChangeSubject;
    private boolean canOccupantsInvite;
    /**
     * Dates are kept as the strings supplied; no format is checked or parsed.
     */
    private String creationDate;
    private String description;
    private boolean logEnabled;
    private boolean loginRestrictedToNickname;
    private int maxUsers;
    private List<String> members;
    private boolean membersOnly;
    private boolean moderated;
    private String modificationDate;
    private String naturalName;
    private List<String> outcasts;
    private List<String> owners;
    private boolean persistent;
    private boolean publicRoom;
    private boolean registrationEnabled;
    private String roomName;

    /**
     * Stores the caller's list itself, so later changes to that list show through getAdmins, and
     * changes made to the getter's result alter this bean.
     */
    public void setAdmins(List<String> admins) {
        this.admins = admins;
    }

    public List<String> getAdmins() {
        return admins;
    }

    /**
     * Roles are kept as plain strings, with no check against a known set.
     */
    public void setBroadcastPresenceRoles(List<String> broadcastPresenceRoles) {
        this.broadcastPresenceRoles = broadcastPresenceRoles;
    }

    public List<String> getBroadcastPresenceRoles() {
        return broadcastPresenceRoles;
    }

    public void setCanAnyoneDiscoverJID(boolean canAnyoneDiscoverJID) {
        this.canAnyoneDiscoverJID = canAnyoneDiscoverJID;
    }

    /**
     * Boolean getters here use the get prefix instead of is.
     */
    public boolean getCanAnyoneDiscoverJID() {
        return canAnyoneDiscoverJID;
    }

    public void setCanChangeNickname(boolean canChangeNickname) {
        this.canChangeNickname = canChangeNickname;
    }

    public boolean getCanChangeNickname() {
        return canChangeNickname;
    }

    public void setCanOccupantsChangeSubject(boolean canOccupantsChangeSubject) {
        this.canOccupantsChangeSubject = canOccupantsChangeSubject;
    }

    public boolean getCanOccupantsChangeSubject() {
        return canOccupantsChangeSubject;
    }

    public void setCanOccupantsInvite(boolean canOccupantsInvite) {
        this.canOccupantsInvite = canOccupantsInvite;
    }

    public boolean getCanOccupantsInvite() {
        return canOccupantsInvite;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean getLogEnabled() {
        return logEnabled;
    }

    public void setLoginRestrictedToNickname(boolean loginRestrictedToNickname) {
        this.loginRestrictedToNickname = loginRestrictedToNickname;
    }

    public boolean getLoginRestrictedToNickname() {
        return loginRestrictedToNickname;
    }

    /**
     * Accepts any int, including zero or negative values, with no range check.
     */
    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembersOnly(boolean membersOnly) {
        this.membersOnly = membersOnly;
    }

    public boolean getMembersOnly() {
        return membersOnly;
    }

    public void setModerated(boolean moderated) {
        this.moderated = moderated;
    }

    public boolean getModerated() {
        return moderated;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setNaturalName(String naturalName) {
        this.naturalName = naturalName;
    }

    public String getNaturalName() {
        return naturalName;
    }

    /**
     * Like the other list setters, this keeps the reference passed in, null included.
     */
    public void setOutcasts(List<String> outcasts) {
        this.outcasts = outcasts;
    }

    public List<String> getOutcasts() {
        return outcasts;
    }

    public void setOwners(List<String> owners) {
        this.owners = owners;
    }

    public List<String> getOwners() {
        return owners;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean getPersistent() {
        return persistent;
    }

    public void setPublicRoom(boolean publicRoom) {
        this.publicRoom = publicRoom;
    }

    public boolean getPublicRoom() {
        return publicRoom;
    }

    public void setRegistrationEnabled(boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }

    public boolean getRegistrationEnabled() {
        return registrationEnabled;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Returns whatever was last set, or null if setRoomName was never called.
     */
    public String getRoomName() {
        return roomName;
    }

}
