/*
 * A package-private Runnable whose run method does nothing.
 */
package com.pelnemex.airmorenew.file;

class PlaceholderTask implements Runnable {
    @Override
    public void run() {
    }
}
