/*
 * Downloads and uploads a user's favorites to a remote store over HTTP, converting between
 * FavoriteData and JSON. fetchFavorite requests the record for a uid, Base64-decodes and decrypts
 * the response body, then hands the text to parseFavorite. uploadFavorite serializes with toJson,
 * signs and URL-encodes the fields, and posts them as a form body. Each request carries a token:
 * the MD5 hex of SIGN_KEY, the uid, SERVICE_NAME and, on upload, the content JSON, concatenated in
 * that order. Failures surface only as a null result or false, with caught exceptions reported
 * through Analytics.
 */
package com.kk.kkyuwen.book;

import android.text.TextUtils;
import android.util.Base64;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.network.HttpUtil;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.CryptoUtils;
import com.kk.kkyuwen.util.Holder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteSync {

    /**
     * Concatenated into every token right after the uid.
     */
    private static final String SERVICE_NAME = "kkdict_favorite";

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Request parameter names. This UID_KEY names the query or form parameter and is separate from
     * FavoriteData.UID_KEY inside the JSON, although both hold "uid".
     */
    private static final String UID_KEY = "uid";

    private static final String CONTENT_KEY = "content";

    private static final String TOKEN_KEY = "token";

    /**
     * The GET URL already ends with '?', so fetchFavorite appends its parameters directly.
     */
    private static final String GET_URL = "http://sync-server.example/store/kkdict_favorite/get.do?";

    private static final String PUT_URL = "http://sync-server.example/store/kkdict_favorite/put.do";

    private static FavoriteSync instance = null;

    private FavoriteSync() {
    }

    /**
     * Lazily creates the single instance on the first call. The class holds no state besides
     * constants, so the instance only groups the methods.
     */
    public static FavoriteSync getInstance() {
        if (null == instance) {
            instance = new FavoriteSync();
        }
        return instance;
    }

    /**
     * Returns the parsed favorites, or null on a non-200 status, an empty body, or a body that
     * parseFavorite rejects.
     */
    public FavoriteData fetchFavorite(String uid) {
        StringBuilder builder = new StringBuilder(GET_URL);
        // Builds uid=<uid>&token=<md5hex>, where the token is the MD5 hex of SIGN_KEY + uid +
        // SERVICE_NAME, encoded as bytes in the platform default charset.
        builder.append(UID_KEY).append("=").append(uid).append("&")
                .append(TOKEN_KEY).append("=")
                .append(AppUtils.toMd5Hex((SIGN_KEY + uid + SERVICE_NAME).getBytes()));

        // holder.value is read after getText as the response text, and the returned ret is
        // compared against 200 as the status.
        Holder<String> holder = new Holder<String>(null);

        FavoriteData favoriteData = null;

        int ret = HttpUtil.getText(builder.toString(), holder);

        // The body is Base64 text of an encrypted payload. It is decoded, decrypted over its full
        // length, then parsed as JSON.
        if (ret == 200 && !TextUtils.isEmpty(holder.value)) {
            byte[] encrypt = Base64.decode(holder.value.getBytes(), android.util.Base64.DEFAULT);

            String decrpt = null;
            if (encrypt != null) {
                decrpt = CryptoUtils.decrypt(encrypt, encrypt.length);
                favoriteData = parseFavorite(decrpt);
            }
        }

        return favoriteData;
    }

    /**
     * Returns null when the JSON is malformed, lacks a required key, or has an empty uid; a
     * present but empty array yields an empty list. For words only word, pinyin, time and type are
     * read, so the other WordEntry fields stay at their defaults.
     */
    private FavoriteData parseFavorite(String json) {
        FavoriteData favoriteData = new FavoriteData();
        FavoriteData result = null;
        try {
            JSONObject rootObject = new JSONObject(json);

            favoriteData.uid = rootObject.getString(FavoriteData.UID_KEY);

            // An empty uid leaves result null, discarding the record even if arrays follow.
            if (!TextUtils.isEmpty(favoriteData.uid)) {
                // result is set before the arrays are read, so the catch below must reset it to
                // null when a later entry fails.
                result = favoriteData;

                favoriteData.books = new LinkedList<FavoriteData.BookEntry>();
                JSONArray bookArray = rootObject.getJSONArray(FavoriteData.BOOKS_KEY);
                if (null != bookArray) {
                    for (int i = 0; i < bookArray.length(); i++) {
                        // Each element must be a JSONObject. Any other type throws
                        // ClassCastException, which the catch turns into a null result.
                        JSONObject bookObject = (JSONObject) bookArray.get(i);
                        FavoriteData.BookEntry bookEntry = new FavoriteData.BookEntry();
                        bookEntry.bookId = bookObject.getInt(FavoriteData.BOOK_ID_KEY);
                        bookEntry.bookTime = bookObject.getLong(FavoriteData.BOOK_TIME_KEY);
                        bookEntry.bookType = bookObject.getInt(FavoriteData.BOOK_TYPE_KEY);
                        favoriteData.books.add(bookEntry);
                    }
                }


                favoriteData.words = new LinkedList<FavoriteData.WordEntry>();
                JSONArray wordArray = rootObject.getJSONArray(FavoriteData.WORDS_KEY);
                if (null != wordArray) {
                    for (int i = 0; i < wordArray.length(); i++) {
                        JSONObject wordObject = (JSONObject) wordArray.get(i);
                        FavoriteData.WordEntry wordEntry = new FavoriteData.WordEntry();
                        wordEntry.word = wordObject.getString(FavoriteData.WORD_KEY);
                        wordEntry.pinyin = wordObject.getString(FavoriteData.PINYIN_KEY);
                        wordEntry.time = wordObject.getLong(FavoriteData.WORD_TIME_KEY);
                        wordEntry.type = wordObject.getInt(FavoriteData.WORD_TYPE_KEY);
                        favoriteData.words.add(wordEntry);
                    }
                }
            }
        } catch (Exception e) {
            // Reports the location as file:line of this method's frame, together with the
            // exception text.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
            result = null;
        }
        return result;
    }

    /**
     * data must be non-null. Returns true only when the uid is non-empty, the data serializes, and
     * the server replies 200 with a body that parses as the integer 1. For example, a body of "1"
     * gives true, while "0" or " 1" gives false because Integer.valueOf rejects the space.
     */
    public boolean uploadFavorite(FavoriteData data) {
        boolean result = false;
        if (!TextUtils.isEmpty(data.uid)) {
            String contentJson = toJson(data);
            if (!TextUtils.isEmpty(contentJson)) {
                // The token signs the raw JSON before URL encoding, so signing the encoded text
                // instead would produce a different token.
                String token = AppUtils.toMd5Hex((SIGN_KEY + data.uid + SERVICE_NAME + contentJson).getBytes());
                String enUid = null;
                String enContent = null;
                String enToken = null;
                // UTF-8 is a standard charset that Java always supports, so this catch is not
                // expected to run. If it did, the empty checks below would skip the request.
                try {
                    enUid = URLEncoder.encode(data.uid, "UTF-8");
                    enContent = URLEncoder.encode(contentJson, "UTF-8");
                    enToken = URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    StackTraceElement ste = new Throwable().getStackTrace()[0];
                    Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
                }

                if (!TextUtils.isEmpty(enUid) && !TextUtils.isEmpty(enContent) && !TextUtils.isEmpty(enToken)) {
                    // Form body uid=...&content=...&token=..., with each value already
                    // URL-encoded.
                    StringBuilder builder = new StringBuilder();
                    builder.append(UID_KEY).append("=").append(enUid)
                            .append("&")
                            .append(CONTENT_KEY).append("=").append(enContent)
                            .append("&")
                            .append(TOKEN_KEY).append("=").append(enToken);

                    Holder<String> holder = new Holder<String>(null);
                    int ret = HttpUtil.postText(PUT_URL, builder.toString(), holder);

                    try {
                        if (ret == 200 && null != holder.value) {
                            if (1 == Integer.valueOf(holder.value).intValue()) {
                                result = true;
                            }
                        }
                    } catch (NumberFormatException e) {
                        StackTraceElement ste = new Throwable().getStackTrace()[0];
                        Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds {uid, data_book: [...], data_word: [...]} from the entries in list order, and a null
     * list becomes an empty array. Returns null if building the JSON throws, which uploadFavorite
     * treats as failure.
     */
    private String toJson(FavoriteData data) {
        String result = null;
        try {
            JSONArray bookArray = new JSONArray();
            List<FavoriteData.BookEntry> entries = data.books;
            if (null != entries) {
                for (int i = 0; i < entries.size(); i++) {
                    FavoriteData.BookEntry bookEntry = entries.get(i);
                    JSONObject bookObject = new JSONObject();
                    bookObject.put(FavoriteData.BOOK_ID_KEY, bookEntry.bookId);
                    bookObject.put(FavoriteData.BOOK_TIME_KEY, bookEntry.bookTime);
                    bookObject.put(FavoriteData.BOOK_TYPE_KEY, bookEntry.bookType);
                    // Putting at index i matches append order, because i runs from 0 with no gaps.
                    bookArray.put(i, bookObject);
                }
            }

            JSONArray wordArray = new JSONArray();
            List<FavoriteData.WordEntry> wordEntries = data.words;
            if (null != wordEntries) {
                for (int i = 0; i < wordEntries.size(); i++) {
                    FavoriteData.WordEntry wordEntry = wordEntries.get(i);
                    JSONObject wordObject = new JSONObject();
                    wordObject.put(FavoriteData.WORD_KEY, wordEntry.word);
                    wordObject.put(FavoriteData.PINYIN_KEY, wordEntry.pinyin);
                    wordObject.put(FavoriteData.WORD_TIME_KEY, wordEntry.time);
                    wordObject.put(FavoriteData.WORD_TYPE_KEY, wordEntry.type);
                    wordArray.put(i, wordObject);
                }
            }

            JSONObject rootObject = new JSONObject();
            rootObject.put(FavoriteData.UID_KEY, data.uid);
            rootObject.put(FavoriteData.BOOKS_KEY, bookArray);
            rootObject.put(FavoriteData.WORDS_KEY, wordArray);

            result = rootObject.toString();
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        }
        return result;
    }
}
