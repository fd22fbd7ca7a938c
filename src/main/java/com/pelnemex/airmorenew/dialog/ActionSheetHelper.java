/*
 * Shows a full-width bottom action sheet with fixed styling and no title, then reports the tapped
 * item's position to a listener and dismisses the sheet.
 */
package com.pelnemex.airmorenew.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.airmore.R;
import app.util2.UnitFormat;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

public class ActionSheetHelper {

    /**
     * Position 0 is the "add" entry and 1 is "delete", matching the array order.
     */
    public static void showActionSheet(final Activity activity, final ActionItemListener listener) {
        String[] options = new String[]{
            activity.getString(R.string.songMenu_add),
            activity.getString(R.string.songMenu_delete)
        };

        showActionSheetWithItems(activity, options, listener);
    }

    public static void showActionSheetWithItems(final Activity activity, String[] items, final ActionItemListener listener) {
        final ActionSheetDialog dialog = new ActionSheetDialog(activity, items, null);

        // 配置对话框样式
        dialog.cornerRadius(UnitFormat.dpToPx(activity, 0f))
              .padding(0, 0, 0, -UnitFormat.dpToPx(activity, 7f))
              .widthScale(1f)
              .dimEnabled(true)
              .layoutAnimation(null);

        // 设置颜色和文本
        dialog.lvBgColor(activity.getResources().getColor(R.color.white_transparent_90))
              .itemTextColor(activity.getResources().getColor(R.color.text_dominantColor))
              .cancelText(activity.getResources().getColor(R.color.text_dominantColor))
              .cancelText(activity.getString(R.string.cancel));

        dialog.isTitleShow(false).show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet is dismissed after every tap, even when no listener was given.
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 操作项选择监听器接口
     */
    public interface ActionItemListener {
        void onItemSelected(int position);
    }
}
