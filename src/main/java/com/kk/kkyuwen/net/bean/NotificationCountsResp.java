/*
 * Carries a response whose data is a single Count of three integers, count, req and msg. Gson
 * fills them by matching field names, and each stays 0 when its key is missing; data itself is
 * null when the JSON has no data object.
 */
package com.kk.kkyuwen.net.bean;

public class NotificationCountsResp extends Resp {
    private Count data;

    public Count getData() {
        return data;
    }

    public void setData(Count data) {
        this.data = data;
    }

    public static class Count {
        int count;
        int req;
        int msg;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getReq() {
            return req;
        }

        public void setReq(int req) {
            this.req = req;
        }

        public int getMsg() {
            return msg;
        }

        public void setMsg(int msg) {
            this.msg = msg;
        }
    }
}
