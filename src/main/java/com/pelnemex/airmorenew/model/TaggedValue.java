/*
 * Pairs an integer file type code with an untyped value in mutable public fields.
 */
package com.pelnemex.airmorenew.model;

public class TaggedValue {

    public int fileType;
    public Object value;

    public TaggedValue(int fileType, Object value) {
        this.fileType = fileType;
        this.value = value;
    }
}
