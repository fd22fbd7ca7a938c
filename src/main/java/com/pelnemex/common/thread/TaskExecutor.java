/*
 * Hands out thread pools: one shared pool of five threads, and one single-thread pool per name,
 * made on the first request for that name and kept in a map for later calls. Every pool queues
 * work in an unbounded queue, so tasks wait for a free thread rather than being rejected, and a
 * named pool runs its tasks one after another in the order they were queued.
 */
package com.pelnemex.common.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：一个公用线程池，以及按名字区分的单线程队列（同名任务依次执行）
 */
public class TaskExecutor {

    private static final ExecutorProxy defaultExecutor = newExecutor(5, 5, 5);

    /**
     * Read and written only inside the synchronized getInstance(String); entries are not removed.
     */
    private static final Map<String, ExecutorProxy> namedExecutors = new HashMap<>();

    public static ExecutorProxy getInstance() {
        return defaultExecutor;
    }

    public static ExecutorProxy getDefault() {
        return defaultExecutor;
    }

    public static synchronized ExecutorProxy getInstance(String name) {
        ExecutorProxy executor = namedExecutors.get(name);
        if (executor == null) {
            executor = newExecutor(1, 1, 5);
            namedExecutors.put(name, executor);
        }
        return executor;
    }

    public static ExecutorProxy getExecutor(String name) {
        return getInstance(name);
    }

    public static ExecutorProxy getNamed(String name) {
        return getInstance(name);
    }

    public static ExecutorProxy newExecutor(int corePoolSize, int maximumPoolSize, int keepAliveSeconds) {
        return new ExecutorProxy(corePoolSize, maximumPoolSize, keepAliveSeconds);
    }

    public static class ExecutorProxy {

        private final ThreadPoolExecutor executor;

        private ExecutorProxy(int corePoolSize, int maximumPoolSize, int keepAliveSeconds) {
            // With an unbounded LinkedBlockingQueue, maximumPoolSize has no effect: extra threads
            // are made only when the queue is full, which does not happen.
            executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // 空闲线程在 keepAlive 之后退出
            executor.allowCoreThreadTimeOut(true);
        }

        public void execute(Runnable task) {
            executor.execute(task);
        }

        // 移除尚未开始执行的任务
        public void remove(Runnable task) {
            // ThreadPoolExecutor.remove only drops a task still waiting in the queue; one already
            // running goes on. cancel does the same thing.
            executor.remove(task);
        }

        public void cancel(Runnable task) {
            executor.remove(task);
        }
    }
}
