/*
 * Loads the app's paged category list and its banners from a content server, and falls back on
 * CacheManager when the network fails. Each load builds a GET URL, fetches it with
 * HttpUtil.getText into a Holder and parses the JSON with parseCategoryPage or parseBanners. The
 * full URL is also the cache key, and responses are cached for CACHE_SECONDS. Category loads
 * report network success or failure through Analytics. Both parsers return null on a non-200
 * status field or on any parse error.
 */
package com.kk.kkyuwen.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.network.HttpUtil;
import com.kk.kkyuwen.util.model.BannerResponse;

public class ContentApi {
    private static ContentApi instance;

    // category
    public static final String CATEGORY_EXTRA = "";
    public static final String CATEGORY_URL = "http://content.example/app/category/listCategoryByApp.do?";
    public static final String APP_PARAM = "app";  // category param app
    public static final String PAGE_PARAM = "page";  // category param page num
    public static final String SIZE_PARAM = "size";  // category param size per page
    public static final String TOKEN_PARAM = "token";  // category param check

    // category return
    public static final String RESPONSE_EXTRA = "";
    public static final String STATUS_KEY = "status";  // category res key status code
    public static final String MESSAGE_KEY = "message";  // category res key message
    public static final String DATA_KEY = "data";  // category res key data array
    public static final String ITEM_EXTRA = "";
    public static final String NAME_KEY = "name";  // item key name
    public static final String IMAGE_URL_KEY = "imageUrl";  // item key imageUrl
    public static final String CREATE_TIME_KEY = "createTime";  //item key createTime
    public static final String TOTAL_KEY = "total";  // item key total
    public static final String PAGE_COUNT_KEY = "pageCount";  // item key pageCount
    public static final String PAGE_SIZE_KEY = "pageSize";  // item key pageSize
    public static final String CATE_NAME_KEY = "cateName";  // item key cateName

    private ContentApi(){}

    /**
     * Created lazily on first call; the object carries no state of its own, and its methods read
     * only constants and their arguments.
     */
    public static ContentApi getInstance(){
        if (instance == null){
            instance = new ContentApi();
        }
        return instance;
    }

    /**
     * cur_page is 1-based. Page 1 is a refresh that asks the network first and falls back on the
     * cache. Higher pages read the cache first and go to the network only on a miss. Returns null
     * when neither source yields a parsable page with status 200, for example when offline with no
     * cached copy.
     */
    public CategoryPage loadCategoryPage(int cur_page, int loadNum, Context context){
        CategoryPage categoryPage = null;

        StringBuilder urlBuilder = new StringBuilder(ContentApi.CATEGORY_URL);
        urlBuilder.append(ContentApi.APP_PARAM).append("=").append("YOUR_APP_ID").append("&");
        urlBuilder.append(ContentApi.PAGE_PARAM).append("=").append(cur_page).append("&");
        urlBuilder.append(ContentApi.SIZE_PARAM).append("=").append(loadNum).append("&");
        // The token is the MD5 hex of a string built from the page number and page size. It
        // therefore changes with each page and size, and so does the cache key that contains it.
        String tokenUrl = "" +  String.valueOf(cur_page) + String.valueOf(loadNum) + "";
        urlBuilder.append(ContentApi.TOKEN_PARAM).append("=").append(AppUtils.toMd5Hex(tokenUrl.getBytes()));
        String url = urlBuilder.toString();

        if(cur_page == 1){ // refresh list
            Holder<String> resp = new Holder<String>(null);
            // Returns the HTTP status and leaves the response body in resp.value.
            int statusCode = HttpUtil.getText(url, resp);
            if(statusCode != 200 || TextUtils.isEmpty(resp.value)) { // no Internet
                Analytics.onEventWithOne(context, "news_network_request", "news_network_request_article_list_key", String.valueOf(false));
                // An offline refresh still shows the last cached copy of page 1 if CacheManager
                // holds one for this URL.
                String cachedResponse = CacheManager.getInstance(context).get(url);
                if (!TextUtils.isEmpty(cachedResponse)) {
                    categoryPage = parseCategoryPage(cachedResponse);
                }
            } else { // Internet
                Analytics.onEventWithOne(context, "news_network_request", "news_network_request_article_list_key", String.valueOf(true));
                if (resp.value != null && !TextUtils.isEmpty(resp.value)) {
                    // remove 过期的
                    CacheManager.getInstance(context).remove(url);

                    CacheManager.getInstance(context).put(url, resp.value, CACHE_SECONDS, true);
                    // Caching happens before parsing, so a body with a non-200 status field or bad
                    // JSON is cached too, and it also comes back null when later read from the
                    // cache.
                    categoryPage = parseCategoryPage(resp.value);
                }
            }
        } else if(cur_page > 1) { // get more
            // Pages already loaded are served from the cache without contacting the server.
            String cacheResp = CacheManager.getInstance(context).get(url);
            if(TextUtils.isEmpty(cacheResp)){
                Holder<String> resp = new Holder<String>(null);
                int statusCode = HttpUtil.getText(url, resp);
                if(statusCode != 200 || TextUtils.isEmpty(resp.value)) { // no Internet
                    // On failure this page yields null. Unlike a refresh there is no cache to fall
                    // back on, because the cache was just found empty.
                    Analytics.onEventWithOne(context, "news_network_request", "news_network_request_article_list_key", String.valueOf(false));
                } else {
                    Analytics.onEventWithOne(context, "news_network_request", "news_network_request_article_list_key", String.valueOf(true));
                    if (resp.value != null && !TextUtils.isEmpty(resp.value)) {
                        CacheManager.getInstance(context).put(url, resp.value, CACHE_SECONDS, true);
                    }
                    categoryPage = parseCategoryPage(resp.value);
                }
            } else {
                categoryPage = parseCategoryPage(cacheResp);
            }
        } else {
            // Zero or negative pages go to DebugUtils.throwIfDebuggableWithCode; if that returns,
            // the method returns null.
            DebugUtils.throwIfDebuggableWithCode(cur_page);
        }

        return categoryPage;
    }

    private CategoryPage parseCategoryPage(String jsonText) {
        CategoryPage cp = new CategoryPage();
        try {
            JSONObject jobj = new JSONObject(jsonText);
            // The status field inside the JSON is checked separately from the HTTP status, and
            // anything but 200 yields null.
            cp.statusCode = jobj.getInt(STATUS_KEY);
            if(cp.statusCode != 200) {
                cp = null;
            } else {
                cp.message = jobj.getString(MESSAGE_KEY);
                // total, pageCount and pageSize are read from the top-level object, not from the
                // items. A missing key throws, and the whole page becomes null.
                cp.total = jobj.getInt(TOTAL_KEY);
                cp.pageCount = jobj.getInt(PAGE_COUNT_KEY);
                cp.pageSize = jobj.getInt(PAGE_SIZE_KEY);

                cp.categories = new ArrayList<CategoryItem>();
                JSONArray jarr = jobj.getJSONArray(DATA_KEY);
                for (int i = 0; i < jarr.length(); i++) {
                    // The cast throws if an array element is not an object, which also lands in
                    // the catch and nulls the page.
                    JSONObject item = (JSONObject) jarr.get(i);
                    CategoryItem ci = new CategoryItem();
                    ci.categoryId = item.getString("");

                    // remove repeat item from another page(same item different page). server best, however
                    boolean isExistItem = false;
                    for(CategoryItem c: cp.categories){
                        if(c.categoryId.equals(ci.categoryId)){
                            isExistItem = true;
                            break;
                        }
                    }
                    if(!isExistItem){
                        ci.name = item.getString(NAME_KEY);
                        ci.imageUrl = item.getString(IMAGE_URL_KEY);
                        ci.createTime = item.getLong(CREATE_TIME_KEY);
                        ci.cateName = item.getString(CATE_NAME_KEY);
                        cp.categories.add(ci);
                    }
                }
            }
        } catch (Exception ex){
            // Element 0 of a fresh Throwable is this method's own frame, so the report names this
            // file and the line where the Throwable is created.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String source = ste.getFileName() + ":" + ste.getLineNumber();
            String detailInfo = ex.toString();
            Analytics.onErrorReport(source, detailInfo);
            cp = null;
        }
        return cp;
    }

    ////// banner ///////
    private static final String BANNER_URL = "http://content.example/banner/list.do?";
    private static final String GROUP_PARAM = "group";  // banner param group
    private static final String CHANNEL_PARAM = "channel";

    /**
     * 30 minutes, the lifetime passed to CacheManager for both category and banner responses.
     */
    private static final int CACHE_SECONDS = 30 * 60;

    /**
     * Banners always try the network first, and on success the body is stored without first
     * removing the old entry. The URL carries the group, the channel from AppUtils.getChannel and
     * a fixed platform value.
     */
    public BannerResponse loadBanners(Context context, int group) {
        BannerResponse br = null;

        StringBuilder urlBuilder = new StringBuilder(BANNER_URL);
        urlBuilder.append(GROUP_PARAM).append("=").append(group).append("&");
        urlBuilder.append(CHANNEL_PARAM).append("=").append(AppUtils.getChannel(context)).append("&");
        urlBuilder.append("platform").append("=").append("android");
        String url = urlBuilder.toString();

        Holder<String> resp = new Holder<String>(null);
        int statusCode = HttpUtil.getText(url, resp);

        // Falls back on the cached copy for this exact URL; a different group or channel is a
        // different cache entry.
        if(statusCode != 200 || TextUtils.isEmpty(resp.value)) {
            String cachedResponse = CacheManager.getInstance(context).get(url);
            if(!TextUtils.isEmpty(cachedResponse)) {
                br = parseBanners(cachedResponse);
            }
        } else {
            if(!TextUtils.isEmpty(resp.value)) {
                CacheManager.getInstance(context).put(url, resp.value, CACHE_SECONDS, false);
                br = parseBanners(resp.value);
            }
        }

        return br;
    }

    private BannerResponse parseBanners(String jsonText) {
        BannerResponse br = new BannerResponse();
        try {
            JSONObject jobj = new JSONObject(jsonText);
            br.statusCode = jobj.getInt(STATUS_KEY);
            // A non-200 status field, a missing key or a non-object element gives null instead of
            // a partial list. Banner parse errors are not reported to Analytics.
            if(br.statusCode != 200) {
                br = null;
            } else {
                br.message = jobj.getString(MESSAGE_KEY);
                br.items = new LinkedList<BannerResponse.BannerItem>();
                JSONArray jarr = jobj.getJSONArray(DATA_KEY);
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject item = (JSONObject) jarr.get(i);
                    BannerResponse.BannerItem bi = new BannerResponse.BannerItem();
                    bi.id = item.getString("");
                    bi.name = item.getString(NAME_KEY);
                    bi.imageUrl = item.getString(IMAGE_URL_KEY);
                    bi.targetType = item.getInt("targetType");
                    bi.targetId = item.getString("targetId");
                    bi.targetUrl = item.getString("targetUrl");
                    bi.categoryId = item.getString("categoryId");
                    bi.categoryName = item.getString("categoryName");
                    br.items.add(bi);
                }
            }
        } catch (Exception ex){
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String source = ste.getFileName() + ":" + ste.getLineNumber();
            String detailInfo = ex.toString();
            br = null;
        }

        return br;
    }

    /**
     * Filled by parseCategoryPage; categories keeps response order with repeated ids removed.
     */
    public static class CategoryPage {
        public int statusCode;
        public String message;
        public ArrayList<CategoryItem> categories;
        public int total;
        public int pageCount;
        public int pageSize;
    }
    public static class CategoryItem {
        public String categoryId;
        public String name;
        public String imageUrl;
        public long createTime;
        public String cateName;
    }
}
