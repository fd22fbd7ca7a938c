/*
 * Builds the user profile screen: a name field pre-filled from SettingsManager, an avatar image, a
 * submit button, and buttons to take a photo, choose a photo or cancel. Every tap on these views,
 * and on the root layout, goes through onClick to categoryListener. The listener receives the
 * clicked View itself and decides what to do from it.
 */
package app.transfer.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.update.SettingsManager;

public class UserInfoFragment extends BaseActivity implements View.OnClickListener {

    public EditText userNameEdit;
    public ImageView userImage;
    public TextView submitButton;
    TextView backButton;
    public ImageView editIcon;
    public RelativeLayout userNameLayout;
    public RelativeLayout hintLayout;
    public RelativeLayout loadLayout;
    private TextView takePictureButton;
    private TextView choicePictureButton;
    private TextView cancelButton;

    @Override
    public void initViews() {
        super.initViews();
        backButton = this.findView(R.id.iv_back);
        TextView title = this.findView(R.id.tv_title);
        title.setText(R.string.userInfo_title);
        findView(R.id.line);
        findView(R.id.v_line);
        loadLayout = findView(R.id.layout_load);
        userNameEdit = findView(R.id.et_user_name);
        userNameEdit.setText(SettingsManager.getInstance().getUserName());
        userImage = findView(R.id.iv_user_image);
        LinearLayout bottomLayout = findView(R.id.layout_bottom);
        // Focus moves to the avatar rather than the name field when the screen opens.
        userImage.requestFocus();
        takePictureButton = findView(R.id.btn_takePicture);
        choicePictureButton = findView(R.id.btn_choicePicture);
        cancelButton = findView(R.id.btn_cancel);
        submitButton = findView(R.id.tv_submit);
        editIcon = findView(R.id.iv_edit);
        userNameLayout = findView(R.id.rl_user_name);
        hintLayout = findView(R.id.rl_name_hint);
        backButton.setOnClickListener(this);
        userImage.setOnClickListener(this);
        // Submit starts disabled and unclickable, so it sends no taps until other code enables it.
        submitButton.setEnabled(false);
        submitButton.setClickable(false);
        submitButton.setOnClickListener(this);
        // The root layout also forwards its clicks, so the listener hears taps outside the other
        // controls too.
        findView(R.id.all_layout).setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        choicePictureButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Clicks made before a listener is attached are simply dropped.
        if (null != categoryListener) {
            categoryListener.onChanged(view);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_userinfo;
    }
}
