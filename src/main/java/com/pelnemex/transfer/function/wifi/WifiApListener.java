/*
 * Callbacks through which WifiApAdmin reports whether hotspot start-up succeeded.
 */
package com.pelnemex.transfer.function.wifi;

public interface WifiApListener {
    /**
     * 打开热点成功
     */
    void onApEnabled();

    /**
     * 打开热点失败
     */
    void onApFailed();
}
