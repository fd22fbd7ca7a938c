/*
 * Wraps a single public, mutable boolean set at construction.
 */
package com.pelnemex.airmorenew.model;

// 简单的标记持有类
public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
