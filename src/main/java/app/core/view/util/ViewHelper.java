package app.core.view.util;

import android.view.View;

public class ViewHelper {

    /**
     * Measures the view at its wanted size, so getMeasuredWidth()/getMeasuredHeight() can be read before layout.
     */
    public static void measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
