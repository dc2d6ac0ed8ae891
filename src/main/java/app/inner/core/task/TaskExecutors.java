/*
 * Holds process-wide settings for a shared thread pool and builds that pool lazily on the first
 * getExecutor call, reading the core size, timeout flag and thread factory only at that moment.
 * Setters called after the pool exists have no effect on it, so configuration must come first,
 * unless setExecutor supplies a replacement pool. The context, debug flag and maximum task count
 * are only stored and returned here.
 */
package app.inner.core.task;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 串并发
 */
public class TaskExecutors {
    /**
     * 线程池的核心线程数量
     */
    private static int coreSize = Runtime.getRuntime().availableProcessors();
    /**
     * 最大任务数，默认为400。
     */
    private static int maxTasks = 400;
    /**
     * 是否调试模式
     */
    private static boolean debug = false;
    /**
     * 是否允许核心线程超时
     */
    private static boolean allowCoreTimeout = true;
    /**
     * ExecutorService的线程模块实现。
     */
    private static ExecutorService executor;//线程池
    /**
     * 创建线程的工厂。
     */
    private static ThreadFactory threadFactory;
    /**
     * Null until init is called; getContext returns whatever init last stored.
     */
    private static Context context;
    /**
     * @return 线程池最大任务数
     */
    public static int getMaxTasks() {
        return maxTasks;
    }

    /**
     * 返回自定义的ThreadFactory，如果未调用{@link #setThreadFactory(ThreadFactory)}则创建默认的。
     *
     * @return ThreadFactory在ExecutorService上使用。
     */
    public static ThreadFactory getThreadFactory() {
        // The first call fixes the factory; a later setThreadFactory affects only pools created
        // afterwards.
        if (threadFactory == null) {
            threadFactory = createThreadFactory();
        }
        return threadFactory;
    }

    /**
     * 默认的ThreadFactory，用户没有设置自己的时使用。
     *
     * @return 默认的ThreadFactory
     */
    private static ThreadFactory createThreadFactory() {
        return new ThreadFactory() {
            // Each factory instance counts on its own from 1, so its threads are named "Worker
            // Thread #1", "#2" and so on.
            private final AtomicInteger threadNumber = new AtomicInteger(1);


            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "Worker Thread #" + threadNumber.getAndIncrement());
            }
        };
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Only records the context and debug flag; the pool is still created on demand by getExecutor.
     */
    public static void init(Context c, boolean deb) {
        context = c;
        debug = deb;
    }

    /**
     * @param customExecutor 自定义ThreadPoolExecutor来执行线程。
     */
    public static void setExecutor(ExecutorService customExecutor) {
        // Later getExecutor calls return this pool; passing null makes the next call build a
        // default one.
        TaskExecutors.executor = customExecutor;
    }

    /**
     * @param customThreadFactory 自定义ThreadFactory的线程。
     */
    public static void setThreadFactory(ThreadFactory customThreadFactory) {
        TaskExecutors.threadFactory = customThreadFactory;
    }

    /**
     * 线程池是否应该允许核心线程超时和终止。
     *
     * @param allow true用于允许。
     */
    public static void setAllowCoreTimeout(boolean allow) {
        TaskExecutors.allowCoreTimeout = allow;
    }

    /**
     * 默认为{@link Runtime#availableProcessors()}。需在线程池创建之前调用。
     *
     * @param coreSize 对于核心线程池的大小。
     */
    public static void setCoreSize(int coreSize) {
        // Read only by createExecutor, so it has to be set before the first getExecutor call.
        TaskExecutors.coreSize = coreSize;
    }

    /**
     * 返回线程池，未设置时按核心线程数创建。
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = createExecutor();
        }
        return executor;
    }

    private static ExecutorService createExecutor() {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past coreSize. With 8 processors, a ninth concurrent task waits in the queue instead of
        // starting a thread.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(coreSize, coreSize,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                getThreadFactory()
        );
        // With the 60 second keep-alive, idle threads exit, core ones included unless
        // setAllowCoreTimeout(false) came first. Such a pool can shrink to zero threads and start
        // new ones on the next task.
        pool.allowCoreThreadTimeOut(allowCoreTimeout);
        return pool;
    }

    /**
     * 设置最大任务数，默认为400。
     *
     * @param tasks 最大任务数。
     */
    public static void setMaxTasks(int tasks) {
        // The limit is only stored for getMaxTasks; the pool built here does not read it.
        TaskExecutors.maxTasks = tasks;
    }

    /**
     * @return 是否调试模式。
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * @return 线程池核心线程超时。
     */
    public static boolean isAllowCoreTimeout() {
        return allowCoreTimeout;
    }

}
