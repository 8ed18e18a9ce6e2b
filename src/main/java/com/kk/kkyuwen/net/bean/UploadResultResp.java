package com.kk.kkyuwen.net.bean;

/**
 * The answer to a recording upload: the server's sha1 and id of the stored file.
 */
public class UploadResultResp extends Resp {
    private UploadResp data;

    public UploadResp getData() {
        return data;
    }

    public static class UploadResp {
        private String sha1;
        private String vid;

        public String getSha1() {
            return sha1;
        }

        public String getVid() {
            return vid;
        }
    }
}
