package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stands in for FlycoDialog's com.flyco.dialog.listener.OnOperItemClickL (FlycoDialog_Lib, served by no registry):
 * the click on an item of an ActionSheetDialog.
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
