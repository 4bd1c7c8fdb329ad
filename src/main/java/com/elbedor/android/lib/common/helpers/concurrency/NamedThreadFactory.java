/*
 * A ThreadFactory that names threads from a format with a running counter, marks them as daemons
 * and lowers their priority once they start running.
 */
package com.elbedor.android.lib.common.helpers.concurrency;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads at background priority, the n-th named String.format(nameFormat, n).
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String nameFormat;
    /**
     * The counter is shared across all threads from this factory. incrementAndGet runs before the
     * name is built, so numbering starts at 1.
     */
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String nameFormat) {
        this.nameFormat = nameFormat;
    }

    @Override
    public Thread newThread(final Runnable r) {
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Process.setThreadPriority changes the calling thread, so it must run inside the
                // new thread, before the task.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }
        }, String.format(nameFormat, count.incrementAndGet()));
        // As daemons, these threads do not keep the JVM from exiting.
        t.setDaemon(true);
        return t;
    }
}
