/*
 * A shared pool of four threads with an unbounded queue. Because core threads may time out, idle
 * threads end after 30 seconds and the pool can shrink to none.
 */
package com.ixtalor.sdk.core.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SDK 的线程池
 */
public class DefaultPoolExecutor extends ThreadPoolExecutor {
    private static final DefaultPoolExecutor INSTANCE = new DefaultPoolExecutor();

    private DefaultPoolExecutor() {
        super(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }

    public static DefaultPoolExecutor getDefault() {
        return INSTANCE;
    }

    /**
     * 在池中执行并阻塞等待结果；任务失败返回 null。
     */
    public <T> T execute(Callable<T> task) {
        try {
            // The calling thread blocks until a pool thread finishes the task. An interruption and
            // an exception thrown by the task both end up as null.
            return submit(task).get();
        } catch (Exception e) {
            return null;
        }
    }
}
