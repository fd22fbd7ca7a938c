/*
 * Holds two fixed integer view identifiers, set once at class load.
 */
package app.res;

public final class ViewIds {

    public static final int viewOne;

    public static final int viewTwo;

    static {
        viewOne = 2131230839;
        viewTwo = 2131230858;
    }

}
