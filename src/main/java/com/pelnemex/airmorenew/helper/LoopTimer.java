/*
 * Runs a background polling loop: after start, the subclass's onTick fires once per interval until
 * the tick count reaches maxCount, and then onComplete is called; stop() ends the loop.
 */
package com.pelnemex.airmorenew.helper;

/**
 * Description: 轮询器
 */
public abstract class LoopTimer {
    private int count = 0;
    private int maxCount = 8;
    private int interval = 1000;
    private boolean stopped = false;

    private Thread thread = null;

    /**
     * The thread is built here but runs only after start.
     */
    public LoopTimer() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    // count rises before the check, so start(8, 1000) gives 7 ticks a second
                    // apart, then onComplete on the eighth pass.
                    count++;
                    if (count < maxCount) {
                        onTick();

                        try {
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupted sleep ends the loop after the current pass.
                            stop();
                        }
                    } else {
                        // From here each pass calls onComplete with no sleep, and the loop ends
                        // only once stopped is set.
                        onComplete();
                    }
                }
            }
        });
    }

    public abstract void onTick();

    public abstract void onComplete();

    public void stop() {
        stopped = true;
    }

    public long getElapsedTime() {
        // Multiplied as int, then widened to long.
        return count * interval;
    }

    public void start(int maxCount, int interval) {
        this.maxCount = maxCount;
        this.interval = interval;

        // Can be called only once per instance, since a Thread cannot be started twice.
        thread.start();
    }
}
