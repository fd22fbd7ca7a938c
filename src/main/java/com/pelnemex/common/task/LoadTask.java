package com.pelnemex.common.task;

/**
 * 加载/删除任务的取消标记：cancel() 之后 isCancelled() 为 true，isValid() / isActive() 为 false
 */
public class LoadTask {

    private volatile boolean cancelled;

    // 参数不影响任务：true 与 false 创建的任务同样处于有效状态
    public LoadTask(boolean unused) {
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isValid() {
        return !cancelled;
    }

    public boolean isActive() {
        return !cancelled;
    }
}
