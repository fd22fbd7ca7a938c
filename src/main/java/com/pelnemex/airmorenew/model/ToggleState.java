/*
 * Holds a public boolean that stays false until a caller sets it.
 */
package com.pelnemex.airmorenew.model;

// 简单的标记类
public class ToggleState {
    public boolean enabled;

    public ToggleState() {
        // 默认构造函数
    }
}
