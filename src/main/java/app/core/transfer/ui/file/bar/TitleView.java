package app.core.transfer.ui.file.bar;

import android.view.View;
import android.widget.TextView;

import com.airmore.R;

/**
 * The title row of a transfer picker page (layout transfer_title_bar): back button and title.
 */
public class TitleView {

    public View backView;
    private TextView titleText;

    public TitleView(View root) {
        backView = root.findViewById(R.id.iv_back);
        titleText = (TextView) root.findViewById(R.id.tv_title);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
