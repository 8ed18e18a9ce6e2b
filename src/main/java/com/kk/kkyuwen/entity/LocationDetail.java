package com.kk.kkyuwen.entity;

/**
 * An area or a school from the server (Gson). type "school" marks a school; areaId is numeric.
 */
public class LocationDetail {
    private String name;
    private String city;
    private String type;
    private String areaId;

    public String getName() { return name; }
    public String getCity() { return city; }
    public String getType() { return type; }
    public String getAreaId() { return areaId; }
}
