/*
 * Callback that receives a clipboard entry when one arrives.
 */
package com.pelnemex.airmore.function.clipboard;

public interface ClipBoardListener {
    public void onClipBoardReceived(ClipBoard clipboard);
}
