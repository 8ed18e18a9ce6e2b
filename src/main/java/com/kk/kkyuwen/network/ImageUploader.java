/*
 * Uploads a local image file to an image service and returns the URL the service reports.
 * uploadImage checks its three arguments and has readFileBytes load the file into an exactly sized
 * buffer. buildImageEntity wraps that buffer in a multipart form with appId and size text fields,
 * and HttpUtil.postEntity posts it. A reported failure at any step yields an empty string.
 */
package com.kk.kkyuwen.network;

import android.text.TextUtils;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.Holder;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class ImageUploader {
    private static final String UPLOAD_URL = "http://images.example/editor/upload.do";
    private static final String FILE_NAME = "protrait.png";
    private static final String FILE_PART_NAME = "upfile";
    private static final String FIELD_APP_ID = "appId";
    private static final String FIELD_SIZE = "size";

    private static ImageUploader instance;

    private ImageUploader() {
        // nothing to do here.
    }

    public static ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    /**
     * Returns the image URL, or "" in any of these cases: an argument is empty, the file cannot be
     * read, the form cannot be built, the post does not return 200, or "url" is missing,
     * unparseable or reads as the text null. It blocks on file and network I/O, which is why
     * UploadRequester calls it from worker threads.
     */
    public String uploadImage(String appId, String size, String filePath) {
        if (TextUtils.isEmpty(appId)) {
            return "";
        }

        if (TextUtils.isEmpty(size)) {
            return "";
        }

        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        Holder<ByteArrayBuffer> bytesHolder = new Holder<ByteArrayBuffer>(null);
        int code = readFileBytes(filePath, bytesHolder);
        // readFileBytes uses 200 as its success code and -1 for any read failure.
        if (code != HttpURLConnection.HTTP_OK || bytesHolder.value == null) {
            return "";
        }

        HttpEntity formEntity = buildImageEntity(appId, size, bytesHolder);
        if (formEntity == null) {
            return "";
        }

        Holder<String> response = new Holder<String>(null);
        code = HttpUtil.postEntity(UPLOAD_URL, formEntity, response);

        if (code != HttpURLConnection.HTTP_OK) {
            return "";
        }

        // the response JSON carries the image url in "url"
        String imgUrl = "";
        try {
            JSONObject obj = new JSONObject(response.value);
            imgUrl = obj.getString("url");
            if ("null".equals(imgUrl)) {
                imgUrl = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgUrl;
    }

    /**
     * Reads the whole file in 1024-byte chunks and copies it into a buffer whose capacity equals
     * its length, so buffer() later yields exactly the file bytes. Returns 200, or -1 after
     * reporting the exception to Analytics.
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

            bytesHolder.value = new ByteArrayBuffer(buffer.length());
            bytesHolder.value.append(buffer.buffer(), 0, buffer.length());

            result = HttpURLConnection.HTTP_OK;
            stream.close();
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            // Closes the stream on the failure path as well.
            AppUtils.closeQuietly(stream);
        }

        return result;
    }

    /**
     * Expects bytesHolder.value to be filled. The file part uses fixed part and file names, and
     * appId and size go as UTF-8 text parts. Returns null if a text part cannot be encoded, which
     * uploadImage treats as failure.
     */
    private HttpEntity buildImageEntity(String appId, String size, Holder<ByteArrayBuffer> bytesHolder) {

        ByteArrayBody body = new ByteArrayBody(bytesHolder.value.buffer(), FILE_NAME);

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT);
        entity.addPart(FILE_PART_NAME, body);
        try {
            entity.addPart(FIELD_APP_ID, new StringBody(appId, Charset.forName("UTF-8")));
            entity.addPart(FIELD_SIZE, new StringBody(size, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            entity = null;
        }

        return entity;
    }
}
