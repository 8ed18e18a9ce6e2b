package com.kk.kkyuwen.net.bean;

/**
 * An answer with no data: only its status and message.
 */
public class BasicResp extends Resp {
}
