package com.kk.kkyuwen.activity;

/**
 * 占位
 */
class UnusedPlaceholder2 {
}
