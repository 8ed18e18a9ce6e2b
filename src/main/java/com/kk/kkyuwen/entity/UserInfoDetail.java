package com.kk.kkyuwen.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's details. Parsed by Gson from the server's answer, and kept in the
 * settings row as the JSON that toString gives back.
 */
public class UserInfoDetail {
    private String uid = "";
    private String uname = "";
    private String thumb = "";
    private String school = "";
    private int status;

    public UserInfoDetail(String json) {
        try {
            JSONObject o = new JSONObject(json);
            uid = o.optString("uid");
            uname = o.optString("uname");
            thumb = o.optString("thumb");
            school = o.optString("school");
            status = o.optInt("status");
        } catch (JSONException e) {
            // no user stored
        }
    }

    public String getUid() { return uid; }
    public String getUname() { return uname; }
    public String getThumb() { return thumb; }
    public String getSchool() { return school; }
    public int getStatus() { return status; }

    public void setThumb(String thumb) { this.thumb = thumb; }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            o.put("uid", uid).put("uname", uname).put("thumb", thumb).put("school", school).put("status", status);
        } catch (JSONException e) {
            // values are plain
        }
        return o.toString();
    }
}
