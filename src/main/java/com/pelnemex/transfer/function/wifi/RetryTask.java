/*
 * Runs onAttempt on one background thread every intervalMs until stop is called, and calls
 * onTimeout once the attempt count reaches maxAttempts. Subclasses supply both callbacks and call
 * stop from them to end the loop.
 */
package com.pelnemex.transfer.function.wifi;

/**
 * 在设置的最大尝试次数和间隔时间内重试执行
 */

public abstract class RetryTask {
    /**
     * 已经尝试次数
     */
    private int attempts = 0;
    /**
     * 最大尝试次数
     */
    private int maxAttempts = 8;
    /**
     * 尝试间隔ms
     */
    private int intervalMs = 1000;
    /**
     * 是否停止
     */
    private boolean isStopped = false;
    /**
     * 检测线程
     */
    private Thread thread = null;

    public RetryTask() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStopped) {
                    attempts++;
                    // With start(15, 1000), passes 1 to 14 call onAttempt and sleep 1 s each. Pass
                    // 15 calls onTimeout, which repeats with no sleep until stop is called.
                    if (attempts >= maxAttempts) {
                        onTimeout();
                        continue;
                    }

                    onAttempt();

                    try {
                        Thread.sleep(intervalMs);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep sets the stop flag, so the loop ends at
                        // its next check.
                        e.printStackTrace();
                        stop();
                    }
                }
            }
        });
    }

    /**
     * 停止尝试
     */
    public void stop() {
        isStopped = true;
    }

    /**
     * 开始尝试
     *
     * @param maxAttempts 最大尝试次数
     * @param intervalMs  尝试间隔ms
     */
    public void start(int maxAttempts, int intervalMs) {
        this.maxAttempts = maxAttempts;
        this.intervalMs = intervalMs;
        thread.start();
    }

    public abstract void onTimeout();

    public abstract void onAttempt();
}
