package com.kk.kkyuwen.net.bean;

/**
 * The answer to a play report: status only.
 */
public class VoicePlayResp extends Resp {
}
