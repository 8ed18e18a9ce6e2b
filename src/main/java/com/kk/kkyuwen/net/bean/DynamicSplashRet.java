package com.kk.kkyuwen.net.bean;

/**
 * The dynamic splash's answer (DynamicSplashRequest): whether to show it, for how long, its image
 * and what a tap opens.
 */
public class DynamicSplashRet {
    public int status;
    public String message;
    public Data data;

    public static class Data {
        // the flash's id, which DynamicPVRequest reports
        public int id;
        public boolean needDisplay;
        public int displayMillis;
        // 1: actValue is a web page, opened in the event page
        public int actType;
        public String actValue;
        public String actSub;
        public String imgUrl;
    }
}
