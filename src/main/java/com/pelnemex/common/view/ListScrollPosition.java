/*
 * Immutable pair holding a list's scroll spot as an item index and a top offset.
 */
package com.pelnemex.common.view;

public class ListScrollPosition {

    private final int index;
    private final int top;

    public ListScrollPosition(int index, int top) {
        this.index = index;
        this.top = top;
    }

    public int getIndex() {
        return index;
    }

    public int getTop() {
        return top;
    }
}
