/*
 * Builds the hotspot settings form. init looks up the title bar, the name and password inputs and
 * the save button, then titles the bar and sets the password field to show its text.
 */
package com.pelnemex.airmorenew.activity;

import android.graphics.Typeface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;

import com.airmore.R;
import com.pelnemex.airmorenew.g.i.titlebar.ToolbarHolder;

public class ApSetActivity extends BaseActivity {

    public ToolbarHolder titleBar;
    public EditText apNameInput;
    public EditText apPwdInput;
    public Button saveButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ap_set;
    }

    @Override
    public void init() {
        super.init();

        getActivity();
        // findViews must come first, because setupPasswordField uses the titleBar and apPwdInput
        // that it assigns.
        findViews();
        setupPasswordField();
    }

    private void setupPasswordField() {
        titleBar.setTitleRes(R.string.hot_spot);
        apPwdInput.setTypeface(Typeface.DEFAULT);
        // The next lines replace this password transformation with
        // HideReturnsTransformationMethod, so the password ends up readable as plain text.
        apPwdInput.setTransformationMethod(new PasswordTransformationMethod());
        HideReturnsTransformationMethod hideReturns = HideReturnsTransformationMethod.getInstance();
        apPwdInput.setTransformationMethod(hideReturns);
    }

    private void findViews() {
        // The toolbar's right-side control is hidden on this screen.
        titleBar = new ToolbarHolder(getRootView());
        titleBar.setRightVisible(false);
        apNameInput = (EditText) findView(R.id.et_ap_set_name);
        apPwdInput = (EditText) findView(R.id.et_ap_set_pwd);
        saveButton = (Button) findView(R.id.btn_save_person_ap);
    }

}
