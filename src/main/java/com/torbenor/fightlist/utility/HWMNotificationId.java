/*
 * Hands out notification ids starting at 1 through an atomic increment, so concurrent callers
 * never receive the same id; the count restarts with the process.
 */
package com.torbenor.fightlist.utility;

import java.util.concurrent.atomic.AtomicInteger;

public class HWMNotificationId {

    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int getID() {
        return counter.incrementAndGet();
    }
}
