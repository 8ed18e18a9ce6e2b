// Stand-in for the maker's collection-sync library (com.kk.sync.collection): request ids.
package com.kk.sync.collection;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static final AtomicInteger next = new AtomicInteger(1);

    public static int nextId() {
        return next.getAndIncrement();
    }
}
