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
    // The profile's own fields: sex "1" male / "2" female, birth the epoch ms of the day, class.
    private String sex = "";
    private String birth = "";
    private String uclass = "";

    public UserInfoDetail(String json) {
        try {
            JSONObject o = new JSONObject(json);
            uid = o.optString("uid");
            uname = o.optString("uname");
            thumb = o.optString("thumb");
            school = o.optString("school");
            status = o.optInt("status");
            sex = o.optString("sex");
            birth = o.optString("birth");
            uclass = o.optString("uclass");
        } catch (JSONException e) {
            // no user stored
        }
    }

    public String getUid() { return uid; }
    public String getUname() { return uname; }
    public String getThumb() { return thumb; }
    public String getSchool() { return school; }
    public int getStatus() { return status; }

    public String getSex() { return sex; }
    public String getBirth() { return birth; }
    public String getUclass() { return uclass; }

    public void setThumb(String thumb) { this.thumb = thumb; }
    public void setUname(String uname) { this.uname = uname; }
    public void setSchool(String school) { this.school = school; }
    public void setSex(String sex) { this.sex = sex; }
    public void setBirth(String birth) { this.birth = birth; }
    public void setUclass(String uclass) { this.uclass = uclass; }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            o.put("uid", uid).put("uname", uname).put("thumb", thumb).put("school", school).put("status", status)
                    .put("sex", sex).put("birth", birth).put("uclass", uclass);
        } catch (JSONException e) {
            // values are plain
        }
        return o.toString();
    }
}
