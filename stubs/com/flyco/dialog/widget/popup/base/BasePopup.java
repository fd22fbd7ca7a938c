package com.flyco.dialog.widget.popup.base;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.flyco.dialog.widget.base.BaseDialog;

/**
 * Stands in for FlycoDialog's com.flyco.dialog.widget.popup.base.BasePopup (FlycoDialog_Lib, served by no
 * registry): a content-sized dialog shown next to an anchor view, below it (Gravity.BOTTOM) or above it
 * (Gravity.TOP), moved by an offset in dp and kept inside the screen.
 */
public abstract class BasePopup<T extends BasePopup<T>> extends BaseDialog<T> {
    private View popupView;
    private View anchorView;
    private float offsetX;
    private float offsetY;
    private int gravity = Gravity.BOTTOM;

    public BasePopup(Context context) {
        super(context);
        widthScale(0);
    }

    public abstract View onCreatePopupView();

    @Override
    public View onCreateView() {
        popupView = onCreatePopupView();
        return popupView;
    }

    @SuppressWarnings("unchecked")
    public T anchorView(View anchorView) {
        this.anchorView = anchorView;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T offset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T gravity(int gravity) {
        this.gravity = gravity;
        return (T) this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (anchorView == null) {
            return;
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        int x = location[0] + (int) (offsetX * dm.density);
        params.x = Math.max(0, Math.min(x, dm.widthPixels - popupView.getMeasuredWidth()));
        int y = gravity == Gravity.TOP ? location[1] - popupView.getMeasuredHeight() : location[1] + anchorView.getHeight();
        params.y = y + (int) (offsetY * dm.density);
        getWindow().setAttributes(params);
    }
}
