/*
 * Provides blocking HTTP calls: text and byte GETs and a raw-text POST over HttpURLConnection,
 * plus an entity POST over Apache HttpClient that carries the user's cookie. AvatarUploader and
 * ImageUploader post through postEntity. Each method returns the HTTP status it received, or -1 if
 * an exception comes before a status is read. The caller's holder is filled only on a 200
 * response. Exceptions are reported to Analytics, not rethrown, so callers must check the returned
 * code before reading the holder.
 */
package com.kk.kkyuwen.network;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.Holder;
import com.kk.kkyuwen.util.UserManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    /**
     * Connect timeout in milliseconds, applied to every request here.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * GETs url and stores the UTF-8 body in holder on 200. readLine strips line terminators and
     * the lines are appended directly, so a body of "a\nb" is stored as "ab".
     */
    public static int getText(String url, Holder<String> holder) {
        int code = -1;

        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");

            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "UTF-8"));

                StringBuffer htmlSb = new StringBuffer();

                String line = null;
                while ( (line = in.readLine()) != null) {
                    htmlSb.append(line);
                }
                holder.value = htmlSb.toString();
                in.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }

        return code;
    }

    /**
     * GETs url and, on 200, stores the raw body in bab. The body is read in 1024-byte chunks, then
     * copied into a buffer sized to the exact length so that buffer() returns only the body bytes.
     */
    public static int getBytes(String url, Holder<ByteArrayBuffer> bab) {
        int code = -1;

        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");

            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();

                byte[] tmp = new byte[1024];
                int len = 0;

                ByteArrayBuffer buffer = new ByteArrayBuffer(0);
                while ( (len = is.read(tmp)) != -1) {
                    buffer.append(tmp, 0, len);
                }

                bab.value = new ByteArrayBuffer(buffer.length());
                bab.value.append(buffer.buffer(), 0, buffer.length());
                is.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }

        return code;
    }

    /**
     * POSTs body to url. When response is non-null and the status is 200, it stores the UTF-8
     * reply with its line breaks dropped, as getText does.
     */
    public static int postText(String url, String body, Holder<String> response) {
        int code = -1;

        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            // Send post request
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            try {
                // writeBytes sends one byte per char and keeps only the low eight bits, so the
                // body should be ASCII text such as a URL-encoded form.
                wr.writeBytes(body);
                wr.flush();
            } finally {
                wr.close();
            }

            code = conn.getResponseCode();
            if (response != null && code == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "UTF-8"));

                StringBuffer htmlSb = new StringBuffer();

                String line = null;
                while ( (line = in.readLine()) != null) {
                    htmlSb.append(line);
                }
                response.value = htmlSb.toString();
                in.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }

        return code;
    }

    /**
     * POSTs entity with the stored user token as the Cookie header and returns the status code. On
     * 200 the body is decoded as UTF-8 and stored in response if it is non-null. A fresh
     * DefaultHttpClient is built for each call, and its connection manager is shut down
     * afterwards.
     */
    public static int postEntity(String url, HttpEntity entity, Holder<String> response) {
        int code = -1;

        try {
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(entity);
            httppost.addHeader("Referer", "app.example");
            // The uploads authenticate through this cookie string; AvatarUploader also reads its
            // access token field from the same string.
            httppost.addHeader("Cookie", UserManager.getUserToken());

            BasicHttpParams httpParameters = new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MS);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httppost);

            code = httpResponse.getStatusLine().getStatusCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                if (response != null) {
                    response.value = responseBody;
                }
            }
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }

        return code;
    }
}
