/*
 * Pairs an int index with a value of any type, both public and mutable.
 */
package com.pelnemex.airmorenew.model;

// 简单的值持有类
public class IndexedValue {
    public int index;
    public Object value;

    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }
}
