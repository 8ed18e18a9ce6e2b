package com.baidu.location;

/**
 * Stand-in for a Baidu location result (no Baidu service here): province, city, district.
 */
public class BDLocation {
    private final String province;
    private final String city;
    private final String district;

    public BDLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String t() {
        return province;
    }

    public String u() {
        return city;
    }

    public String y() {
        return district;
    }
}
