package com.kk.kkyuwen.net.bean;

import java.util.List;

/**
 * A page of released recordings.
 */
public class ReleaseRecordResp extends Resp {
    private List<VoiceRecordResp> data;

    public List<VoiceRecordResp> getData() {
        return data;
    }
}
