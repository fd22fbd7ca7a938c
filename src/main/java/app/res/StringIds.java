/*
 * Holds three fixed int identifiers, assigned in the static block, so none is a compile-time
 * constant.
 */
package app.res;

public final class StringIds {

    public static final int stringOne;

    public static final int stringTwo;

    public static final int stringThree;

    static {
        stringOne = 2131689580;
        stringTwo = 2131689581;
        stringThree = 2131689780;
    }

}
