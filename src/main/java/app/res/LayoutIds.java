/*
 * Holds one fixed int identifier, set in the static block, so it is not a compile-time constant.
 */
package app.res;

public final class LayoutIds {

    public static final int layoutOne;

    static {
        layoutOne = 2131361794;
    }

}
