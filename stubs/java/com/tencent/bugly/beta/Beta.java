package com.tencent.bugly.beta;

/**
 * Stand-in for Bugly's upgrade check (no upgrade service here): there is never a newer version.
 */
public class Beta {
    public static void checkUpgrade() {
    }
}
