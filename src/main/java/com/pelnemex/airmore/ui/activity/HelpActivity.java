/*
 * Help screen with an expandable section of other connection methods. initScreenSize binds the
 * views, and initDialogs builds the two connection dialogs once, so each tap reuses the same
 * dialog instance. onClick routes by view id: the back view and help button close the screen, and
 * the section title toggles the steps and arrow. Two method titles show a dialog, and the third
 * opens PersonApActivity.
 */
package com.pelnemex.airmore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmore.ui.dialog.CodeConnDialog;
import com.pelnemex.airmore.ui.dialog.IpConnDialog;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private Button helpButton;
    private TextView backView;

    private LinearLayout otherConnTitle;
    private LinearLayout otherConnStep;
    private LinearLayout codeConnLayout;
    private LinearLayout ipConnLayout;
    private LinearLayout apConnLayout;

    private TextView codeConnTitle;
    private TextView ipConnTitle;
    private TextView apConnTitle;

    private ImageView otherConnArrow;

    private CodeConnDialog codeDialog;
    private IpConnDialog ipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initScreenSize();
        initDialogs();
    }

    /**
     * Must run after setContentView. Being private, it is separate from the base class method of
     * the same name that BaseActivity.onCreate already ran.
     */
    private void initScreenSize() {
        backView = (TextView) findViewById(R.id.help_back);
        backView.setOnClickListener(this);

        helpButton = (Button) findViewById(R.id.help_btn);
        helpButton.setOnClickListener(this);

        otherConnTitle = (LinearLayout) findViewById(R.id.ll_other_conn_title);
        otherConnStep = (LinearLayout) findViewById(R.id.ll_other_conn_step);

        codeConnLayout = (LinearLayout) findViewById(R.id.ll_code_conn_way);
        ipConnLayout = (LinearLayout) findViewById(R.id.ll_ip_conn_way);
        apConnLayout = (LinearLayout) findViewById(R.id.ll_ap_conn_way);
        // Only the section title and the three method titles get click handlers; the three method
        // layouts are looked up but not wired.
        otherConnTitle.setOnClickListener(this);

        codeConnTitle = (TextView) findViewById(R.id.tv_code_conn_way_title);
        ipConnTitle = (TextView) findViewById(R.id.tv_ip_conn_way_title);
        apConnTitle = (TextView) findViewById(R.id.tv_ap_conn_way_title);

        codeConnTitle.setOnClickListener(this);
        ipConnTitle.setOnClickListener(this);
        apConnTitle.setOnClickListener(this);

        otherConnArrow = (ImageView) findViewById(R.id.iv_title_other_conn_arrow);
    }

    private void initDialogs() {
        // Both dialogs use the TranslucentDialog style and are shown again from onClick on each
        // tap.
        codeDialog = new CodeConnDialog(this, R.style.TranslucentDialog);
        ipDialog = new IpConnDialog(this, R.style.TranslucentDialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.help_btn) {
            finishWithTransition();
        } else if (id == R.id.help_back) {
            finishWithTransition();
        } else if (id == R.id.ll_other_conn_title) {
            // A GONE step list is shown with the up arrow. Any other visibility, including
            // INVISIBLE, is set to GONE with the down arrow.
            if (otherConnStep.getVisibility() == View.GONE) {
                otherConnStep.setVisibility(View.VISIBLE);
                otherConnArrow.setBackgroundResource(R.drawable.help_title_up);
            } else {
                otherConnStep.setVisibility(View.GONE);
                otherConnArrow.setBackgroundResource(R.drawable.help_title_down);
            }
        } else if (id == R.id.tv_code_conn_way_title) {
            codeDialog.show();
        } else if (id == R.id.tv_ip_conn_way_title) {
            ipDialog.show();
        } else if (id == R.id.tv_ap_conn_way_title) {
            Intent intent = new Intent(this, PersonApActivity.class);
            // Opens PersonApActivity with EnterStartAP set to false, using the forward slide
            // transition.
            intent.putExtra("EnterStartAP", false);
            startWithTransition(intent);
        }
    }
}
