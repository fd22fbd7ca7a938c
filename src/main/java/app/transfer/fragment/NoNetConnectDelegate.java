/*
 * Screen shown when there is no network, offering to create a hotspot. initWidget sets the title,
 * hides the right-hand area and builds the failure tip by formatting a coloured, underlined link
 * into a string resource and rendering it with Html.fromHtml. Taps on the tip, the hotspot row and
 * the back icon all go to categoryListener with the tapped view. The check image's selected state
 * stands for whether WifiApAdmin reports the access point as enabled.
 */
package app.transfer.fragment;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.transfer.function.wifi.WifiApAdmin;

public class NoNetConnectDelegate extends BaseActivity implements View.OnClickListener{
    private TextView hotspotErrorView;
    private RelativeLayout hotspotLayout;
    private ImageView checkImage, backButton;
    private TextView titleView;
    private RelativeLayout rightLayout;

    @Override
    public void initWidget() {
        super.initWidget();
        Log.d("NoNetConnectDelegate","initWidget");
        backButton = (ImageView)findView(R.id.iv_back);
        titleView = (TextView)findView(R.id.tv_title);
        rightLayout = (RelativeLayout)findView(R.id.rl_right);
        rightLayout.setVisibility(View.GONE);
        titleView.setText(R.string.no_net_title);
        hotspotErrorView = (TextView) findView(R.id.create_hotspot_error_tv);
        hotspotLayout = (RelativeLayout)findView(R.id.create_hotspot_layout);
        // The link markup is substituted into the tip string's format placeholder, and
        // Html.fromHtml then turns the font and underline tags into styled text.
        String rep = "<font color=\"#1949ea\"><u>" + getActivity().getString(R.string.check_here)+"</u></font>";
        String const_str = getActivity().getString(R.string.create_hotspot_fail_tips);
        String tips = String.format(const_str, rep);
        hotspotErrorView.setText(Html.fromHtml(tips));
        hotspotErrorView.setOnClickListener(this);
        hotspotLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        checkImage = (ImageView)findView(R.id.check_img);
        // The check image starts out matching the live access-point state.
        if(WifiApAdmin.isApEnabled(getActivity())){
            setChecked(true);
        }else{
            setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        if(categoryListener != null){
            categoryListener.onChanged(v);
        }
    }

    /**
     * Once initWidget has run, this reports the image's selected state. Before that it falls back
     * to asking WifiApAdmin directly.
     */
    public boolean isChecked() {
        if(checkImage != null){
            return checkImage.isSelected();
        }
        return WifiApAdmin.isApEnabled(getActivity());
    }

    /**
     * Does nothing before initWidget has bound the image.
     */
    public void setChecked(boolean checked) {
        if(checkImage != null) {
            checkImage.setSelected(checked);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_no_net_connect;
    }
}
