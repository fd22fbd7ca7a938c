/*
 * Recomputes a selection's start index and offset after an update, and returns them as a Pair of
 * Integers.
 */
package com.pelnemex.airmorenew.helper;

import android.util.Pair;

public class SelectionAdjuster {
    /**
     * 调整选择区域
     *
     * @return 调整后的[firstIndex, tempY]
     */
    public static Pair adjust(int firstIndex, int count, int tempY, int newFirst, int newCount, int newY) {
        // span is the selection's length; maxOffset is newCount minus that length, the bound that
        // the shifted newY is checked against below.
        int span = count - firstIndex;
        int maxOffset = newCount - span;
        // A negative count resets the result to (newY, 0); when newCount is not above span, the
        // inputs come back unchanged.
        if (count >= 0) {
            if (newCount > span) {
                if (newY < 0) {
                    firstIndex = 0;
                    tempY = 0;
                } else if (newY >= firstIndex) {
                    if (newY >= firstIndex && newY < count) {
                        if (newY == firstIndex && tempY < 0) {
                            tempY = 0;
                        }
                    } else if (newY >= count) {
                        // Example: firstIndex 2, count 5, tempY -10, newFirst 40, newCount 10 and
                        // newY 7 give span 3, reduced to 2, so newY becomes 5; that is within
                        // maxOffset 7, so the result is (5, 0).
                        if (newY == count && Math.abs(tempY) > newFirst / 2) {
                            span -= 2;
                        } else {
                            span--;
                        }

                        newY -= span;

                        if (newY > maxOffset) {
                            firstIndex = newCount - 1;
                        } else {
                            firstIndex = newY;
                        }

                        tempY = 0;
                    }
                } else {
                    firstIndex = newY;
                    tempY = 0;
                }
            }
        } else {
            firstIndex = newY;
            tempY = 0;
        }

        return new Pair<>(firstIndex, tempY);
    }
}
