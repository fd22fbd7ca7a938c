/*
 * Holds four fixed int identifiers, assigned once in the static block, so none is a compile-time
 * constant.
 */
package app.res;

public final class DrawableIds {

    public static final int drawableOne;

    public static final int drawableTwo;

    public static final int drawableThree;

    public static final int drawableFour;

    static {
        drawableOne = 2130837505;
        drawableTwo = 2130837506;
        drawableThree = 2130837518;
        drawableFour = 2130837519;
    }

}
