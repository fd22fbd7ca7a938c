/*
 * Screen delegate for the connect-device layout that hands out one lazily created
 * RadarScanFragment and turns taps on its images into category changes on the inherited
 * categoryListener. The back icon reports category 1 and then empties AllDataManager's shared list
 * of selected other items. The no-network image reports category 4, and only when a listener is
 * set. getLayoutId and getFragmentId tell the base class which layout to inflate and which
 * container holds the fragment.
 */
package app.transfer.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.transfer.radar.RadarScanFragment;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.update.AllDataManager;

public class ConnectDeviceDelegate extends BaseActivity{
    private ImageView noNetImage;
    private RadarScanFragment contentAdapter;

    /**
     * Builds the fragment on the first call and returns that same instance on every later call, so
     * all callers share one scanner.
     */
    public RadarScanFragment getContentAdapter() {
        if(contentAdapter == null){
            contentAdapter = new RadarScanFragment();
        }
        return contentAdapter;
    }

    public void onPageChanged(int page){
    }

    @Override
    public void initWidget() {
        super.initWidget();
        FrameLayout fragmentLayout = (FrameLayout) findView(R.id.fragment);
        RelativeLayout loadLayout = (RelativeLayout)findView(R.id.loading_layout);
        ImageView backImage = (ImageView)findView(R.id.iv_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryListener.onChanged(1);
                // Runs after the category switch, so the listener still sees the old selection
                // while it handles the change.
                AllDataManager.getInstance().getSelectedOthers().clear();
            }
        });
        // Kept in a field, so the view stays reachable after initWidget returns.
        noNetImage = (ImageView)contentView.findViewById(R.id.open_no_net_img);
        noNetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(categoryListener != null){
                    categoryListener.onChanged(4);
                }
            }
        });
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_device;
    }

    public int getFragmentId() {
        return R.id.fragment;
    }
}
