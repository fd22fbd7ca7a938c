/*
 * Settings that Logger.setConfig uses to open its log file. The fields are final and set only
 * once, in the constructor.
 */
package com.pelnemex.common.logger;

/**
 * 日志文件配置：文件路径、是否追加到已有内容之后、是否每行立即写入磁盘
 */
public class LogConfig {

    public final String logPath;

    public final boolean append;

    public final boolean autoFlush;

    public LogConfig(String logPath, boolean append, boolean autoFlush) {
        this.logPath = logPath;
        this.append = append;
        this.autoFlush = autoFlush;
    }
}
