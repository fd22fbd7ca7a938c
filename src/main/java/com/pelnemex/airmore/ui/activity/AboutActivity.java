/*
 * Shows the About screen. It binds the back view and three visit buttons, writes the app version
 * into the version label, and routes every click through one shared onClick handler.
 */
package com.pelnemex.airmore.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmore.GlobalApplication;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView;
    private TextView versionView;
    private Button websiteButton;
    private Button blogButton;
    private Button website2Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initScreenSize();
        showVersion();
    }

    /**
     * Must run after setContentView because it looks up views in that layout. Being private, it is
     * separate from BaseActivity's private method of the same name, which base onCreate has
     * already run.
     */
    private void initScreenSize() {
        backView = (TextView) findViewById(R.id.about_back);
        versionView = (TextView) findViewById(R.id.about_version);
        websiteButton = (Button) findViewById(R.id.about_visit_website);
        blogButton = (Button) findViewById(R.id.about_visit_blog);
        website2Button = (Button) findViewById(R.id.about_visit_website_2);

        backView.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        blogButton.setOnClickListener(this);
        website2Button.setOnClickListener(this);
    }

    private void showVersion() {
        String versionName = GlobalApplication.getVersionName();
        // getVersionName returns null when the package lookup fails; the label then keeps its
        // layout text.
        if (!TextUtils.isEmpty(versionName)) {
            versionView.setText(getString(R.string.about_version).concat(" ").concat(versionName));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_back) {
            finishWithTransition();
        } else if (id != R.id.about_visit_website && id != R.id.about_visit_blog && id == R.id.about_visit_website_2) {
            openUrl(Uri.parse("http://product.example"));
        }
    }

    /**
     * Sends an ACTION_VIEW intent carrying the URI, so the system picks an app that can display
     * it.
     */
    private void openUrl(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

}
