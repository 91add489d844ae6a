/*
 * Read-only holder for one house's details: its owners, room number, house type, building and
 * inner areas, and two time values. Everything except the owner list is a String, and there are
 * only getters, so the class itself never assigns a field.
 */
package com.wp.jiajia.model;

import java.util.List;

// 房屋详情
public class House {
    private List<Owners> owners;
    private String roomNumber;
    private String houseType;
    private String buildingArea;
    private String innerArea;
    private String completionTime;
    private String cccupationTime;

    public List<Owners> getOwners() {
        return owners;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getBuildingArea() {
        return buildingArea;
    }

    public String getInnerArea() {
        return innerArea;
    }

    public String getCompletionTime() {
        return completionTime;
    }

    public String getCccupationTime() {
        return cccupationTime;
    }
}
