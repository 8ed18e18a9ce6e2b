/*
 * Holds a response whose data is a list of ExplainDetail entries, filled from JSON by field name,
 * and turns each entry into an ExplainDao.ExplainRow. Callers walk getData() and call
 * toExplainInfoList() on each element. data stays null when the JSON has no data key.
 */
package com.kk.kkyuwen.net.bean;

import com.kk.kkyuwen.db.book.ExplainDao;

import java.util.ArrayList;

public class ExplainInfoResp extends Resp {
    private ArrayList<ExplainDetail> data;

    public ArrayList<ExplainDetail> getData() {
        return data;
    }

    public void setData(ArrayList<ExplainDetail> data) {
        this.data = data;
    }

    /**
     * One entry. When their keys are absent from the JSON, pid and the other ints default to 0 and
     * the strings to null.
     */
    public static class ExplainDetail {
        private int id;
        private int kewenId;
        private String title;
        private String content;
        private int ctype;
        private int nodeType;
        private int pid;
        private double vsort;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getKewenId() {
            return kewenId;
        }

        public void setKewenId(int kewenId) {
            this.kewenId = kewenId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getCtype() {
            return ctype;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public int getNodeType() {
            return nodeType;
        }

        public void setNodeType(int nodeType) {
            this.nodeType = nodeType;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public double getVsort() {
            return vsort;
        }

        public void setVsort(double vsort) {
            this.vsort = vsort;
        }

        /**
         * Copies every field one to one into a new row, except vsort, which the row keeps as an
         * int.
         */
        public ExplainDao.ExplainRow toExplainInfoList() {
            ExplainDao.ExplainRow list = new ExplainDao.ExplainRow();
            list.id = id;
            list.kewenId = kewenId;
            list.title = title;
            list.content = content;
            list.ctype = ctype;
            list.nodeType = nodeType;
            // Math.round gives a long and rounds halves up before the cast to int: 2.5 becomes 3,
            // 2.4 becomes 2 and -2.5 becomes -2.
            list.vsort = (int) Math.round(vsort);
            list.pid = pid;
            return list;
        }

    }
}
