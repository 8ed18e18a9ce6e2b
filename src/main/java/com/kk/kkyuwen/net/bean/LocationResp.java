package com.kk.kkyuwen.net.bean;

import com.kk.kkyuwen.entity.LocationDetail;

import java.util.List;

/**
 * One page of areas and schools, or the schools near a place.
 */
public class LocationResp {
    private int status;
    private String message;
    private List<LocationDetail> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<LocationDetail> getData() {
        return data;
    }
}
