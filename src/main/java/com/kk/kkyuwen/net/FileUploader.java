/*
 * Uploads one file as a multipart/form-data POST over HttpURLConnection, writing the text params
 * first and the file last, and reports start, progress, success or failure through UploadListener.
 * upload blocks the calling thread, so it has to run off Android's main thread, where network I/O
 * is rejected. cancel sets a volatile flag that the copy loop and the later callbacks check; an
 * upload cancelled during the copy ends with no final callback. The server's JSON reply is parsed
 * with Gson, and its status field, not just the HTTP code, decides success.
 */
package com.kk.kkyuwen.net;

import com.google.gson.Gson;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.net.bean.UploadResultResp;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FileUploader {

    public static final String PART_FILE = "file";
    public static final String PART_VNAME = "vname";
    public static final String PART_KEWEN = "kewen";
    public static final String PART_TOKEN = "token";

    public interface UploadListener {
        int STATUS_START = 100;
        int STATUS_PROGRESS = 101;
        int STATUS_SUCCESS = 102;
        int STATUS_FAILURE = 103;

        int ERROR_NONE = 0;
        int ERROR_NETWORK = 2000;
        int ERROR_FILE_NOT_FOUND = 2001;

        /**
         * On failure errorCode is ERROR_NETWORK, ERROR_FILE_NOT_FOUND or the status taken from the
         * server's reply.
         */
        void onUploadStatus(int status, long responed, long total, int errorCode);

        void onResponseData(UploadResultResp.UploadResp result);
    }
    private static final String LOG_TAG = "HttpPostUtil";
    /**
     * The header names it bare; each part line in the body prefixes --, and END_BOUNDARY,
     * --BOUNDARY-- plus CRLF, closes the body.
     */
    private static final String BOUNDARY = "---------------------------123821742118716";
    private static final String BOUNDARY_PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final String END_BOUNDARY = BOUNDARY_PREFIX + BOUNDARY + BOUNDARY_PREFIX
            + LINE_END;

    /**
     * Sets both the streaming chunk size and the read buffer size, in bytes.
     */
    private static int CHUNK_SIZE = 4096;
    private static int CONNECT_TIMEOUT = 60 * 1000;
    private static int READ_TIMEOUT = 180 * 1000;

    private UploadListener listener;
    private volatile boolean cancelled;

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public void upload(String url, String filePath, Map<String, String> params) {
        File file = new File(filePath);
        // A missing file fails at once with zero counts; the cancelled flag checked here is still
        // the one left by the previous call.
        if (!file.exists()) {
            if (listener != null && !cancelled) {
                listener.onUploadStatus(UploadListener.STATUS_FAILURE, 0, 0,
                        UploadListener.ERROR_FILE_NOT_FOUND);
            }
            return;
        }
        // Reset on every call, so a cancel issued before upload starts has no effect.
        cancelled = false;
        long total = file.length();
        if (listener != null) {
            listener.onUploadStatus(UploadListener.STATUS_START, 0, total, 0);
        }
        HttpURLConnection conn = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        DataOutputStream output = null;
        try {
            // The file part always declares the name record.mp3 and type audio/mp3, whatever
            // filePath holds.
            StringBuffer sb = new StringBuffer();
            sb.append(BOUNDARY_PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"record.mp3\"");
            sb.append(LINE_END);
            sb.append("Content-Type: audio/mp3");
            sb.append(LINE_END);
            sb.append(LINE_END);
            // Built inside the try, so a null params map throws and is reported as ERROR_NETWORK.
            String paramsString = buildParamsPart(params);
            String fileKey = sb.toString();


            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // 使用分块传输编码，无需计算数据包大小，在outputStream.close()后得到最后一包数据和分块协议
            conn.setChunkedStreamingMode(CHUNK_SIZE);
            setRequestHeaders(conn);
            conn.connect();

            fis = new FileInputStream(filePath);
            bis = new BufferedInputStream(fis);
            output = new DataOutputStream(conn.getOutputStream());
            // Body order is all param parts, the file part header, the raw file bytes, CRLF, then
            // END_BOUNDARY; params {token=abc} start the body with --BOUNDARY, the token
            // Content-Disposition line, a blank line, then abc and CRLF.
            output.write(paramsString.getBytes()); //写入非文件数据
            output.write(fileKey.getBytes());//写入文件参数
            byte[] buffer = new byte[CHUNK_SIZE];
            int length;
            int uploaded = 0;
            // Each chunk is written before cancel is checked, so a cancel stops the copy after at
            // most one more 4096-byte chunk; progress reports the running byte count after each
            // chunk.
            while ((length = bis.read(buffer, 0, CHUNK_SIZE)) != -1) {
                uploaded += length;
                output.write(buffer, 0, length);
                if (cancelled) {
                    break;
                }
                if (listener != null) {
                    listener.onUploadStatus(UploadListener.STATUS_PROGRESS, uploaded, total, 0);
                }
            }
            // Written even after a cancel, ending the body right after a truncated file part.
            output.write(LINE_END.getBytes());
            output.write(END_BOUNDARY.getBytes());
            //读取响应
            output.flush();
            output.close();
            bis.close();
            fis.close();
            // A cancelled upload returns here without reading the response or calling the
            // listener.
            if (cancelled) {
                return;
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                        "UTF-8"));
                String line;
                StringBuffer sbRetun = new StringBuffer();
                // readLine drops line breaks, so the reply is joined into one line before Gson
                // parses it.
                while ((line = in.readLine()) != null) {
                    sbRetun.append(line);
                }
                String str = sbRetun.toString();
                Gson gson = new Gson();
                // An empty body makes Gson return null, so getStatus throws and the catch reports
                // ERROR_NETWORK.
                UploadResultResp resp = gson.fromJson(str, UploadResultResp.class);
                // The reply's own status must also be 200; any other value is passed as errorCode
                // together with the bytes sent.
                if (resp.getStatus() == HttpURLConnection.HTTP_OK) {
                    if (listener != null && !cancelled) {
                        listener.onUploadStatus(UploadListener.STATUS_SUCCESS, total, total, 0);
                        listener.onResponseData(resp.getData());
                    }
                } else {
                    if (listener != null && !cancelled) {
                        listener.onUploadStatus(UploadListener.STATUS_FAILURE, uploaded, total,
                                resp.getStatus());
                    }
                }
            } else {
                if (listener != null && !cancelled) {
                    listener.onUploadStatus(UploadListener.STATUS_FAILURE, uploaded, total,
                            UploadListener.ERROR_NETWORK);
                }
            }
        } catch (Exception e) {
            // Reports the file and line of this Throwable inside upload, not where the exception
            // arose.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ':' + element.getLineNumber(), e.toString());
            if (listener != null && !cancelled) {
                listener.onUploadStatus(UploadListener.STATUS_FAILURE, 0, 0,
                        UploadListener.ERROR_NETWORK);
            }
        } finally {
            // On the normal path these streams are already closed; closing again here also covers
            // every exception and early return.
            AppUtils.closeQuietly(output);
            AppUtils.closeQuietly(bis);
            AppUtils.closeQuietly(fis);
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    private void setRequestHeaders(HttpURLConnection conn) {
        conn.setRequestProperty("Cookie", UserManager.getUserToken());
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                + BOUNDARY);
        conn.setRequestProperty("User-Agent", UserManager.USER_AGENT);
    }

    private String buildParamsPart(Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        Iterator<Map.Entry<String, String>> itr = entries.iterator();

        while (itr.hasNext()) {
            Map.Entry<String, String> entry = itr.next();
            sb.append(BOUNDARY_PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
            sb.append(LINE_END + LINE_END);
            sb.append(entry.getValue());
            sb.append(LINE_END);
        }
        return sb.toString();
    }
}
