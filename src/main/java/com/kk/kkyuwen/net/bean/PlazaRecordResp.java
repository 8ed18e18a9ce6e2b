package com.kk.kkyuwen.net.bean;

import java.util.List;

/**
 * A page of the recordings plaza (recommended or friends' recordings).
 */
public class PlazaRecordResp extends Resp {
    private List<VoiceRecordResp> data;

    public List<VoiceRecordResp> getData() {
        return data;
    }
}
