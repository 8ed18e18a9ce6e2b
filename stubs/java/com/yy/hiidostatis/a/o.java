package com.yy.hiidostatis.a;

/**
 * Stand-in for the Hiido SDK's time source (no statistics service here).
 */
public interface o {
    long a();
}
