package app.glide;

import androidx.fragment.app.FragmentActivity;

public final class GlideApp {
    /**
     * Returns the app's request manager bound to the given activity.
     */
    public static AppRequestManager with(FragmentActivity activity) {
        return (AppRequestManager) com.bumptech.glide.e.s(activity);
    }
}
