/*
 * Uploads a local image file as a user avatar and returns the URL the server reports. uploadAvatar
 * checks its arguments and has readFileBytes load the whole file into an exactly sized buffer.
 * buildAvatarEntity turns that buffer into a multipart form, adding a token cut from the user's
 * cookie string, and HttpUtil.postEntity posts it. Each step's reported failure ends the upload
 * with an empty string instead of an exception.
 */
package com.kk.kkyuwen.network;

import android.text.TextUtils;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.Holder;
import com.kk.kkyuwen.util.UserManager;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class AvatarUploader {
    private static final String AVATAR_FILE_NAME = "protrait.png";
    private static final String FILE_PART_NAME = "upfile";
    private static final String FIELD_UID = "uid";
    private static final String FIELD_DIR = "dir";
    private static final String FIELD_TOKEN = "token";

    // access token and file type fields of the upload form
    private static final String FIELD_ACCESS_TOKEN = "kkaccessToken";
    private static final String FIELD_FILE_TYPE = "file_type";
    private static final String FILE_TYPE_PNG = "png";
    
    private static AvatarUploader instance;

    private AvatarUploader() {
        // nothing to do here.
    }
    
    public static AvatarUploader getInstance() {
        if (instance == null) {
            instance = new AvatarUploader();
        }
        return instance;
    }

    /**
     * Returns "" when uid or filePath is empty, the file cannot be read, the form comes back null,
     * the post does not return 200, or "data" is missing or unparseable. It blocks on file and
     * network I/O, which is why UploadRequester calls it from a worker thread.
     */
    public String uploadAvatar(String uid, String dir, String filePath) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }

        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        Holder<ByteArrayBuffer> bytesHolder = new Holder<ByteArrayBuffer>(null);
        int code = readFileBytes(filePath, bytesHolder);
        if (code != HttpURLConnection.HTTP_OK || bytesHolder.value == null) {
            return "";
        }

        HttpEntity formEntity = buildAvatarEntity(uid, dir, bytesHolder);
        if (formEntity == null) {
            return "";
        }

        Holder<String> response = new Holder<String>(null);
        code = HttpUtil.postEntity(
                "https://app.example/api/avatar/upload.do",
                formEntity, response);

        if (code != HttpURLConnection.HTTP_OK) {
            return "";
        }

        // the response JSON carries the avatar url in "data"
        String picUrl = "";
        try {
            JSONObject obj = new JSONObject(response.value);
            picUrl = obj.getString("data");
            // A "data" value that reads as the text null is treated the same as no URL.
            if ("null".equals(picUrl)) {
                picUrl = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return picUrl;
    }

    /**
     * Returns 200 after filling bytesHolder. On any exception it returns -1, reports the exception
     * to Analytics with this file and line, and leaves the holder unset. The file is read in
     * 1024-byte chunks; for example, a 2500-byte file can arrive as 1024, 1024 and 452 bytes.
     */
    public static int readFileBytes(String filePath, Holder<ByteArrayBuffer> bytesHolder) {
        int result = -1;
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(filePath);
            byte[] tmp = new byte[1024];
            int len = 0;

            ByteArrayBuffer buffer = new ByteArrayBuffer(0);
            while ( (len = stream.read(tmp)) != -1) {
                buffer.append(tmp, 0, len);
            }

            // The data is copied into a buffer whose capacity equals its length, so buffer()
            // returns an array holding exactly the file bytes. buildAvatarEntity relies on this
            // because it passes the whole array on, while the scratch buffer's array may be
            // larger.
            bytesHolder.value = new ByteArrayBuffer(buffer.length());
            bytesHolder.value.append(buffer.buffer(), 0, buffer.length());

            result = HttpURLConnection.HTTP_OK;
            stream.close();
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            AppUtils.closeQuietly(stream);
        }

        return result;
    }

    /**
     * Expects bytesHolder.value to be set, as uploadAvatar ensures. Returns null if a text part
     * cannot be encoded.
     */
    private HttpEntity buildAvatarEntity(String uid, String dir,
            Holder<ByteArrayBuffer> bytesHolder) {
        // the checksum is computed but not sent
        CRC32 crc32 = new CRC32();
        crc32.update(bytesHolder.value.buffer());

        ByteArrayBody body = new ByteArrayBody(bytesHolder.value.buffer(), AVATAR_FILE_NAME);

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT);
        entity.addPart(FILE_PART_NAME, body);
        try {
            // get the access token from the session cookie
            String cookiestr = UserManager.getUserToken();
            // Cuts the value after the session key out of the cookie string. For "a=1;
            // UDBSESSIONID=xyz; b=2" the key starts at 5, and the value begins at 5 + 12 + 1 = 18,
            // skipping the '='. It ends at the next ';' (21), which gives "xyz".
            int sessionIndex = cookiestr.indexOf("UDBSESSIONID");
            int sessionLen = "UDBSESSIONID".length();
            if(sessionIndex < 0) { // maybe a new cookie string format
                sessionIndex = cookiestr.indexOf("kkssid");
                sessionLen = "kkssid".length();
            }
            
            // get end pos
            int aTokenLast = cookiestr.indexOf(";", sessionIndex);
            if(aTokenLast < 0) {// might be the end one
                aTokenLast = cookiestr.length();
            }
            String accessToken = cookiestr.substring(sessionIndex + sessionLen + 1, aTokenLast);

            entity.addPart(FIELD_ACCESS_TOKEN, new StringBody(accessToken, Charset.forName("UTF-8")));
            entity.addPart(FIELD_FILE_TYPE, new StringBody(FILE_TYPE_PNG, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            // A null entity makes uploadAvatar give up and return an empty string.
            entity = null;
        }

        return entity;
    }
}
