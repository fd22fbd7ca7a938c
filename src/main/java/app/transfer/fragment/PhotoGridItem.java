/*
 * Binds the views of one photo grid cell: a thumbnail, a GIF marker, a selection checkbox and
 * three stacked date labels. The image views are public so that whoever fills the cell can reach
 * them directly.
 */
package app.transfer.fragment;

import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.UnitFormat;
import lib.app.mvp.view.BaseView;
import com.airmore.R;

public class PhotoGridItem extends BaseView {
    public ImageView icon;
    public ImageView gifFlag;
    public ImageView checkbox;

    TextView weekText;
    TextView dayText;
    TextView yearMonthText;

    @Override
    public void initViews() {
        super.initViews();
        icon = findView(R.id.grid_icon);
        checkbox = findView(R.id.grid_checkbox);
        gifFlag = findView(R.id.iv_gif_flag);

        RelativeLayout dataLayout = findView(R.id.date_layout);
        RelativeLayout pictureLayout = findView(R.id.pic_layout);
        weekText = findView(R.id.week_tv);
        dayText = findView(R.id.day_tv);
        yearMonthText = findView(R.id.year_month_tv);
        // Only on one device model the week and year-month labels drop to 11 and the day label to
        // 33. The day label also gets 1dp of negative top and bottom margin so the stacked date
        // fits the cell. Every other device keeps the layout's own sizes.
        if ("Nexus 6P".equals(Build.MODEL)) {
            weekText.setTextSize(11);
            dayText.setTextSize(33);
            // The cast requires the day label's parent to be a LinearLayout; any other parent
            // makes this line throw ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dayText.getLayoutParams();
            layoutParams.topMargin = -UnitFormat.dpToPx(getActivity(), 1);
            layoutParams.bottomMargin = -UnitFormat.dpToPx(getActivity(), 1);
            dayText.setLayoutParams(layoutParams);
            yearMonthText.setTextSize(11);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.grid_item;
    }

}
