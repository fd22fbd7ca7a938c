package app.transfer.fragment.toolbar;

import android.content.Context;

/**
 * Companion of the transfer picker's BackBarHost; the picker only keeps it.
 */
public class BackBarController {

    private final Context context;

    public BackBarController(Context context) {
        this.context = context;
    }
}
