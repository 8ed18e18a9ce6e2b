package com.kk.kkyuwen.net.bean;

import java.util.List;

/**
 * The found page's news: a list of titled items.
 */
public class NewsResp extends Resp {
    private List<News> data;

    public List<News> getData() {
        return data;
    }

    public static class News {
        public String id;
        public String title;
    }
}
