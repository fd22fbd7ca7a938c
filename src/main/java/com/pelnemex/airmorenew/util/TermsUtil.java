package com.pelnemex.airmorenew.util;

import android.content.Context;

import com.pelnemex.airmorenew.dialog2.TermsDialog;
import com.pelnemex.common.LanguageUtil;
import com.pelnemex.common.storage.PreferenceStore;

/**
 * The privacy and service terms are shown to users in mainland China until they accept them.
 */
public class TermsUtil {

    public static boolean needShowTerms(Context context) {
        return LanguageUtil.isDomestic(context)
                && PreferenceStore.getInstance().getBoolean2("tip_info", "FLAG_SHOW_TERMS_DIALOG", true);
    }

    public static void setTermsShown() {
        TermsDialog.TermsFlag.suppressTermsDialog();
    }
}
