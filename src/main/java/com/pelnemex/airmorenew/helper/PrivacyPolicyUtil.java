/*
 * Opens the in-app web page for the privacy policy or the terms. Each method starts
 * LearnMoreActivity with a fixed page address under "URL_KEY" and the given title under
 * "TITLE_KEY", using a slide transition.
 */
package com.pelnemex.airmorenew.helper;

import android.app.Activity;
import android.content.Intent;

import com.airmore.R;
import com.pelnemex.airmorenew.ui.activity.LearnMoreActivity;
import com.pelnemex.common.logger.Logger;

public class PrivacyPolicyUtil {

    public static void openPrivacyPolicy(Activity activity, String title) {
        try {
            Intent intent = new Intent(activity, LearnMoreActivity.class);
            intent.putExtra("URL_KEY", "https://docs.example/security");
            intent.putExtra("TITLE_KEY", title);
            activity.startActivity(intent);
            // The transition call must follow startActivity to apply to that launch.
            activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
        } catch (Exception e) {
            Logger.e("PrivacyPolicyUtil", "enteredPrivacyDetail ex: " + e.getLocalizedMessage());
        }
    }

    /**
     * Same flow as openPrivacyPolicy, using the terms page address.
     */
    public static void openTerms(Activity activity, String title) {
        try {
            Intent intent = new Intent(activity, LearnMoreActivity.class);
            intent.putExtra("URL_KEY", "https://docs.example/terms");
            intent.putExtra("TITLE_KEY", title);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
        } catch (Exception e) {
            Logger.e("PrivacyPolicyUtil", "enteredPrivacyDetail ex: " + e.getLocalizedMessage());
        }
    }
}
