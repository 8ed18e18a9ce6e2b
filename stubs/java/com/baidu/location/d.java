package com.baidu.location;

/**
 * Stand-in for the Baidu location listener (no location service here).
 */
public interface d {
    void a(BDLocation location);
}
