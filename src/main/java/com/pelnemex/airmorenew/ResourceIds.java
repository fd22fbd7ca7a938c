/*
 * Holds six public constant int arrays of fixed values that callers read directly; the class has
 * no instance members.
 */
package com.pelnemex.airmorenew;

public final class ResourceIds {

    /**
     * Within each array the values ascend, and their order is the order callers index into.
     */
    public static final int[] attrIdsA = new int[]{
        2130968619, 2130968620, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625, 2130968626
    };

    public static final int[] attrIdsB = new int[]{
        2130968649, 2130968650, 2130968711, 2130968712, 2130968713, 2130968714
    };

    public static final int[] attrIdsC = new int[]{
        2130968715, 2130968780, 2130968781
    };

    public static final int[] attrIdsD = new int[]{
        2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956,
        2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962
    };

    public static final int[] attrIdsE = new int[]{
        2130968858, 2130968889, 2130969016
    };

    public static final int[] attrIdsF = new int[]{
        2130968656, 2130968657, 2130968890, 2130968891, 2130968970, 2130968971,
        2130969102, 2130969103
    };
}
