/*
 * A one-method callback that hands back a result as an untyped Object.
 */
package com.pelnemex.common.callback;

public interface ResultCallback {

    void onResult(Object result);
}
