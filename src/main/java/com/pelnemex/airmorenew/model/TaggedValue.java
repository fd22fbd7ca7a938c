package com.pelnemex.airmorenew.model;

public class TaggedValue {

    public int index;
    public Object value;

    public TaggedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }
}
