/*
 * A plain holder for one banner reply: a status code, a message and the banners in their listed
 * order.
 */
package com.kk.kkyuwen.util.model;

import java.util.LinkedList;

/**
 * The content server's banner list, as ContentApi parses it.
 */
public class BannerResponse {
    public int statusCode;
    public String message;
    public LinkedList<BannerItem> items;

    /**
     * Each banner has an image and a target, described by targetType, targetId and targetUrl, plus
     * the category it belongs to.
     */
    public static class BannerItem {
        public String id;
        public String name;
        public String imageUrl;
        public int targetType;
        public String targetId;
        public String targetUrl;
        public String categoryId;
        public String categoryName;
    }
}
