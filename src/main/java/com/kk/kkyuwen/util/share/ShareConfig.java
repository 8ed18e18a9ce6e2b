package com.kk.kkyuwen.util.share;

/**
 * What a share to QQ or QZone reports back to; the app gives none yet.
 */
public interface ShareConfig {
}
