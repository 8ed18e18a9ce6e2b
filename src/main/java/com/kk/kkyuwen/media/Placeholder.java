package com.kk.kkyuwen.media;

/**
 *
 * This just a placeholder, nothing will be executed
 *
 */
class Placeholder {
}
