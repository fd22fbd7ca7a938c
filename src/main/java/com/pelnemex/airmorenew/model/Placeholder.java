/*
 * Has no state; its constructor ignores the boolean it receives.
 */
package com.pelnemex.airmorenew.model;

// 简单的占位类
public class Placeholder {

    public Placeholder(boolean flag) {
        // 构造函数只接受布尔参数
    }
}
