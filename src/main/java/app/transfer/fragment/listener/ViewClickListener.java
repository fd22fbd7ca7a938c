/*
 * Callback handed the view that was clicked.
 */
package app.transfer.fragment.listener;

import android.view.View;

public interface ViewClickListener {
    void onClick(View v);
}
