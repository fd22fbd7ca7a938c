/*
 * Holds twenty-four int arrays and, beside them, int constants that name positions inside those
 * arrays, so a position can be written by name instead of as a bare number. A constant named
 * attrsX_n is position n of attrsX. It is only valid against that array, because the same value
 * can sit at different positions in different arrays. All fields are assigned in the one static
 * block. Since they are blank finals set there, none is a compile-time constant: every read goes
 * through this class and first triggers its initialization.
 */
package app.res;

/**
 * Attribute arrays and, for each array, the index of every attribute in it.
 */
public final class StyleableAttrs {

    /**
     * Positions 0 to 5 of attrsOne, one for each of its six entries; attrsOne_3 = 3 picks
     * 2130968788, the fourth value.
     */
    public static final int attrsOne_0;

    public static final int attrsOne_1;

    public static final int attrsOne_2;

    public static final int attrsOne_3;

    public static final int attrsOne_4;

    public static final int attrsOne_5;

    /**
     * Positions 0 and 1 of the two-entry attrsTwo; attrsTwo_1 picks its last value, 2130968888.
     */
    public static final int attrsTwo_0;

    public static final int attrsTwo_1;

    /**
     * Positions 0 to 5 of attrsThree; attrsThree_0 picks 2130968638, which is also entry 0 of
     * attrsTen but entry 4 of attrsFourteen, so a constant taken from one array selects a
     * different value in another.
     */
    public static final int attrsThree_0;

    public static final int attrsThree_1;

    public static final int attrsThree_2;

    public static final int attrsThree_3;

    public static final int attrsThree_4;

    public static final int attrsThree_5;

    /**
     * Positions 0 to 9, covering all ten entries of attrsFour; attrsFour_0 picks 2130968788, the
     * value attrsOne holds at position 3.
     */
    public static final int attrsFour_0;

    public static final int attrsFour_1;

    public static final int attrsFour_2;

    public static final int attrsFour_3;

    public static final int attrsFour_4;

    public static final int attrsFour_5;

    public static final int attrsFour_6;

    public static final int attrsFour_7;

    public static final int attrsFour_8;

    public static final int attrsFour_9;

    /**
     * Positions 0 to 3 of the four-entry attrsFive.
     */
    public static final int attrsFive_0;

    public static final int attrsFive_1;

    public static final int attrsFive_2;

    public static final int attrsFive_3;

    /**
     * Positions 0 to 33, one per entry of attrsSix, the longest array here at 34 values;
     * attrsSix_33 is its last valid index, and any index of 34 or more is out of bounds.
     */
    public static final int attrsSix_0;

    public static final int attrsSix_1;

    public static final int attrsSix_2;

    public static final int attrsSix_3;

    public static final int attrsSix_4;

    public static final int attrsSix_5;

    public static final int attrsSix_6;

    public static final int attrsSix_7;

    public static final int attrsSix_8;

    public static final int attrsSix_9;

    public static final int attrsSix_10;

    public static final int attrsSix_11;

    public static final int attrsSix_12;

    public static final int attrsSix_13;

    public static final int attrsSix_14;

    public static final int attrsSix_15;

    public static final int attrsSix_16;

    public static final int attrsSix_17;

    public static final int attrsSix_18;

    public static final int attrsSix_19;

    public static final int attrsSix_20;

    public static final int attrsSix_21;

    public static final int attrsSix_22;

    public static final int attrsSix_23;

    public static final int attrsSix_24;

    public static final int attrsSix_25;

    public static final int attrsSix_26;

    public static final int attrsSix_27;

    public static final int attrsSix_28;

    public static final int attrsSix_29;

    public static final int attrsSix_30;

    public static final int attrsSix_31;

    public static final int attrsSix_32;

    public static final int attrsSix_33;

    /**
     * Positions 0 to 5 of the six-entry attrsSeven.
     */
    public static final int attrsSeven_0;

    public static final int attrsSeven_1;

    public static final int attrsSeven_2;

    public static final int attrsSeven_3;

    public static final int attrsSeven_4;

    public static final int attrsSeven_5;

    /**
     * Positions 0 to 15, covering all sixteen entries of attrsEight; attrsEight_15 picks its last
     * value, 2130969096.
     */
    public static final int attrsEight_0;

    public static final int attrsEight_1;

    public static final int attrsEight_2;

    public static final int attrsEight_3;

    public static final int attrsEight_4;

    public static final int attrsEight_5;

    public static final int attrsEight_6;

    public static final int attrsEight_7;

    public static final int attrsEight_8;

    public static final int attrsEight_9;

    public static final int attrsEight_10;

    public static final int attrsEight_11;

    public static final int attrsEight_12;

    public static final int attrsEight_13;

    public static final int attrsEight_14;

    public static final int attrsEight_15;

    /**
     * Positions 0 and 1 of the two-entry attrsNine.
     */
    public static final int attrsNine_0;

    public static final int attrsNine_1;

    /**
     * Positions 0 to 12 of the thirteen-entry attrsTen; attrsTen_3 picks 2130968788, which
     * attrsFour holds at position 0 instead.
     */
    public static final int attrsTen_0;

    public static final int attrsTen_1;

    public static final int attrsTen_2;

    public static final int attrsTen_3;

    public static final int attrsTen_4;

    public static final int attrsTen_5;

    public static final int attrsTen_6;

    public static final int attrsTen_7;

    public static final int attrsTen_8;

    public static final int attrsTen_9;

    public static final int attrsTen_10;

    public static final int attrsTen_11;

    public static final int attrsTen_12;

    /**
     * Sole position of the one-entry attrsEleven.
     */
    public static final int attrsEleven_0;

    /**
     * Positions 0 and 1 of attrsTwelve.
     */
    public static final int attrsTwelve_0;

    public static final int attrsTwelve_1;

    /**
     * Positions 0 to 2 of attrsThirteen, whose first two values are far smaller than its third.
     */
    public static final int attrsThirteen_0;

    public static final int attrsThirteen_1;

    public static final int attrsThirteen_2;

    /**
     * Positions 0 to 15 of attrsFourteen; attrsFourteen_14 and attrsFourteen_15 pick 2130969007
     * and 2130969008, the same two values that attrsFifteen_0 and attrsFifteen_1 pick.
     */
    public static final int attrsFourteen_0;

    public static final int attrsFourteen_1;

    public static final int attrsFourteen_2;

    public static final int attrsFourteen_3;

    public static final int attrsFourteen_4;

    public static final int attrsFourteen_5;

    public static final int attrsFourteen_6;

    public static final int attrsFourteen_7;

    public static final int attrsFourteen_8;

    public static final int attrsFourteen_9;

    public static final int attrsFourteen_10;

    public static final int attrsFourteen_11;

    public static final int attrsFourteen_12;

    public static final int attrsFourteen_13;

    public static final int attrsFourteen_14;

    public static final int attrsFourteen_15;

    /**
     * Positions 0 and 1 of attrsFifteen, equal by value to positions 14 and 15 of attrsFourteen.
     */
    public static final int attrsFifteen_0;

    public static final int attrsFifteen_1;

    /**
     * Positions 0 to 11, covering all twelve entries of attrsSixteen; attrsSixteen_2 picks
     * 16843039, which attrsSix also holds at 2 but attrsNineteen holds at 0.
     */
    public static final int attrsSixteen_0;

    public static final int attrsSixteen_1;

    public static final int attrsSixteen_2;

    public static final int attrsSixteen_3;

    public static final int attrsSixteen_4;

    public static final int attrsSixteen_5;

    public static final int attrsSixteen_6;

    public static final int attrsSixteen_7;

    public static final int attrsSixteen_8;

    public static final int attrsSixteen_9;

    public static final int attrsSixteen_10;

    public static final int attrsSixteen_11;

    /**
     * Sole position of the one-entry attrsSeventeen; attrsEighteen_0 on the next field does the
     * same for attrsEighteen.
     */
    public static final int attrsSeventeen_0;

    public static final int attrsEighteen_0;

    /**
     * Positions 0 to 2 of attrsNineteen; attrsNineteen_1 picks 2130968788, the value found at
     * position 3 of attrsOne and attrsTen.
     */
    public static final int attrsNineteen_0;

    public static final int attrsNineteen_1;

    public static final int attrsNineteen_2;

    /**
     * Positions 0 to 2 of the three-entry attrsTwenty.
     */
    public static final int attrsTwenty_0;

    public static final int attrsTwenty_1;

    public static final int attrsTwenty_2;

    /**
     * Positions 0 to 24, one per entry of the 25-value attrsTwentyOne.
     */
    public static final int attrsTwentyOne_0;

    public static final int attrsTwentyOne_1;

    public static final int attrsTwentyOne_2;

    public static final int attrsTwentyOne_3;

    public static final int attrsTwentyOne_4;

    public static final int attrsTwentyOne_5;

    public static final int attrsTwentyOne_6;

    public static final int attrsTwentyOne_7;

    public static final int attrsTwentyOne_8;

    public static final int attrsTwentyOne_9;

    public static final int attrsTwentyOne_10;

    public static final int attrsTwentyOne_11;

    public static final int attrsTwentyOne_12;

    public static final int attrsTwentyOne_13;

    public static final int attrsTwentyOne_14;

    public static final int attrsTwentyOne_15;

    public static final int attrsTwentyOne_16;

    public static final int attrsTwentyOne_17;

    public static final int attrsTwentyOne_18;

    public static final int attrsTwentyOne_19;

    public static final int attrsTwentyOne_20;

    public static final int attrsTwentyOne_21;

    public static final int attrsTwentyOne_22;

    public static final int attrsTwentyOne_23;

    public static final int attrsTwentyOne_24;

    /**
     * Constants for attrsTwentyTwo cover positions 0 to 10, 12 and 14 of its sixteen values;
     * positions 11, 13 and 15 have no named constant here and are reachable only by some other
     * index expression.
     */
    public static final int attrsTwentyTwo_0;

    public static final int attrsTwentyTwo_1;

    public static final int attrsTwentyTwo_2;

    public static final int attrsTwentyTwo_3;

    public static final int attrsTwentyTwo_4;

    public static final int attrsTwentyTwo_5;

    public static final int attrsTwentyTwo_6;

    public static final int attrsTwentyTwo_7;

    public static final int attrsTwentyTwo_8;

    public static final int attrsTwentyTwo_9;

    public static final int attrsTwentyTwo_10;

    /**
     * Keeps the array position 12 as its value, picking 2130968816; attrsTwentyTwo_14 on the next
     * field picks 2130969047.
     */
    public static final int attrsTwentyTwo_12;

    public static final int attrsTwentyTwo_14;

    /**
     * Constants for attrsTwentyThree cover positions 0 to 9 and 11 to 27 of its 28 values;
     * position 10, holding 2130968666, has no named constant.
     */
    public static final int attrsTwentyThree_0;

    public static final int attrsTwentyThree_1;

    public static final int attrsTwentyThree_2;

    public static final int attrsTwentyThree_3;

    public static final int attrsTwentyThree_4;

    public static final int attrsTwentyThree_5;

    public static final int attrsTwentyThree_6;

    public static final int attrsTwentyThree_7;

    public static final int attrsTwentyThree_8;

    public static final int attrsTwentyThree_9;

    /**
     * Directly follows attrsTwentyThree_9 among the fields, yet its value is 11, because it names
     * the array position and not its rank among the constants.
     */
    public static final int attrsTwentyThree_11;

    public static final int attrsTwentyThree_12;

    public static final int attrsTwentyThree_13;

    public static final int attrsTwentyThree_14;

    public static final int attrsTwentyThree_15;

    public static final int attrsTwentyThree_16;

    public static final int attrsTwentyThree_17;

    public static final int attrsTwentyThree_18;

    public static final int attrsTwentyThree_19;

    public static final int attrsTwentyThree_20;

    public static final int attrsTwentyThree_21;

    public static final int attrsTwentyThree_22;

    public static final int attrsTwentyThree_23;

    public static final int attrsTwentyThree_24;

    public static final int attrsTwentyThree_25;

    public static final int attrsTwentyThree_26;

    public static final int attrsTwentyThree_27;

    /**
     * Positions 0 to 2 of the three-entry attrsTwentyFour.
     */
    public static final int attrsTwentyFour_0;

    public static final int attrsTwentyFour_1;

    public static final int attrsTwentyFour_2;

    /**
     * The arrays themselves. Within each one the values rise strictly, so none repeats inside one
     * array, though many values recur across arrays. Each index constant above is tied to the
     * array whose name it carries.
     */
    public static final int[] attrsOne;

    public static final int[] attrsTwo;

    public static final int[] attrsThree;

    public static final int[] attrsFour;

    public static final int[] attrsFive;

    public static final int[] attrsSix;

    public static final int[] attrsSeven;

    public static final int[] attrsEight;

    public static final int[] attrsNine;

    public static final int[] attrsTen;

    public static final int[] attrsEleven;

    public static final int[] attrsTwelve;

    public static final int[] attrsThirteen;

    public static final int[] attrsFourteen;

    public static final int[] attrsFifteen;

    public static final int[] attrsSixteen;

    public static final int[] attrsSeventeen;

    public static final int[] attrsEighteen;

    public static final int[] attrsNineteen;

    public static final int[] attrsTwenty;

    public static final int[] attrsTwentyOne;

    public static final int[] attrsTwentyTwo;

    public static final int[] attrsTwentyThree;

    public static final int[] attrsTwentyFour;

    static {
        // Every position constant is a literal equal to its own suffix, for example attrsSix_20 =
        // 20. Nothing ties it to the array contents assigned further down, so the two must be kept
        // in step by hand.
        attrsOne_0 = 0;
        attrsOne_1 = 1;
        attrsOne_2 = 2;
        attrsOne_3 = 3;
        attrsOne_4 = 4;
        attrsOne_5 = 5;
        attrsTwo_0 = 0;
        attrsTwo_1 = 1;
        attrsThree_0 = 0;
        attrsThree_1 = 1;
        attrsThree_2 = 2;
        attrsThree_3 = 3;
        attrsThree_4 = 4;
        attrsThree_5 = 5;
        attrsFour_0 = 0;
        attrsFour_1 = 1;
        attrsFour_2 = 2;
        attrsFour_3 = 3;
        attrsFour_4 = 4;
        attrsFour_5 = 5;
        attrsFour_6 = 6;
        attrsFour_7 = 7;
        attrsFour_8 = 8;
        attrsFour_9 = 9;
        attrsFive_0 = 0;
        attrsFive_1 = 1;
        attrsFive_2 = 2;
        attrsFive_3 = 3;
        attrsSix_0 = 0;
        attrsSix_1 = 1;
        attrsSix_2 = 2;
        attrsSix_3 = 3;
        attrsSix_4 = 4;
        attrsSix_5 = 5;
        attrsSix_6 = 6;
        attrsSix_7 = 7;
        attrsSix_8 = 8;
        attrsSix_9 = 9;
        attrsSix_10 = 10;
        attrsSix_11 = 11;
        attrsSix_12 = 12;
        attrsSix_13 = 13;
        attrsSix_14 = 14;
        attrsSix_15 = 15;
        attrsSix_16 = 16;
        attrsSix_17 = 17;
        attrsSix_18 = 18;
        attrsSix_19 = 19;
        attrsSix_20 = 20;
        attrsSix_21 = 21;
        attrsSix_22 = 22;
        attrsSix_23 = 23;
        attrsSix_24 = 24;
        attrsSix_25 = 25;
        attrsSix_26 = 26;
        attrsSix_27 = 27;
        attrsSix_28 = 28;
        attrsSix_29 = 29;
        attrsSix_30 = 30;
        attrsSix_31 = 31;
        attrsSix_32 = 32;
        attrsSix_33 = 33;
        attrsSeven_0 = 0;
        attrsSeven_1 = 1;
        attrsSeven_2 = 2;
        attrsSeven_3 = 3;
        attrsSeven_4 = 4;
        attrsSeven_5 = 5;
        attrsEight_0 = 0;
        attrsEight_1 = 1;
        attrsEight_2 = 2;
        attrsEight_3 = 3;
        attrsEight_4 = 4;
        attrsEight_5 = 5;
        attrsEight_6 = 6;
        attrsEight_7 = 7;
        attrsEight_8 = 8;
        attrsEight_9 = 9;
        attrsEight_10 = 10;
        attrsEight_11 = 11;
        attrsEight_12 = 12;
        attrsEight_13 = 13;
        attrsEight_14 = 14;
        attrsEight_15 = 15;
        attrsNine_0 = 0;
        attrsNine_1 = 1;
        attrsTen_0 = 0;
        attrsTen_1 = 1;
        attrsTen_2 = 2;
        attrsTen_3 = 3;
        attrsTen_4 = 4;
        attrsTen_5 = 5;
        attrsTen_6 = 6;
        attrsTen_7 = 7;
        attrsTen_8 = 8;
        attrsTen_9 = 9;
        attrsTen_10 = 10;
        attrsTen_11 = 11;
        attrsTen_12 = 12;
        attrsEleven_0 = 0;
        attrsTwelve_0 = 0;
        attrsTwelve_1 = 1;
        attrsThirteen_0 = 0;
        attrsThirteen_1 = 1;
        attrsThirteen_2 = 2;
        attrsFourteen_0 = 0;
        attrsFourteen_1 = 1;
        attrsFourteen_2 = 2;
        attrsFourteen_3 = 3;
        attrsFourteen_4 = 4;
        attrsFourteen_5 = 5;
        attrsFourteen_6 = 6;
        attrsFourteen_7 = 7;
        attrsFourteen_8 = 8;
        attrsFourteen_9 = 9;
        attrsFourteen_10 = 10;
        attrsFourteen_11 = 11;
        attrsFourteen_12 = 12;
        attrsFourteen_13 = 13;
        attrsFourteen_14 = 14;
        attrsFourteen_15 = 15;
        attrsFifteen_0 = 0;
        attrsFifteen_1 = 1;
        attrsSixteen_0 = 0;
        attrsSixteen_1 = 1;
        attrsSixteen_2 = 2;
        attrsSixteen_3 = 3;
        attrsSixteen_4 = 4;
        attrsSixteen_5 = 5;
        attrsSixteen_6 = 6;
        attrsSixteen_7 = 7;
        attrsSixteen_8 = 8;
        attrsSixteen_9 = 9;
        attrsSixteen_10 = 10;
        attrsSixteen_11 = 11;
        attrsSeventeen_0 = 0;
        attrsEighteen_0 = 0;
        attrsNineteen_0 = 0;
        attrsNineteen_1 = 1;
        attrsNineteen_2 = 2;
        attrsTwenty_0 = 0;
        attrsTwenty_1 = 1;
        attrsTwenty_2 = 2;
        attrsTwentyOne_0 = 0;
        attrsTwentyOne_1 = 1;
        attrsTwentyOne_2 = 2;
        attrsTwentyOne_3 = 3;
        attrsTwentyOne_4 = 4;
        attrsTwentyOne_5 = 5;
        attrsTwentyOne_6 = 6;
        attrsTwentyOne_7 = 7;
        attrsTwentyOne_8 = 8;
        attrsTwentyOne_9 = 9;
        attrsTwentyOne_10 = 10;
        attrsTwentyOne_11 = 11;
        attrsTwentyOne_12 = 12;
        attrsTwentyOne_13 = 13;
        attrsTwentyOne_14 = 14;
        attrsTwentyOne_15 = 15;
        attrsTwentyOne_16 = 16;
        attrsTwentyOne_17 = 17;
        attrsTwentyOne_18 = 18;
        attrsTwentyOne_19 = 19;
        attrsTwentyOne_20 = 20;
        attrsTwentyOne_21 = 21;
        attrsTwentyOne_22 = 22;
        attrsTwentyOne_23 = 23;
        attrsTwentyOne_24 = 24;
        attrsTwentyTwo_0 = 0;
        attrsTwentyTwo_1 = 1;
        attrsTwentyTwo_2 = 2;
        attrsTwentyTwo_3 = 3;
        attrsTwentyTwo_4 = 4;
        attrsTwentyTwo_5 = 5;
        attrsTwentyTwo_6 = 6;
        attrsTwentyTwo_7 = 7;
        attrsTwentyTwo_8 = 8;
        attrsTwentyTwo_9 = 9;
        attrsTwentyTwo_10 = 10;
        attrsTwentyTwo_12 = 12;
        attrsTwentyTwo_14 = 14;
        attrsTwentyThree_0 = 0;
        attrsTwentyThree_1 = 1;
        attrsTwentyThree_2 = 2;
        attrsTwentyThree_3 = 3;
        attrsTwentyThree_4 = 4;
        attrsTwentyThree_5 = 5;
        attrsTwentyThree_6 = 6;
        attrsTwentyThree_7 = 7;
        attrsTwentyThree_8 = 8;
        attrsTwentyThree_9 = 9;
        attrsTwentyThree_11 = 11;
        attrsTwentyThree_12 = 12;
        attrsTwentyThree_13 = 13;
        attrsTwentyThree_14 = 14;
        attrsTwentyThree_15 = 15;
        attrsTwentyThree_16 = 16;
        attrsTwentyThree_17 = 17;
        attrsTwentyThree_18 = 18;
        attrsTwentyThree_19 = 19;
        attrsTwentyThree_20 = 20;
        attrsTwentyThree_21 = 21;
        attrsTwentyThree_22 = 22;
        attrsTwentyThree_23 = 23;
        attrsTwentyThree_24 = 24;
        attrsTwentyThree_25 = 25;
        attrsTwentyThree_26 = 26;
        attrsTwentyThree_27 = 27;
        attrsTwentyFour_0 = 0;
        attrsTwentyFour_1 = 1;
        attrsTwentyFour_2 = 2;
        // Six values; inserting or removing one here shifts later entries, and attrsOne_n must
        // then be renumbered by hand to keep picking the same value.
        attrsOne = new int[] { 16842964, 16843919, 16844096, 2130968788, 2130968794, 2130968892 };
        attrsTwo = new int[] { 2130968887, 2130968888 };
        attrsThree = new int[] { 2130968638, 2130968802, 2130968803, 2130968804, 2130968805, 2130968838 };
        // Ten ascending values, beginning with the 2130968788 that also appears in attrsOne,
        // attrsTen, attrsSixteen and attrsNineteen.
        attrsFour = new int[] { 2130968788, 2130968862, 2130968864, 2130968866, 2130968867, 2130968871, 2130968872, 2130968873, 2130968875, 2130968919 };
        attrsFive = new int[] { 2130968642, 2130968643, 2130968645, 2130968646 };
        // 34 values; changing the length or order of attrsSix leaves attrsSix_0 to attrsSix_33
        // pointing at different entries unless they are renumbered with it.
        attrsSix = new int[] { 16842804, 16842923, 16843039, 16843087, 16843237, 2130968689, 2130968690, 2130968691, 2130968693, 2130968694, 2130968695, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968707, 2130968708, 2130968709, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968836, 2130968846, 2130968850, 2130968972, 2130968984, 2130969071, 2130969074 };
        attrsSeven = new int[] { 2130968688, 2130968703, 2130968704, 2130968705, 2130968988, 2130968989 };
        attrsEight = new int[] { 2130968726, 2130968727, 2130968753, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968973, 2130968975, 2130969005, 2130969085, 2130969086, 2130969096 };
        attrsNine = new int[] { 2130968882, 2130968883 };
        // Thirteen values that open with 2130968638 and 2130968639, the same pair attrsFourteen
        // holds at positions 4 and 5.
        attrsTen = new int[] { 2130968638, 2130968639, 2130968647, 2130968788, 2130968806, 2130968807, 2130968836, 2130968844, 2130968917, 2130968943, 2130968972, 2130968984, 2130969108 };
        attrsEleven = new int[] { 2130968641 };
        attrsTwelve = new int[] { 2130968869, 2130968894 };
        attrsThirteen = new int[] { 16843017, 16843264, 2130968827 };
        attrsFourteen = new int[] { 16843191, 16843192, 16843193, 16843194, 2130968638, 2130968639, 2130968756, 2130968845, 2130968847, 2130968848, 2130968849, 2130968851, 2130968852, 2130968972, 2130969007, 2130969008 };
        // Its two values also close attrsFourteen, at positions 14 and 15.
        attrsFifteen = new int[] { 2130969007, 2130969008 };
        attrsSixteen = new int[] { 16842964, 16842973, 16843039, 2130968788, 2130968831, 2130968862, 2130968863, 2130968865, 2130968867, 2130968870, 2130968873, 2130968919 };
        attrsSeventeen = new int[] { 2130968857 };
        attrsEighteen = new int[] { 2130968644 };
        attrsNineteen = new int[] { 16843039, 2130968788, 2130968915 };
        attrsTwenty = new int[] { 16842754, 16842994, 16843087 };
        // 25 values rising by one from 2130969021 to 2130969042 and then from 2130969044 to
        // 2130969046, so position 22 holds 2130969044, two above position 21.
        attrsTwentyOne = new int[] { 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969044, 2130969045, 2130969046 };
        // Sixteen values, more than its named positions cover; see the attrsTwentyTwo constants.
        attrsTwentyTwo = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968816, 2130968825, 2130969047, 2130969073 };
        // 28 values, of which only position 10 lacks a named constant.
        attrsTwentyThree = new int[] { 16842906, 16843088, 2130968658, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968757, 2130968758, 2130968759, 2130968760, 2130968791, 2130968792, 2130968833, 2130968834, 2130968835, 2130968839, 2130968840, 2130968841, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938 };
        attrsTwentyFour = new int[] { 16842804, 2130968789, 2130968790 };
    }

}
