/*
 * Holds a single global mutable int counter that starts at zero.
 */
package app.util;

public class CountHolder {

    public static int count = 0;

}
